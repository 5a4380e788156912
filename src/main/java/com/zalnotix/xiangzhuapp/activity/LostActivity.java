/*
 * Shows the login layout retitled for password recovery. The return button closes the screen, and
 * the other two buttons each show a short toast.
 */
package com.zalnotix.xiangzhuapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnotix.xiangzhuapp.R;

public class LostActivity extends Activity implements View.OnClickListener {

	private Button mButton_return, mButton_getcaptcha, mButton_commit;
	private TextView mTextView_title;
	private EditText mEditText_username, mEditText_password, mEditText_auth_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, or findViewById finds none of these views.
		setContentView(R.layout.activity_login);

		initView();

		initData();

		initEvent();

	}

	private void initEvent() {

		mButton_commit.setOnClickListener(this);
		mButton_getcaptcha.setOnClickListener(this);
		mButton_return.setOnClickListener(this);
	}

	private void initData() {
		mTextView_title.setText("忘记密码");

	}

	private void initView() {
		mButton_return = (Button) findViewById(R.id.login_but_return);
		mButton_getcaptcha = (Button) findViewById(R.id.login_getcaptcha);
		mButton_commit = (Button) findViewById(R.id.login_commit);
		mTextView_title = (TextView) findViewById(R.id.login_tv_title);
		mEditText_username = (EditText) findViewById(R.id.login_et_username);
		mEditText_password = (EditText) findViewById(R.id.login_et_password);
		mEditText_auth_code = (EditText) findViewById(R.id.login_et_auth_code);

	}

	/**
	 * Dispatches on the clicked view's id; initEvent registers this activity as the listener for
	 * all three buttons.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_but_return:
			finish();
			break;
		case R.id.login_getcaptcha:
			Toast.makeText(getApplicationContext(), "获取验证码", Toast.LENGTH_SHORT)
					.show();
			break;
		case R.id.login_commit:
			Toast.makeText(getApplicationContext(), "忘记密码", Toast.LENGTH_SHORT)
					.show();
			break;
		}
	}
}
