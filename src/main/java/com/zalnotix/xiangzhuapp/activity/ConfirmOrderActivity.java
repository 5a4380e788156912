/*
 * Runs the order confirmation screen for cart items handed over in the launching Intent's extras.
 * On creation it fills the list and total from those extras and asks the server for the user's
 * recipients, preselecting the default one. The user can then change the recipient, delivery
 * method, delivery date and remark before posting the order. A successful response is parsed into
 * an Order and passed through the Handler, which opens one of two payment screens depending on
 * isMoney. It then broadcasts an action that this activity's own Receiver catches to finish the
 * page, while a Payfu event from EventBus clears the form.
 */
package com.zalnotix.xiangzhuapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalnotix.xiangzhuapp.XiangzhuApplication;
import com.zalnotix.xiangzhuapp.R;
import com.zalnotix.xiangzhuapp.adapter.SelectCartsAda;
import com.zalnotix.xiangzhuapp.bean.Carts;
import com.zalnotix.xiangzhuapp.bean.Order;
import com.zalnotix.xiangzhuapp.bean.Payfu;
import com.zalnotix.xiangzhuapp.bean.Recipients;
import com.zalnotix.xiangzhuapp.utils.SpUtils;
import com.zalnotix.xiangzhuapp.utils.UesrContent;
import com.zalnotix.xiangzhuapp.view.NoScrollListView;
import com.zalnotix.xiangzhuapp.widget.MyDialog;
import com.zalnotix.xiangzhuapp.zhuitls.SystemUtils;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmOrderActivity extends Activity implements View.OnClickListener {

	private Button but_return;
	private RelativeLayout stoping_set_recipients;
	private TextView stoping_tv_name;
	private TextView stoping_tv_phone;
	private TextView stoping_tv_location;
	private NoScrollListView nlv;
	private RelativeLayout peisongStyle;
	private TextView peisongText;
	private RelativeLayout stoping_set_dataDialog;
	private TextView stoping_tv_data;
	private RelativeLayout remarkLayout;
	private TextView remarkEditText;
	private TextView stoping_tv_zong_money;
	private Button stoping_but_commit;
	/**
	 * Starting date for the date picker; onDateSet overwrites it, so the next picker opens on the
	 * last chosen day.
	 */
	private Calendar calendar;

	/**
	 * Captured once in initView, so the 18:00 cutoff in onDateSet uses the hour the screen was
	 * opened, not the hour a date is picked.
	 */
	private Date da_te;
	/**
	 * Stays null until initRecipients finds a default entry or RecipientsActivity returns one;
	 * confirmOrder refuses to submit while it is null.
	 */
	private Recipients.Recipient recipient;
	private List<Carts.Cart> list_select;
	private Bundle bundle;
	private TextView zongshu;
	/**
	 * Position of the chosen recipient in the server list; it is sent to RecipientsActivity as
	 * "posit".
	 */
	private int sid;
	/**
	 * Shared by confirmOrder's callbacks and the Handler's case 999, so it holds the most recently
	 * shown submit dialog.
	 */
	private ProgressDialog progress;
	/**
	 * Written by the order response before message 999 is sent, and read by the Handler to pass to
	 * the payment screen.
	 */
	private Order order;
	// 快递0 自提1
	private int delivery;
	/**
	 * Read from the extras: 0 and 1 each change the label, request parameter and payment screen;
	 * any other value sends no isMoney parameter and opens no payment screen.
	 */
	private int isMoney;
	private SpUtils sp;
	private Receiver mReceiver;
	/**
	 * Forwarded only to xzPayActivity, under the key "class".
	 */
	private String class_from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_confirm_order);
		// Needed for onEventMainThread to receive Payfu events; onDestroy undoes it.
		EventBus.getDefault().register(this);
		// initView must run first, because initData writes into the views and initRecipients reads
		// sp, which initView creates.
		initView();
		initData();
		initRecipients();
		listener();
		// Listens for the same action that sendPayCommitOrderedBroadcast sends, so this page
		// closes itself after a successful order.
		mReceiver = new Receiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("PayCommitOrderedBroadcast");
		registerReceiver(mReceiver, intentFilter);
	}

	private void initData() {
		// If the Intent carries no extras, bundle is null and the next line throws a
		// NullPointerException.
		bundle = getIntent().getExtras();
		list_select = (List<Carts.Cart>) bundle.getSerializable("list_select");
		isMoney = bundle.getInt("isMoney");
		if (isMoney == 1) {
			zongshu.setText("总积分：");
		}
		SelectCartsAda adapter = new SelectCartsAda(ConfirmOrderActivity.this,
				list_select);
		nlv.setAdapter(adapter);
		// The total is shown exactly as the caller formatted it; no sum is computed here.
		stoping_tv_zong_money.setText(bundle.getString("zongMoney"));
		// deliver 默认为0 为快递
		peisongText.setText("快递");
		delivery = 0;
		class_from = bundle.getString("class");
	}

	private void initView() {
		but_return = (Button) findViewById(R.id.but_return);
		stoping_set_recipients = (RelativeLayout) findViewById(R.id.stoping_set_recipients);
		stoping_tv_name = (TextView) findViewById(R.id.stoping_tv_name);
		stoping_tv_phone = (TextView) findViewById(R.id.stoping_tv_phone);
		stoping_tv_location = (TextView) findViewById(R.id.stoping_tv_location);
		nlv = (NoScrollListView) findViewById(R.id.nlv);
		peisongStyle = (RelativeLayout) findViewById(R.id.peisongStyle);
		peisongText = (TextView) findViewById(R.id.peisongText);
		stoping_set_dataDialog = (RelativeLayout) findViewById(R.id.stoping_set_dataDialog);
		stoping_tv_data = (TextView) findViewById(R.id.stoping_tv_data);
		// Defaults the delivery date to tomorrow: 1000*60*60*24 is 86,400,000 ms added to the
		// current time.
		stoping_tv_data.setText(getTime(1000 * 60 * 60 * 24));
		remarkLayout = (RelativeLayout) findViewById(R.id.remarkLayout);
		remarkEditText = (TextView) findViewById(R.id.remarkEditText);
		stoping_tv_zong_money = (TextView) findViewById(R.id.stoping_tv_zong_money);
		stoping_but_commit = (Button) findViewById(R.id.stoping_but_commit);
		zongshu = (TextView) findViewById(R.id.zongshu);
		calendar = Calendar.getInstance();
		da_te = new Date();
		sp = new SpUtils(this);
	}

	private void listener() {
		stoping_set_recipients.setOnClickListener(this);
		peisongStyle.setOnClickListener(this);
		stoping_set_dataDialog.setOnClickListener(this);
		remarkLayout.setOnClickListener(this);
		stoping_but_commit.setOnClickListener(this);
		but_return.setOnClickListener(this);
		stoping_but_commit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.but_return:
			// Result code 999 tells the caller that the user backed out of this screen.
			setResult(999);
			finish();
			break;
		// 提交订单
		case R.id.stoping_but_commit:
			confirmOrder();
			break;
		// 设置订单收件人
		case R.id.stoping_set_recipients:
			Intent intent_addr = new Intent(this, RecipientsActivity.class);
			intent_addr.putExtra("posit", sid);
			// Request code 111; onActivityResult matches on the result code instead, so
			// RecipientsActivity must also return 111.
			startActivityForResult(intent_addr, 111);
			break;
		case R.id.peisongStyle:// 快递配送dialog
			peisongDialog();
			break;
		// 设置时间
		case R.id.stoping_set_dataDialog:
			showDatePickerDialog();
			break;
		// 设置订单留言
		case R.id.remarkLayout:
			showRemarkDialog();
			break;

		default:
			break;
		}
	}

	private void confirmOrder() {
		// The progress dialog appears before validation, so every early exit below has to dismiss
		// it.
		progress = ProgressDialog.show(ConfirmOrderActivity.this, "提交订单",
				"提交订单中.....");
		// Empty after a Payfu event clears the date field, so submission then stops at the first
		// check.
		final String d_time = stoping_tv_data.getText().toString().trim();
		if (TextUtils.isEmpty(d_time)) {
			Toast.makeText(ConfirmOrderActivity.this, "请选择时间",
					Toast.LENGTH_SHORT).show();
			progress.dismiss();
		} else if (recipient == null) {
			Toast.makeText(ConfirmOrderActivity.this, "请选择收件人",
					Toast.LENGTH_SHORT).show();
			progress.dismiss();
		} else if (recipient.address.equals("无")
				|| TextUtils.isEmpty(recipient.address)
				|| TextUtils.isEmpty(recipient.telphone)) {
			progress.dismiss();
			new AlertDialog.Builder(ConfirmOrderActivity.this)
					.setTitle("此收件人地址未完善")
					.setMessage("请在我的收件人中完善该收件人信息或选择其他收件人")
					.setPositiveButton("确定", null).show();
		} else {
			// 请求生成订单：商品id、数量、收件地址、收件人、电话、支付方式、送货时间、留言、配送方式
			String ids = bundle.getString("id");
			String counts = bundle.getString("count");
			System.out.println(ids + "vvvv" + counts);
			// 去掉末尾的分隔符
			String id_str = ids.substring(0, ids.length() - 1);
			String count_str = counts.substring(0, counts.length() - 1);
			String baseurl = UesrContent.baseurl
					+ "/Insert/AddOrderRemark";

			RequestQueue requestQueue = XiangzhuApplication
					.getQueue();
			StringRequest stringRequest = new StringRequest(
					com.android.volley.Request.Method.POST, baseurl,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							progress.dismiss();
							try {
								JSONObject jsonObject = new JSONObject(response);
								// A status of "y" means success; "msg" then holds the order as a
								// JSON string, which Gson maps to Order. Otherwise "msg" is the
								// error text shown in the toast.
								if (jsonObject.getString("status").equals("y")) {
									Gson gson = new Gson();
									order = gson.fromJson(
											jsonObject.getString("msg"),
											Order.class);
									SystemUtils.print("订单》》》》》"
											+ response.toString());
									// 创建订单成功
									handler.sendMessage(handler
											.obtainMessage(999));
								} else {
									progress.dismiss();
									Toast.makeText(ConfirmOrderActivity.this,
											jsonObject.getString("msg"),
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								progress.dismiss();
							}

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							System.out.println("onErrorResponse---------"
									+ error.toString());
							progress.dismiss();
							Toast.makeText(ConfirmOrderActivity.this,
									"创建订单失败,请检查网络状况后，重试",
									Toast.LENGTH_SHORT).show();
						}
					}) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> map = new HashMap<String, String>();
					map.put("Account", "sa");
					map.put("Auth", "YOUR_AUTH_TOKEN");
					map.put("id_strArr", id_str);
					map.put("count_strArr", count_str);
					map.put("address", recipient.address);
					map.put("name", recipient.accept_name);
					map.put("mobile", recipient.telphone);
					map.put("d_time", d_time);
					map.put("userId", sp.getString("user_id", ""));
					if (isMoney == 0) {
						map.put("isMoney", "0");
					} else if (isMoney == 1) {
						map.put("isMoney", "1");
					}
					map.put("remark", remarkEditText.getText().toString()
							.trim());
					// Sent as "0" for express delivery or "1" for self-pickup, matching the two
					// choices in peisongDialog.
					map.put("delivery", delivery + "");
					return map;
				}
			};
			requestQueue.add(stringRequest);
		}
	}

	private void peisongDialog() {
		// MyDialog exposes its two option views as fields; each click listener below sets both the
		// label and the delivery code, then closes the dialog.
		final MyDialog dialog = new MyDialog(this);
		TextView tv_kuaidi = dialog.tv_kuaidi;
		TextView tv_ziti = dialog.tv_ziti;
		// 自提
		tv_ziti.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				peisongText.setText("自提");
				delivery = 1;
				dialog.dismiss();
			}
		});
		// 快递
		tv_kuaidi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				peisongText.setText("快递");
				delivery = 0;
				dialog.dismiss();
			}
		});

		dialog.setSizeAndPosition(0, 0, 0, 0, 1.0f,
				Gravity.BOTTOM);
		dialog.setCancelable(true);
		dialog.getWindow().setWindowAnimations(R.style.enter_exit);
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 111 is handled; a 111 result without data would throw here, because
		// data is dereferenced directly.
		switch (resultCode) {
		case 111:
			recipient = (Recipients.Recipient) data
					.getSerializableExtra("Recipient");
			sid = data.getIntExtra("sid", 0);
			// The views are filled through the Handler's case 111, the same three fields that
			// initRecipients sets.
			handler.sendMessage(handler.obtainMessage(111));
			break;
		}
	}

	// 时间
	private void showDatePickerDialog() {
		DatePickerDialog dpd = new DatePickerDialog(ConfirmOrderActivity.this,
				AlertDialog.THEME_HOLO_LIGHT, DateSet,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		DatePicker dp = dpd.getDatePicker();// 获取对话框的日期对象
		// Using two seconds before now as the minimum keeps today selectable while blocking
		// earlier days; onDateSet then moves the choice forward if it is too early.
		dp.setMinDate(System.currentTimeMillis() - 2000); // 限制可供选择的最小日期，这里获取的是系统当前时间
		dpd.show();
	}

	DatePickerDialog.OnDateSetListener DateSet = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int month,
				int dayOfMonth) {
			// Saving the pick lets the dialog reopen on it.
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, month);
			calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			// Builds yyyy-MM-dd by hand. DatePicker months are zero-based, so month 8 with day 5
			// becomes "-09-05"; months 0 to 8 and days 1 to 9 get a leading zero.
			String ms = year + "";
			if (month < 9) {
				ms += "-0" + (month + 1);
			} else {
				ms += "-" + (month + 1);
			}
			if (dayOfMonth < 10) {
				ms += "-0" + dayOfMonth;
			} else {
				ms += "-" + dayOfMonth;
			}
			// Because both strings are fixed-width yyyy-MM-dd, compareTo orders them by date. From
			// 18:00 on, the earliest date is the day after tomorrow; before that, it is tomorrow.
			// An earlier pick is replaced by that date and a toast explains why.
			if (da_te.getHours() >= 18) {
				if (ms.compareTo(getTime(1000 * 60 * 60 * 24 * 2)) >= 0) {
					stoping_tv_data.setText(ms);
				} else {
					stoping_tv_data.setText(getTime(1000 * 60 * 60 * 24 * 2));
					Toast.makeText(ConfirmOrderActivity.this, "当天18点后送货是后天哦",
							Toast.LENGTH_SHORT).show();
				}

			} else {
				if (ms.compareTo(getTime(1000 * 60 * 60 * 24)) >= 0) {
					stoping_tv_data.setText(ms);
				} else {
					stoping_tv_data.setText(getTime(1000 * 60 * 60 * 24));
					Toast.makeText(ConfirmOrderActivity.this, "当天18点前是明天送货哦",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * Formats the current time plus x milliseconds as yyyy-MM-dd in the default time zone; callers
	 * pass one or two days, and two days is 172,800,000 ms.
	 */
	public String getTime(long x) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		return formatter.format(new Date(System.currentTimeMillis() + x)); // 转换为String类型
	}

	/**
	 * Created as a field while the activity is constructed on the main thread, so its messages run
	 * there and can touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 收件人
			case 111:
				stoping_tv_name.setText(recipient.accept_name);
				stoping_tv_phone.setText(recipient.telphone);
				stoping_tv_location.setText(recipient.address);
				break;
			// 订单提交成功 去支付
			case 999:
				// isMoney 0 opens xzPayActivity with the order and the caller's class; 1 opens
				// yePayActivity with the order only. Both use request code 666.
				if (isMoney == 0) {
					progress.dismiss();
					Intent intent = new Intent(ConfirmOrderActivity.this,
							xzPayActivity.class);
					intent.putExtra("Order", order);
					intent.putExtra("class", class_from);
					startActivityForResult(intent, 666);
				} else if (isMoney == 1) {
					Intent intent = new Intent(ConfirmOrderActivity.this,
							yePayActivity.class);
					intent.putExtra("Order", order);
					startActivityForResult(intent, 666);
				}
				// The broadcast reaches this activity's own Receiver, which calls finish; delivery
				// is asynchronous, so setResult(999) below still takes effect before the page
				// closes.
				sendPayCommitOrderedBroadcast();
				setResult(999);
				break;
			}

		};
	};

	@Override
	public void finish() {
		super.finish();
	}

	/**读取收件人列表，选中默认收件人（is_default 为 1）
	 */
	private void initRecipients() {
		Calendar calendar = Calendar.getInstance(); // 此时获取的是系统当前时间
		calendar.setTime(new Date());
		calendar.add(Calendar.DAY_OF_MONTH, +1); // 往后加一天
		String baseurl = UesrContent.baseurl
				+ "/Selects/GetQueryList";
		// A local dialog separate from the progress field, so a later order submission does not
		// replace this one.
		final ProgressDialog progress = ProgressDialog.show(
				ConfirmOrderActivity.this, "读取收件人", "正在读取收件人，加载中.....");
		RequestQueue requestQueue = XiangzhuApplication
				.getQueue();
		StringRequest stringRequest = new StringRequest(
				com.android.volley.Request.Method.POST, baseurl,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						progress.dismiss();
						try {
							JSONObject jsonObject = new JSONObject(response);
							if (jsonObject.getString("status").equals("y")) {
								Gson gson = new Gson();
								Recipients datas = gson.fromJson(response,
										Recipients.class);
								// Takes the first entry whose is_default is "1" and records its
								// index in sid. If none matches, or the status is not "y",
								// recipient stays null and the labels keep their layout text.
								if (datas.msg.size() != 0) {
									for (int position = 0; position < datas.msg
											.size(); position++) {
										if (datas.msg.get(position).is_default
												.equals("1")) {
											recipient = datas.msg
													.get(position);
											stoping_tv_name
													.setText(recipient.accept_name);
											stoping_tv_phone
													.setText(recipient.telphone);
											stoping_tv_location
													.setText(recipient.address);
											sid = position;
											return;
										}
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(ConfirmOrderActivity.this,
									e.toString(), Toast.LENGTH_LONG).show();
						}

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("onErrorResponse---------"
								+ error.toString());
						progress.dismiss();
						Toast.makeText(ConfirmOrderActivity.this,
								error.toString(), Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("Account", "sa");
				map.put("Auth", "YOUR_AUTH_TOKEN");
				// This request uses the key "userid", while the order request sends "userId".
				map.put("ActionType", "deliveryList");
				map.put("userid", sp.getString("user_id", ""));
				return map;
			}
		};
		requestQueue.add(stringRequest);
	}

	// 订单留言
	private void showRemarkDialog() {
		// Confirming copies the trimmed input into remarkEditText, which confirmOrder sends as
		// "remark"; cancelling keeps the previous remark.
		final Dialog borr_dialog = new Dialog(this);
		borr_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(this).inflate(R.layout.my_dialog_4,
				null);
		TextView tv_dialog_title = (TextView) view
				.findViewById(R.id.tv_dialog_title);
		final EditText pwd_et = (EditText) view.findViewById(R.id.pwd_et);
		TextView tv_dialog_operation_left = (TextView) view
				.findViewById(R.id.tv_dialog_operation_left);
		TextView tv_dialog_operation_right = (TextView) view
				.findViewById(R.id.tv_dialog_operation_right);
		tv_dialog_title.setText("输入订单留言");
		// 取消
		tv_dialog_operation_left.setText("取消");
		tv_dialog_operation_right.setText("确定");

		tv_dialog_operation_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				borr_dialog.dismiss();

			}
		});

		tv_dialog_operation_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				remarkEditText.setText(pwd_et.getText().toString().trim());
				borr_dialog.dismiss();
			}
		});
		borr_dialog.setContentView(view);
		borr_dialog.setCancelable(true);
		borr_dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		borr_dialog.show();
	}

	// 收到支付事件后清空订单信息并禁用提交
	public void onEventMainThread(Payfu event) {
		stoping_tv_zong_money.setText("");
		stoping_tv_name.setText("");
		stoping_tv_phone.setText("");
		stoping_tv_location.setText("");
		stoping_tv_data.setText("");
		stoping_but_commit.setEnabled(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		unregisterReceiver(mReceiver);
	}

	/**
	 * The broadcast is implicit and carries only its action, so any receiver registered for that
	 * action gets it, including this activity's own Receiver.
	 */
	public void sendPayCommitOrderedBroadcast() {
		Intent intent = new Intent();
		intent.setAction("PayCommitOrderedBroadcast");
		sendBroadcast(intent);
	}

	// 收到订单提交广播后关闭本页面
	public class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	}
}
