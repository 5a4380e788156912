/*
 * Shows the signed-in user's commission balance and links to the commission-detail and withdrawal
 * screens. On resume it shows the balance cached in SpUtils under "rebate". When a screen returns
 * result code 999, Data() posts a user-info request through the shared Volley queue. The response
 * listener builds a User, caches some fields and sends message 0 to the handler. The handler then
 * shows the fresh rebate and caches the nickname and phone. The withdrawal screen is opened with
 * request code 998, but only the result code decides whether a reload happens.
 */
package com.zalnotix.xiangzhuapp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalnotix.xiangzhuapp.XiangzhuApplication;
import com.zalnotix.xiangzhuapp.R;
import com.zalnotix.xiangzhuapp.bean.User;
import com.zalnotix.xiangzhuapp.utils.SpUtils;
import com.zalnotix.xiangzhuapp.utils.UesrContent;
import com.zalnotix.xiangzhuapp.widget.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConmissionallActivity extends Activity implements View.OnClickListener{
    private Button yepay_but_return;
    private SpUtils sp;
    private CircleImageView mCircleImageView;
    private static int RESULT_LOAD_IMAGE = 111;
    private ProgressDialog progress;
    private User user;
    private Intent intent;
    TextView tv_detailes;
    TextView tv_tixian;
    Button button_tixuan;
    /**
     * Runs on the main thread. Message 0 is sent only after Data()'s listener has assigned user,
     * so user.rebate is set when this case runs.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    tv_tixian.setText(user.rebate);
                    sp.putString("nick_name", user.nick_name);
                    sp.putString("telphone",user.telphone);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commissionall);
        tv_detailes = (TextView) findViewById(R.id.tv_detailes);
        tv_tixian= (TextView) findViewById(R.id.tv_yongjin);
        button_tixuan = (Button) findViewById(R.id.button_tixuan);
        yepay_but_return= (Button) findViewById(R.id.yepay_but_return);
        tv_detailes.setOnClickListener(this);
        button_tixuan.setOnClickListener(this);
        yepay_but_return.setOnClickListener(this);
        // SpUtils must exist before onResume reads the cached rebate, and before any click can
        // lead to Data().
        sp = new SpUtils(this);
    }

    @Override
    protected void onResume() {
        // Shows the last cached balance before any network call; with nothing stored it shows an
        // empty string.
        tv_tixian.setText(sp.getString("rebate",""));
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Switches on the result code, not the request code, so any started screen that returns
        // 999 triggers a reload.
        switch (resultCode) {
            case 999:
                Data();
                break;
        }

    }

    private void initData() {
        sp = new SpUtils(this);
        Data();
    }


    /**
     * Shows a modal progress dialog, then queues a POST for the user record; the dialog is
     * dismissed on success, on a JSON error and on a network error.
     */
    public void Data() {
        progress = ProgressDialog.show(this, "加载中", "正在努力加载中.....");
        String
                baseurl = UesrContent.baseurl2 + "/Selects/GetById";
        RequestQueue requestQueue = XiangzhuApplication
                .getQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, baseurl,  new  Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progress.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Any status other than "n" is treated as success. With "n" nothing is
                    // updated, and the dialog has already been dismissed.
                    if(!jsonObject.getString("status").equals("n")){
                        // Every getString here throws JSONException if its key is missing, so one
                        // absent field skips all caching and the handler message, and shows the
                        // exception text in a toast.
                        String avatar = jsonObject.getJSONObject("msg").getJSONObject("user").getString("avatar");
                        String rebate = jsonObject.getJSONObject("msg").getJSONObject("user").getString("rebate");
                        String QRCode_img = jsonObject.getJSONObject("msg").getJSONObject("user").getString("QRCode_img");
                        String point = jsonObject.getJSONObject("msg").getJSONObject("group").getString("point");
                        String title = jsonObject.getJSONObject("msg").getJSONObject("group").getString("title");
                        String g_amount = jsonObject.getJSONObject("msg").getJSONObject("group").getString("amount");
                        String receive_count = jsonObject.getJSONObject("msg").getJSONObject("group").getString("receive_count");
                        String is_receive_count = jsonObject.getJSONObject("msg").getJSONObject("user").getString("is_receive_count");
                        String amount = jsonObject.getJSONObject("msg").getJSONObject("user").getString("amount");
                        String nick_name = jsonObject.getJSONObject("msg").getJSONObject("user").getString("nick_name");
                        String telphone = jsonObject.getJSONObject("msg").getJSONObject("user").getString("mobile");
                        user = new User(title,amount,nick_name,telphone,receive_count,is_receive_count,rebate,point,QRCode_img);
                        System.out.println(user);
                        sp.putString("avatar",avatar);
                        sp.putString("rebate",rebate);
                        // The group amount, not the user amount, is cached under "amount".
                        sp.putString("amount",g_amount);
                        // The view is updated through the handler rather than directly from this
                        // callback.
                        handler.sendMessage(handler.obtainMessage(0));
                    }

                } catch (JSONException e) {
                    progress.dismiss();
                    e.printStackTrace();
                    Toast.makeText(ConmissionallActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error) {
                progress.dismiss();
                System.out.println("onErrorResponse---------" + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("Account", "sa");
                map.put("Auth", "YOUR_AUTH_KEY");
                map.put("ActionType", "userInfo");
                // The user id comes from SpUtils; if none is stored an empty string is sent.
                map.put("user_id",sp.getString("user_id", ""));
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.yepay_but_return:
                finish();
                break;

            case R.id.tv_detailes:
                intent = new Intent();
                intent.setClass(this,CommissionActivity.class);
                startActivity(intent);
                break;
            case R.id.button_tixuan:
                intent = new Intent(this,WithdrawActivity.class);
                // Request code 998 is not checked in onActivityResult; only a returned result code
                // of 999 refreshes the balance.
                startActivityForResult(intent,998);
                break;
        }
    }
}
