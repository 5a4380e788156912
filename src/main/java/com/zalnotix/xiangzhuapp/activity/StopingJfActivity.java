/*
 * Shows the user's cart from the server, lets rows be ticked, totals the ticked rows and hands
 * them to ConfirmOrderActivity. initData posts the user id and mode, refills data and empties
 * list_select. Every checkbox change and every reload calls zong(), which recomputes zongMoney and
 * sends message 1, so the handler refreshes the list and the total on the main thread. The tag
 * extra fixes cash or points mode once in onCreate, which changes the labels, the total format and
 * the request. A result code of 999 from the order screen triggers a fresh load.
 */
package com.zalnotix.xiangzhuapp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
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
import com.zalnotix.xiangzhuapp.bean.Carts;
import com.zalnotix.xiangzhuapp.utils.SpUtils;
import com.zalnotix.xiangzhuapp.utils.UesrContent;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车界面：tag 4 为积分商品，其余为普通商品
 */
public class StopingJfActivity extends Activity implements View.OnClickListener {

	private Button but_return;
	private ListView mListView;
	private TextView mTv_zong_money;
	private TextView zongshu;
	private Button but_commit;
	private ProgressDialog progress;
	private SpUtils sp;
	private MyAdapter myAdapter;
	// 0 普通商品 1 积分商品
	private int isMoney;
	/**
	 * Rows shown by MyAdapter; the whole list is replaced on each server reply.
	 */
	private List<Carts.Cart> data = new ArrayList<Carts.Cart>();
	/**
	 * Ticked rows. They are the same Cart instances as in data, and Cart has no equals override,
	 * so contains and remove match by identity.
	 */
	private ArrayList<Carts.Cart> list_select = new ArrayList<Carts.Cart>();
	/**
	 * Formatted total of the ticked rows, shown in mTv_zong_money and passed to the order screen.
	 */
	private String zongMoney = "0.00";

