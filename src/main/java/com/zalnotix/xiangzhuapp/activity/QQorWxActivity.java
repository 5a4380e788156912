/*
 * Finishes a QQ or WeChat sign-up by collecting a payment password and an optional code and
 * posting them with the platform identity to the register endpoint. The caller passes an ArrayList
 * under "platform" whose first three entries become Way, WxOrQQOpenId and nick_name. On a "y"
 * status the activity returns result code 1 and finishes; otherwise the server's "msg" is shown.
 */
package com.zalnotix.xiangzhuapp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalnotix.xiangzhuapp.XiangzhuApplication;
import com.zalnotix.xiangzhuapp.R;
import com.zalnotix.xiangzhuapp.utils.IpUtils;
import com.zalnotix.xiangzhuapp.utils.UesrContent;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**第三方登录支付密码验证码设置*/
@ContentView(R.layout.activity_qqorwx)
public class QQorWxActivity extends Activity {

	/**
	 * Filled by ViewUtils.inject in onCreate, before any click can reach onClick.
	 */
	@ViewInject(R.id.zfpwd_et)
	private EditText zfpwd_et;//支付密码
	@ViewInject(R.id.code_et)
	private EditText code_et;//验证码
	private ProgressDialog progress;
	/**
	 * Read at indexes 0 to 2 in getParams, so it needs at least three entries; a missing extra
	 * leaves it null and getParams throws when Volley builds the body.
	 */
	private ArrayList<String> platforms;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// inject applies the @ContentView layout, fills the @ViewInject fields and binds the
		// @OnClick method, so no setContentView call is needed.
		ViewUtils.inject(this);
		platforms = getIntent().getStringArrayListExtra("platform");
	}
	
	@OnClick({R.id.signin_but_return,R.id.commit_tv})
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.signin_but_return:
			finish();
			break;
		case R.id.commit_tv:
			String zfpwd = zfpwd_et.getText().toString().trim();
			String code = code_et.getText().toString().trim();
			// Only the payment password is required; an empty code is still submitted.
			if(TextUtils.isEmpty(zfpwd)){
				Toast.makeText(getApplicationContext(), "请填写支付密码", Toast.LENGTH_SHORT).show();
				return;
			}
			Data(zfpwd,code);
			break;

		default:
			break;
		}
	}
	/**第三方注册*/
	private void Data(final String zfpwd,final String code) {
		// Both listeners dismiss this dialog, and onResponse does so before parsing, so a
		// malformed body does not leave it showing.
		progress = ProgressDialog.show(QQorWxActivity.this, "加载中", "加载中.....");
		String baseurl = UesrContent.baseurl2+"/Logins/WxOrQQRegister";
		// 取得共用的请求队列
		RequestQueue requestQueue = XiangzhuApplication
				.getQueue();
		StringRequest stringRequest = new StringRequest(Method.POST, baseurl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						System.out.println("第三方注册：》》》》》》》》》》》》》》》》》"+response);
						progress.dismiss();
						try {
							JSONObject json = new JSONObject(response);
							boolean status = json.getString("status").equals("y");
							if(status){
								setResult(1);
								finish();
							}else{
								Toast.makeText(QQorWxActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						progress.dismiss();
						System.out.println("onErrorResponse---------"
								+ arg0.toString());
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("Account", "sa");
				map.put("Auth", "YOUR_AUTH_TOKEN");
				map.put("WxOrQQOpenId", platforms.get(1));
				map.put("nick_name", platforms.get(2));
				map.put("PayPassWord", zfpwd);
				map.put("poll_code", ""+code);
				new IpUtils(getApplicationContext());
				// RegIP comes from the static IpUtils.getIp(), called right after an IpUtils
				// instance is built from the application context.
				map.put("RegIP", IpUtils.getIp());
				map.put("Way", platforms.get(0));
				return map;
			}
		};
		// 将请求添加到请求队列.
		requestQueue.add(stringRequest);
	}
}
