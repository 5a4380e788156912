/*
 * Shows the tracking steps for one shipment. The type and postid extras appear in the header and
 * are posted to the GetExpress endpoint. Gson parses the reply into the nested Express bean, and
 * its entries are appended to Datas. Message 1 to the handler then refreshes the list, where each
 * row shows one entry's text and time. Only a reply with status "n" counts as an error and is
 * shown to the user.
 */
package com.zalnotix.xiangzhuapp.feedback;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalnotix.xiangzhuapp.XiangzhuApplication;
import com.zalnotix.xiangzhuapp.R;
import com.zalnotix.xiangzhuapp.utils.UesrContent;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物流查询界面：type 物流公司，postid 物流单号
 */
public class ExpressActivity extends Activity {

	private Button but_return;
	private TextView type_tv;
	private ListView mListView;
	private MyAdapter myAdapter;
	private ProgressDialog progress;
	private String type;
	private String postid;
	/**
	 * Filled once per screen: initData runs only from onCreate, so entries are appended to an
	 * empty list.
	 */
	private List<Express.Data> Datas = new ArrayList<Express.Data>();

	/**
	 * 物流信息Bean
	 */
	public static class Express {
		public String status;
		public List<Data> msg;

		public static class Data {
			public String time;
			public String context;
		}
	}

	/**
	 * Runs on the main thread and notifies the adapter after Datas has changed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				myAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_express);
		// Both extras are shown and sent as given; a missing one appears as "null" in the header
		// text.
		type = getIntent().getStringExtra("type");
		postid = getIntent().getStringExtra("postid");
		but_return = (Button) findViewById(R.id.but_return);
		type_tv = (TextView) findViewById(R.id.type_tv);
		mListView = (ListView) findViewById(R.id.list);
		type_tv.setText(type + "  " + postid);
		but_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		myAdapter = new MyAdapter();
		mListView.setAdapter(myAdapter);
		initData();
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return Datas.size();
		}

		@Override
		public Object getItem(int position) {
			return Datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the notice list row layout and inflates a new view on every call.
			View view = View.inflate(ExpressActivity.this, R.layout.fragment_notice_list_item, null);
			TextView tv_context = (TextView) view.findViewById(R.id.item_title);
			TextView tv_time = (TextView) view.findViewById(R.id.time);
			tv_context.setText(Datas.get(position).context);
			tv_time.setText(Datas.get(position).time);
			return view;
		}
	}

	private void initData() {
		progress = ProgressDialog.show(this, "加载中", "加载中.....");
		String url = UesrContent.baseurl + "/Selects/GetExpress";
		RequestQueue mQueue = XiangzhuApplication.getQueue();
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Dismissed before parsing so the dialog closes on every reply.
				progress.dismiss();
				System.out.println("物流>>>>>>>>>>:" + response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					// Only "n" stops here; any other status, or a JSON parse error, falls through
					// to the Gson parse below.
					if (jsonObject.getString("status").equals("n")) {
						Toast.makeText(ExpressActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Gson gson = new Gson();
				Express express = gson.fromJson(response, Express.class);
				// A reply without msg leaves the list empty but still sends the refresh.
				if (express.msg != null)
					Datas.addAll(express.msg);
				handler.sendMessage(handler.obtainMessage(1));
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				progress.dismiss();
				Toast.makeText(ExpressActivity.this, "加载失败,请检查网络", Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("Account", UesrContent.Account);
				map.put("Auth", UesrContent.Auth);
				map.put("type", type);
				map.put("postid", postid);
				return map;
			}
		};
		mQueue.add(stringRequest);
	}
}
