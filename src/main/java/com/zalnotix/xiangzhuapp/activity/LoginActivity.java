/*
 * Registers a new account by phone number. sendCode validates a phone number and asks the server
 * to text a verification code. It is static so that SetUserphoneActivity can call it with its own
 * activity. commit checks the form in a fixed order and stops at the first empty or rejected
 * field. It then posts the registration and closes the screen on success. Replies are read as
 * JSON, and a status of "y" means success.
 */
package com.zalnotix.xiangzhuapp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalnotix.xiangzhuapp.XiangzhuApplication;
import com.zalnotix.xiangzhuapp.R;
import com.zalnotix.xiangzhuapp.utils.ExUtils;
import com.zalnotix.xiangzhuapp.utils.IpUtils;
import com.zalnotix.xiangzhuapp.utils.UesrContent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号注册界面
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	private Button mBut_return;
	private Button mBut_getCaptcha, mBut_commit;
	private EditText mEt_phone, mEt_captcha, mEt_password, mEt_payPassword, mEt_yaoqiMa;
	private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mBut_return = (Button) findViewById(R.id.login_but_return);
		mBut_getCaptcha = (Button) findViewById(R.id.login_getcaptcha);
		mBut_commit = (Button) findViewById(R.id.login_commit);
		mEt_phone = (EditText) findViewById(R.id.login_et_username);
		mEt_captcha = (EditText) findViewById(R.id.login_et_auth_code);
		mEt_password = (EditText) findViewById(R.id.login_et_password);
		mEt_payPassword = (EditText) findViewById(R.id.login_et_Pay_password);
		mEt_yaoqiMa = (EditText) findViewById(R.id.login_et_yaoqiMa);

		mBut_return.setOnClickListener(this);
		mBut_getCaptcha.setOnClickListener(this);
		mBut_commit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_but_return:// 返回
			finish();
			break;
		case R.id.login_getcaptcha:// 获取验证码
			getcaptcha();
			break;
		case R.id.login_commit:// 注册
			commit();
			break;
		}
	}

	private void getcaptcha() {
		// The trimmed phone field is passed as it is; all checks happen in sendCode.
		sendCode(this, mEt_phone.getText().toString().trim());
	}

	/** 发送短信验证码，修改手机号界面同用 */
	static void sendCode(final Activity activity, final String phone) {
		// Empty input is reported before the pattern check, so only one of the two messages can
		// appear.
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(activity.getApplicationContext(), "手机号码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// When ExUtils.isEx returns true for this pattern, which describes an 11-digit number
		// starting with 1, the number is rejected and no request is sent.
		if (ExUtils.isEx(phone, "^1[3|4|5|7|8][0-9]\\d{8}$")) {
			Toast.makeText(activity.getApplicationContext(), "请输入正确手机号码", Toast.LENGTH_SHORT).show();
			return;
		}
		String baseurl = UesrContent.baseurl + "/MobileSend/GetSMSCode";
		RequestQueue requestQueue = XiangzhuApplication.getQueue();
		StringRequest stringRequest = new StringRequest(Method.POST, baseurl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					if (json.getString("status").equals("y")) {
						// Only status "y" counts as sent; any other status asks the user to
						// request again, and a reply that is not JSON is only printed.
						Toast.makeText(activity, "验证码已发送", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(activity, "请重新获取验证码", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				// Network errors give the user no message; they are only printed.
				System.out.println("onErrorResponse---------" + arg0.toString());
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("Account", UesrContent.Account);
				map.put("Auth", UesrContent.Auth);
				// phone is final so that the anonymous request can read it when Volley builds the
				// body.
				map.put("Phone", phone);
				return map;
			}
		};
		requestQueue.add(stringRequest);
	}

	/** 手机号注册 */
	private void commit() {
		// All five fields are trimmed, so input of only spaces counts as empty.
		final String phone = mEt_phone.getText().toString().trim();
		final String captcha = mEt_captcha.getText().toString().trim();
		final String password = mEt_password.getText().toString().trim();
		final String payPassword = mEt_payPassword.getText().toString().trim();
		// yaoqiMa is never checked and is sent as poll_code even when empty.
		final String yaoqiMa = mEt_yaoqiMa.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(getApplicationContext(), "手机号码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (ExUtils.isEx(phone, "^1[3|4|5|7|8][0-9]\\d{8}$")) {
			Toast.makeText(getApplicationContext(), "请输入正确手机号码", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(captcha)) {
			Toast.makeText(getApplicationContext(), "验证码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(password)) {
			Toast.makeText(getApplicationContext(), "请填写登录密码", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(payPassword)) {
			Toast.makeText(getApplicationContext(), "请填写支付密码", Toast.LENGTH_SHORT).show();
			return;
		}
		// The dialog appears only after every check passes, and each callback dismisses it.
		progress = ProgressDialog.show(LoginActivity.this, "注册中", "正在注册中.....");
		String baseurl = UesrContent.baseurl + "/Logins/MobileRegister";
		RequestQueue requestQueue = XiangzhuApplication.getQueue();
		StringRequest stringRequest = new StringRequest(Method.POST, baseurl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				System.out.println("手机号注册》》》》》》》》》》" + response);
				progress.dismiss();
				try {
					JSONObject json = new JSONObject(response);
					if (json.getString("status").equals("y")) {
						Toast.makeText(LoginActivity.this, "注册成功，请登录", Toast.LENGTH_SHORT).show();
						// On success the screen closes and the previous screen shows again. On
						// failure the screen stays open with the server's msg and the form still
						// filled.
						finish();
					} else {
						Toast.makeText(LoginActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				// Network errors dismiss the dialog without a message, leaving the form as typed
				// for another attempt.
				progress.dismiss();
				System.out.println("onErrorResponse---------" + arg0.toString());
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("Account", UesrContent.Account);
				map.put("Auth", UesrContent.Auth);
				map.put("Mobile", phone);
				map.put("CmsCode", captcha);
				map.put("PassWord", password);
				map.put("PayPassWord", payPassword);
				map.put("poll_code", yaoqiMa);
				// An IpUtils instance is built with the application context just before the static
				// getIp is read. Because getParams runs when Volley builds the body, the IP is
				// taken at send time.
				new IpUtils(getApplicationContext());
				map.put("RegIP", IpUtils.getIp());
				return map;
			}
		};
		requestQueue.add(stringRequest);
	}
}
