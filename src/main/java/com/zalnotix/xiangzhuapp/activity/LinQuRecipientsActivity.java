/*
 * Lets the user choose one of their saved recipients and a pickup date, then sends a pickup
 * request for them. onCreate builds the views, starts a POST that loads the recipient list into
 * data, and wires the clicks. The Volley callbacks fill data, select its first entry as recipient,
 * and post a code to handler, which refreshes the list or shows a dialog. The confirm button posts
 * 888, which makes handler call LinQu with the shown date text; a successful reply posts 0 and the
 * activity finishes. The adapter, the date listener and the request parameters all share recipient
 * and calendar.
 */
package com.zalnotix.xiangzhuapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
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

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalnotix.xiangzhuapp.XiangzhuApplication;
import com.zalnotix.xiangzhuapp.R;
import com.zalnotix.xiangzhuapp.bean.Recipients;
import com.zalnotix.xiangzhuapp.utils.SpUtils;
import com.zalnotix.xiangzhuapp.utils.UesrContent;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LinQuRecipientsActivity extends Activity implements View.OnClickListener {

	private ImageView mBut_return, mBut_delete;
	private Button mBut_add_recipients;
	private ListView mListView;
	/**
	 * Filled only by the GetAll reply and cleared before each fill; the adapter reads rows from it
	 * by position.
	 */
	private List<Recipients.Recipient> data = new ArrayList<Recipients.Recipient>();
	private MyAdapter myAdapter;
	private SpUtils sp;
	/**
	 * Stays null until a non-empty list arrives, then holds data.get(0) until a row tap replaces
	 * it; getView compares rows to it by reference to decide which radio is checked.
	 */
	private Recipients.Recipient recipient = null;
	private RelativeLayout mRl_SetDate;
	private TextView mTv_date;
	private Calendar calendar;
	private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initView must run first because it creates sp and myAdapter, which the request
		// parameters and initEvent use. Volley delivers the reply on the main thread after
		// onCreate returns, so the adapter set in initEvent is already attached when the list
		// arrives.
		initView();
		initData();
		initEvent();
	}

	private void initEvent() {
		mBut_return.setOnClickListener(this);
		mBut_add_recipients.setOnClickListener(this);
		mListView.setAdapter(myAdapter);
		mRl_SetDate.setOnClickListener(this);
		// calendar holds the current time, later the picked date. The default date text adds one day
		// to it, and the picker's minimum one day to the current time: 60*60*24*1000 = 86,400,000
		// ms, which still fits in an int.
		calendar = Calendar.getInstance();
		// default pickup date is tomorrow
		CharSequence format2 = DateFormat.format("yyyy-MM-dd",
				calendar.getTime().getTime() + (60 * 60 * 24 * 1000));
		mTv_date.setText(format2);
	}

	private void initData() {

		Data();

	}

	private void Data() {

		// The same progress field is reused by LinQu; every outcome path below dismisses it.
		progress = ProgressDialog.show(this, "读取收件人", "正在读取收件人，加载中.....");

		String baseurl = UesrContent.baseurl + "/Selects/GetAll";// 的到请求提交的地址
		RequestQueue requestQueue = XiangzhuApplication
				.getQueue();
		StringRequest stringRequest = new StringRequest(Method.POST, baseurl,
				new Response.Listener<String>() {// volley的回调

					@Override
					public void onResponse(String response) {

						try {
							JSONObject jsonObject = new JSONObject(response);
							// Only "y" counts as success; any other status shows the server's msg.
							// A reply without these keys throws JSONException, which the catch
							// below reports in a toast.
							if (jsonObject.getString("status").equals("y")) {
								Gson gson = new Gson();
								Recipients Datas = gson.fromJson(response,
										Recipients.class);

								// An empty list leaves recipient unchanged (null on the first
								// load), and message 99 tells the user to add an address.
								if (Datas.msg.size() == 0) {
									data.clear();
									progress.dismiss();

									handler.sendMessage(handler
											.obtainMessage(99));

								} else {

									data.clear();

									for (int i = 0; i < Datas.msg.size(); i++) {
										data.add(Datas.msg.get(i));
									}
									recipient = data.get(0);

									progress.dismiss();
									handler.sendMessage(handler.obtainMessage(999));

									
								}

							} else {
                               progress.dismiss();
								Toast.makeText(LinQuRecipientsActivity.this,
										jsonObject.getString("msg"),
										Toast.LENGTH_LONG).show();

							}

						} catch (JSONException e) {
							e.printStackTrace();
							progress.dismiss();
							Toast.makeText(LinQuRecipientsActivity.this, e.toString(), Toast.LENGTH_LONG).show();
						}

					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						System.out
								.println("onErrorResponse---------" + arg0.toString());
						progress.dismiss();
						Toast.makeText(getApplicationContext(),
								arg0.toString(), Toast.LENGTH_SHORT).show();
					}
				}) {
			// Volley sends these as form fields of the POST; the user id comes from SpUtils under
			// "user_id" and falls back to an empty string.
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("Account", "sa");
				map.put("Auth", "YOUR_AUTH_KEY");
				map.put("ActionType", "delivery");
				map.put("userid", sp.getString("user_id", ""));
				return map;
			}
		};
		requestQueue.add(stringRequest);
	}

	private void initView() {
		setContentView(R.layout.activity_manage_recipients);
		mBut_return = (ImageView) findViewById(R.id.manage_but_return);
		mBut_delete = (ImageView) findViewById(R.id.manage_but_delete);
		// The recipient-management layout is adapted here: the delete icon is hidden, the add
		// button is relabelled, and the date row is shown.
		mBut_delete.setVisibility(View.GONE);
		mBut_add_recipients = (Button) findViewById(R.id.manage_add_recipients);
		mBut_add_recipients.setText("确定");
		mListView = (ListView) findViewById(R.id.manage_listView);
		myAdapter = new MyAdapter();
		sp = new SpUtils(getApplicationContext());
		mRl_SetDate = (RelativeLayout) findViewById(R.id.set_dateDialog);
		mRl_SetDate.setVisibility(View.VISIBLE);
		mTv_date = (TextView) findViewById(R.id.manage_tv_data);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.manage_but_return:
			finish();
			break;
		case R.id.set_dateDialog:
			showDatePickerDialog();
			break;
		case R.id.manage_add_recipients:
			// Message 888 makes handler call LinQu with the current date text.
			handler.sendMessage(handler.obtainMessage(888));
          break;
		}
	}

	private void showDatePickerDialog() {
		// MONTH is zero-based, as the picker expects.
		DatePickerDialog datePickerDialog = new DatePickerDialog(this,
				DatePickerDialog.THEME_HOLO_LIGHT, DateSet, calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		// Adds 86,400,000 ms (one day) to now, so today cannot be picked; the earliest choice
		// matches the default date set in initEvent.
		datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() + (60 * 60 * 24 * 1000));
		datePickerDialog.show();

	}

	/**
	 * Writes the chosen date back into calendar so the picker reopens on it. The text adds 1 to
	 * the zero-based month and pads nothing, so month index 2 and day 5 show as "-3-5", unlike the
	 * padded "yyyy-MM-dd" default.
	 */
	DatePickerDialog.OnDateSetListener DateSet = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			calendar.set(Calendar.YEAR, year);

			calendar.set(Calendar.MONTH, monthOfYear);

			calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

			String format = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;

			mTv_date.setText(format);

		}
	};
	/**
	 * Codes: 0 closes after a successful pickup, 99 reports an empty list, 999 redraws the loaded
	 * list, and 888 starts the pickup request.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:
				finish();
				break;
			case 99:

				AlertDialog.Builder builder = new AlertDialog.Builder(LinQuRecipientsActivity.this);
				builder.setTitle("没有收件人地址").setMessage("请在我的收件人中完善该收件人信息")
						.setPositiveButton("确定", null).show();
				myAdapter.notifyDataSetChanged();

				break;
			case 999:
				myAdapter.notifyDataSetChanged();


				break;
			case 888:

				LinQu(mTv_date.getText().toString().trim());

				break;

			}
		}  

	};
/**
 * Refuses to send while no recipient is chosen or its address is null or the literal "无"; each
 * case shows a toast, and no request is queued.
 */
