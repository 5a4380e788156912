/*
 * Shows one order passed in through the launching Intent and fetches a customer-service list that
 * fills two dialable numbers. onCreate binds the views first, then copies the order's fields and
 * product rows into them, wires the click handlers, and finally starts the network request. The
 * response is handed to a Handler as message 3, which writes at most two numbers into tv_number1
 * and tv_number2; tapping either one opens the dialer with that text. The express button reads the
 * company and tracking number back from the screen and passes them to ExpressActivity.
 */
package com.zalnotix.xiangzhuapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalnotix.xiangzhuapp.XiangzhuApplication;
import com.zalnotix.xiangzhuapp.R;
import com.zalnotix.xiangzhuapp.bean.HomeKF;
import com.zalnotix.xiangzhuapp.bean.OfIndents;
import com.zalnotix.xiangzhuapp.feedback.ExpressActivity;
import com.zalnotix.xiangzhuapp.utils.UesrContent;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详细信息的界面
 */
public class IndentDedetails extends Activity {
    private Button mBut_return;
    private TextView mTv_remark;
    private TextView mTv_consignee;
    private TextView mTv_phone;
    private TextView mTv_address;
    private TextView mTv_money;
    private TextView mTv_order_no;
    private TextView mTv_closing_time;
    private TextView mTv_logistics_company;
    private TextView mTv_express_no;
    private TextView mTv_create_time;
    private Button mBut_for_express;
    /**
     * Container that receives one inflated row per ordered product; rows are only ever appended,
     * never removed.
     */
    private LinearLayout mLs;
    private TextView mTv_express_fee;
    /**
     * Filled asynchronously from the service list, not from the order, so it stays empty until the
     * request returns.
     */
    private TextView tv_number1;
    private TextView tv_number2;
    private TextView tv_dan;
    private TextView tv9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.indent_details);
        initView() ;
        initData() ;
        initEvent() ;
        getKeFu();
    }

    private void initEvent() {
        mBut_return.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                finish();
            }
            
        });
        
        tv_number1.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in and needs no call
                // permission; the resolveActivity check skips startActivity when no app handles
                // the intent, which would otherwise throw ActivityNotFoundException.
                Intent intent = new Intent(Intent.ACTION_DIAL);  
                // The number is read at tap time, so it is whatever the handler wrote; if nothing
                // has arrived yet the URI is just "tel:".
                intent.setData(Uri.parse("tel:"+tv_number1.getText().toString().trim()));  
                if (intent.resolveActivity(getPackageManager()) != null) {  
                    startActivity(intent);  
                }
            }
        });
        tv_number2.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);  
                intent.setData(Uri.parse("tel:"+tv_number2.getText().toString().trim()));  
                if (intent.resolveActivity(getPackageManager()) != null) {  
                    startActivity(intent);  
                }
            }
        });
    }


    private void initData() {
        //接收传过来的订单信息
        OfIndents.order_product indent = (OfIndents.order_product)getIntent().getSerializableExtra("order_product") ;
        if(indent != null){
            //订单备注
            if(!TextUtils.isEmpty(indent.remark)){
                mTv_remark.setText(indent.remark);
            }
            //收货人
            mTv_consignee.setText(indent.accept_name);
            //手机号
            mTv_phone.setText(indent.telphone);
            //地址
            mTv_address.setText(indent.address);
            //运费
            mTv_express_fee.setText(indent.express_fee);
            //总金额
            mTv_money.setText(indent.order_amount);
            //订单编号
            mTv_order_no.setText(indent.order_no);
            // The closing-time field is only written when the status parses to 2; for any other
            // status it keeps its layout text.
            if(Integer.valueOf(indent.payment_status) == 2){
                //成交   显示成交时间
                mTv_closing_time.setText(indent.payment_time);
                
            }
            //物流单号
            mTv_express_no.setText(indent.express_no);
            //创建时间
            mTv_create_time.setText(indent.create_time);
            //物流公司
            if(indent.express.equals("门店自提")){
                tv_dan.setVisibility(View.GONE);
                mTv_express_no.setVisibility(View.GONE);
                mBut_for_express.setVisibility(View.GONE);
            }
            mTv_logistics_company.setText(indent.express);
            // Payment status "1" hides the service numbers, tv9 and the tracking button. These
            // checks only hide views and none shows one again, so the tracking button stays hidden
            // if any of them matches.
            if(indent.payment_status.equals("1")){
                tv_number1.setVisibility(View.GONE);
                tv_number2.setVisibility(View.GONE);
                mBut_for_express.setVisibility(View.GONE);
                tv9.setVisibility(View.GONE);
            }
            if(indent.express_status.equals("1")){
                mBut_for_express.setVisibility(View.GONE);
            }
            // One item_indent_details row is inflated per product and appended to mLs in list
            // order; an empty list adds no rows. Each image loads asynchronously into its row's
            // ImageView.
            for(int i = 0;i<indent.order_product.size();i++){
                View view = View.inflate(this, R.layout.item_indent_details, null);
                ImageView imageView = (ImageView) view.findViewById(R.id.item_indentDedetails_iv_icon);
                TextView textView_title = (TextView) view.findViewById(R.id.item_indentDedetails_tv_title);
                TextView textView_discount_price = (TextView) view.findViewById(R.id.item_indentDedetails_tv_discount_price);
                TextView textView_number = (TextView) view.findViewById(R.id.item_indentDedetails_tv_number);
                TextView tv_content = (TextView) view.findViewById(R.id.item_indentDedetails_tv_content);
                textView_title.setText(indent.order_product.get(i).goods_title);
                textView_discount_price.setText(indent.order_product.get(i).real_price);
                // A quantity of 3 shows as "x 3"; the trailing "" only turns the concatenation
                // into a String.
                textView_number.setText("x "+indent.order_product.get(i).quantity+"");
                tv_content.setText(indent.order_product.get(i).spec_text);
                //加载图片
                ImageLoader.getInstance().displayImage(indent.order_product.get(i).img_url, imageView);
                mLs.addView(view) ;
            }
        
        }
    }

    private void initView() {
        mBut_return = (Button) findViewById(R.id.indentDedetails_but_return);
        mTv_remark = (TextView) findViewById(R.id.indentDedetails_tv_remark);
        mTv_consignee = (TextView) findViewById(R.id.indentDedetails_tv_consignee);
        mTv_phone = (TextView) findViewById(R.id.indentDedetails_tv_phone);
        mTv_address = (TextView) findViewById(R.id.indentDedetails_tv_address);
        mTv_express_fee = (TextView) findViewById(R.id.indentDedetails_express_fee);
        mTv_money = (TextView) findViewById(R.id.indentDedetails_money);
        mTv_order_no = (TextView) findViewById(R.id.indentDedetails_tv_order_no);
        mTv_closing_time = (TextView) findViewById(R.id.indentDedetails_tv_closing_time);
        mTv_create_time = (TextView) findViewById(R.id.indentDedetails_tv_create_time);
        mTv_logistics_company = (TextView) findViewById(R.id.indentDedetails_tv_logistics_company);
        mTv_express_no = (TextView) findViewById(R.id.indentDedetails_tv_express_no);
        mBut_for_express = (Button) findViewById(R.id.indentDedetails_but_for_express);
        mLs = (LinearLayout) findViewById(R.id.indentDedetails_lls);
        tv_number1 = (TextView) findViewById(R.id.tv_number1);
        tv_number2 = (TextView) findViewById(R.id.tv_number2);
        tv9 = (TextView) findViewById(R.id.tv9);
        // The tracking button's listener is set here rather than in initEvent, and it stays
        // attached even when initData hides the button.
        mBut_for_express.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //跳转到查询物流界面
                startExpress() ;
            }
        });
        tv_dan = (TextView) findViewById(R.id.tv_dan);
    }
    /**
     * Both values come from the on-screen TextViews, so they match what initData displayed;
     * trimming drops stray whitespace before they are sent as "type" and "postid".
     */
    private void startExpress() {
        Intent intent = new Intent(this, ExpressActivity.class);
        intent.putExtra("type", mTv_logistics_company.getText().toString().trim());
        intent.putExtra("postid", mTv_express_no.getText().toString().trim());
        startActivity(intent);
    }
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 3 carries the list built in getKeFu. Entries whose category_id is "46" fill
            // tv_number1 first, then tv_number2, and a third match breaks out of the loop.
            // Example: matches A, C and D, with B in another category, put A in tv_number1 and C
            // in tv_number2, and D stops the scan.
            switch (msg.what) {
                case 3:
                    List<HomeKF.KFData> kfDatas = (List<HomeKF.KFData>) msg.obj;
                    for (int i = 0; i < kfDatas.size(); i++) {
                        if ("46".equals(kfDatas.get(i).category_id)) {
                            // A slot counts as free only when its trimmed text is empty, so a
                            // number that is already set is never overwritten.
                            if(tv_number1.getText().toString().trim().equals("")){
                                tv_number1.setText(kfDatas.get(i).title);
                            }else if(tv_number2.getText().toString().trim().equals("")){
                                tv_number2.setText(kfDatas.get(i).title);
                            }else{
                                break ;
                            }
                        }
                    }
                    break;
            }
        }
    };
    private void getKeFu(){
        // Requests the cservice list; the result does not depend on which order is shown.
        String url =UesrContent.baseurl+"/Selects/GetById";
        RequestQueue mQueue = XiangzhuApplication.getQueue();
        /**
         * volley 发post请求
         */
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A status of "n", or a body that is not JSON, ends the callback silently and
                    // leaves both number fields as they were.
                    if (jsonObject.getString("status").equals("n")) {
                        return;
                    } 
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                Gson gson = new Gson();
                // Gson parses the same body again into HomeKF; only a non-null msg list is
                // forwarded, as message 3.
                HomeKF homeKF = gson.fromJson(response, HomeKF.class);
                if (homeKF.msg != null) {
                    List<HomeKF.KFData> kfDatas = homeKF.msg;
                    Message mess = new Message();
                    mess.obj = kfDatas;
                    mess.what = 3;
                    handler.sendMessage(mess);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are only printed; the screen keeps working without service
                // numbers.
                System.out.println("onErrorResponse---------" + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("Account", "sa");
                map.put("Auth", "YOUR_AUTH_TOKEN");
                map.put("ActionType", "cservice");
                return map;
            }
        };
        mQueue.add(stringRequest);

    }
}
