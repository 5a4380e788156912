/*
 * Resets either the login password or the payment password of a user identified by phone, through
 * a two-step server exchange. The radio group only shows or hides the payment-password section,
 * and commit() later reads that visibility to choose the endpoint. Tapping commit runs Yanm(),
 * which checks the inputs and posts the SMS code for verification. A "y" status there sends
 * message 0 to handler, which calls commit(), and a "y" from the update sends 999, which finishes
 * the activity. The code must first be requested with getcaptcha() for the same phone number.
 */
package com.zalnotix.xiangzhuapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalnotix.xiangzhuapp.XiangzhuApplication;
import com.zalnotix.xiangzhuapp.R;
import com.zalnotix.xiangzhuapp.utils.ExUtils;
import com.zalnotix.xiangzhuapp.utils.SpUtils;
import com.zalnotix.xiangzhuapp.utils.UesrContent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the three buttons wired in initEvent(); the radio group uses its own
 * anonymous listener instead.
 */
public class PassActivity extends Activity implements View.OnClickListener {

	private Button mButton_return,mButton_getCaptcha,mButton_commit;
	private EditText mEt_phonumber,mEt_captcha,mEt_userPassWord,mEt_payPassWord;
	private RadioGroup mRadioGroup;
	LinearLayout zhifu_mima;
	private TextView tv_restart,phone_tv,text;
	private SpUtils sp;