	/**
	 * Created on the main thread, so message 1 updates views there; zong() always sends it after
	 * changing zongMoney.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				myAdapter.notifyDataSetChanged();
				mTv_zong_money.setText(zongMoney);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stoping);
		sp = new SpUtils(this);
		// Only tag 4 selects points mode; any other value, or a missing extra (default 0), gives
		// cash mode.
		isMoney = getIntent().getIntExtra("tag", 0) == 4 ? 1 : 0;
		but_return = (Button) findViewById(R.id.but_return);
		mListView = (ListView) findViewById(R.id.stoping_listView);
		mTv_zong_money = (TextView) findViewById(R.id.stoping_tv_zong_money);
		zongshu = (TextView) findViewById(R.id.zongshu);
		but_commit = (Button) findViewById(R.id.stoping_but_commit);
		if (isMoney == 1) {
			zongshu.setText("总积分：");
		}
		but_return.setOnClickListener(this);
		but_commit.setOnClickListener(this);
		myAdapter = new MyAdapter();
		mListView.setAdapter(myAdapter);
		// Runs last because its request and callbacks use sp, myAdapter and the views set above.
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.but_return:
			finish();
			break;
		// 结算
		case R.id.stoping_but_commit:
			if (list_select.size() == 0) {
				Toast.makeText(this, "请选择商品", Toast.LENGTH_SHORT).show();
				return;
			}
			// Builds comma-joined ids and counts with a trailing comma, e.g. article 7 (count 1)
			// and article 9 (count 3) give "7,9," and "1,3,".
			String id = "";
			String count = "";
			for (Carts.Cart cart : list_select) {
				id += cart.article_id + ",";
				count += cart.getCount() + ",";
			}
			Bundle bundle = new Bundle();
			bundle.putSerializable("list_select", list_select);
			bundle.putInt("isMoney", isMoney);
			bundle.putString("zongMoney", zongMoney);
			bundle.putString("class", "StopingJfActivity");
			bundle.putString("id", id);
			bundle.putString("count", count);
			Intent intent = new Intent(this, ConfirmOrderActivity.class);
			intent.putExtras(bundle);
			// Request code 999; onActivityResult reloads whenever the result code is 999 and does
			// not check the request code.
			startActivityForResult(intent, 999);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 下单后购物车已变，重新读取
		if (resultCode == 999) {
			initData();
		}
	}

	// 合计选中的商品
	private void zong() {
		double zong = 0;
		for (Carts.Cart cart : list_select) {
			// sell_price and count must both parse as numbers; price "12.50" with count "2" adds
			// 25.0.
			zong += Double.parseDouble(cart.getSell_price()) * Double.parseDouble(cart.getCount());
		}
		// Cash keeps two decimals (25.0 gives "25.00"), while points round to a whole number
		// ("25"); with nothing ticked the total is "0.00" or "0".
		zongMoney = String.format(isMoney == 1 ? "%.0f" : "%.2f", zong);
		handler.sendMessage(handler.obtainMessage(1));
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored, so no listener
			// carries over between rows.
			View view = View.inflate(StopingJfActivity.this, R.layout.item_stoping, null);
			CheckBox cb = (CheckBox) view.findViewById(R.id.stoping_rbut);
			ImageView icon_iv = (ImageView) view.findViewById(R.id.stoping_item_iv);
			TextView tv_title = (TextView) view.findViewById(R.id.stoping_item_tv_title);
			TextView tv_describe = (TextView) view.findViewById(R.id.stoping_item_tv_describe);
			TextView tv_money = (TextView) view.findViewById(R.id.stoping_item_tv_money);
			TextView tv_count = (TextView) view.findViewById(R.id.tv_stop_count);
			final Carts.Cart cart = data.get(position);
			ImageLoader.getInstance().displayImage(cart.getImg_url(), icon_iv);
			tv_title.setText(cart.getTitle());
			tv_describe.setText(cart.getZhaiyao());
			tv_money.setText((isMoney == 1 ? "积分 " : "￥") + cart.getSell_price());
			tv_count.setText("x" + cart.getCount());
			// The saved state is set before the listener is attached, so restoring it does not
			// call zong().
			cb.setChecked(list_select.contains(cart));
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						// Keeps each cart in list_select only once, even if the callback fires
						// again.
						if (!list_select.contains(cart)) {
							list_select.add(cart);
						}
					} else {
						list_select.remove(cart);
					}
					zong();
				}
			});
			return view;
		}
	}

	private void initData() {
		// The dialog is dismissed in both the success and the error callback.
		progress = ProgressDialog.show(this, "加载中", "加载中.....");
		String url = UesrContent.baseurl + "/Selects/GetQueryList";
		RequestQueue mQueue = XiangzhuApplication.getQueue();
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				progress.dismiss();
				System.out.println("购物车>>>>>>>>>>:" + response);
				// Every server reply gets here, so both lists are emptied even when status is not
				// "y" or the JSON fails; a network error leaves them untouched.
				data.clear();
				list_select.clear();
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getString("status").equals("y")) {
						Gson gson = new Gson();
						Carts carts = gson.fromJson(response, Carts.class);
						if (carts.msg != null) {
							data.addAll(carts.msg);
						}
					} else {
						Toast.makeText(StopingJfActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Recomputes the total from the now empty selection, and the message it sends also
				// redraws the list.
				zong();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				progress.dismiss();
				Toast.makeText(StopingJfActivity.this, "加载失败,请检查网络", Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("Account", UesrContent.Account);
				map.put("Auth", UesrContent.Auth);
				map.put("ActionType", "shoppingCart");
				// A missing user id is sent as an empty string.
				map.put("user_id", sp.getString("user_id", ""));
				// Sends the mode as "0" or "1".
				map.put("isMoney", isMoney + "");
				return map;
			}
		};
		mQueue.add(stringRequest);
	}
}
