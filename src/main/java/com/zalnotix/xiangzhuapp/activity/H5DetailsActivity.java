/*
 * Shows one item's detail page in a WebView and lets the user add it to the shopping cart through
 * a popup. onCreate builds the views and reads the item from the launching Intent, then loads its
 * page. It also starts an async request for the item's category title and registers a receiver
 * that closes the screen on "PayCommitOrderedBroadcast". The add button opens the popup, whose
 * fields come from the same item and the fetched title; submitting posts the quantity to the cart
 * service, and the handler dismisses the popup on success. Cart and checkout actions first compare
 * the clock with a stored "Time" value to decide whether the user is logged in.
 */
package com.zalnotix.xiangzhuapp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalnotix.xiangzhuapp.XiangzhuApplication;
import com.zalnotix.xiangzhuapp.R;
import com.zalnotix.xiangzhuapp.bean.ListDa;
import com.zalnotix.xiangzhuapp.bean.ListData;
import com.zalnotix.xiangzhuapp.utils.SpUtils;
import com.zalnotix.xiangzhuapp.utils.UesrContent;
import com.zalnotix.xiangzhuapp.zhuitls.SystemUtils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class H5DetailsActivity extends Activity implements View.OnClickListener {

    private WebView mWebView;
    private ImageView but_return;
    private ImageView but_stoping;
    /**
     * Item passed in under the "leibie" extra; every request and the popup read from it.
     */
    private ListData.Data data;
    private TextView mTv_title;
    private Intent intent;
    /**
     * Category name written by setLeibie's response; null until that request succeeds.
     */
    private String title;
    private Button but_addstoping;
    private View view;
    private SpUtils sp;
    private List<ListDa.DaBean> banerDatas;
    private PopupWindow popupWindow;
    private Button mpup_Button_Esc;
    private Button mpup_Button_commit;
    private Button mpup_Button_jia;
    private Button mpup_Button_jian;
    private ImageView mpup_ImageView;
    private TextView mpup_TextView_leiBie;
    private TextView mpup_TextView_money;
    private TextView mpup_TextView_number;
    private TextView mpup_TextView_shul;
    private TextView mpup_TextView_title;
    private ProgressDialog progress;
    /**
     * Last response parsed by BanerData, shared with the Gson conversion that follows it.
     */
    JSONObject jsonObject;
    ListDa daListBean;
    ListDa.DaBean da;
    private Receiver mReceiver;
    private String positions;
    /**
     * Value of the "Tag" extra, 0 if absent: 6 switches the page id to link_url, 4 shows the price
     * without the currency sign, and the value is forwarded to StopingJfActivity.
     */
    private int tag;
    /**
     * Runs on the main thread so network callbacks can post UI work: 999 dismisses the popup after
     * a successful cart add, 0 refills the popup fields.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 999:
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    break;
                case 0:
                    initPupData();
                    break;
                default:
                    break;
            }
        };
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initData writes into views that initView looks up, and setLeibie's
        // request reads data.channel_id, which initData sets.
        initView();
        initData();
        setLeibie();
        initEvent();
        mReceiver = new Receiver();
        // Any broadcast with this action finishes the activity; onDestroy unregisters the receiver
        // so it does not outlive the screen.
        IntentFilter filter = new IntentFilter();
        filter.addAction("PayCommitOrderedBroadcast");
        registerReceiver(mReceiver,filter);//注册广播
    }

    private void initEvent() {
        but_return.setOnClickListener(this);
        but_addstoping.setOnClickListener(this);
        but_stoping.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);//销毁广播
    }

    private void initData() {
        sp = new SpUtils(getApplicationContext());
        // An intent without the "leibie" extra leaves data null, and data.title below then throws
        // NullPointerException.
        data = (ListData.Data) getIntent().getSerializableExtra("leibie");
        positions = getIntent().getStringExtra("position");
        tag = getIntent().getIntExtra("Tag",0);
        mTv_title.setText(data.title);
        System.out.println("tag>>>>>>>>>>:"+tag);
        String user_id = sp.getString("user_id", "");
        // With tag 6 the page id comes from link_url instead of id; user_id falls back to an empty
        // string when none is stored, giving for example "/Detail/Index?id=12&user_id=".
        if (6 == tag){
            mWebView.loadUrl(UesrContent.baseurl + "/Detail/Index?id=" + data.link_url + "&user_id=" + user_id);
        }else {
            mWebView.loadUrl(UesrContent.baseurl + "/Detail/Index?id=" + data.id + "&user_id=" + user_id);
            System.out.println(UesrContent.baseurl + "/Detail/Index?id=" + data.id + "&user_id=" + user_id);
        }
    }

    private void initView() {
        setContentView(R.layout.activity_h5details);
        but_return = (ImageView) findViewById(R.id.h5_but_return);
        but_stoping = (ImageView) findViewById(R.id.h5_but_stoping);
        but_addstoping = (Button) findViewById(R.id.h5_details_add_stoping);
        mTv_title = (TextView) findViewById(R.id.h5_tv_title);
        mWebView = (WebView) findViewById(R.id.h5_webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Loading the URL in this same WebView and returning true keeps followed links inside the
        // activity instead of handing them to another app.
        mWebView.setWebViewClient(new WebViewClient(){//点击下一级网页时
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        view = findViewById(R.id.h5_details_view);
    }
    /**
     * Fetches the article by link_url and shows a progress dialog until a reply or error. On any
     * status other than "n" it converts the JSON into ListDa and asks the handler to refill the
     * popup.
     */
    private void BanerData() {
        sp = new SpUtils(this);
        progress = ProgressDialog.show(this, "加载中", "加载中.....");
        String baseurl = UesrContent.baseurl + "/Selects/GetById";
        RequestQueue requestQueue = XiangzhuApplication.getQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, baseurl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println(response);
                progress.dismiss();
                try {
                    jsonObject = new JSONObject(response);
                    // A status of "n" means failure: its msg is shown and nothing is parsed;
                    // malformed JSON also stops here.
                    if (jsonObject.getString("status").equals("n")) {
                        Toast.makeText(H5DetailsActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                Gson gson = new Gson();
                // Turns the already parsed object back into text so Gson can map it onto ListDa.
                daListBean = gson.fromJson(jsonObject.toString(), ListDa.class);
                Log.e("TAG",daListBean.getStatus()+","+daListBean.getMsg().getTitle());
                handler.sendMessage(handler.obtainMessage(0));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                progress.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("Account", "sa");
                map.put("Auth", "YOUR_AUTH_KEY");
                map.put("user_id", sp.getString("user_id", ""));
                map.put("article_id", data.link_url);
                map.put("ActionType", "article");
                return map;
            }
        };

        requestQueue.add(stringRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.h5_but_return:
                finish();
                break;
            case R.id.h5_but_stoping:
                //判断登录状态
               long time = System.currentTimeMillis();
                long oldtime = sp.getLong("Time", 110);
                if (time > oldtime) {
                    //没有登录跳转到注册界面
                    intent = new Intent(this, RegisterActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(this, StopingJfActivity.class);
                    intent.putExtra("tag",tag);
                    startActivity(intent);
                }
                break;
            case R.id.h5_details_add_stoping:
                initPopuptWindow();
                break;
        }
    }

    /**
     * Inflates a fresh popup view on every open, so the quantity and button state reset each time;
     * initPupView must run first because the fill and listener methods use the fields it sets.
     */
    protected void initPopuptWindow() {

        View popupWindow_view = getLayoutInflater().inflate(R.layout.popupwindow_add_stoping, null, false);
        initPupView(popupWindow_view);
        initPupData();
        initPupEvent();
        popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.AnimationFade);
        popupWindow.showAtLocation(view, Gravity.TOP, 0, 0);
        // Touches that no child consumes reach the root view and close the popup, after which the
        // field is cleared; returning false lets the event continue.
        popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                return false;
            }
        });
    }

    private void initPupEvent() {
        mpup_Button_Esc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        mpup_Button_jia.setOnClickListener(new View.OnClickListener() {//添加
            @Override
            public void onClick(View v) {
                // The quantity lives only as the counter view's text, so "3" becomes "4"; text
                // that is not an integer makes new Integer throw NumberFormatException.
                String shuli = mpup_TextView_shul.getText().toString().trim();
                Integer integer = new Integer(shuli);
                integer = integer + 1;
                mpup_TextView_shul.setText(integer.toString());
            }
        });
        mpup_Button_jian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String shuli = mpup_TextView_shul.getText().toString().trim();
                Integer integer = new Integer(shuli);
                // The counter never goes below 1: at "1" the press does nothing.
                if (integer != 1) {
                    integer = integer -1;
                    mpup_TextView_shul.setText(integer.toString());
                }

            }
        });

        mpup_Button_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();//提交
                // Disabling the button stops repeated submits from this popup; the next popup
                // inflates a new, clickable button.
                mpup_Button_commit.setClickable(false);
                //判断是否登录决定是否跳转界面
                long time = System.currentTimeMillis();
                // Same login test as the checkout button; a user who is not logged in goes to
                // registration and nothing is submitted.
                long oldtime = sp.getLong("Time", 110);
                if (time > oldtime) {
                    intent = new Intent(H5DetailsActivity.this, RegisterActivity.class);
                    startActivity(intent);
                } else {
                    commit();
                }
            }
        });


    }

    //提交网络
    protected void commit() {

        // Values are read now into locals, so getParams sends what the popup showed at submit
        // time, even though it runs later on the request queue.
        String count = mpup_TextView_shul.getText().toString().trim();
        String user_id = sp.getString("user_id", "");
        String id = data.id;
        String baseurl = UesrContent.baseurl + "/Insert/AddShopping_Cart";
        RequestQueue requestQueue = XiangzhuApplication.getQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, baseurl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only status "y" counts as success and closes the popup through the handler;
                    // any other status just shows the server's msg.
                    if (jsonObject.getString("status").equals("y")) {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        handler.sendMessage(handler.obtainMessage(999));
                    } else {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                System.out.println("onErrorResponse---------" + arg0.toString());
                // Network or server errors close the popup if one exists and put the error text in
                // the toast.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                Toast.makeText(getApplicationContext(), "添加失败,请检查网络状况后，重试("+arg0.toString()+")", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("Account", "sa");
                map.put("Auth", "YOUR_AUTH_KEY");
                map.put("article_id", id);
                map.put("count", count);
                map.put("user_id", user_id);
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Fills the popup from data. Tag 4 shows sell_price as given, while other tags prefix "￥", so
     * "12.50" becomes "￥12.50"; a null stock shows "0".
     */
    private void initPupData() {
        ImageLoader.getInstance().displayImage(data.img_url, mpup_ImageView);//图片
        if (tag==4){
            mpup_TextView_money.setText(data.sell_price);//金额
        }else {
            if (mpup_TextView_money==null) {
                mpup_TextView_money.setText("￥0.00");//金额
            }
            System.out.println("++++++++++++++++++++++++++"+data.sell_price);
            mpup_TextView_money.setText("￥"+data.sell_price);//金额
        }

        System.out.println(data.stock_quantity);
        if (data.stock_quantity == null) {
            mpup_TextView_number.setText("0");//现货
        } else {
            mpup_TextView_number.setText(data.stock_quantity);
        }
        mpup_TextView_title.setText(data.title);//标题
        // title is set only once setLeibie's request has succeeded.
        mpup_TextView_leiBie.setText(title);//类别
    }

    /**
     * Looks up the category name for data.channel_id. The reply's msg is itself a JSON array
     * string, and only the first element's title is kept.
     */
    private void setLeibie() {

        String baseurl = UesrContent.baseurl + "/Selects/GetList";//获取类别名
        StringRequest stringRequest = new StringRequest(Request.Method.POST, baseurl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                SystemUtils.print("根据id获取类别名"+s);
                try {
                    JSONObject jsonObject=new JSONObject(s);//转成对象
                    if (jsonObject.getString("status").equals("n")){
                        Toast.makeText(H5DetailsActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }else {
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("msg"));
                        // An empty array makes getJSONObject(0) throw JSONException, which is only
                        // logged, and title keeps its old value.
                        JSONObject json = jsonArray.getJSONObject(0);
                        title = json.getString("title");
                    }
                }catch (JSONException e){
                    SystemUtils.print(e.toString());
                }
            }
        }, new Response.ErrorListener() {
            // Failures are ignored, so title keeps whatever value it had.
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map=new HashMap<String, String>();
                map.put("Account","sa");
                map.put("Auth","YOUR_AUTH_KEY");
                map.put("ActionType","channel_title");
                map.put("channel_id", data.channel_id);
                return map;
            }
        };
        RequestQueue requestQueue = XiangzhuApplication.getQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Binds the popup's widgets to fields; must run on each newly inflated view before initPupData
     * and initPupEvent use them.
     */
    private void initPupView(View popupWindow_view) {
        mpup_ImageView = (ImageView) popupWindow_view.findViewById(R.id.pup_item_iv);
        mpup_TextView_money = (TextView) popupWindow_view.findViewById(R.id.pup_tv_money);
        mpup_TextView_number = (TextView) popupWindow_view.findViewById(R.id.pup_item_tv_number);
        mpup_TextView_title = (TextView) popupWindow_view.findViewById(R.id.pup_item_tv_title);
        mpup_TextView_leiBie = (TextView) popupWindow_view.findViewById(R.id.pup_tv_leiBie);
        mpup_TextView_shul = (TextView) popupWindow_view.findViewById(R.id.pup_tv_shul);
        mpup_Button_jian = (Button) popupWindow_view.findViewById(R.id.pup_but_jian);
        mpup_Button_jia = (Button) popupWindow_view.findViewById(R.id.pup_but_jia);
        mpup_Button_Esc = (Button) popupWindow_view.findViewById(R.id.pup_esc_icon);
        mpup_Button_commit = (Button) popupWindow_view.findViewById(R.id.pup_but_commit);

    }
    /**
     * Finishes this screen on any broadcast it receives; onCreate registers it only for
     * "PayCommitOrderedBroadcast".
     */
    public class Receiver extends BroadcastReceiver {
        public Receiver(){}
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }

}
