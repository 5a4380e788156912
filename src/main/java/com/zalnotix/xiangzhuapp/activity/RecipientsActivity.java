/*
 * Shows the signed-in user's saved delivery addresses in a list and hands the chosen one back to
 * the activity that launched this screen. onCreate builds the views and queues a Volley POST for
 * the list. It also reads the "posit" extra as the preselected row. The response fills data and
 * posts message 999 to refresh the list, or 99 to prompt the user when there are no addresses. A
 * row tap or the confirm button posts 888, which puts the row at selectedIndex into the launching
 * intent, sets result 111 and finishes. Adding or editing an address returns through
 * onActivityResult, which reloads the list.
 */
package com.zalnotix.xiangzhuapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalnotix.xiangzhuapp.XiangzhuApplication;
import com.zalnotix.xiangzhuapp.R;
import com.zalnotix.xiangzhuapp.bean.Recipients;
import com.zalnotix.xiangzhuapp.utils.SpUtils;
import com.zalnotix.xiangzhuapp.utils.UesrContent;
import com.zalnotix.xiangzhuapp.zhuitls.SystemUtils;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RecipientsActivity extends Activity implements View.OnClickListener {

    private ImageView mBut_return;
    private ImageView mBut_delete;
    private ListView mListView;
    private Button mBut_add_recipients;
    /**
     * Shared by the adapter, the handler and the network callback; each load clears it and refills
     * it, so rows never pile up across reloads.
     */
    private List<Recipients.Recipient> data=new ArrayList<>();
    private MyAdapter myAdapter;
    private SpUtils sp;
    private ProgressDialog progress;
    /**
     * Set to the first row after a load, then overwritten by row taps and by message 888 before it
     * is returned.
     */
    private Recipients.Recipient recipient=null;
    /**
     * Row index passed in by the caller, 0 when absent; getView uses it only to pre-check one
     * row's CheckBox.
     */
    private int posit;
    /**
     * Index that message 888 returns; it starts at posit and changes only when a row is tapped.
     */
    int selectedIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        initEvent();

        // Read after the request is queued, but Volley delivers the response later on the main
        // thread, so posit is set before any row is drawn.
        posit = getIntent().getIntExtra("posit", 0);
        selectedIndex=posit;
    }

    private void initEvent() {
        mBut_return.setOnClickListener(this);
        mBut_add_recipients.setOnClickListener(this);
        // The adapter reads data directly, so the list shows zero rows until the response arrives
        // and message 999 notifies it.
        mListView.setAdapter(myAdapter);

    }

    private void initData() {
        initRecipients();
    }

    private void initRecipients() {
        // Kept in a field so that the success path, the JSON failure path and the error listener
        // can all dismiss it.
        progress = ProgressDialog.show(this, "读取收件人", "正在读取收件人，加载中.....");

        String baseurl1=UesrContent.baseurl+"/Selects/GetQueryList";
        RequestQueue requestQueue = XiangzhuApplication.getQueue();
        StringRequest stringRequest=new StringRequest(Request.Method.POST, baseurl1, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("SHOU"+response);

                progress.dismiss();
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    // Only a "y" status is mapped with Gson. "n" is handled the same way as an
                    // empty list. Any other status dismisses the dialog and sends no message.
                    if(jsonObject.getString("status").equals("y")){
                        Gson gson=new Gson();
                        Recipients Datas = gson.fromJson(response, Recipients.class);
                        // An empty msg list clears the old rows and raises the no-address dialog
                        // through message 99.
                        if(Datas.msg.size()==0){
                            data.clear();
                            handler.sendMessage(handler.obtainMessage(99));
                        }else {
                            data.clear();
                            for (int i=0;i<Datas.msg.size();i++){
                                data.add(Datas.msg.get(i));
                            }
                            // Preset to the first row so that recipient is never null once a
                            // non-empty list has loaded.
                            recipient=data.get(0);

                            handler.sendMessage(handler.obtainMessage(999));
                        }
                    }else if(jsonObject.getString("status").equals("n")){
                        handler.sendMessage(handler.obtainMessage(99));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progress.dismiss();
                    Toast.makeText(RecipientsActivity.this,e.toString(),Toast.LENGTH_LONG).show();

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println("onErrorResponse---------" + volleyError.toString());
                progress.dismiss();

                Toast.makeText(getApplicationContext(), volleyError.toString(), Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> map=new HashMap<String, String>();
                map.put("Account", "sa");
                map.put("Auth", "YOUR_AUTH_TOKEN");
                map.put("ActionType","deliveryList");
                // The user id saved at login; an empty string is sent when none is stored.
                map.put("userid",sp.getString("user_id",""));

                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    private void initView() {
        setContentView(R.layout.activity_manage_recipients);
        mBut_return = (ImageView) findViewById(R.id.manage_but_return);
        mBut_delete = (ImageView) findViewById(R.id.manage_but_delete);
        // Hiding the delete icon and relabelling the add button as confirm makes this screen a
        // picker only.
        mBut_delete.setVisibility(View.GONE);
        mBut_add_recipients = (Button) findViewById(R.id.manage_add_recipients);
        mBut_add_recipients.setText("确定");
        mListView = (ListView) findViewById(R.id.manage_listView);
        myAdapter = new MyAdapter();
        // Created before initData runs, because the request's getParams reads sp when Volley
        // builds the body.
        sp = new SpUtils(getApplicationContext());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.manage_but_return:
                finish();
                break;
            case R.id.manage_add_recipients://点击“确定”

                // Confirm returns whatever row selectedIndex holds: the caller's posit, or the
                // last tapped row.
                SystemUtils.print(selectedIndex+"vvv");
                Message msg=handler.obtainMessage();
                msg.obj=selectedIndex;
                msg.what=888;
                handler.sendMessage(msg);
                handler.sendMessage(handler.obtainMessage(888));


                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode, not requestCode. Both 1 and 999 trigger a full reload, while any
        // other code, cancel included, leaves the list unchanged.
        switch(resultCode){
            case 1:
                initRecipients();
                break;
            case 999:
                initRecipients();

                break;
        }

    }



    /**
     * Every list refresh and the final result go through this handler on the main thread, so
     * adapter changes never overlap with a load.
     */
    private Handler handler=new Handler(){
        private Intent intent;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){

                // The dialog cannot be dismissed any other way: confirm opens
                // AddRecipientsActivity with request 1, and cancel closes this screen with no
                // result.
                case 99:
                    new AlertDialog.Builder(RecipientsActivity.this).setTitle("没有收件人地址").setMessage("请在 设置  > 地址管理 中完善该收件人信息").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            intent=new Intent(RecipientsActivity.this,AddRecipientsActivity.class);
                            startActivityForResult(intent,1);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setCancelable(false).show();
                    myAdapter.notifyDataSetChanged();
                    break;
                case 999:
                    myAdapter.notifyDataSetChanged();
                    break;
                case 888:
                    // Before a load, or after an empty one, data.size() is 0, so any index is
                    // skipped. For example, posit 3 with only 2 rows loaded sends nothing back.
                    if (selectedIndex >= data.size()) {//列表未加载或位置超出
                        break;
                    }
                    // The launching intent is reused as the result, so the caller gets its own
                    // extras back together with sid and Recipient.
                    intent=getIntent();



                    // msg.obj carries the boxed index that was put on the message.
                    Integer sid = (Integer) msg.obj;
                    intent.putExtra("sid",sid );


                    recipient=data.get(selectedIndex);
                    intent.putExtra("Recipient",recipient);



                    // Result code 111 tells the caller that an address was chosen, and finish()
                    // closes the picker immediately.
                    RecipientsActivity.this.setResult(111,intent);
                    RecipientsActivity.this.finish();


                    break;
            }
        }
    };

    /**
     * Reads the outer data list directly, so getCount follows whatever the last load stored.
     */
    class MyAdapter extends BaseAdapter{


        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A fresh row is inflated on every call, ignoring convertView, so each row's listeners
            // capture their own position.
            View view=View.inflate(RecipientsActivity.this,R.layout.recipts_item,null);
            final CheckBox radio=(CheckBox)view.findViewById(R.id.recipients_cb);
            TextView textView=(TextView)view.findViewById(R.id.recipients_textView);
            TextView textname=(TextView)view.findViewById(R.id.item_recipients_name);
            TextView textphone=(TextView)view.findViewById(R.id.item_recipients_phone);
            TextView textlocatin=(TextView)view.findViewById(R.id.recipients_detailed_address);
            ImageView up_img=(ImageView)view.findViewById(R.id.up_img);  //跳转到更新地址的按钮

            textname.setText(data.get(position).accept_name);
            textphone.setText(data.get(position).telphone);
            textlocatin.setText(data.get(position).address);

            // Shows the default label only when is_default equals "1"; other rows keep the
            // layout's initial visibility.
            if (data.get(position).is_default.equals("1")){
                textView.setVisibility(View.VISIBLE);
            }

            // Only the row matching posit is checked, because a tap returns the result at once
            // instead of moving the check.
            if (position==posit){
                radio.setChecked(true);
            }


            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Tapping a row selects it and returns it straight away through message 888,
                    // with no separate confirm step.
                    selectedIndex=position;
                    recipient=data.get(selectedIndex);
                    Message msg=handler.obtainMessage();
                    msg.obj=selectedIndex;
                    msg.what=888;
                    handler.sendMessage(msg);


                }
            });
            up_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println("被点击。。。。。");
                    Intent intent = new Intent(RecipientsActivity.this, AlterRecipientsActivity.class);
                    // Sends the row to the edit screen with request 999; returning with result
                    // code 1 or 999 reloads the list.
                    intent.putExtra("data", (Serializable) data.get(position));
                    startActivityForResult(intent,999);

                }
            });


            return view;
        }
    }
}
