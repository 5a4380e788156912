/*
 * Signs a user in either with a mobile number and password or through WeChat or QQ authorization
 * via ShareSDK, then reports the outcome to its caller through result codes. Both paths POST to
 * the server. On status "y" they store the user id and a time value in SpUtils, and handler
 * message 1 sets result 1 and finishes. For the third-party path, authorize reuses a cached
 * platform login when one exists; otherwise showUser leads to onComplete, then message 0, then
 * signin. Status "nn" opens QQorWxActivity with the login way, id and name, and result 1 from it
 * also finishes here. The return button and the back key set result 2.
 */
package com.zalnotix.xiangzhuapp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalnotix.xiangzhuapp.XiangzhuApplication;
import com.zalnotix.xiangzhuapp.R;
import com.zalnotix.xiangzhuapp.utils.IpUtils;
import com.zalnotix.xiangzhuapp.utils.SpUtils;
import com.zalnotix.xiangzhuapp.utils.UesrContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kankan.wheel.widget.activity.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, PlatformActionListener {

    private ImageView mBut_return;
    private TextView mBut_commit;
    private ImageView mWx_commit,mQQ_commit;
    private EditText mEt_zhaohao,mEt_mima;
    private TextView tv_register,tv_forgetPsw;
    private ProgressDialog progress;
    private Context mContext;
    /**
     * The platform chosen last; the handler and onDestroy read it after authorize returns.
     */
    private Platform plat;
    /**
     * Holds the launching intent at first and is replaced when the forgot-password screen is
     * opened.
     */
    private Intent intent;
     /**
      * Either "1" for WeChat or "2" for QQ. It is sent as Way and passed on as the first entry for
      * QQorWxActivity.
      */
     String loginWay=null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // The SDK is initialised before any getPlatform call and stopped again in onDestroy.
        ShareSDK.initSDK(this);
        intent = getIntent();
        initView();
        initEvent();
    }

    private void initEvent() {
        mBut_return.setOnClickListener(this);
        mBut_commit.setOnClickListener(this);
        mWx_commit.setOnClickListener(this);
        mQQ_commit.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        tv_forgetPsw.setOnClickListener(this);
    }

    private void initView() {
        mBut_return = (ImageView) findViewById(R.id.signin_but_return);
        mBut_commit = (TextView) findViewById(R.id.signin_but_commit);
        mWx_commit  = (ImageView) findViewById(R.id.signin_Wx_commit);
        mQQ_commit  = (ImageView) findViewById(R.id.signin_QQ_commit);
        tv_register = (TextView) findViewById(R.id.tv_register);
        tv_forgetPsw = (TextView) findViewById(R.id.tv_forgetPsw);
        mEt_zhaohao = (EditText) findViewById(R.id.signin_et_zhanhao);
        mEt_mima = (EditText) findViewById(R.id.signin_et_mima);

        mContext = this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.signin_but_return:
                // Result 2 tells the caller that the login was abandoned rather than completed.
                setResult(2);
                finish();
                break;
            case R.id.signin_but_commit:
                commit();
                break;
            case R.id.tv_register:
                startActivity(new Intent(this,LoginActivity.class));
                break;
            case R.id.tv_forgetPsw:
                intent = new Intent(this,PassActivity.class);
                intent.putExtra("type","1");
                startActivity(intent);
                break;
            case R.id.signin_Wx_commit:
                plat = ShareSDK.getPlatform( Wechat.NAME);
                // Set before authorize, because signin's getParams reads loginWay when the request
                // body is built.
                loginWay="1";
                authorize(plat);
                break;
            case R.id.signin_QQ_commit:
                plat = ShareSDK.getPlatform( QQ.NAME);
                loginWay="2";
                authorize(plat);
            break;
        }
    }

    private void commit() {
        progress = ProgressDialog.show(this, "登录中", "正在登录中.....");

        RequestQueue requestQueue = XiangzhuApplication.getQueue();
        // Trimmed and captured as final so that getParams, which runs later, sends exactly what
        // was typed.
        final String zhanhao = mEt_zhaohao.getText().toString().trim();
        final String mima = mEt_mima.getText().toString().trim();

        String baseurl=UesrContent.baseurl+"/Logins/MobileSignIn";
        StringRequest stringRequest=new StringRequest(Request.Method.POST, baseurl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                progress.dismiss();
                System.out.println("手机号登入》》》》》》》》》》"+response);
                // Local clock sampled at the time the response arrives, before the server value is
                // added to it.
                long time=System.currentTimeMillis();
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    if(jsonObject.getString("status").equals("y")){
                        SpUtils spUtils=new SpUtils(getApplicationContext());
                        spUtils.putString("user_id",jsonObject.getInt("msg")+"");
                        // The server's Time is multiplied by 1000 and added to the local clock.
                        // For example, Time 30 with a local time of 1,000,000 stores 1,030,000
                        // under "Time".
                        long offset = jsonObject.getLong("Time") * 1000;
                        spUtils.putLong("Time",time+offset);

                        handler.sendMessage(handler.obtainMessage(1));
                    }else {
                        Toast.makeText(RegisterActivity.this,"账号或者密码错误",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progress.dismiss();
                System.out.println("onErrorResponse---------" + volleyError.toString());
                Toast.makeText(RegisterActivity.this,"登录失败,请检查网络状况后，重试",Toast.LENGTH_SHORT).show();

            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> map=new HashMap<String, String>();
                map.put("Account", UesrContent.Account);
                map.put("Auth", UesrContent.Auth);
                map.put("Mobile",zhanhao);
                map.put("PassWord", mima);
                // An IpUtils is constructed with the application context just before the static
                // getIp call; the instance itself is not kept.
                new IpUtils(getApplicationContext());
                map.put("LoginIP",IpUtils.getIp());
                map.put("Remark","手机号登录:"+zhanhao);
                return map;
            }
        };
        requestQueue.add(stringRequest);


    }


    private void authorize(Platform plat) {

        // A valid platform with a non-empty stored user id counts as already authorized, so the
        // server login runs without asking the user again.
        if (plat.isValid()) {
            String userId = plat.getDb().getUserId();
            if (!TextUtils.isEmpty(userId)) {
                System.out.println(">>>>>userId：" + userId);
                System.out.println(">>>>>getName：" + plat.getName());
                System.out.println(">>>>>getUserIcon：" + plat.getDb().getUserIcon());
                System.out.println(">>>>>getContext：" + plat.getContext());
                System.out.println(">>>>>getVersion：" + plat.getVersion());
                System.out.println(">>>>>getUserName：" + plat.getDb().getUserName());
                System.out.println(">>>>>getUserGender：" + plat.getDb().getUserGender());
                signin(plat);

                return;
            }
        }

        Toast.makeText(getApplicationContext(),"授权登录", Toast.LENGTH_SHORT).show();

        // The listener is attached before showUser, so the result arrives through onComplete,
        // onCancel or onError on this activity.
        plat.setPlatformActionListener(this);
        plat.SSOSetting(false);
        plat.showUser(null);




    }

    private void signin(final Platform platform) {

        progress = ProgressDialog.show(this, "登录中", "正在登录中.....");
        String baseurl=UesrContent.baseurl+"/Logins/WxOrQQLogin";
        RequestQueue requestQueue = XiangzhuApplication.getQueue();
        StringRequest stringRequest=new StringRequest(Request.Method.POST, baseurl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progress.dismiss();
                long time=System.currentTimeMillis();
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    //status= "y"/"n"/"nn"
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");
                    if(status.equals("y")){
                        SpUtils spUtils=new SpUtils(getApplicationContext());
                        // On "y" msg holds the numeric user id; on the other statuses it is read
                        // as text to show to the user.
                        spUtils.putString("user_id",jsonObject.getInt("msg")+"");
                        long offset = jsonObject.getLong("Time") * 1000;
                        spUtils.putLong("Time",time+offset);
                        handler.sendMessage(handler.obtainMessage(1));//登录成功
                    }else if (status.equals("n")){
                        Toast.makeText(mContext,msg,Toast.LENGTH_LONG).show();
                    }else if (status.equals("nn")){
                        // The message is posted before the toast, and the handler then launches
                        // QQorWxActivity with request 1.
                        handler.sendMessage(handler.obtainMessage(2));
                        Toast.makeText(mContext,msg,Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println("onErrorResponse---------RegisterActivity+signin" + volleyError.toString());
                progress.dismiss();
                Toast.makeText(mContext,"登录失败,请检查网络状况后，重试",Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> map=new HashMap<String, String>();
                map.put("Account", "sa");
                map.put("Auth", "YOUR_AUTH_TOKEN");
                System.out.println(">>>>>>>>>>>>>>>>>>>>ID:"+platform.getDb().getUserId());
                map.put("WxOrQQOpenId",platform.getDb().getUserId());
                new IpUtils(getApplicationContext());
                map.put("LoginIP",IpUtils.getIp());
                // Tells the server which platform the open id belongs to, using the value
                // authorize was called with.
                map.put("Way",loginWay);


                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    @Override
    public void onCancel(Platform platform, int action) {
        Toast.makeText(getApplicationContext(),"取消登录", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> stringObjectHashMap) {
        System.out.println("onComplete"+platform.toString()+action+stringObjectHashMap);
        // Forwarded through the handler so that signin, which shows a dialog and queues a request,
        // runs on the handler's thread.
        handler.sendMessage(handler.obtainMessage(0,platform));
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        // Authorization failures are only logged; the user sees no message and stays on this
        // screen.
        System.out.println("onError"+platform.toString()+action+throwable);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(plat!=null){
            // Removing the account clears the stored authorization, so the next visit goes through
            // showUser again.
            plat.removeAccount();
        }
        ShareSDK.stopSDK(this);
    }

    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    Platform obj = (Platform) msg.obj;
                    signin(plat);
                    break;
                case 1:
                    Toast.makeText(RegisterActivity.this,"登录成功",Toast.LENGTH_SHORT).show();
                    setResult(1);
                    finish();
                    break;
                case 2:
                    // The list order is login way, then user id, then user name.
                    Intent intent = new Intent(RegisterActivity.this, QQorWxActivity.class);
                    ArrayList<String> list = new ArrayList<>();
                    list.add(loginWay);//登录方式
                    list.add(plat.getDb().getUserId());  //ID
                    list.add(plat.getDb().getUserName());
                    intent.putStringArrayListExtra("platform", list);
                    // Request 1; a result code of 1 from this screen is handled in
                    // onActivityResult as a successful login.
                    startActivityForResult(intent,1);
                    break;
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 is acted on; any other result leaves the user on this screen.
        switch(resultCode){
            case 1:
                Toast.makeText(RegisterActivity.this,"登录成功",Toast.LENGTH_SHORT).show();
                setResult(1);
                finish();
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first back key press, with no repeats, is intercepted. It sets result 2 and
        // finishes the activity. All other key events go to the base class.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)
                && (event.getRepeatCount() == 0)) {
            setResult(2);
            finish();
            return false;
        }
        return super.dispatchKeyEvent(event);
    }


}
