/*
 * Shows the current user's team members for one level as a list loaded page by page. Each time the
 * view is built, it resets Datas and index, sends the first GetMyTeam request and attaches the
 * adapter. The pull listener raises index and sends another request. A good answer appends its
 * entries to Datas and posts message 0, on which the handler refreshes the adapter. A failed one
 * lowers index again. Datas and index are the state shared by the pull listener, the response
 * callbacks and the adapter.
 */
package com.zalnotix.xiangzhuapp.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.zalnotix.xiangzhuapp.bean.myteen;
import com.zalnotix.xiangzhuapp.utils.MyUtil;
import com.zalnotix.xiangzhuapp.utils.SpUtils;
import com.zalnotix.xiangzhuapp.utils.UesrContent;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Team list for level 1 (TeembFragment and TeemcFragment set level 2 and 3), loaded 5 per
 * page; pulling up from the end fetches the next page and appends it.
 */
public class TeemaFragment extends Fragment{
	private ProgressDialog progress;
	private PullToRefreshListView mListView;
	private MyAdapter myAdapter;
	/**
	 * Holds every loaded page in order; only onCreateView clears it.
	 */
	private List<myteen.teen> Datas = new ArrayList<myteen.teen>();
	private SpUtils sp;
	/**
	 * 1-based page number read by getParams when the request is built; after a failure it names
	 * the last page that loaded, e.g. a failed first page leaves 0, so the next pull asks for page
	 * 1.
	 */
	private int index = 1;
	// 团队级别：1 A级，2 B级，3 C级
	protected int level = 1;
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {	
		View v =  inflater.inflate(R.layout.lista, container, false);
		mListView = (PullToRefreshListView) v.findViewById(R.id.lista);
		TextView tv = (TextView) v.findViewById(R.id.empty);
		// Picks the letter by level, e.g. level 2 gives "B"; a level outside 1 to 3 throws
		// StringIndexOutOfBoundsException here.
		tv.setText("ABC".charAt(level - 1) + "级暂还没有团队,赶快发展吧！");
		// The empty view shows whenever the adapter has no rows, including while the first page is
		// still loading.
		mListView.setEmptyView(tv);
		initView();
		// The fragment keeps its rows and page number when the pager rebuilds its view, so the
		// list starts again from page 1.
		Datas.clear();
		index = 1;
		// Data runs before initEvent, but its answer is delivered later on the main thread, so
		// myAdapter exists by the time the handler or a callback uses it.
		Data();
		initEvent();
		return v;
	}
	private void initView() {
		// Only the pull from the end is enabled, so the empty onPullDownToRefresh is not reached
		// in this mode.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {	
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				Log.e("TAG", "onPullUpToRefresh");
				// The page number rises before the request, so page 2 is asked for on the first
				// pull; a failed page lowers it again, so the next pull asks for that page anew.
				index++;
				Data();				
				// The spinner closes after a fixed 300 ms whether or not the request has answered;
				// rows that arrive later appear when the handler notifies the adapter.
				mListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						// 更新数据
						// 更新完后调用该方法结束刷新
						myAdapter.notifyDataSetChanged();
						mListView.onRefreshComplete();
					}
				}, 300);
			}
		});
		setLastUpdateTime();
	}
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mListView.setLastUpdatedLabel(text);
	}	
	/**
	 * time only guards zero; the label text comes from MyUtil.getTime(), not from the value passed
	 * in.
	 */
	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}
		return MyUtil.getTime();
	}
	private void initEvent() {
		myAdapter = new MyAdapter();
		mListView.setAdapter(myAdapter);		
	}

	class ViewHodler{
		ImageView icon_iv;		//上面的图
		TextView  tv_money;
		TextView  tv_title;		//名称
		TextView  tv_situation;
	}
	
	class MyAdapter extends BaseAdapter{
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
			ViewHodler hodler;			
			// Rows are read from Datas by position, in the order the pages were appended.
			final myteen.teen leibie = Datas.get(position);
			if(convertView==null){				
				convertView = View.inflate(getActivity(), R.layout.item_teem, null);				
				hodler = new ViewHodler();							
				hodler.icon_iv = (ImageView) convertView.findViewById(R.id.setmeal_item_iv);
				hodler.tv_title = (TextView) convertView.findViewById(R.id.indents_item_tv_title);
				hodler.tv_money = (TextView) convertView.findViewById(R.id.indents_item_tv_money);
				hodler.tv_situation = (TextView) convertView.findViewById(R.id.indents_item_tv_situation);								
				convertView.setTag(hodler);				
			}else{
				hodler = (ViewHodler) convertView.getTag();				
			}
			System.out.println("+++++++++++++++++++++++++++++++++"+Datas.get(position).QRCode_img);
			// QRCode_img is used as a full address, with no img_baseurl in front.
			ImageLoader.getInstance().displayImage(Datas.get(position).QRCode_img, hodler.icon_iv);
			hodler.tv_title.setText(leibie.nick_name);
			hodler.tv_money.setText(leibie.mobile);
			hodler.tv_situation.setText(leibie.Add_time);							
			return convertView;
		}		
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0://团队
				myAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};
	private void Data(){
		// A fresh SpUtils is kept in sp because getParams reads user_id from it when Volley builds
		// the body.
		sp = new SpUtils(getActivity());
		// Each call opens its own dialog, which whichever listener answers dismisses.
		progress = ProgressDialog.show(getActivity(), "加载中", "加载中.....");
		String baseurl = UesrContent.baseurl+"/Selects/GetMyTeam";
		RequestQueue requestQueue = XiangzhuApplication.getQueue();	
		StringRequest stringRequest = new StringRequest(Request.Method.POST,baseurl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						progress.dismiss();
						try {
							JSONObject jsonObject = new JSONObject(response);								
							// A status "n" answer shows the server's msg as a toast and leaves
							// Datas unchanged, and so does a body that is not JSON.
							if(jsonObject.getString("status").equals("n")){
								Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
								// Undoes the increment made by the pull, e.g. a rejected page 3
								// sets index back to 2.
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
						myteen bean = gson.fromJson(response, myteen.class);
						// A reply without msg appends nothing but still refreshes the adapter.
						if(bean.msg != null){
							Datas.addAll(bean.msg);
						}							
						handler.sendMessage(handler.obtainMessage(0));
						}
				},new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {	
						progress.dismiss();
						// A network error also lowers index, so the same page is asked for on the
						// next pull.
						index--;
						System.out.println("onErrorResponse---------"+error.toString());
					}
				}){
				@Override
				protected Map<String, String> getParams() {
					// Form fields of the POST: page index of size 5, at this fragment's level, for
					// the stored user_id.
					Map<String, String> map = new HashMap<String, String>();
					map.put("Account","sa");
					map.put("Auth","YOUR_AUTH_TOKEN");
					map.put("ActionType","PageList");
					map.put("level", level + "");
					map.put("user_id",sp.getString("user_id", ""));
					map.put("index", index+"");
					map.put("size", "5");
					return map;							
				}
			};
			requestQueue.add(stringRequest);
		}
}
