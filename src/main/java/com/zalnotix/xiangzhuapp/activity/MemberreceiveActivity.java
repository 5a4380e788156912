/*
 * Lets a member claim one package item: it loads the item list and the user's delivery addresses
 * from the server, then lets the user pick an item, a recipient, a delivery date and a delivery
 * method, and posts the claim. onCreate binds the views and queues two requests. The list response
 * is stored in data and sent as handler message 1, which builds the adapter; the address response
 * fills the recipient labels from the entry marked default. Tapping a row stores its id in pos and
 * writes "1" into the total field, which tianjia requires before it posts to SetReceive. The date
 * listener keeps the chosen date no earlier than tomorrow, or the day after tomorrow once the
 * creation hour is 18 or later.
 */
package com.zalnotix.xiangzhuapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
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
import com.zalnotix.xiangzhuapp.bean.HHResult;
import com.zalnotix.xiangzhuapp.bean.Order;
import com.zalnotix.xiangzhuapp.bean.Recipients;
import com.zalnotix.xiangzhuapp.utils.SpUtils;
import com.zalnotix.xiangzhuapp.utils.UesrContent;
import com.zalnotix.xiangzhuapp.widget.MyDialog;
import com.zalnotix.xiangzhuapp.zhuitls.SystemUtils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberreceiveActivity extends Activity implements View.OnClickListener {
	private Button but_return;
	private TextView tv_title;
	private ListView mListView;
	private TextView mTextView_name;// 收件人姓名
	private TextView mTextView_phone;// 收件人电话
	private TextView mTextView_location;// 收件人地址
	private TextView mTextView_data;// 时间
	private TextView mTextView_zong_money;// 总钱数
	private Button mButton_commit;// 提交订单
	private TextView tv_myCollection;//我的收藏

	private MyAdapter myAdapter;
	private RelativeLayout mRl_set_recipients, mRl_set_dataDialog, peisongStyle;// 设置收件人,日期Dialog
	private Intent intent;
	private Recipients.Recipient recipient;
	/**
	 * Index of the current recipient: the position of the default entry in the address list, or
	 * the "sid" extra returned with result code 111. It is passed on as "posit".
	 */
	int sid;
	private SpUtils sp;
	private Calendar calendar;
	private Date da_te;
	/**
	 * Items appended from the GetQueryList response and read by MyAdapter by position.
	 */
	private List<HHData> data = new ArrayList<HHData>();
	private ProgressDialog progress;
	private HHData leibie = null;
	private Order order;//新订单实体类
	Map<String, String> map = new HashMap<String, String>();
	private int index = 1;

	/**
	 * Set from the tapped row's item id and sent as goodsId. The handler's message 0 also writes
	 * it into the total field.
	 */
	private String pos;//单品ID

	private TextView peisongText;
	/**
	 * The default 0 matches the "快递" label that initView sets on peisongText.
	 */
	private int delivery;//0 快递 1 自提

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_memberreceive);
		// initView assigns sp and mListView, which the request queued by initData reads in
		// getParams (on Volley's thread) and in its response, so initView runs first.
		initView();
		// The progress dialog shown in initData is shared: both its response and initRecipients'
		// response dismiss it.
		initData();
		initEvent();
		initRecipients();

	}


	private void initEvent() {
		mButton_commit.setOnClickListener(this);
		but_return.setOnClickListener(this);
		tv_myCollection.setOnClickListener(this);
		mRl_set_recipients.setOnClickListener(this);
		mRl_set_dataDialog.setOnClickListener(this);
		peisongStyle.setOnClickListener(this);//配送方式

	}

	private void initData() {
		progress = ProgressDialog.show(this, "加载中", "加载中.....");
		String baseurl = UesrContent.baseurl2 + "/Selects/GetQueryList";
		// Both loading requests and the claim request go through the same application-wide queue.
		final RequestQueue requestQueue = XiangzhuApplication.getQueue();
		StringRequest stringRequest = new StringRequest(Request.Method.POST, baseurl, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				System.out.println("fenlei00000" + s);
				progress.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(s);
					// A status of "n" shows the server message and leaves the list empty, and so
					// does a body that is not JSON.
					if (jsonObject.getString("status").equals("n")) {
						Toast.makeText(MemberreceiveActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
						return;
					}
				} catch (JSONException e) {
					progress.dismiss();
					e.printStackTrace();
					return;
				}

				// The body is parsed a second time, now into HHResult. A null msg leaves data
				// empty, but message 1 is still sent, so an empty adapter is attached.
				Gson gson = new Gson();
				HHResult carts = gson.fromJson(s, HHResult.class);
				if (carts.msg != null) {
					data.addAll(carts.msg);
				}
				// Message 1 makes the handler create a new MyAdapter over data and attach it to
				// mListView.
				handler.sendMessage(handler.obtainMessage(1));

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
				map.put("Account", "sa");
				map.put("Auth", "YOUR_AUTH_KEY");
				map.put("ActionType", "articlechannel");
				// The channel comes from the stored "fl_id" preference, or an empty string when
				// none is stored.
				map.put("channel_id", sp.getString("fl_id", ""));
				return map;
			}

		};
		requestQueue.add(stringRequest);

	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.stoping_listView);
		but_return = (Button) findViewById(R.id.but_return);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("套餐领取");
		mRl_set_recipients = (RelativeLayout) findViewById(R.id.stoping_set_recipients);
		mRl_set_dataDialog = (RelativeLayout) findViewById(R.id.stoping_set_dataDialog);
		mTextView_name = (TextView) findViewById(R.id.stoping_tv_name);
		mTextView_phone = (TextView) findViewById(R.id.stoping_tv_phone);
		mTextView_location = (TextView) findViewById(R.id.stoping_tv_location);
		mTextView_data = (TextView) findViewById(R.id.stoping_tv_data);
		// The default date is tomorrow: getTime(86,400,000) formats now plus one day as
		// yyyy-MM-dd.
		mTextView_data.setText(getTime(24 * 60 * 60 * 1000));
		mTextView_zong_money = (TextView) findViewById(R.id.stoping_tv_zong_money);
		mButton_commit = (Button) findViewById(R.id.stoping_but_commit);
		mButton_commit.setText("确认领取");

		calendar = Calendar.getInstance();
		// Every getParams in this class reads the user id or channel id through this SpUtils.
		sp = new SpUtils(getApplicationContext());
		// Captured once. onDateSet takes its hour check from this moment, not from the time the
		// date is picked.
		da_te = new Date();
		tv_myCollection = (TextView) findViewById(R.id.tv_myCollection);

		peisongStyle = (RelativeLayout) findViewById(R.id.peisongStyle);
		peisongText = (TextView) findViewById(R.id.peisongText);
		peisongText.setText("快递");
	}

	/**
	 * @power 初始化收件人 用作默认填充
	 */
	private void initRecipients() {
		// The address list uses baseurl, while the item list uses baseurl2.
		String baseurl = UesrContent.baseurl + "/Selects/GetQueryList";
		RequestQueue requestQueue = XiangzhuApplication.getQueue();
		StringRequest stringRequest = new StringRequest(Request.Method.POST, baseurl, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				SystemUtils.print(s + "6666666666");
				progress.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(s);
					// Any status other than "y" leaves recipient null, so tianjia later asks the
					// user to choose a recipient.
					if (!jsonObject.getString("status").equals("y")) {
						return;
					}
					Gson gson = new Gson();
					Recipients datas = gson.fromJson(s, Recipients.class);
					// The first entry whose is_default is "1" wins, and sid records its index.
					// When no entry is marked, recipient stays null.
					if (datas.msg.size() != 0) {
						for (int i = 0; i < datas.msg.size(); i++) {
							if (datas.msg.get(i).is_default.equals("1")) {
								recipient = datas.msg.get(i);
								mTextView_name.setText(recipient.accept_name);
								mTextView_phone.setText(recipient.telphone);
								mTextView_location.setText(recipient.address);
								sid = i;
								break;
							}
						}
					} else {
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(MemberreceiveActivity.this, e.toString(), Toast.LENGTH_LONG).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				System.out.println("onErrorResponse---------" + arg0.toString());
				Toast.makeText(MemberreceiveActivity.this, arg0.toString(), Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				//在这里设置需要post的参数
				Map<String, String> map = new HashMap<String, String>();
				map.put("Account", "sa");
				map.put("Auth", "YOUR_AUTH_KEY");
				map.put("ActionType", "deliveryList");
				// The user id comes from the stored "user_id" preference.
				map.put("userid", sp.getString("user_id", ""));
				return map;
			}
		};
		requestQueue.add(stringRequest);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.but_return:
				finish();
				break;
			case R.id.stoping_but_commit:
				tianjia();
				break;
			case R.id.stoping_set_recipients:
				intent = new Intent(this, RecipientsActivity.class);
				// The current index goes out as "posit" with request code 111. The reply is
				// handled in onActivityResult.
				intent.putExtra("posit", sid);
				startActivityForResult(intent, 111);
				break;
			case R.id.peisongStyle:
				peisongDialog();
				break;
			case R.id.stoping_set_dataDialog:
				showDatePickerDialog();
				break;
			case R.id.tv_myCollection:
				intent = new Intent(MemberreceiveActivity.this, MycollectionActivity.class);
				startActivity(intent);
				break;

		}
	}

	private void tianjia() {
		// The total field is set to "1" when a row is tapped, so an empty value means no item has
		// been chosen.
		String t = mTextView_zong_money.getText().toString().trim();
		if (TextUtils.isEmpty(t)) {
			Toast.makeText(MemberreceiveActivity.this, "请选择商品", Toast.LENGTH_SHORT).show();
			progress.dismiss();
			return;
		}
		if (recipient == null) {
			Toast.makeText(MemberreceiveActivity.this, "请选择收件人", Toast.LENGTH_SHORT).show();
			progress.dismiss();
			return;
		}
		// The date is read when the button is clicked and kept final, so getParams sends this
		// value.
		final String d_time = mTextView_data.getText().toString().trim();
		if (TextUtils.isEmpty(d_time)) {
			Toast.makeText(MemberreceiveActivity.this, "请选择时间", Toast.LENGTH_SHORT).show();
			progress.dismiss();
			return;
		}
		// A recipient whose address is "无" or empty, or whose phone is empty, is refused with a
		// dialog instead of being sent.
		if ("无".equals(recipient.address) || TextUtils.isEmpty(recipient.address) || TextUtils.isEmpty(recipient.telphone)) {
			progress.dismiss();
			new AlertDialog.Builder(MemberreceiveActivity.this).setTitle("此收件人地址未完善").setMessage("请在我的收件人中完善该收件人信息或选择其他收件人").setPositiveButton("确定", null).show();
			return;
		}
		/**
		 * 创建订单
		 */
		progress = ProgressDialog.show(this, "提交订单", "提交订单中.....");
		String baseurl = UesrContent.baseurl + "/Logins/SetReceive";
		RequestQueue requestQueue = XiangzhuApplication.getQueue();
		StringRequest stringRequest = new StringRequest(Request.Method.POST, baseurl, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {

				progress.dismiss();
				System.out.println("taican0000000" + s);
				try {
					JSONObject jsonObject = new JSONObject(s);
					// On success the message is shown and the collection screen is opened on top
					// of this one.
					if (jsonObject.getString("status").equals("y")) {
						Toast.makeText(MemberreceiveActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(MemberreceiveActivity.this, MycollectionActivity.class);
						startActivity(intent);
					} else {
						progress.dismiss();
						Toast.makeText(MemberreceiveActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(MemberreceiveActivity.this, e.toString(), Toast.LENGTH_LONG).show();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				System.out.println("onErrorResponse---------" + arg0.toString());
				progress.dismiss();
				Toast.makeText(MemberreceiveActivity.this, "创建订单失败,请检查网络状况后，重试", Toast.LENGTH_SHORT).show();
			}
		}) {

			@Override
			protected Map<String, String> getParams() {

				//在这里设置需要post的参数
				Map<String, String> map = new HashMap<String, String>();
				map.put("Account", "sa");
				map.put("Auth", "YOUR_AUTH_KEY");
				map.put("user_id", sp.getString("user_id", ""));
				map.put("name", recipient.accept_name);
				map.put("mobile", recipient.telphone);
				map.put("address", recipient.address);
				map.put("d_time", d_time);
				// The tapped item's id is sent as a string.
				map.put("goodsId", pos + "");
				// Sent as "0" for courier delivery or "1" for self-pickup.
				map.put("delivery", delivery + "");
				return map;
			}
		};
		requestQueue.add(stringRequest);
	}


	/**
	 * @power 显示时间插件
	 */
	private void showDatePickerDialog() {
		// calendar starts at today and onDateSet writes each picked date back into it, so the
		// picker reopens on the last choice.
		int mYear = calendar.get(Calendar.YEAR);
		int mMonth = calendar.get(Calendar.MONTH);
		int mDay = calendar.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog picker = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, DateSet, mYear, mMonth, mDay);
		// Days before today can't be picked. Today can, and onDateSet then moves it forward.
		picker.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
		//最小日期设定为当前时间
		picker.show();
	}

	/**
	 * @param a
	 * @return String
	 * @power 获取时间
	 */
	public String getTime(long a) {//a: 距当前时间的毫秒数
		// Example: a = 2 × 86,400,000 gives the date two days after now, formatted in the device's
		// default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date(System.currentTimeMillis() + a);
		return sdf.format(date);
	}

	/**
	 * 当用户选择了日期之后，这里肯定有个事件处理监听。
	 */
	DatePickerDialog.OnDateSetListener DateSet = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, monthOfYear);
			calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			// This builds a zero-padded yyyy-MM-dd string. monthOfYear is 0-based, so month 2
			// becomes "-03" and day 7 becomes "-07", and the string comparison below then follows
			// date order.
			String str = year + "";
			if (monthOfYear < 9) {
				str = str + "-0" + (monthOfYear + 1);//此处为了统一格式为yyyy-MM-dd
			} else {
				str = str + "-" + (monthOfYear + 1);
			}
			if (dayOfMonth < 10) {
				str = str + "-0" + dayOfMonth;//如果监听日期校验出错,请同时注意输出格式
			} else {
				str = str + "-" + dayOfMonth;//如果监听日期校验出错,请同时注意输出格式
			}
			// If the creation hour is 18 or later, the earliest allowed date is now plus 2 ×
			// 86,400,000 ms. Otherwise it is now plus one day.
			if (da_te.getHours() >= 18) {
				//后天
				if (str.compareTo(getTime(24 * 60 * 60 * 1000 + 24 * 60 * 60 * 1000)) >= 0) {
					mTextView_data.setText(str);
				} else {
					// An earlier pick is replaced by the earliest allowed date, and a toast
					// explains why.
					mTextView_data.setText(getTime(24 * 60 * 60 * 1000 + 24 * 60 * 60 * 1000));
					Toast.makeText(MemberreceiveActivity.this, "当天18点后送货是后天哦", Toast.LENGTH_SHORT).show();
				}
			} else {
				//明天
				if (str.compareTo(getTime(24 * 60 * 60 * 1000)) >= 0) {
					mTextView_data.setText(str);
				} else {
					mTextView_data.setText(getTime(24 * 60 * 60 * 1000));
					Toast.makeText(MemberreceiveActivity.this, "当天18点前是明天送货哦", Toast.LENGTH_SHORT).show();
				}
			}

		}
	};

	/**
	 * @power 配送方式dialog
	 */
	private void peisongDialog() {
		// MyDialog exposes its two option views, and each click listener sets both the label and
		// delivery before closing the dialog.
		final MyDialog dialog = new MyDialog(this);
		TextView tv_kuaidi = dialog.tv_kuaidi;
		TextView tv_ziti = dialog.tv_ziti;

		tv_ziti.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				peisongText.setText("自提");
				delivery = 1;
				dialog.dismiss();

			}
		});
		tv_kuaidi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				peisongText.setText("快递");
				delivery = 0;
				dialog.dismiss();

			}
		});

		dialog.getWindow().setWindowAnimations(R.style.enter_exit);
		// The sheet is shown at the bottom of the window and uses the enter_exit animation set on
		// the line above.
		dialog.setSizeAndPosition(0, 0, 0, 0, 1, Gravity.BOTTOM);
		dialog.setCancelable(true);
		dialog.show();
	}


	/**
	 * Message codes: 1 attaches a new adapter, 0 shows pos in the total field and refreshes the
	 * list, 111 copies recipient into the labels, and 999 opens xzPayActivity with order.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					myAdapter = new MyAdapter();
					mListView.setAdapter(myAdapter);
					break;
				case 0:
					mTextView_zong_money.setText(pos + "");
					myAdapter.notifyDataSetChanged();
					break;
				case 111:
					mTextView_name.setText(recipient.accept_name);
					mTextView_phone.setText(recipient.telphone);
					mTextView_location.setText(recipient.address);
					break;
				case 999:
					progress.dismiss();
					Intent intent = new Intent(MemberreceiveActivity.this, xzPayActivity.class);
					intent.putExtra("Order", order);
					startActivityForResult(intent, 666);
					break;
			}
		}
	};

	/**
	 * Rows come from data. getItem returns the position itself rather than an item.
	 */
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh row. Its radio button is stored as the view's tag so the
			// row click can reach it later.
			View view = View.inflate(MemberreceiveActivity.this, R.layout.item_taocan, null);
			final RadioButton radio = (RadioButton) view.findViewById(R.id.recipients_rbut);
			ImageView icon_iv = (ImageView) view.findViewById(R.id.stoping_item_iv);
			TextView tv_title = (TextView) view.findViewById(R.id.stoping_item_tv_title);
			TextView tv_describe = (TextView) view.findViewById(R.id.stoping_item_tv_describe);
			TextView tv_situation = (TextView) view.findViewById(R.id.stoping_item_tv_situation);
			TextView tv_money = (TextView) view.findViewById(R.id.stoping_item_tv_money);
			TextView view1 = (TextView) view.findViewById(R.id.stoping_item_tv_money1);

			ImageLoader.getInstance().displayImage(data.get(position).getImg_url(), icon_iv);
			tv_title.setText(data.get(position).getTitle());
			tv_describe.setText(data.get(position).getZhaiyao());
			tv_situation.setText("剩余库存: " + data.get(position).getStock_quantity());
			tv_money.setText(data.get(position).getSell_price());

			view.setTag(radio);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {


					// A list position maps to a child index by subtracting the first visible
					// position: with rows 3 onward visible, position 5 is child 2. Radios in rows
					// that are off screen are left untouched, and those rows come back unchecked
					// when they are re-inflated.
					for (int i = 0; i < myAdapter.getCount(); i++) {
						// 只有可见的条目才有对应的子View
						View child = mListView.getChildAt(i - mListView.getFirstVisiblePosition());
						if (child != null) {
							RadioButton radio = (RadioButton) child.getTag();
							if (position == i) {
								radio.setChecked(true);
							} else {
								radio.setChecked(false);
							}
						}

						// Records the tapped item and writes "1" into the total field, which
						// tianjia requires to be non-empty.
						pos = data.get(position).getId();
						mTextView_zong_money.setText(1 + "");
					}
				}
			});
			return view;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatch is by result code. Code 111 carries "Recipient" and "sid", and code 999
		// rebuilds the list through message 1.
		switch (resultCode) {
			case 111:
				recipient = (Recipients.Recipient) data.getSerializableExtra("Recipient");
				sid = data.getIntExtra("sid", 0);
				// Message 111 makes the handler write the new recipient's name, phone and address
				// into the labels.
				handler.sendMessage(handler.obtainMessage(111));
				break;
			case 999:
				System.out.println("9999");
				handler.sendMessage(handler.obtainMessage(1));
				break;
		}
	}


}
