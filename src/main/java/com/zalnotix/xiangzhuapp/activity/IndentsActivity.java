/*
 * Shows the user's orders as a paged list. initData posts the page index with size 8 and appends
 * the parsed orders to Datas. When the last row is reached while idle, the scroll listener raises
 * index and calls initData again, until a reply with status "n" sets end. Tapping a row opens
 * IndentDedetails with that order. Paid orders that have no comment yet show a button that opens
 * IndentCommActivity for a result, and onActivityResult marks that row as commented. All adapter
 * refreshes go through the handler's message 1.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.zalnotix.xiangzhuapp.bean.OfIndents;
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
 * 我的订单界面：点击进入订单详情，已付款未评价的订单可去评价
 */
public class IndentsActivity extends Activity implements View.OnClickListener {

	private Button but_return;
	private ListView mListView;
	private MyAdapter myAdapter;
	private ProgressDialog progress;
	private SpUtils sp;
	/**
	 * Page number sent to the server; it starts at 1 and only grows, since rows are appended and
	 * never cleared.
	 */
	private int index = 1;
	// 已到最后一页
	private boolean end = false;
	/**
	 * Holds every loaded page in order, so a list position is also an index here; the adapter, the
	 * item click and onActivityResult all read from it.
	 */
	private List<OfIndents.order_product> Datas = new ArrayList<OfIndents.order_product>();

	/**
	 * Message 1 is the only message handled, and it just redraws the list from Datas.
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
		setContentView(R.layout.activity_indents);
		sp = new SpUtils(this);
		but_return = (Button) findViewById(R.id.indents_but_return);
		mListView = (ListView) findViewById(R.id.indents_listView);
		but_return.setOnClickListener(this);
		myAdapter = new MyAdapter();
		mListView.setAdapter(myAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 跳转到订单详情
				Intent intent = new Intent(IndentsActivity.this, IndentDedetails.class);
				// The order is passed as an extra, so OfIndents.order_product must fit one of
				// Intent.putExtra's object overloads, such as Serializable or Parcelable.
				intent.putExtra("order_product", Datas.get(position));
				startActivity(intent);
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滑到底部加载下一页
				if (scrollState == SCROLL_STATE_IDLE && !end
						&& view.getLastVisiblePosition() == Datas.size() - 1) {
					// Example: with two pages loaded, Datas has 16 rows, and stopping with row 15
					// as the last visible one raises index to 3 and requests the third page. The
					// !end check stops further requests once the server has answered "n".
					index++;
					initData();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		// Loads the first page; the scroll listener handles every later page.
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.indents_but_return:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 评价成功，com_is 为评价的那一行
		if (resultCode == 999) {
			// The row number comes back in com_is, and a missing extra falls back to 0, the first
			// row. Setting is_comment to "1" makes getView take the 已评价 branch on the next
			// refresh. The check is on the result code; the request code is not examined.
			Datas.get(data.getIntExtra("com_is", 0)).is_comment = "1";
			handler.sendMessage(handler.obtainMessage(1));
		}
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call and convertView is ignored, so a recycled
			// row can never carry another order's comment button or listener.
			View view = View.inflate(IndentsActivity.this, R.layout.item_indents, null);
			ImageView icon_iv = (ImageView) view.findViewById(R.id.indents_item_iv);
			TextView tv_title = (TextView) view.findViewById(R.id.indents_item_tv_title);
			TextView tv_describe = (TextView) view.findViewById(R.id.indents_item_tv_describe);
			TextView tv_money = (TextView) view.findViewById(R.id.indents_item_tv_money);
			TextView tv_situation = (TextView) view.findViewById(R.id.indents_item_tv_situation);
			Button but_gocomm = (Button) view.findViewById(R.id.now_indents_item_but_gocomm);
			final OfIndents.order_product indent = Datas.get(position);
			tv_title.setText("订单号：" + indent.order_no);
			// An order with no products keeps the image and text the layout gives. Example: an
			// order with 3 products shows the first product's image and title followed by "共3种商品".
			if (indent.order_product != null && indent.order_product.size() > 0) {
				ImageLoader.getInstance().displayImage(indent.order_product.get(0).img_url, icon_iv);
				tv_describe.setText(indent.order_product.get(0).goods_title + "  共" + indent.order_product.size() + "种商品");
			}
			// isMoney "1" prints the amount as points; any other value prints it as a yuan price.
			if ("1".equals(indent.isMoney)) {
				tv_money.setText("积分 " + indent.order_amount);
			} else {
				tv_money.setText("￥" + indent.order_amount);
			}
			// payment_status "1" is checked before the comment flag. Only when it is not "1" does
			// is_comment "0" give the paid state with the button, and any other is_comment value
			// shows 已评价.
			if ("1".equals(indent.payment_status)) {
				tv_situation.setText("未付款");
			} else if ("0".equals(indent.is_comment)) {
				tv_situation.setText("已付款");
				but_gocomm.setVisibility(View.VISIBLE);
				but_gocomm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 去评价
						Intent intent = new Intent(IndentsActivity.this, IndentCommActivity.class);
						intent.putExtra("order_id", indent.id);
						intent.putExtra("posit", position);
						startActivityForResult(intent, 999);
					}
				});
			} else {
				tv_situation.setText("已评价");
			}
			return view;
		}
	}

	private void initData() {
		// Each call shows its own dialog, stored in the same field, and both callbacks dismiss it.
		progress = ProgressDialog.show(this, "加载中", "加载中.....");
		String url = UesrContent.baseurl + "/Selects/GetPageList";
		RequestQueue mQueue = XiangzhuApplication.getQueue();
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				progress.dismiss();
				System.out.println("我的订单>>>>>>>>>>:" + response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					// Status "n" marks the end of the list: end stops further paging and the
					// server's msg is shown. A reply that fails to parse here is not treated as
					// the end and still goes to Gson below.
					if (jsonObject.getString("status").equals("n")) {
						end = true;
						Toast.makeText(IndentsActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Gson gson = new Gson();
				// Gson maps the whole reply onto OfIndents; a null msg adds nothing but still
				// refreshes the list.
				OfIndents ofIndents = gson.fromJson(response, OfIndents.class);
				if (ofIndents.msg != null)
					Datas.addAll(ofIndents.msg);
				handler.sendMessage(handler.obtainMessage(1));
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				progress.dismiss();
				// A network failure leaves Datas and end unchanged.
				Toast.makeText(IndentsActivity.this, "加载失败,请检查网络", Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("Account", UesrContent.Account);
				map.put("Auth", UesrContent.Auth);
				map.put("ActionType", "orderPageList");
				map.put("user_id", sp.getString("user_id", ""));
				// index is read when the body is built, so it already includes the increment made
				// by the scroll listener.
				map.put("index", index + "");
				map.put("size", "8");
				return map;
			}
		};
		mQueue.add(stringRequest);
	}
}
