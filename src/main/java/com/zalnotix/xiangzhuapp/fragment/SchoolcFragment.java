/*
 * Shows the school entries of one category. Once the host activity exists, it posts the category
 * id to GetHHSchool through the shared Volley queue, with a progress dialog up while it waits. A
 * good answer refills Datas from the Gson-parsed body and posts message 0 to the handler, which
 * shows the list with a new adapter. Any failure posts message 1, which shows the text view
 * instead. Datas is the state shared by the response callback and the adapter, and tapping a row
 * opens H5DetailsActivity with that row's fields.
 */
package com.zalnotix.xiangzhuapp.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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
import com.zalnotix.xiangzhuapp.activity.H5DetailsActivity;
import com.zalnotix.xiangzhuapp.bean.ListData;
import com.zalnotix.xiangzhuapp.bean.ShoolData;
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

public class SchoolcFragment extends Fragment{
	private ProgressDialog progress;
	private ListView mListView;
	private ImageView mIv_setmeal;
	private MyAdapter myAdapter;
	/**
	 * Cleared at the start of every response, before the status check, so a status "n" or non-JSON
	 * reply leaves the list empty behind the shown message.
	 */
	private List<ShoolData.Shool> Datas = new ArrayList<ShoolData.Shool>();
	private Intent intent;
	private ListView classify_lv;
	/**
	 * Sent as category_id in getParams and set only by the constructors, so it stays fixed for the
	 * fragment's life.
	 */
	private int id = 3;
	private TextView textview;
	/**
	 * The system re-creates the fragment through this one, with the default category 3.
	 */
	public SchoolcFragment(){
	}
	public SchoolcFragment(int id){
		this.id = id;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.schoolc,container,false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both views are looked up in the activity's hierarchy, which already holds this
		// fragment's view by onActivityCreated; the first view carrying each id is the one used.
		mListView = (ListView) getActivity().findViewById(R.id.listc);
		textview = (TextView) getActivity().findViewById(R.id.textviewc);
		// Only the request starts here; the adapter is attached later by the handler, so the list
		// has no adapter until an answer arrives.
		Data();
	}
	private  void initEvent() {
		myAdapter = new MyAdapter();
		mListView.setAdapter(myAdapter);	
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
			// getCount reports Datas.size(), so a position given here stays in range as long as
			// Datas changes only before the handler attaches a new adapter.
			final ShoolData.Shool leibie = Datas.get(position);
			// Recycled rows keep their ViewHodler in the tag, so the findViewById lookups run once
			// per inflated row.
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
			// The server's image path is relative and gets img_baseurl put in front, e.g. img_url
			// "a.jpg" loads img_baseurl followed by "a.jpg".
			ImageLoader.getInstance().displayImage(UesrContent.img_baseurl+Datas.get(position).img_url, hodler.icon_iv);
			hodler.tv_title.setText(leibie.title);
			hodler.tv_money.setText(leibie.content);
			hodler.tv_situation.setText(leibie.zhaiyao);			
			// A new listener is set on every bind, so a recycled row always opens the entry it now
			// shows, captured in leibie.
			convertView.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					intent = new Intent(getActivity(), H5DetailsActivity.class);
					// H5DetailsActivity reads a ListData.Data as "leibie": id, title, channel_id, img_url.
					ListData.Data data = new ListData.Data();
					// Concatenating with "" gives the string forms the ListData.Data fields hold,
					// e.g. 7 becomes "7".
					data.id = leibie.id + "";
					data.title = leibie.title;
					data.channel_id = leibie.channel_id + "";
					// The details screen gets the full image address, prefixed here the same way
					// the row image is.
					data.img_url = UesrContent.img_baseurl + leibie.img_url;
					intent.putExtra("leibie", data);
					startActivity(intent);
				}
			});
			return convertView;
		}		
	}
	class ViewHodler{
		ImageView icon_iv;		//上面的图
		TextView tv_money;
		TextView tv_title;		//名称
		TextView tv_situation;
	}
	/**
	 * Moves the outcome of the request onto the views: 0 shows the list with a fresh adapter over
	 * Datas, 1 shows textviewc in its place, and other codes are ignored.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					textview.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					initEvent();
					break;
				case 1:
					textview.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
					break;
				default:
					break;
			}
		};
	};
	private SpUtils sp;
	private void Data(){
		sp = new SpUtils(getActivity());
		// Both listeners dismiss this dialog, so it closes on every outcome of the request.
		progress = ProgressDialog.show(getActivity(), "加载中", "加载中.....");
		String baseurl = UesrContent.baseurl+"/Selects/GetHHSchool";
		RequestQueue requestQueue = XiangzhuApplication.getQueue();	
		StringRequest stringRequest = new StringRequest(Request.Method.POST,baseurl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						progress.dismiss();
						System.out.println("++++++++++++++schoolc"+response);
						Datas.clear();
						try {
							JSONObject jsonObject = new JSONObject(response);								
							// A body that is not JSON is shown as a failed request.
							if(jsonObject.getString("status").equals("n")){																						
								handler.sendMessage(handler.obtainMessage(1));
								return;
							}									
						} catch (JSONException e) {
							progress.dismiss();
							e.printStackTrace();
							handler.sendMessage(handler.obtainMessage(1));
							return;
						}
						Gson gson = new Gson();
						// The body is parsed a second time, now into ShoolData, and its msg
						// entries are appended in server order.
						ShoolData bean = gson.fromJson(response, ShoolData.class);
						for(int i=0;i<bean.msg.size();i++){
							Datas.add(bean.msg.get(i));
						}
						handler.sendMessage(handler.obtainMessage(0));
					}
				},new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {	
						progress.dismiss();
						handler.sendMessage(handler.obtainMessage(1));
						System.out.println("onErrorResponseC---------"+error.toString());
					}
				}){
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> map = new HashMap<String, String>();
					map.put("Account","sa");
					map.put("Auth","YOUR_AUTH_TOKEN");
					map.put("ActionType","PageList");
					map.put("category_id", id + "");
					map.put("index", "1");
					map.put("size", "1000");
					return map;							
				}
			};
			requestQueue.add(stringRequest);
		}	
}
