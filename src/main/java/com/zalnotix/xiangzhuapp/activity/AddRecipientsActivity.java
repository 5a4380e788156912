/*
 * Collects a name, phone number and address for a new recipient, checks them and posts them to the
 * AddDelivery endpoint. onCreate inflates the layout and wires every clickable view to onClick,
 * which closes the screen, opens CascadeActivity to pick an address, toggles the default checkbox
 * or starts validateAndSubmit. A valid form goes to addDelivery, which shows a progress dialog and
 * queues a Volley POST. The callbacks dismiss that dialog, and on success message 999 goes to the
 * handler, which sets result 999 and finishes.
 */
package com.zalnotix.xiangzhuapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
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

import kankan.wheel.widget.activity.CascadeActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class AddRecipientsActivity extends Activity implements OnClickListener {

	private Button mBut_return;
	private Button mButton_commit;
	private EditText mEt_name;
	private EditText mEt_phone;
	private TextView mEt_location;
	private SpUtils sp;
	/**
	 * Tapping this row flips cb_default, so the whole row acts as the toggle.
	 */
	private RelativeLayout rl_default;
	private CheckBox cb_default;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before initEvent, which attaches listeners to the views that initView
		// looks up.
		initView();
		initData();
		initEvent();

	}

	private void initEvent() {
		mBut_return.setOnClickListener(this);
		mButton_commit.setOnClickListener(this);
		mEt_location.setOnClickListener(this);
		rl_default.setOnClickListener(this);
	}

	private void initData() {
	}

	private void initView() {
		setContentView(R.layout.activity_add_recipients);
		mBut_return = (Button) findViewById(R.id.add_but_return);
		mButton_commit = (Button) findViewById(R.id.add_commit);
		mEt_name = (EditText) findViewById(R.id.add_et_username);
		mEt_phone = (EditText) findViewById(R.id.add_et_phone);
		mEt_location = (TextView) findViewById(R.id.add_et_location);
		rl_default = (RelativeLayout) findViewById(R.id.rl_default);
		cb_default = (CheckBox) findViewById(R.id.cb_default);
		sp = new SpUtils(getApplicationContext());
	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_but_return:
			// Going back sets the same result code 999 that a successful save sets.
			setResult(999);
			finish();
			break;
		case R.id.add_et_location:
			Intent intent = new Intent(this, CascadeActivity.class);
			startActivityForResult(intent, 999);
			break;
			case R.id.rl_default:
				cb_default.setChecked(!cb_default.isChecked());
			break;
		case R.id.add_commit:

			validateAndSubmit();

			break;
		default:
			break;
		}
	}
	/**
	 * 提交之前验证是否填写完整
	 */
	private void validateAndSubmit() {
		String name = mEt_name.getText().toString().trim();
		String phone = mEt_phone.getText().toString().trim();
		String location = mEt_location.getText().toString().trim();
		// Checks stop at the first failure, in this order: empty name, empty phone, a phone for
		// which ExUtils.isEx returns true against the pattern, then empty address; only a form
		// passing all four reaches addDelivery.
		if(TextUtils.isEmpty(name)){
			Toast.makeText(this, "请填写完整", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(phone)){
			Toast.makeText(getApplicationContext(), "请填写完整", Toast.LENGTH_SHORT).show();
		}else if(ExUtils.isEx(phone, "^1[3|4|5|7|8][0-9]\\d{8}$")){
			Toast.makeText(getApplicationContext(), "请输入正确手机号码", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(location)){
			new AlertDialog.Builder(this).setTitle("收件人地址未完善").setMessage("收件人地址未完善，请完善").setPositiveButton("确定", null).show();
		}else{
			addDelivery(name, location, phone);
		}
	}
	/**
	 * Replaced on each submission and read by the callbacks below; every response path, including
	 * a JSON parse failure, dismisses it.
	 */
	private  ProgressDialog progress ;
	private void addDelivery(final String Accept_name,final String Address,final String Telphone) {
		progress = ProgressDialog.show(this, "加载中", "正在努力加载中.....");
		
		String baseurl = UesrContent.baseurl + "/Insert/AddDelivery";
		
		RequestQueue requestQueue = XiangzhuApplication.getQueue();
		StringRequest stringRequest = new StringRequest(Request.Method.POST, baseurl,new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					// Only status "y" counts as success; any other status shows the server's msg
					// and leaves the form open for another try.
					if (jsonObject.getString("status").equals("y")) {
						Toast.makeText(AddRecipientsActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT)
								.show();
						progress.dismiss();
						handler.sendMessage(handler.obtainMessage(999));
					} else {
						progress.dismiss();
						Toast.makeText(AddRecipientsActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					progress.dismiss();
					Toast.makeText(AddRecipientsActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				System.out.println("onErrorResponse---------" + arg0.toString());
				Toast.makeText(AddRecipientsActivity.this, arg0.toString(), Toast.LENGTH_SHORT).show();
				progress.dismiss();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {

				Map<String, String> map = new HashMap<String, String>();
				map.put("Account", "sa");
				map.put("Auth", "YOUR_AUTH_KEY");
				if(cb_default.isChecked()){
					map.put("is_default", "1");
				}else{
					map.put("is_default", "0");
				}
				map.put("Accept_name", Accept_name);
				map.put("Address", Address);
				map.put("Telphone", Telphone);
				map.put("user_id", sp.getString("user_id", ""));
				return map;
			}
		};
		requestQueue.add(stringRequest);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 999 is handled, copying the "str" extra into the address view; any
		// other code leaves the address as it was.
		switch (resultCode) {
		case 999:
			mEt_location.setText(data.getStringExtra("str"));
			break;

		default:
			break;
		}
		
	}
	/**
	 * Acts only on message 999, reporting result 999 and closing the screen; other what values are
	 * ignored.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 999:
				setResult(999);
				finish();
				break;
			}
		};
	};
}
