/*
 * Edits one profile value and reports it back to the caller. onCreate inflates the layout returned
 * by getLayout, so a subclass can swap in its own screen as long as it keeps the same view ids.
 * commit validates the input and calls save. save posts the given fields plus account data and
 * user_id, then finishes with a resultCode and a key/value extra on success. SetUserphoneActivity
 * overrides getLayout, onClick and commit on top of this flow.
 */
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
import com.zalnotix.xiangzhuapp.XiangzhuApplication;
import com.zalnotix.xiangzhuapp.R;
import com.zalnotix.xiangzhuapp.utils.SpUtils;
import com.zalnotix.xiangzhuapp.utils.UesrContent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改昵称界面；修改手机号界面（SetUserphoneActivity）在此之上加验证码
 */
public class SetUsernameActivity extends Activity implements View.OnClickListener {

	private ImageView mBut_return;
	private Button mBut_commit;
	/**
	 * Protected so that subclasses read their input from it; the phone screen uses it for the new
	 * number.
	 */
	protected EditText mEt_name;
	private ProgressDialog progress;
	private SpUtils sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getLayout resolves to a subclass's override, which runs before that subclass's own
		// onCreate body, so the override must not depend on subclass fields.
		setContentView(getLayout());
		// Any layout from getLayout must contain these three ids, or setOnClickListener below
		// throws on a null view.
		mBut_return = (ImageView) findViewById(R.id.setusername_but_return);
		mBut_commit = (Button) findViewById(R.id.setusername_commit);
		mEt_name = (EditText) findViewById(R.id.setusername_et);
		sp = new SpUtils(getApplicationContext());

		mBut_return.setOnClickListener(this);
		mBut_commit.setOnClickListener(this);
	}

	protected int getLayout() {
		return R.layout.activity_setusername;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setusername_but_return:// 返回
			finish();
			break;
		case R.id.setusername_commit:// 提交
			commit();
			break;
		}
	}

	protected void commit() {
		String name = mEt_name.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(getApplicationContext(), "昵称不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("nick_name", name);
		// resultCode 1 with the extra "name" tells the caller that the nickname changed.
		save("/Edit/UpdateNickName", fields, 1, "name", name);
	}

	/** 提交修改；成功后以 resultCode 返回 key = value */
	protected void save(String path, final Map<String, String> fields, final int resultCode, final String key,
			final String value) {
		progress = ProgressDialog.show(this, "提交中", "正在提交中.....");
		String baseurl = UesrContent.baseurl + path;
		RequestQueue requestQueue = XiangzhuApplication.getQueue();
		StringRequest stringRequest = new StringRequest(Method.POST, baseurl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				System.out.println("修改》》》》》》》》》》" + response);
				progress.dismiss();
				try {
					JSONObject json = new JSONObject(response);
					if (json.getString("status").equals("y")) {
						Toast.makeText(SetUsernameActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						intent.putExtra(key, value);
						setResult(resultCode, intent);
						finish();
					} else {
						// Any other status keeps the screen open with the server's msg and sets no
						// result.
						Toast.makeText(SetUsernameActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				// Network errors close the dialog without a message and set no result.
				progress.dismiss();
				System.out.println("onErrorResponse---------" + arg0.toString());
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				// The caller's fields are copied first and the common keys are put afterward, so a
				// field named Account, Auth or user_id would be replaced.
				Map<String, String> map = new HashMap<String, String>(fields);
				map.put("Account", UesrContent.Account);
				map.put("Auth", UesrContent.Auth);
				map.put("user_id", sp.getString("user_id", ""));
				return map;
			}
		};
		requestQueue.add(stringRequest);
	}
}
