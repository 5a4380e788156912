/*
 * Lists the user's claimed packages page by page, eight per request, appending each page to Datas.
 * Receives and Receive are the Gson shapes of the reply. Only pulling up from the end of the list
 * is enabled. A pull-up raises index, fetches the next page and ends the refresh animation after
 * 300 ms. The response handler also refreshes the adapter when the page arrives.
 */
package com.zalnotix.xiangzhuapp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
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
import com.zalnotix.xiangzhuapp.utils.MyUtil;
import com.zalnotix.xiangzhuapp.utils.SpUtils;
import com.zalnotix.xiangzhuapp.utils.UesrContent;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏：已领取的套餐
 */
public class MycollectionActivity extends Activity implements View.OnClickListener {

	private PullToRefreshListView mListView;
	private Button but_return;
	private MyAdapter myAdapter;
	private ProgressDialog progress;
	private SpUtils sp;
	/**
	 * Page number sent to the server, starting at 1. It rises on every pull-up and is never reset,
	 * since rows are only appended.
	 */
	private int index = 1;
	private List<Receive> Datas = new ArrayList<Receive>();

	/** 领取记录 */
	public static class Receives {
		/**
		 * Gson fills msg from the reply's msg key; when that key is absent, msg stays null.
		 */
		public List<Receive> msg;
	}

	public static class Receive {
		/**
		 * Gson matches these fields to reply keys by name, so a field with no matching key stays
		 * null and prints as "null" after its label in the row.
		 */
		public String id, title, accept_name, mobile, address, d_time, add_time;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycollection);
		mListView = (PullToRefreshListView) findViewById(R.id.lv_capital);
		but_return = (Button) findViewById(R.id.but_return);
		but_return.setOnClickListener(this);
		sp = new SpUtils(this);

		myAdapter = new MyAdapter();
		mListView.setAdapter(myAdapter);
		// With PULL_FROM_END only onPullUpToRefresh fires, which is why the pull-down callback is
		// empty.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			// 下拉刷新
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			// 上拉加载数据
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				index++;
				initData();
				// The 300 ms delay is not tied to the request: the spinner stops whether or not
				// the page has arrived, and the response handler redraws the list again when it
				// does.
				mListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						myAdapter.notifyDataSetChanged();
						mListView.onRefreshComplete();
					}
				}, 300);
			}
		});
		// The label is set once here and is not updated after later loads.
		mListView.setLastUpdatedLabel(MyUtil.getTime());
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
			Receive receive = Datas.get(position);
			// Each row is inflated fresh and convertView is ignored, so every field is set from
			// this row's Receive.
			View view = View.inflate(MycollectionActivity.this, R.layout.item_receive, null);
			((TextView) view.findViewById(R.id.item_title)).setText(receive.title);
			((TextView) view.findViewById(R.id.item_recipients_name)).setText("收件人：" + receive.accept_name);
			((TextView) view.findViewById(R.id.item_recipients_phone)).setText("电话：" + receive.mobile);
			((TextView) view.findViewById(R.id.recipients_detailed_address)).setText("地址：" + receive.address);
			((TextView) view.findViewById(R.id.stoping_tv_data)).setText("送货日期：" + receive.d_time);
			((TextView) view.findViewById(R.id.time)).setText("领取时间：" + receive.add_time);
			return view;
		}
	}

	private void initData() {
		progress = ProgressDialog.show(this, "加载中", "加载中.....");
		String url = UesrContent.baseurl + "/Selects/GetPageList";
		RequestQueue mQueue = XiangzhuApplication.getQueue();
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				progress.dismiss();
				System.out.println("领取记录>>>>>>>>>>:" + response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					// Status "n" shows the server's message and adds nothing to Datas.
					if (jsonObject.getString("status").equals("n")) {
						Toast.makeText(MycollectionActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A reply that failed the JSON check above still reaches Gson here.
				Receives receives = new Gson().fromJson(response, Receives.class);
				if (receives.msg != null)
					Datas.addAll(receives.msg);
				myAdapter.notifyDataSetChanged();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network errors only close the dialog; no message is shown and Datas is
				// unchanged.
				progress.dismiss();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("Account", UesrContent.Account);
				map.put("Auth", UesrContent.Auth);
				map.put("ActionType", "receivePageList");
				map.put("user_id", sp.getString("user_id", ""));
				// index is read at send time, after onPullUpToRefresh has already raised it.
				map.put("index", index + "");
				map.put("size", "8");
				return map;
			}
		};
		mQueue.add(stringRequest);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.but_return:// 返回按钮
			finish();
			break;
		}
	}
}
