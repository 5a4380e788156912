/*
 * Submits a membership upgrade paid from the account balance once the user enters a payment
 * password. The launching intent's extras supply the group "id" and "money", and they must be
 * present because getParams reads them when the request is sent. On status "y", commit's listener
 * shows a toast and sends handler message 1, which opens MainActivity and finishes this screen.
 * Otherwise the server's msg, or a generic failure text, is toasted and the user stays here to
 * retry.
 */
package com.zalnotix.xiangzhuapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalnotix.xiangzhuapp.XiangzhuApplication;
import com.zalnotix.xiangzhuapp.MainActivity;
import com.zalnotix.xiangzhuapp.R;
import com.zalnotix.xiangzhuapp.utils.DialogUtil;
import com.zalnotix.xiangzhuapp.utils.SpUtils;
import com.zalnotix.xiangzhuapp.utils.UesrContent;
import com.zalnotix.xiangzhuapp.zhuitls.SystemUtils;
import com.zalnotix.xiangzhuapp.zhuitls.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RouPayActivity extends Activity implements View.OnClickListener {

    private Button mButton_return;
    private Button mButton_commit;
    private EditText mEditText;
    private SpUtils sp;
    private Bundle  bundle;
    /**
     * Initialised when the object is built, from UesrContent.baseurl plus the UpVIP path.
     */
    String baseurl =UesrContent.baseurl+"/Logins/UpVIP";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature( Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_rou_pay);

        //获取bundle
        bundle = getIntent().getExtras();

        // bundle must be assigned before any commit, since getParams dereferences it when Volley
        // builds the body.
        initView();


    }

    private void initView() {
        mEditText = (EditText)findViewById(R.id.yepay_et_Cat);
        TextView  textView  = (TextView) findViewById(R.id.tv_title);
        mButton_commit = (Button) findViewById(R.id.yepay_commit);
        mButton_return = (Button) findViewById(R.id.yepay_but_return);
        mButton_return.setOnClickListener(this);
        mButton_commit.setOnClickListener(this);
        sp=new SpUtils(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.yepay_but_return:
                finish();
                break;
            case R.id.yepay_commit://确定支付密码
                // The text is trimmed, so a whitespace-only password is rejected, and the same
                // trimmed text is what gets sent as PayPassWord.
                if (TextUtils.isEmpty(mEditText.getText().toString().trim())){
                    ToastUtils.makeText(this,"支付密码不能为空",Toast.LENGTH_SHORT);
                }else {
                    commit();
                }
                break;
        }
    }
    /**
     * Message 1 is only sent after a "y" status. Starting MainActivity and then calling finish
     * leaves this payment screen off the back stack.
     */
    private Handler handler=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){

                case 1:
                    Intent intent = new Intent(RouPayActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();


                    break;
            }
        }
    };

    /**
     * 提交互联网
     */
    private void commit() {
        // The shared DialogUtil dialog is shown before the request is queued and dismissed first
        // in both listeners, so it closes on success, server refusal and network error alike.
        DialogUtil.showDialog(this);
        RequestQueue req = XiangzhuApplication.getQueue();
        StringRequest   request= new StringRequest(StringRequest.Method.POST, baseurl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String s) {
                        DialogUtil.dismiss();
                        SystemUtils.print("余额支付"+s);
                        try {
                            JSONObject  jsonObject= new JSONObject(s);
                            // Only the exact string "y" counts as success. Any other status shows
                            // the server's msg, and if msg is missing that lookup throws and the
                            // catch shows the generic failure text.
                            if (jsonObject.getString("status").equals("y")) {
                                ToastUtils.makeText(RouPayActivity.this, "升级成功", Toast.LENGTH_LONG);
                                handler.sendMessage(handler.obtainMessage(1));


                            }else{

                                ToastUtils.makeText(RouPayActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG);

                            }

                        }catch (JSONException e) {
                            e.printStackTrace();
                            // JSON parse failures produce the same text as network errors, so the
                            // user cannot tell the two apart.
                            ToastUtils.makeText(RouPayActivity.this, "升级失败,请检查网络状况后，重试", Toast.LENGTH_LONG);
                        }



                    }}, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError arg0) {
                DialogUtil.dismiss();
                SystemUtils.print("余额支付onErrorResponse---------RouPayActivity余额支付"+arg0.toString());
                ToastUtils.makeText(RouPayActivity.this, "升级失败,请检查网络状况后，重试", Toast.LENGTH_LONG);

            }
        }){

            // Called by Volley at send time, so the password field is read as it stands when the
            // request leaves. A missing "id" or "money" extra is sent as an empty string rather
            // than failing here.
            protected Map<String, String>   getParams() throws AuthFailureError {
                Map<String, String> map=new HashMap<String, String>();
                map.put("Account", UesrContent.Account);
                map.put("Auth", UesrContent.Auth);
                map.put("user_id",sp.getString("user_id", ""));
                map.put("group_id",bundle.getString("id",""));
                map.put("amount",bundle.getString("money", ""));
                // payment_id is the fixed value "2" for every request from this screen.
                map.put("payment_id","2");
                map.put("PayPassWord",mEditText.getText().toString().trim());//支付密码
                return map;
            }
        };
        req.add(request);


    }

}
