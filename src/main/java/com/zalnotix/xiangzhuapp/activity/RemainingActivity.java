/*
 * Shows the signed-in user's balance and links to the recharge, withdraw and details screens.
 * onCreate wires the clicks and calls initData, which posts a userInfo request. The response is
 * parsed from the nested msg.user and msg.group objects into a User, and several values are cached
 * through SpUtils. A handler message then shows the amount and stores the nick name and phone. The
 * withdraw button does nothing until a User has been built, and some returning child screens
 * trigger initData again to refresh the figures.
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
import android.widget.ImageView;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RemainingActivity extends Activity implements View.OnClickListener {
    TextView tv_tixian;
    TextView tv_detailes;
    Button button_chongzhi;
    private ImageView yepay_but_return;
    private Button button_tixian;
    private ProgressDialog progress;
    private SpUtils sp;
    private User user;
    /**
     * Message 0 is only sent right after onResponse assigns user, so user is set whenever case 0
     * runs.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // This shows msg.user.amount, while the "amount" preference written in
                    // onResponse holds msg.group.amount, so the screen and that key can differ.
                    tv_tixian.setText(user.amount);

                    sp.putString("nick_name", user.nick_name);
                    sp.putString("telphone", user.telphone);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityremaining);
        tv_detailes = (TextView) findViewById(R.id.tv_detailes);
        tv_tixian = (TextView) findViewById(R.id.tv_tixian);
        button_chongzhi = (Button) findViewById(R.id.button_chongzhi);
        button_tixian = (Button) findViewById(R.id.button_tixian);
        yepay_but_return = (ImageView) findViewById(R.id.yepay_but_return);

        tv_detailes.setOnClickListener(this);
        button_chongzhi.setOnClickListener(this);
        button_tixian.setOnClickListener(this);
        yepay_but_return.setOnClickListener(this);

        sp = new SpUtils(this);
        initData();

    }


    /**
     * Each call opens a new progress dialog, and both the success and error listeners dismiss it.
     * Every call also builds a fresh request, so a refresh after a child screen repeats the full
     * load.
     */
    public void initData() {
        progress = ProgressDialog.show(RemainingActivity.this, "加载中", "正在努力加载中.....");
        String baseurl = UesrContent.baseurl2 + "/Selects/GetById";
        RequestQueue requestQueue = XiangzhuApplication.getQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                baseurl, new Response.Listener<String>() {

            public void onResponse(String response) {
                progress.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Any status other than "n" counts as success. With "n" nothing is updated and
                    // user keeps its previous value, which is null on the first load, so withdraw
                    // stays inert.
                    if (!jsonObject.getString("status").equals("n")) {
                        // Each getString or getJSONObject throws JSONException if its key is
                        // missing. A single absent field aborts the whole update and falls into
                        // the catch, with nothing saved.
                        String tixian_money = jsonObject.getJSONObject("msg").getJSONObject("user").getString("recharge_money");
                        String rebate = jsonObject.getJSONObject("msg").getJSONObject("user").getString("rebate");
                        String QRCode_img = jsonObject.getJSONObject("msg").getJSONObject("user").getString("QRCode_img");
                        String point = jsonObject.getJSONObject("msg").getJSONObject("group").getString("point");
                        String title = jsonObject.getJSONObject("msg").getJSONObject("group").getString("title");
                        String g_amount = jsonObject.getJSONObject("msg").getJSONObject("group").getString("amount");
                        String receive_count = jsonObject.getJSONObject("msg").getJSONObject("group").getString("receive_count");
                        String is_receive_count = jsonObject.getJSONObject("msg").getJSONObject("user").getString("is_receive_count");
                        String avatar = jsonObject.getJSONObject("msg").getJSONObject("user").getString("avatar");
                        String amount = jsonObject.getJSONObject("msg").getJSONObject("user").getString("amount");
                        String nick_name = jsonObject.getJSONObject("msg").getJSONObject("user").getString("nick_name");
                        String telphone = jsonObject.getJSONObject("msg").getJSONObject("user").getString("mobile");
                        String poll_code = jsonObject.getJSONObject("msg").getJSONObject("user").getString("poll_code");
                        // recharge_money is not a constructor argument, so it is assigned
                        // afterwards. The withdraw screen receives this value rather than amount.
                        user = new User(title, amount, nick_name, telphone, receive_count, is_receive_count, rebate, point, QRCode_img);
                        user.recharge_money=tixian_money;
                        sp.putString("avatar", avatar);
                        sp.putString("amount", g_amount);
                        sp.putString("poll_code", poll_code);
                        // The preferences above are written before the message is queued, so
                        // avatar, amount and poll_code are stored even before the handler updates
                        // the view.
                        handler.sendMessage(handler.obtainMessage(0));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse failures show the raw exception text to the user.
                    Toast.makeText(RemainingActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                }


            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError arg0) {
                progress.dismiss();

                // Network failures are only logged, with no toast, so the screen keeps whatever it
                // showed before.
                System.out.println("onErrorResponse---------" + arg0.toString());

            }
        }) {

            // Volley calls this when it builds the POST body, so user_id is read from preferences
            // at send time; an empty string is sent if none was stored.
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("Account", "sa");
                map.put("Auth", "YOUR_AUTH_KEY");
                map.put("ActionType", "userInfo");
                System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++++++" + sp.getString("user_id", ""));

                map.put("user_id", sp.getString("user_id", ""));
                return map;
            }
        };
        requestQueue.add(stringRequest);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yepay_but_return:
                finish();
                break;
            case R.id.tv_detailes:
                Intent intent1 = new Intent();
                intent1.setClass(this, CapitalActivity.class);
                startActivity(intent1);
                break;
            case R.id.button_chongzhi:
                Intent intent = new Intent();
                intent.setClass(this, MemberActivity.class);
                // Request code 997 is passed here, but onActivityResult looks only at the result
                // code the child returns.
                startActivityForResult(intent, 997);
                break;
            case R.id.button_tixian:
                if (user == null) {// 余额还没有加载到
                    break;
                }
                Intent intent2 = new Intent();
                intent2.setClass(this, WithdrawActivity.class);
                intent2.putExtra("recharge_money", user.recharge_money);
                // The withdraw screen also receives a boolean extra named flag, set to false here.
                intent2.putExtra("flag", false);
                startActivityForResult(intent2, 666);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // The switch is on resultCode, so initData reruns only when a child returns result code
        // 997 or 999. Case 999 falls through to default, which adds nothing.
        switch (resultCode) {
            case 997://充值
                initData();
                break;
            case 999://提现
                initData();
            default:
                break;
        }
    }
}
