/*
 * Submits a card number to the TopUpCard endpoint for the stored user id. On a "y" status it shows
 * the server message and posts 999 to handler, which returns result code 999 to the caller and
 * finishes. Any other status shows the message and increments errorCount; from the next tap after
 * three rejections, the field is cleared and disabled. Network errors and unparsable replies show
 * a retry toast and are not counted.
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
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalnotix.xiangzhuapp.XiangzhuApplication;
import com.zalnotix.xiangzhuapp.R;
import com.zalnotix.xiangzhuapp.utils.SpUtils;
import com.zalnotix.xiangzhuapp.utils.UesrContent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberActivity extends Activity implements View.OnClickListener {

	private Button mButton_commit, mButton_return;
	private EditText mEditText;
	/**
	 * Counts only replies whose status is not "y"; initData resets it to 0 each time the activity
	 * is created.
	 */
	private int errorCount;
	private SpUtils sp;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();

		initData();

		initEvent();

	}

	private void initEvent() {
		mButton_return.setOnClickListener(this);
		mButton_commit.setOnClickListener(this);

	}

	private void initData() {
		errorCount = 0;
	}

	private void initView() {
		setContentView(R.layout.activity_member);
		mEditText = (EditText) findViewById(R.id.member_et_Cat);
		mButton_commit = (Button) findViewById(R.id.member_commit);
		mButton_return = (Button) findViewById(R.id.member_but_return);

		// sp must exist before commit runs, because getParams reads the user id from it.
		sp = new SpUtils(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.member_but_return:
			finish();
			break;
		case R.id.member_commit:
			commit();
			break;
		}

	}


	/**
	 * Code 999 sets the activity result to 999 before finishing, so the caller can tell that the
	 * top-up succeeded.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 999:
				setResult(999);
				finish();
				break;
			}
		}
	};  
	private void commit() {
		// Runs once three rejections are counted. It clears and disables the field, so
		// the text read next is empty and this call stops at the empty check.
		if (errorCount >= 3) {
			Toast.makeText(this, "卡号输入错误3次,不可再次输入", Toast.LENGTH_SHORT).show();
			mEditText.setText("");
			mEditText.setEnabled(false);
		}
		// final so the anonymous request subclass below can capture it for getParams.
		final String Cat = mEditText.getText().toString().trim();
		if (TextUtils.isEmpty(Cat)) {
			Toast.makeText(this, "卡号不能为空", Toast.LENGTH_SHORT).show();

		} else {


			String baseurl =UesrContent.baseurl+ "/Logins/TopUpCard";//的到请求提交的地址

			RequestQueue requestQueue = XiangzhuApplication.getQueue();

			StringRequest stringRequest = new StringRequest(Method.POST, baseurl,
					new Response.Listener<String>() {// volley的回调


						@Override
						public void onResponse(String response) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								if(jsonObject.getString("status").equals("y")){
									Toast.makeText(MemberActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
									MemberActivity.this.handler.sendMessage(MemberActivity.this.handler.obtainMessage(999));
								}else{
									Toast.makeText(MemberActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
									// The third rejection brings the count to 3, so the next tap
									// takes the lock branch at the top of commit.
									errorCount++;
								}

							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(MemberActivity.this, "充值失败,请检查网络状况后，重试", Toast.LENGTH_SHORT).show();
							}

						}

					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
					System.out.println("onErrorResponse---------" + arg0.toString());
					Toast.makeText(MemberActivity.this, "充值失败,请检查网络状况后，重试", Toast.LENGTH_SHORT).show();
				}
			}){
				// Form fields for the POST; the user id defaults to an empty string when none is
				// stored under "user_id".
				protected Map<String,String> getParams(){
					Map<String,String> map=new HashMap<String, String>();
					map.put("Account","sa"); 
					map.put("Auth","YOUR_AUTH_KEY");

					map.put("CardNumber",Cat); 
					map.put("userid",sp.getString("user_id", ""));
					return map;


				}

			};
			requestQueue.add(stringRequest);

		}

	}



}