private void LinQu(final String time) {
	
	if(recipient==null||recipient.address==null){
		Toast.makeText(getApplicationContext(), "请检查您的收货地址", Toast.LENGTH_LONG).show();
	}else if(recipient.address.equals("无")){
		Toast.makeText(getApplicationContext(), "收货地址不能为无， 请在收件人中添加收货地址", Toast.LENGTH_LONG).show();
		
	}else{
	
	progress = ProgressDialog.show(this, "领取中", "正在领取中.....");

	String baseurl = UesrContent.baseurl + "/Logins/SetReceive";// 的到请求提交的地址

	RequestQueue requestQueue = XiangzhuApplication
			.getQueue();

	StringRequest stringRequest = new StringRequest(Method.POST, baseurl,
			new Response.Listener<String>() {// volley的回调

				@Override
				public void onResponse(String response) {
					System.out.println(response);
					try {
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.getString("status").equals("y")) {

							progress.dismiss();

							Toast.makeText(LinQuRecipientsActivity.this,
									jsonObject.getString("msg"),
									Toast.LENGTH_LONG).show();

							// Message 0 makes handler finish the activity after the server's
							// message is shown.
							handler.sendMessage(handler.obtainMessage(0));

						} else {

							progress.dismiss();

							Toast.makeText(LinQuRecipientsActivity.this,
									jsonObject.getString("msg"),
									Toast.LENGTH_LONG).show();

						}

					} catch (JSONException e) {
						e.printStackTrace();
						progress.dismiss();
						Toast.makeText(LinQuRecipientsActivity.this, e.toString(), Toast.LENGTH_LONG).show();
					}

				}

			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
					System.out
							.println("onErrorResponse---------" + arg0.toString());

					progress.dismiss();
					Toast.makeText(getApplicationContext(),
							arg0.toString(), Toast.LENGTH_SHORT).show();
				}
			}) {
		// recipient is non-null whenever this request is queued, because LinQu queues it only
		// after its checks pass; time is the date text shown when confirm was pressed.
		protected Map<String, String> getParams() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("Account", "sa");
			map.put("Auth", "YOUR_AUTH_KEY");

			map.put("user_id", sp.getString("user_id", ""));

			map.put("name", recipient.accept_name);
			map.put("mobile", recipient.telphone);
			map.put("address", recipient.address);
			map.put("d_time", time);
			return map;

		}
	};

	requestQueue.add(stringRequest);
	
	}

}

	/**
	 * Inflates a new row on every call without reusing convertView, so each row gets its own radio
	 * button, stored as the row's tag.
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final View view;

			view = View.inflate(LinQuRecipientsActivity.this,
					R.layout.item_recipients, null);

			final RadioButton radio = (RadioButton) view
					.findViewById(R.id.recipients_rbut);

			final TextView textView = (TextView) view
					.findViewById(R.id.recipients_textView);

			TextView textname = (TextView) view
					.findViewById(R.id.item_recipients_name);

			TextView textphone = (TextView) view
					.findViewById(R.id.item_recipients_phone);

			TextView textlocatin = (TextView) view
					.findViewById(R.id.recipients_detailed_address);

			textname.setText(data.get(position).accept_name);

			textphone.setText(data.get(position).telphone);

			textlocatin.setText(data.get(position).address);

			// Only row 0 shows textView, matching the default recipient = data.get(0); the row of
			// the chosen recipient is checked.
			if (position == 0) {
				textView.setVisibility(View.VISIBLE);
			}
			// Reference equality, so only the exact object held in recipient is checked.
			radio.setChecked(data.get(position) == recipient);

			// the row keeps its radio button as tag so selection can be toggled per row
			view.setTag(radio);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					recipient = data.get(position);

					// Keeps a single checked row: the tapped row is turned on and every other
					// visible child is turned off.
					for (int i = 0; i < mListView.getChildCount(); i++) {
						RadioButton button = (RadioButton) mListView
								.getChildAt(i).getTag();
						// Child i of the ListView shows adapter position getFirstVisiblePosition()
						// + i; with the first visible position 3, child 2 is position 5.
						if (position == mListView.getFirstVisiblePosition() + i) {
							button.setChecked(true);

						} else {
							button.setChecked(false);
						}

					}
				}

			});

			return view;
		}
	}

}
