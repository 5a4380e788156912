/*
 * Pays one order with a payment password. onCreate reads the Order extra and shows its number,
 * amount and express fee; the submit button posts the order id, user id and password to the
 * PayOrder endpoint. Status "y" closes the screen with result code 999, and any other status shows
 * the server message and keeps the screen open for another try. getLayout is the only hook for
 * subclasses, and their layouts must provide the same view ids.
 */
package com.zalnotix.xiangzhuapp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalnotix.xiangzhuapp.XiangzhuApplication;
import com.zalnotix.xiangzhuapp.R;
import com.zalnotix.xiangzhuapp.bean.Order;
import com.zalnotix.xiangzhuapp.utils.SpUtils;
import com.zalnotix.xiangzhuapp.utils.UesrContent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单支付界面：用余额支付（yePayActivity 用积分支付），输入支付密码
 */
public class xzPayActivity extends Activity implements View.OnClickListener {

	private Button but_return;
	private TextView tv_order_no;
	private TextView tv_money;
	private TextView tv_express_fee;
	private EditText et_pwd;
	private Button but_commit;
	private ProgressDialog progress;
	private SpUtils sp;
	private Order order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before the findViewById lookups, so an overriding layout must contain every id
		// looked up below.
		setContentView(getLayout());
		sp = new SpUtils(this);
		// The caller must put an Order under "Order"; every later use of order assumes it is
		// present.
		order = (Order) getIntent().getSerializableExtra("Order");
		but_return = (Button) findViewById(R.id.pay_but_return);
		tv_order_no = (TextView) findViewById(R.id.tv_dan);
		tv_money = (TextView) findViewById(R.id.pay_tv_money);
		tv_express_fee = (TextView) findViewById(R.id.pay_express_fee);
		et_pwd = (EditText) findViewById(R.id.zfpwd_et);
		but_commit = (Button) findViewById(R.id.pay_commit);
		tv_order_no.setText(order.order_no);
		tv_money.setText(order.order_amount);
		tv_express_fee.setText(order.express_fee);
		but_return.setOnClickListener(this);
		but_commit.setOnClickListener(this);
	}

	protected int getLayout() {
		return R.layout.activity_pay;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay_but_return:
			finish();
			break;
		case R.id.pay_commit:
			// Surrounding spaces are trimmed, so a password of only spaces counts as empty.
			String pwd = et_pwd.getText().toString().trim();
			if (TextUtils.isEmpty(pwd)) {
				Toast.makeText(this, "请输入支付密码", Toast.LENGTH_SHORT).show();
				return;
			}
			pay(pwd);
			break;
		}
	}

	private void pay(final String pwd) {
		progress = ProgressDialog.show(this, "支付", "支付中.....");
		String url = UesrContent.baseurl + "/Edit/PayOrder";
		RequestQueue mQueue = XiangzhuApplication.getQueue();
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Dismissed first so the dialog closes on every server reply, including replies
				// that are not JSON.
				progress.dismiss();
				System.out.println("支付>>>>>>>>>>:" + response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getString("status").equals("y")) {
						Toast.makeText(xzPayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
						// MemberreceiveActivity 收到 999 刷新列表
						setResult(999);
						finish();
					} else {
						Toast.makeText(xzPayActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A reply that is not JSON is only logged; the screen stays open and shows no
					// message.
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				progress.dismiss();
				Toast.makeText(xzPayActivity.this, "支付失败,请检查网络状况后，重试", Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("Account", UesrContent.Account);
				map.put("Auth", UesrContent.Auth);
				map.put("user_id", sp.getString("user_id", ""));
				map.put("order_id", order.id);
				// The password is posted as typed, after trimming.
				map.put("PayPassWord", pwd);
				return map;
			}
		};
		mQueue.add(stringRequest);
	}
}
