/*
 * Changes the account's phone number by reusing SetUsernameActivity's flow with another layout.
 * mEt_name holds the new number. A captcha button sends a code to that number through
 * LoginActivity.sendCode. commit checks the number and the code before posting both to
 * /Edit/UpdateMobile.
 */
package com.zalnotix.xiangzhuapp.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zalnotix.xiangzhuapp.R;
import com.zalnotix.xiangzhuapp.utils.ExUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改手机号界面：修改昵称界面加上发到新手机号的验证码
 */
public class SetUserphoneActivity extends SetUsernameActivity {

	private EditText mEt_captcha;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs after super.onCreate has inflated activity_setuserphone, so these ids resolve
		// in that layout.
		mEt_captcha = (EditText) findViewById(R.id.login_et_auth_code);
		findViewById(R.id.login_getcaptcha).setOnClickListener(this);
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_setuserphone;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.login_getcaptcha) {// 获取验证码，发到新手机号
			LoginActivity.sendCode(this, mEt_name.getText().toString().trim());
		} else {
			// Return and submit clicks still go through the parent's handling.
			super.onClick(v);
		}
	}

	@Override
	protected void commit() {
		String phone = mEt_name.getText().toString().trim();
		String captcha = mEt_captcha.getText().toString().trim();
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
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("mobile", phone);
		fields.put("CmsCode", captcha);
		// resultCode 2 with the extra "phone" separates this result from the nickname screen's
		// resultCode 1.
		save("/Edit/UpdateMobile", fields, 2, "phone", phone);
	}
}
