/*
 * Lists the purchasable packages of channel 24 as a platform Fragment. Once the host activity
 * exists, it finds the views, posts a request to GetPage and attaches an adapter over Datas
 * straight away, before any answer. A good answer replaces Datas with the parsed entries and posts
 * message 1, on which the handler notifies the adapter. A status "n", non-JSON or error answer
 * only closes the progress dialog. Each row shows price and sales and opens DetailsActivity with
 * the row bean itself.
 */
package com.zalnotix.xiangzhuapp.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalnotix.xiangzhuapp.XiangzhuApplication;
import com.zalnotix.xiangzhuapp.R;
import com.zalnotix.xiangzhuapp.activity.DetailsActivity;
import com.zalnotix.xiangzhuapp.bean.MainBean;
import com.zalnotix.xiangzhuapp.utils.UesrContent;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetMealFragment extends Fragment {
	private ProgressDialog progress;
	private ListView mListView;
	private ImageView mIv_setmeal;
	private MyAdapter myAdapter;
	/**
	 * Shared by the response callback and the adapter; it is replaced only after a response passes
	 * the status check.
	 */
	private List<MainBean.Leibie> Datas = new ArrayList<MainBean.Leibie>();
	private Intent intent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_setmeal, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must run first so mListView exists for initEvent. The request started in
		// initData answers later on the main thread, so the adapter is already attached when the
		// handler notifies it.
		initView();
		initData();
		initEvent();
	}
	
	private void initEvent() {		
		myAdapter = new MyAdapter();
		mListView.setAdapter(myAdapter);
		
	}

	private void initData() {
		Data();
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
			// The adapter reads rows from Datas by position; getCount uses the same list, so the
			// two agree between notifications.
			final MainBean.Leibie leibie = Datas.get(position);
			// Recycled rows reuse the ViewHodler stored in their tag instead of repeating the
			// lookups.
			if(convertView==null){				
				convertView = View.inflate(getActivity(), R.layout.item_setmeal, null);				
				hodler = new ViewHodler();							
				hodler.icon_iv = (ImageView) convertView.findViewById(R.id.setmeal_item_iv);
				hodler.tv_title = (TextView) convertView.findViewById(R.id.setmeal_item_tv_title);
				hodler.tv_describe = (TextView) convertView.findViewById(R.id.setmeal_item_tv_describe);
				hodler.tv_money = (TextView) convertView.findViewById(R.id.setmeal_item_tv_money);
				hodler.tv_situation = (TextView) convertView.findViewById(R.id.setmeal_item_tv_situation);								
				convertView.setTag(hodler);				
			}else{
				hodler = (ViewHodler) convertView.getTag();				
			}
			ImageLoader.getInstance().displayImage(UesrContent.img_baseurl+leibie.img_url, hodler.icon_iv);
			hodler.tv_title.setText(leibie.title);
			// Price and sales get fixed text put in front, e.g. sell_price 99 shows as "￥99".
			hodler.tv_money.setText("￥"+leibie.sell_price);
			hodler.tv_describe.setText(leibie.zhaiyao);
			hodler.tv_situation.setText("已售"+leibie.f_sales_volumes);
			convertView.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					intent = new Intent(getActivity(), DetailsActivity.class);
					// The row bean itself goes in as the "leibie" extra, so MainBean.Leibie must
					// be Serializable or Parcelable for putExtra to accept it.
					intent.putExtra("leibie",leibie);
					startActivity(intent);
				}
			});
			return convertView;
		}		
	}
	class ViewHodler{
		ImageView icon_iv;		//上面的图
		TextView tv_money;		//金额
		TextView tv_describe;	//说明
		TextView tv_title;		//名称
		TextView tv_situation;	//状态
	}
	
	/**
	 * Handles only code 1, telling the adapter that Datas changed; myAdapter is set in
	 * onActivityCreated before the request is sent, so it is not null here.
	 */
	private Handler handler = new Handler(){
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
		};
	};
	private void Data(){
			progress = ProgressDialog.show(getActivity(), "加载中", "加载中.....");
			String baseurl = UesrContent.baseurl+"/Selects/GetPage";
			RequestQueue requestQueue = XiangzhuApplication.getQueue();	
			StringRequest stringRequest = new StringRequest(Request.Method.POST,baseurl,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							System.out.println(response);
							// Dismissed first, so the dialog closes for every response, including
							// one that is not JSON.
							progress.dismiss();
							try {
								JSONObject jsonObject = new JSONObject(response);								
								// Returns before Datas.clear(), so a status "n" answer, or a body
								// that is not JSON, keeps the rows already shown.
								if(jsonObject.getString("status").equals("n")){																	
									return;
								}									
							} catch (JSONException e) {
								progress.dismiss();
								e.printStackTrace();
								return;
							}
							Datas.clear();
							Gson gson = new Gson();
							// The body is parsed a second time with Gson into MainBean, and each
							// msg entry is logged and appended in order.
							MainBean bean = gson.fromJson(response, MainBean.class);
							for(int i=0;i<bean.msg.size();i++){
								System.out.println(bean.msg.get(i));
								Datas.add(bean.msg.get(i));
							}
							handler.sendMessage(handler.obtainMessage(1));
						}
					},new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {	
							// An error response only closes the dialog and logs; Datas and the
							// list keep what they showed.
							progress.dismiss();
							System.out.println("onErrorResponse---------"+error.toString());
						}
					}){
					@Override
					protected Map<String, String> getParams() {
						// Form fields of the POST: the package action for channel 24, starting at
						// page index 1.
						Map<String, String> map = new HashMap<String, String>();
						map.put("Account","sa");
						map.put("Auth","YOUR_AUTH_TOKEN");
						map.put("ActionType","package");
						map.put("size","100");
						map.put("channel_id","24");
						map.put("index","1");
						map.put("size","1000");
						return map;							
					}
				};
				requestQueue.add(stringRequest);				
		}


	private void initView() {
		// Both views are looked up in the activity's hierarchy, which already holds the fragment's
		// view by onActivityCreated.
		mIv_setmeal = (ImageView) getActivity().findViewById(R.id.setmeal_banner);
		mListView = (ListView) getActivity().findViewById(R.id.setmeal_listView);
	}
}
