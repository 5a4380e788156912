package com.zalnotix.xiangzhuapp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zalnotix.xiangzhuapp.R;
import com.zalnotix.xiangzhuapp.utils.ExUtils;
import com.zalnotix.xiangzhuapp.utils.SpUtils;
import com.zalnotix.xiangzhuapp.utils.UesrContent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改手机号界面
 */
public class SetUserphoneActivity extends Activity implements View.OnClickListener {

	private ImageView mBut_return;
	private Button mBut_getCaptcha, mBut_commit;
	private EditText mEt_phone, mEt_captcha;
	private ProgressDialog progress;
	private SpUtils sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setuserphone);
		mBut_return = (ImageView) findViewById(R.id.setusername_but_return);
		mBut_getCaptcha = (Button) findViewById(R.id.login_getcaptcha);
		mBut_commit = (Button) findViewById(R.id.setusername_commit);
		mEt_phone = (EditText) findViewById(R.id.setusername_et);
		mEt_captcha = (EditText) findViewById(R.id.login_et_auth_code);
		sp = new SpUtils(getApplicationContext());

		mBut_return.setOnClickListener(this);
		mBut_getCaptcha.setOnClickListener(this);
		mBut_commit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setusername_but_return:// 返回
			finish();
			break;
		case R.id.login_getcaptcha:// 获取验证码
			getcaptcha();
			break;
		case R.id.setusername_commit:// 提交
			commit();
			break;
		}
	}

	/** 验证码发到新手机号 */
	private void getcaptcha() {
		LoginActivity.sendCode(this, mEt_phone.getText().toString().trim());
	}

	private void commit() {
		final String phone = mEt_phone.getText().toString().trim();
		final String captcha = mEt_captcha.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(getApplicationContext(), "手机号码不能为空", 0).show();
			return;
		}
		if (ExUtils.isEx(phone, "^1[3|4|5|7|8][0-9]\\d{8}$")) {
			Toast.makeText(getApplicationContext(), "请输入正确手机号码", 0).show();
			return;
		}
		if (TextUtils.isEmpty(captcha)) {
			Toast.makeText(getApplicationContext(), "验证码不能为空", 0).show();
			return;
		}
		progress = ProgressDialog.show(this, "提交中", "正在提交中.....");
		String baseurl = UesrContent.baseurl + "/Edit/UpdateMobile";
		RequestQueue newRequestQueue = Volley.newRequestQueue(getApplicationContext());
		StringRequest stringRequest = new StringRequest(Method.POST, baseurl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				System.out.println("修改手机号》》》》》》》》》》" + response);
				progress.dismiss();
				try {
					JSONObject json = new JSONObject(response);
					if (json.getString("status").equals("y")) {
						Toast.makeText(SetUserphoneActivity.this, "修改成功", 0).show();
						Intent intent = new Intent();
						intent.putExtra("phone", phone);
						setResult(2, intent);
						finish();
					} else {
						Toast.makeText(SetUserphoneActivity.this, json.getString("msg"), 0).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				progress.dismiss();
				System.out.println("onErrorResponse---------" + arg0.toString());
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("Account", UesrContent.Account);
				map.put("Auth", UesrContent.Auth);
				map.put("user_id", sp.getString("user_id", ""));
				map.put("mobile", phone);
				map.put("CmsCode", captcha);
				return map;
			}
		};
		newRequestQueue.add(stringRequest);
	}
}