	/**
	 * initView() must fill the view fields before initEvent() attaches listeners to them, or the
	 * listener calls would dereference null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pass);
		initView();
		initData();
		initEvent();
	}
	private void initEvent() {
		// Only visibility changes here and the chosen mode is never stored, so zhifu_mima's
		// visibility is the single record of which password is being reset.
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {  
            @Override  
            public void onCheckedChanged(RadioGroup group, int checkedId) {  
                switch (checkedId) {  
                case R.id.radio_set_uesrPassword:  
                	zhifu_mima.setVisibility(View.GONE);
                    break;  
                case R.id.radio_set_payPassword: 
                	zhifu_mima.setVisibility(View.VISIBLE);
                    break;  
                }  
            }  
        });
		
		mButton_return.setOnClickListener(this);
		mButton_getCaptcha.setOnClickListener(this);
		mButton_commit.setOnClickListener(this);
	}

	private void initData() {
		
	}

	private void initView() {
		zhifu_mima = (LinearLayout) findViewById(R.id.zhifu_mima);
		tv_restart = (TextView) findViewById(R.id.tv_restart);
		mButton_return = (Button) findViewById(R.id.pass_but_return);
		mRadioGroup = (RadioGroup) findViewById(R.id.pass_radioGroup1);
		mEt_phonumber= (EditText) findViewById(R.id.pass_phonumber);
		mEt_userPassWord = (EditText) findViewById(R.id.pass_userpassword);
		mEt_payPassWord = (EditText) findViewById(R.id.pass_pay_password);
		text = (TextView) findViewById(R.id.TV);
		mEt_captcha = (EditText) findViewById(R.id.pass_captcha);
		phone_tv = (TextView) findViewById(R.id.phone_tv);
		mButton_getCaptcha = (Button) findViewById(R.id.pass_getcaptcha);
		mButton_commit = (Button) findViewById(R.id.pass_commit);
		sp = new SpUtils(getApplicationContext());

	}
	@Override
	public void onClick(View v) {
		// Submitting never calls commit() directly; the update is sent only after the server
		// accepts the SMS code in Yanm().
		switch (v.getId()) {
		case R.id.pass_getcaptcha://获取验证码
			getcaptcha();
			break;
		case R.id.pass_commit://提交

			Yanm();

			break;
		case R.id.pass_but_return://返回
			finish();
			break;
		}
		
	}
	/**
	 * Reached only through handler message 0, after code verification succeeded; it re-reads the
	 * fields here, so edits made while verification was in flight are the ones sent.
	 */
	private void commit() {
		String phone = mEt_phonumber.getText().toString().trim();
		String userPassWord = mEt_userPassWord.getText().toString().trim();
		String payPassWord = mEt_payPassWord.getText().toString().trim();
		// Login-password mode is chosen when the pay section is hidden or its field is blank: a
		// visible but empty pay field still posts to UpdateLoginPassWord, and only visible plus
		// non-empty sends both passwords to UpdateUserPayPassWord.
		if (TextUtils.isEmpty(payPassWord) || zhifu_mima.getVisibility() != View.VISIBLE) {//登錄密碼
			String baseurl = UesrContent.baseurl + "/Logins/UpdateLoginPassWord";
			// 取得共用的请求队列
			RequestQueue requestQueue = XiangzhuApplication
					.getQueue();
			StringRequest stringRequest = new StringRequest(Method.POST,
					baseurl, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							JSONObject json;
							try {
								json = new JSONObject(response);
								String status = json.getString("status");
								if (status.equals("y")) {
									// Success goes through the handler instead of calling finish()
									// inline; message 999 ends the activity.
									handler.sendMessage(handler.obtainMessage(999));
								}else {
									Toast.makeText(PassActivity.this, "修改失败，请重试", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(PassActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							// Network failures on this request are logged and also shown as a
							// toast, unlike the other three requests here, which only log.
							System.out
									.println("onErrorResponse---------"
											+ arg0.toString());
							Toast.makeText(
									getApplicationContext(),
									arg0.toString(),
									Toast.LENGTH_SHORT).show();
						}
					}) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> map = new HashMap<String, String>();
					map.put("Account", UesrContent.Account);
					map.put("Auth", UesrContent.Auth);
					map.put("UserPhone", phone);
					map.put("UserId",  sp.getString("user_id", ""));
					map.put("PassWord", userPassWord);
					return map;
				}
			};
			// 将请求添加到请求队列.
			requestQueue.add(stringRequest);
		}else{//支付密码
			String baseurl = UesrContent.baseurl + "/Logins/UpdateUserPayPassWord";
			// 取得共用的请求队列
			RequestQueue requestQueue = XiangzhuApplication
					.getQueue();
			StringRequest stringRequest = new StringRequest(Method.POST,
					baseurl, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							JSONObject json;
							try {
								json = new JSONObject(response);
								String status = json.getString("status");
								if (status.equals("y")) {
									handler.sendMessage(handler.obtainMessage(999));
								}else {
									Toast.makeText(PassActivity.this, "修改错误", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(PassActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
							}
						}
					}, new Response.ErrorListener() {
						// Failures are only printed, so the user gets no feedback if this request
						// cannot reach the server.
						@Override
						public void onErrorResponse(VolleyError arg0) {
							System.out
									.println("onErrorResponse---------"
											+ arg0.toString());
						}
					}) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> map = new HashMap<String, String>();
					map.put("Account", UesrContent.Account);
					map.put("Auth", UesrContent.Auth);
					map.put("UserPhone", phone);
					map.put("UserId", sp.getString("user_id", ""));
					// The login password travels with the new payment password, so that field must
					// be filled even when only the payment password changes; Yanm() already
					// rejects it when empty.
					map.put("LoginPassWord", userPassWord);
					map.put("PayPassWord", payPassWord);
					return map;
				}
			};
			// 将请求添加到请求队列.
			requestQueue.add(stringRequest);
		}
	}

	/**
	 * Created on the UI thread with the default looper, so commit() and finish() both run on the
	 * main thread; message 0 starts the update, 999 closes the screen, other codes are ignored.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					commit();
					break;
				case 999:
					finish();
					break;
			}
		}
	};

	/**
	 * Checks run in the order code, phone, login password, phone format, each stopping with its
	 * own toast, and no request is queued until all pass.
	 */
	private void Yanm() {// 核对验证码
		final String phone = mEt_phonumber.getText().toString().trim();
		final String captcha = mEt_captcha.getText().toString().trim();
		String userPassWord = mEt_userPassWord.getText().toString().trim();
		if (TextUtils.isEmpty(captcha)) {
			Toast.makeText(getApplicationContext(), "验证码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(getApplicationContext(), "手机号码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// An empty login password also stops here, since commit() sends it in both modes.
		if (TextUtils.isEmpty(userPassWord)) {
			Toast.makeText(getApplicationContext(), "手机号码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// Matches 11 characters starting with 1, e.g. "13812345678": 1, then 3, then 8, then eight
		// digits.
		String regEx = "^1[3|4|5|7|8][0-9]\\d{8}$";
		boolean f = ExUtils.isEx(phone, regEx);
		// A true result from ExUtils.isEx aborts with the format toast; the request is sent only
		// when it returns false.
		if (f) {
			Toast.makeText(getApplicationContext(), "请输入正确手机号码", Toast.LENGTH_SHORT).show();
			return;
		}
		String baseurl = UesrContent.baseurl + "/MobileSend/VerifySMSCode";
		// 取得共用的请求队列
		RequestQueue requestQueue = XiangzhuApplication
				.getQueue();
		StringRequest stringRequest = new StringRequest(Method.POST,
				baseurl, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						JSONObject json;
						try {
							json = new JSONObject(response);
							String status = json.getString("status");
							if (status.equals("y")) {
								handler.sendMessage(handler.obtainMessage(0));
							} else {
								Toast.makeText(PassActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(PassActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						System.out
								.println("onErrorResponse---------"
										+ arg0.toString());
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("Account", UesrContent.Account);
				map.put("Auth", UesrContent.Auth);
				map.put("Phone", phone);
				// The typed code goes out as CmsCode with the same phone used to request it; the
				// server decides whether they match.
				map.put("CmsCode", captcha);
				return map;
			}
		};
		// 将请求添加到请求队列.
		requestQueue.add(stringRequest);
	
	
	}
	/**
	 * Applies the same empty and format checks on the phone as Yanm() but ignores the code and
	 * password fields.
	 */
	private void getcaptcha() {//获取验证码
		final String phone = mEt_phonumber.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(getApplicationContext(), "手机号码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		String regEx = "^1[3|4|5|7|8][0-9]\\d{8}$";
		boolean f = ExUtils.isEx(phone, regEx);
		if (f) {
			Toast.makeText(getApplicationContext(), "请输入正确手机号码", Toast.LENGTH_SHORT).show();
			return;
		}
		String baseurl = UesrContent.baseurl + "/MobileSend/GetSMSCode";
		// 取得共用的请求队列
		RequestQueue requestQueue = XiangzhuApplication
				.getQueue();
		StringRequest stringRequest = new StringRequest(Method.POST,
				baseurl, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						JSONObject json;
						try {
							json = new JSONObject(response);
							String status = json.getString("status");
							// Nothing is kept locally; the code is checked later only by sending
							// it back in Yanm().
							if (status.equals("y")) {
								Toast.makeText(PassActivity.this, "验证码已发送", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(PassActivity.this, "请重新获取验证码", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(PassActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						System.out
								.println("onErrorResponse---------"
										+ arg0.toString());
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("Account", UesrContent.Account);
				map.put("Auth", UesrContent.Auth);
				map.put("Phone", phone);
				return map;
			}
		};
		// 将请求添加到请求队列.
		requestQueue.add(stringRequest);
	
	
	}
}
