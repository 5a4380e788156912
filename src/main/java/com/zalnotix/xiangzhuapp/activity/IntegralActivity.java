/*
 * Shows a paged list of point records for the stored user and loads the next page when the list is
 * pulled up from its end. index holds the page to request; initData posts it with a page size of
 * 8, appends the returned records to Datas, then posts message 1 so the adapter redraws. On any
 * failure the page counter steps back, so the next pull asks for the same page again. The title
 * and ActionType come from two overridable methods, so a subclass can reuse the same paging and
 * list code for another kind of record.
 */
package com.zalnotix.xiangzhuapp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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
import com.zalnotix.xiangzhuapp.bean.yongjin;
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
 * 积分明细界面
 */
public class IntegralActivity extends Activity implements View.OnClickListener {

	private PullToRefreshListView mListView;
	private Button but_return;
	private ImageView mIv_setmeal;
	private Intent intent;
	private MyAdapter myAdapter;
	private ProgressDialog progress;
	private SpUtils sp;
	/**
	 * Next page number; onPullUpToRefresh raises it before each request and failures lower it
	 * again.
	 */
	private int index = 1;
	/**
	 * Keeps one row view per list position for the life of the screen; getView reuses these
	 * instead of convertView.
	 */
	HashMap<Integer, View> lmap = new HashMap<Integer, View>();
	/**
	 * Grows with every successful page; nothing here clears it, so pages accumulate in order.
	 */
	private List<yongjin.Capitaff> Datas = new ArrayList<yongjin.Capitaff>();

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				myAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral);
		mListView = (PullToRefreshListView) findViewById(R.id.lv_capital);
		but_return = (Button) findViewById(R.id.but_return);
		but_return.setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText(getTitleText());

		// initData runs before initEvent creates the adapter; this works because the Volley
		// response is delivered on the main thread after onCreate returns, and by then myAdapter
		// exists.
		initView() ;
		initData();
		initEvent();
	}

	private void initView() {
        // Only pulling from the end is enabled, so the empty pull-down callback is never reached.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // 下拉刷新
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
            // 上拉加载数据        
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.e("TAG", "onPullUpToRefresh");
                // Example: after the first load index is 1; a pull sets it to 2 and requests page
                // 2. If that request fails, index returns to 1 and the next pull asks for page 2
                // again.
                index++ ;
                initData() ;
                // After 300 ms the spinner closes whether or not the response has come; the
                // handler redraws again when the data actually arrives.
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        myAdapter.notifyDataSetChanged();
                        mListView.onRefreshComplete();
                    }
                }, 300);
            }
        });
        setLastUpdateTime();
    }

    // 显示最后更新时间
    private void setLastUpdateTime() {
        String text = formatDateTime(System.currentTimeMillis());
        mListView.setLastUpdatedLabel(text);

    }

    private String formatDateTime(long time) {
        // Only zero yields an empty label; for any other value the text comes from
        // MyUtil.getTime(), not from the argument.
        if (0 == time) {
            return "";
        }
        return MyUtil.getTime();
    }
    private void initEvent() {
		myAdapter=new MyAdapter();
		mListView.setAdapter(myAdapter) ;
	}

	class ViewHodler {
		TextView tv_title, tv_describe, tv_situation, tv_money;
		ImageView icon_iv;
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return Datas.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			yongjin.Capitaff leibie = Datas.get(position);
			View view = null;
			ViewHodler ViewHolder = null;
			// A position seen before gets its cached view back; otherwise a new row is inflated,
			// tagged with a fresh holder and stored in lmap.
			if (lmap.get(position) == null) {
				// 如果没取到值代表没存进去
				view = View.inflate(IntegralActivity.this, R.layout.activity_capital_item, null);
				ViewHolder = new ViewHodler();
				view.setTag(ViewHolder);
				lmap.put(position, view);
			} else {
				view = lmap.get(position);
				ViewHolder = (ViewHodler) view.getTag();
			}
			// 获取控件对象，并赋值
			ViewHolder.tv_title = (TextView) view.findViewById(R.id.item_recipients_name);
			ViewHolder.tv_describe = (TextView) view.findViewById(R.id.time);
			ViewHolder.tv_money = (TextView) view.findViewById(R.id.recipients_textView);

			ViewHolder.tv_title.setText(leibie.remark);
			ViewHolder.tv_money.setText(leibie.value + "");
			System.out.println(leibie.value);
			// Positive values are drawn orange (241, 142, 30); all others keep the layout color.
			if (leibie.value > 0) {
				ViewHolder.tv_money.setTextColor(Color.rgb(241, 142, 30));
			}
			ViewHolder.tv_describe.setText(leibie.add_time);
			return view;
		}

	}

	 private void initData() {
		sp = new SpUtils(this);
		// Each call, including each pull-up, opens a new dialog, which both callbacks dismiss.
		progress = ProgressDialog.show(this, "加载中", "加载中.....");

		String url = UesrContent.baseurl + "/Selects/GetPageList";
		RequestQueue mQueue = XiangzhuApplication.getQueue();
		/**
		 * volley 发post请求
		 */
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				progress.dismiss();

				System.out.println("积分明细>>>>>>>>>>:" + response);
				try {
					JSONObject jsonObject = new JSONObject(response);

					// A status of "n" shows the server's msg text and undoes the page increment;
					// unparseable JSON does the same without a toast.
					if (jsonObject.getString("status").equals("n")) {
						Toast.makeText(IntegralActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
						index--;
						return;
					}

				} catch (JSONException e) {
					progress.dismiss();
					e.printStackTrace();
					index--;
					return;
				}

				Gson gson = new Gson();
				// Gson parses the whole body again; a null msg list adds nothing but still
				// triggers a redraw.
				yongjin bean = gson.fromJson(response, yongjin.class);
				if (bean.msg != null)
					Datas.addAll(bean.msg);

				handler.sendMessage(handler.obtainMessage(1));

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				progress.dismiss();
				index--;

			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("Account", "sa");
				map.put("Auth", "YOUR_AUTH_TOKEN");
				map.put("ActionType", getActionType());
				// user_id comes from SpUtils, or "" when none is stored. With index 2, the body
				// carries index=2 and size=8.
				map.put("user_id", sp.getString("user_id", ""));
				map.put("index", index + "");
				map.put("size", "8");
				return map;
			}
		};
		mQueue.add(stringRequest);
	}

	/** 标题与明细类型，余额明细、佣金明细覆盖 */
	protected String getTitleText() {
		return "积分明细";
	}

	protected String getActionType() {
		return "pointlogPageList";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.but_return:// 返回按钮
			finish();
			break;

		default:
			break;
		}
	}

}
