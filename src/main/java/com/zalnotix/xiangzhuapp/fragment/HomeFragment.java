/*
 * Builds the home screen. On the first onCreateView it inflates the layout, injects views and
 * wires listeners. It then fires three POST requests through the shared Volley queue: banner
 * images, scrolling notices and recommended posts. Each success callback parses the JSON with Gson
 * into a field, then sends a what code (0 banner, 1 notices, 2 list) to the fragment's Handler,
 * which builds the banner, starts the notice roll or refreshes the adapter. A customer-service
 * request runs only when the floating service icon is clicked; that icon can also be dragged
 * through the fragment's own onTouch.
 */
package com.zalnotix.xiangzhuapp.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalnotix.xiangzhuapp.XiangzhuApplication;
import com.zalnotix.xiangzhuapp.MainActivity;
import com.zalnotix.xiangzhuapp.R;
import com.zalnotix.xiangzhuapp.activity.H5DetailsActivity;
import com.zalnotix.xiangzhuapp.activity.HomeSearchActivity;
import com.zalnotix.xiangzhuapp.activity.Home_xpActivity;
import com.zalnotix.xiangzhuapp.activity.RegisterActivity;
import com.zalnotix.xiangzhuapp.activity.StopingJfActivity;
import com.zalnotix.xiangzhuapp.adapter.HomelistAdapter;
import com.zalnotix.xiangzhuapp.adapter.KFListAdapter;
import com.zalnotix.xiangzhuapp.baner.ADInfo;
import com.zalnotix.xiangzhuapp.baner.ImageCycleView;
import com.zalnotix.xiangzhuapp.baner.ImageCycleView.ImageCycleViewListener;
import com.zalnotix.xiangzhuapp.bean.HomeKF;
import com.zalnotix.xiangzhuapp.bean.HomeKF.KFData;
import com.zalnotix.xiangzhuapp.bean.ListData;
import com.zalnotix.xiangzhuapp.bean.NoticeData;
import com.zalnotix.xiangzhuapp.notice.NoticeActivity;
import com.zalnotix.xiangzhuapp.utils.SpUtils;
import com.zalnotix.xiangzhuapp.utils.UesrContent;
import com.zalnotix.xiangzhuapp.view.ListViewForScrollView;
import com.zalnotix.xiangzhuapp.zhuitls.NetUtils;
import com.zalnotix.xiangzhuapp.zhuitls.SystemUtils;
import com.zalnotix.xiangzhuapp.zhuitls.ToastUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页Fragement
 */
public class HomeFragment extends Fragment implements OnTouchListener {

	/**
	 * Inflated once and kept across onCreateView calls, so views are wired and data is requested
	 * only the first time.
	 */
	private View rootView;
	@ViewInject(R.id.et_searchHome)
	private TextView et_searchHome;
	/**
	 * Shown by BanerData and dismissed by the banner request's success or error callback, or at
	 * once when there is no network.
	 */
	private ProgressDialog progress;

	private ScrollView data_sv;
	private ListViewForScrollView lv_home_list;
	/**
	 * Recommended posts from TJData; item clicks index into it by row position, so it must hold
	 * the same list the adapter shows.
	 */
	private List<ListData.Data> list_msg;
	private HomelistAdapter myAdapter;

	private SpUtils sp;

	// 帖子详情
	private Intent intent;

	/**
	 * Last parsed notice response; it is passed whole to NoticeActivity when the flipper is
	 * touched.
	 */
	private NoticeData bean;
	/**
	 * Notice entries the roll cycles through; null until a notice response arrives with a non-null
	 * msg.
	 */
	private List<NoticeData.Notice> notice;

	private ViewFlipper mViewFlipper;
	/**
	 * Index of the notice title shown last; starts at 0 and is advanced by setView with
	 * wraparound.
	 */
	private int mCurrPos;

	// bannar区
	private ImageCycleView mAdView;
	/**
	 * Banner entries; a banner click at position p opens banerDatas.get(p), so its order must
	 * match the order of infos.
	 */
	private List<ListData.Data> banerDatas;

	MainActivity activity = (MainActivity) getActivity();

	// 轮播图
	private ArrayList<ADInfo> infos = new ArrayList<ADInfo>();

	// 在线客服
	@ViewInject(R.id.kefu_img)
	private ImageView kefu_img;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A non-null rootView means the view was built before, so the same view is returned
		// without requesting data again.
		if (rootView == null) {
			// Inflated with no parent root, so the XML root's layout params are not resolved
			// against the container.
			rootView = inflater.inflate(R.layout.fragment_home, null);
			// 注册view注入框架
			ViewUtils.inject(this, rootView);
			// 初始化View
			initView();

			// 获取网络上请求的bannar数据
			BanerData();

			// 滚动公告
			GGData();

			// 请求推荐的数据
			TJData();

			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}

		return rootView;
	}

	// 滚动公告
	private void GGData() {
		// 1.准备连接
		String baseurl = UesrContent.baseurl + "/Selects/GetById";
		// 2.取得共用的请求队列
		RequestQueue requestQueue = XiangzhuApplication.getQueue();
		// 3.创建一个请求
		StringRequest stringRequest = new StringRequest(Method.POST, baseurl, new Response.Listener<String>() {
			// 5.处理请求成功后返回的数据
			@Override
			public void onResponse(String response) {
				// Checks status with a plain JSONObject before the Gson parse; getString throws
				// JSONException when status is missing, which also returns early.
				try {
					JSONObject object = new JSONObject(response);
					// Status "n" means no data, and the handler is never messaged; neither is it
					// for a body that is not JSON.
					if (object.getString("status").equals("n")) {// 没有数据
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				// Gson maps the same body onto NoticeData, whose msg is the notice list the roll
				// reads.
				Gson gson = new Gson();
				bean = gson.fromJson(response, NoticeData.class);
				// A null msg keeps any earlier notice list, and message 1 is sent either way.
				if (bean.msg != null) {
					notice = bean.msg;
				}
				// what 1 makes the Handler call initRollNotice.
				handler.sendMessage(handler.obtainMessage(1));
			}
			// 6.处理请求失败后返回的数据
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				System.out.println("onErrorResponse---------HomeFragement=GGData" + arg0.toString());
			}
			// 7.如何给Servler传递参数的参数
		}) {
			@Override
			protected Map<String, String> getParams() {
				// Form fields posted with the request; ActionType selects the notice data on the
				// shared GetById endpoint.
				Map<String, String> map = new HashMap<String, String>();
				// 第一个值是参数，第二个的value
				map.put("Account", "sa");
				map.put("Auth", "YOUR_AUTH_TOKEN");
				map.put("ActionType", "notice");
				return map;
			}
		};
		// 9.容器中添加请求
		requestQueue.add(stringRequest);

	}

	/**
	 * Dispatches network results by what code: 0 builds the banner, 1 starts the notice roll, 2
	 * refreshes the recommended list. It also carries the repeating notice Runnable, so clearing
	 * its callbacks stops the roll.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				initBaner();
				break;
			case 1:
				initRollNotice();
				break;
			case 2:
				// myAdapter is null when no recommended response with a msg has arrived.
				if (myAdapter != null) {
					myAdapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Raw screen point where a touch on the service icon began; compared on ACTION_UP to tell a
	 * tap from a drag.
	 */
	private int startDownX;
	private int startDownY;

	/**
	 * Must run after ViewUtils.inject, because kefu_img is an injected field used here.
	 */
	private void initView() {
		// 初始化sp
		sp = new SpUtils(getActivity());
		// 推荐悬浮客服
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Drag bounds for the floating service icon; the height keeps 300 pixels off the bottom,
		// so a 1920-pixel screen gives 1620.
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels - 300;
		// The fragment's own onTouch handles touches on the icon.
		kefu_img.setOnTouchListener(this);
		// 初始化listview，显示推荐
		lv_home_list = (ListViewForScrollView) rootView.findViewById(R.id.lv_home_list);
		mAdView = (ImageCycleView) rootView.findViewById(R.id.ad_view);
		mViewFlipper = (ViewFlipper) rootView.findViewById(R.id.noticeViewFlipper);
		// Returning true consumes the whole touch stream. This listener, not the click listener
		// below, handles touches on the flipper, and it opens the notices once, on ACTION_UP.
		mViewFlipper.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (notice == null || notice.size() == 0 || event.getAction() != MotionEvent.ACTION_UP) {
					return true;
				}
				Intent intent = new Intent(getActivity(), NoticeActivity.class);
				intent.putExtra("NoticeData", bean);
				getActivity().startActivity(intent);
				return true;
			}
		});
		mViewFlipper.setClickable(true);
		mViewFlipper.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (notice == null || notice.size() == 0) {
					return;
				}
				Intent intent = new Intent(getActivity(), NoticeActivity.class);
				intent.putExtra("NoticeData", bean);
				getActivity().startActivity(intent);

			}
		});
		data_sv = (ScrollView) rootView.findViewById(R.id.data_sv);

		// Resets the scroll position to the top when the view is first built.
		data_sv.smoothScrollTo(0, 0);
		// 为listview设置点击事件，并跳转到帖子详情
		lv_home_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// 跳转到帖子详情
				intent = new Intent(getActivity(), H5DetailsActivity.class);
				// The row position indexes list_msg directly; the item goes to the details page as
				// a Serializable extra, with Tag 1.
				intent.putExtra("leibie", (Serializable) list_msg.get(arg2));
				intent.putExtra("Tag", 1);
				startActivity(intent);
			}
		});
		
	}

	/**
	 * xUtils routes clicks on these ids here after injection. For kefu_img, the drag listener's
	 * ACTION_UP return value decides whether this click fires.
	 */
	@OnClick({ R.id.iv_searchHome, R.id.iv_shopHome, R.id.xp_ll, R.id.xl_ll, R.id.rx_ll, R.id.jf_ll, R.id.kefu_img })
	public void onClick(View v) {
		switch (v.getId()) {
		// 搜索
		case R.id.iv_searchHome:
			// The trimmed text of the search box is passed as the search extra, an empty string if
			// nothing was typed.
			String search = et_searchHome.getText().toString().trim();
			intent = new Intent(getActivity(), HomeSearchActivity.class);
			intent.putExtra("search", search);
			startActivity(intent);
			break;
		// 跳转商城
		case R.id.iv_shopHome:
			// Login check: the stored Time value is treated as an expiry in epoch milliseconds. If
			// the current time is later, the login prompt shows instead. With nothing saved, the
			// default 110 is always earlier than now, so the prompt shows.
			long time = System.currentTimeMillis();
			long oldtime = sp.getLong("Time", 110);
			if (time > oldtime) {
				showDialog1(getActivity(), "温馨提示", "您还没有登录，请先登录！", "确定");
				return;
			}
			intent = new Intent(getActivity(), StopingJfActivity.class);
			intent.putExtra("tag", 4);
			startActivity(intent);
			break;
		// 显示详情页
		case R.id.xp_ll:
			// The four category tiles open the same activity and differ only in typeId "0" to "3"
			// and tag 1 to 4.
			intent = new Intent(getActivity(), Home_xpActivity.class);
			intent.putExtra("typeId", "0");
			intent.putExtra("tag", 1);
			startActivity(intent);
			break;
		case R.id.xl_ll:
			intent = new Intent(getActivity(), Home_xpActivity.class);
			intent.putExtra("typeId", "1");
			intent.putExtra("tag", 2);
			startActivity(intent);
			break;
		case R.id.rx_ll:
			intent = new Intent(getActivity(), Home_xpActivity.class);
			intent.putExtra("typeId", "2");
			intent.putExtra("tag", 3);
			startActivity(intent);
			break;
		case R.id.jf_ll:
			intent = new Intent(getActivity(), Home_xpActivity.class);
			intent.putExtra("typeId", "3");
			intent.putExtra("tag", 4);
			startActivity(intent);
			break;
		// 在线客服
		case R.id.kefu_img:
			KefuData();
			break;

		default:
			break;
		}
	}

	/**
	 * 未登录提示框，确定后跳转到登录注册页
	 */
	private void showDialog1(Context context, String title, String content, String left) {
		// A new dialog is built on each call. It is not cancelable, so the confirm button, which
		// opens RegisterActivity, is the only way to close it.
		final Dialog borr_dialog = new Dialog(context);
		borr_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉dialog的标题
		View view = LayoutInflater.from(context).inflate(R.layout.my_dialog2, null);
		TextView tv_dialog_title = (TextView) view.findViewById(R.id.tv_dialog_title);
		TextView tv_dialog_content = (TextView) view.findViewById(R.id.tv_dialog_content);
		TextView tv_dialog_operation_left = (TextView) view.findViewById(R.id.tv_dialog_operation_left);

		tv_dialog_title.setText(title);
		tv_dialog_content.setText(content);
		tv_dialog_operation_left.setText(left);
		tv_dialog_operation_left.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				intent = new Intent(getActivity(), RegisterActivity.class);
				// Request code 2; the returned result is handled in onActivityResult.
				startActivityForResult(intent, 2);
				borr_dialog.dismiss();
			}
		});
		borr_dialog.setContentView(view);
		borr_dialog.setCancelable(false);
		borr_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		borr_dialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode, not requestCode, so a result code of 2 from any activity started
		// here shows the cancelled-login toast.
		switch (resultCode) {
		case 2:
			Toast.makeText(getActivity(), "取消登录", Toast.LENGTH_SHORT).show();
			break;

		}
	}

	/**
	 * 在线客服列表
	 */
	private void showDialog(List<HomeKF.KFData> kfDatas) {
		// Builds a cancelable dialog listing the service entries through KFListAdapter.
		Dialog builder = new Dialog(getActivity());
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View viewDialog = LayoutInflater.from(getActivity()).inflate(R.layout.my_dialog_content, null);
		// 设置dialog宽度
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		// The dialog width is 90 percent of the display width, so 1080 pixels gives 972; the
		// height wraps its content.
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width * 90 / 100, ViewGroup.LayoutParams.WRAP_CONTENT);
		builder.setContentView(viewDialog, layoutParams);
		ListView lv = (ListView) viewDialog.findViewById(R.id.lv_remain_item);
		KFListAdapter adapter = new KFListAdapter(kfDatas);
		lv.setAdapter(adapter);
		builder.setContentView(viewDialog);
		builder.setCancelable(true);
		builder.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		builder.show();
	}

	/**
	 * Fetches the service list on demand; each click starts a new request and opens a new dialog
	 * when the reply has a non-null msg.
	 */
	private void KefuData() {
		// 1.准备连接
		String baseurl = UesrContent.baseurl + "/Selects/GetById";
		// 2.取得共用的请求队列
		RequestQueue requestQueue = XiangzhuApplication.getQueue();
		// 3.创建一个请求
		StringRequest stringRequest = new StringRequest(Method.POST, baseurl, new Response.Listener<String>() {
			// 5.处理请求成功后返回的数据
			@Override
			public void onResponse(String response) {
				try {
					JSONObject object = new JSONObject(response);
					if (object.getString("status").equals("n")) {// 没有数据
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				Gson gson = new Gson();
				HomeKF bean = gson.fromJson(response, HomeKF.class);
				if (bean.msg != null) {
					List<KFData> kfDatas = bean.msg;
					showDialog(kfDatas);
				}
			}
			// 6.处理请求失败后返回的数据
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				System.out.println("onErrorResponse---------" + arg0.toString());
			}
			// 7.如何给Servler传递参数的参数
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				// 第一个值是参数，第二个的value
				map.put("Account", "sa");
				map.put("Auth", "YOUR_AUTH_TOKEN");
				// cservice selects the customer-service list on the GetById endpoint.
				map.put("ActionType", "cservice");
				return map;
			}
		};
		// 9.容器中添加请求
		requestQueue.add(stringRequest);
	}

	// 推荐帖子的数据
	private void TJData() {
		// 1.准备连接
		String baseurl = UesrContent.baseurl + "/Selects/GetList";
		// 2.取得共用的请求队列
		RequestQueue requestQueue = XiangzhuApplication.getQueue();

		// 3.创建一个请求
		StringRequest stringRequest = new StringRequest(Method.POST, baseurl, new Response.Listener<String>() {
			// 5.处理请求成功后返回的数据
			@Override
			public void onResponse(String response) {
				System.out.println("推荐：》》》》》》》》》》》》》》》》》" + response);
				try {
					JSONObject object = new JSONObject(response);
					if (object.getString("status").equals("n")) {// 没有数据
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				Gson gson = new Gson();
				// A new adapter is built for each response, and list_msg is set to the same list
				// so click positions stay aligned with rows.
				ListData bean = gson.fromJson(response, ListData.class);
				if (bean.msg != null) {
					list_msg = bean.msg;
					myAdapter = new HomelistAdapter(bean.msg);
					lv_home_list.setAdapter(myAdapter);
				}
				// Message 2 calls notifyDataSetChanged; it is sent even when msg was null.
				handler.sendMessage(handler.obtainMessage(2));
			}
			// 6.处理请求失败后返回的数据
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				System.out.println("onErrorResponse---------HomeFragement==TJData" + arg0.toString());
			}
			// 7.如何给Servler传递参数的参数
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				// 第一个值是参数，第二个的value
				map.put("Account", "sa");
				map.put("Auth", "YOUR_AUTH_TOKEN");
				map.put("ActionType", "RedAllList");
				System.out.println("id>>>>>>>>>>>>>>>>>>>:" + sp.getString("user_id", ""));
				// The user_id saved in preferences, or an empty string when none is saved.
				map.put("user_id", "" + sp.getString("user_id", ""));
				return map;
			}
		};
		// 9.容器中添加请求
		requestQueue.add(stringRequest);
	}

	// 获取bannar的数据
	private void BanerData() {
		// Shown before the network check so that both branches can dismiss it.
		progress = ProgressDialog.show(getActivity(), "加载中", "正在加载中.....");
		// 1.准备连接
		String baseurl = UesrContent.baseurl + "/Selects/GetById";
		// 2.取得共用的请求队列
		RequestQueue requestQueue = XiangzhuApplication.getQueue();

		// With no network, no request is queued, so no banner is built and message 0 is never
		// sent.
		if (!NetUtils.isNetworkAvailable(getActivity())) {
			progress.dismiss();
			ToastUtils.makeText(getActivity(), "请检查您的网络", Toast.LENGTH_SHORT);
		} else {
			// 3.创建一个请求
			StringRequest stringRequest = new StringRequest(Method.POST, baseurl, new Response.Listener<String>() {
				// 5.处理请求成功后返回的数据
				@Override
				public void onResponse(String response) {
					// Dismissed first, so the dialog closes on every success path, including no
					// data and a body that is not JSON.
					progress.dismiss();
					try {
						JSONObject object = new JSONObject(response);
						if (object.getString("status").equals("n")) {// 没有数据
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						return;
					}
					Gson gson = new Gson();
					ListData bean = gson.fromJson(response, ListData.class);
					if (bean.msg != null) {
						banerDatas = bean.msg;
					}
					// Message 0 makes the Handler build the banner from banerDatas.
					handler.sendMessage(handler.obtainMessage(0));
				}
				// 6.处理请求失败后返回的数据
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
					progress.dismiss();
				}
				// 7.如何给Servler传递参数的参数
			}) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> map = new HashMap<String, String>();
					// 第一个值是参数，第二个的value
					map.put("Account", "sa");
					map.put("Auth", "YOUR_AUTH_TOKEN");
					map.put("ActionType", "banner");
					return map;
				}
			};
			// 9.容器中添加请求
			requestQueue.add(stringRequest);
		}

	}

	/**
	 * Logs what the queue's cache holds for url after a 100 ms delay; it only reads the cache and
	 * starts no request.
	 */
	private void getData(RequestQueue queue, String url) {
		// 首先要判断是否有缓存
		SystemUtils.print("我获取的缓存数据");
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// Cache.get returns an entry whose data bytes are decoded here with the platform
				// default charset.
				if (queue.getCache().get(url) != null) {
					String cachedResponse = new String(queue.getCache().get(url).data);
					SystemUtils.print(cachedResponse + "我获取的缓存数据");
				} else {
					SystemUtils.print("我获取不到的缓存数据");
				}
			}
		}, 100);
	}

	/**
	 * 初始化bannar源数据
	 */
	private void initBaner() {
		// Returns early when the banner response had no msg.
		if (banerDatas == null) {
			return;
		}
		// infos is not cleared here, so new entries are appended after any already present.
		for (int i = 0; i < banerDatas.size(); i++) {
			ADInfo info = new ADInfo();
			info.setUrl(banerDatas.get(i).img_url);
			// The content label is the index with a prefix, for example "top-->0" for the first
			// image.
			info.setContent("top-->" + i);
			infos.add(info);
		}
		// 设置轮播图的数据源和点击事件监听
		mAdView.setImageResources(infos, mAdCycleViewListener);
	}

	// 根据所有子项计算ListView完整显示需要的高度
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// Sums the measured height of each row, adds a divider between each pair of rows, and sets
		// that as the list height. For example, 3 rows of 100 with dividers of 2 give 300 + 2 * 2
		// = 304.
		if (listView == null)
			return;
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural size.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	ArrayList<String> titleList = new ArrayList<String>();

	/**
	 * 初始化滚动广播
	 */
	public void initRollNotice() {

		// The first step runs after 2 s, then every 4 s. Each run reposts itself before moving, so
		// an exception from moveNext is printed and the roll keeps going.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					handler.postDelayed(this, 4000);
					moveNext();
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("exception...");
				}
			}
		}, 2000);
	}

	private void moveNext() {
		// Adds a view for the next title, then animates it in from the bottom.
		setView(mCurrPos, mCurrPos + 1);
		mViewFlipper.setInAnimation(getActivity(), R.anim.in_bottomtop);
		mViewFlipper.setOutAnimation(getActivity(), R.anim.out_bottomtop);
		/** 显示当前下一个View */
		mViewFlipper.showNext();
	}

	/**
	 * 设置一个View并且添加到ViewFlipper容器里去
	 * 
	 * @param curr
	 *            当前显示的标题下标
	 * @param next
	 *            传入的是下一个View的要显示的标题下标
	 */
	private void setView(int curr, int next) {
		// 1.通过inflate方法获得一个View对象，该View也就是ViewFlipper里面每一项View布局
		View newsItem = getActivity().getLayoutInflater().inflate(R.layout.notice_item, null);
		System.out.println(newsItem);
		// 2.获取TextView控件
		TextView notice_tv = (TextView) newsItem.findViewById(R.id.notice_tv);
		// 3.判断传进来的int是不是超过整个数组的数据
		if (curr < next) {
			// 因为往上移动
			if (next > notice.size() - 1) {
				next = 0;
			}
		} else if (curr > next) {
			// 因为往下移动
			if (next < 0) {
				next = notice.size() - 1;
			}
		}
		notice_tv.setText(notice.get(next).title);
		notice_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (notice == null || notice.size() == 0) {
					return;
				}
				Intent intent = new Intent(getActivity(), NoticeActivity.class);
				// Sends a fresh NoticeData carrying only msg, whereas the flipper touch sends the
				// whole response bean.
				NoticeData noticeData = new NoticeData();
				noticeData.msg = notice;
				intent.putExtra("NoticeData", noticeData);
				getActivity().startActivity(intent);
			}
		});
		// 4.判断ViewFlipper里面是否已经存在View，如果存在先去除
		if (mViewFlipper.getChildCount() > 1) {
			// 如果ViewFlipper里面存在View,那么删除第一个View
			mViewFlipper.removeViewAt(0);
		}
		mViewFlipper.addView(newsItem, mViewFlipper.getChildCount());
		// 5.保存当前值
		mCurrPos = next;
	}

	// banner的点击事件
	private ImageCycleViewListener mAdCycleViewListener = new ImageCycleViewListener() {
		@Override
		public void displayImage(String imageURL, ImageView imageView) {
			ImageLoader.getInstance().displayImage(imageURL, imageView);
		}

		// 设置点击事件
		@Override
		public void onImageClick(ADInfo info, int postion, View imageView) {
			intent = new Intent(getActivity(), H5DetailsActivity.class);
			intent.putExtra("leibie", (Serializable) banerDatas.get(postion));
			intent.putExtra("Tag", 6);
			startActivity(intent);
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Banner cycling runs only while the fragment is resumed; onPause stops it.
		mAdView.startImageCycle();
	}

	@Override
	public void onPause() {
		super.onPause();
		mAdView.pushImageCycle();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mAdView.pushImageCycle();
		// Ends the notice roll.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Last raw touch point during a drag; each MOVE shifts the view by the change since this
	 * point.
	 */
	int lastMoveX;
	int lastMoveY;
	int screenWidth;
	int screenHeight;

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Drags the service icon within the screen bounds and decides on ACTION_UP whether the
		// touch was a tap or a drag.
		int action = event.getAction();
		switch (action) {
		// 手指按下
		case MotionEvent.ACTION_DOWN:
			lastMoveX = (int) event.getRawX();
			lastMoveY = (int) event.getRawY();
			startDownX = lastMoveX;
			startDownY = lastMoveY;
			isIntercept = false;
			break;
		// 手指移动
		case MotionEvent.ACTION_MOVE:

			// 1.获取移动的位置
			int dx = (int) event.getRawX() - lastMoveX;
			int dy = (int) event.getRawY() - lastMoveY;

			// 2.获取左侧的位置
			int left = v.getLeft() + dx;
			int top = v.getTop() + dy;
			// 3.获取右侧和底部的位置
			int right = v.getRight() + dx;
			int bottom = v.getBottom() + dy;

			// 5.设置不能出界
			if (left < 0) {
				left = 0;
				right = left + v.getWidth();
			}

			if (right > screenWidth) {
				right = screenWidth;
				left = right - v.getWidth();
			}

			if (top < 0) {
				top = 0;
				bottom = top + v.getHeight();
			}

			// The bottom limit is dm.heightPixels minus 300 (from initView) minus 112. For
			// example, 1920 gives 1508.
			if (bottom > screenHeight - 112) {
				bottom = screenHeight - 112;
				top = bottom - v.getHeight();
			}

			// 6.通知移动的位置
			v.layout(left, top, right, bottom);
			// 7.记录移动后的位置
			lastMoveX = (int) event.getRawX();
			lastMoveY = (int) event.getRawY();

			break;

		// 手指抬起
		case MotionEvent.ACTION_UP:
			int lastMoveDx = Math.abs((int) event.getRawX() - startDownX);
			int lastMoveDy = Math.abs((int) event.getRawY() - startDownY);
			// Any movement at all, even one pixel, counts as a drag and suppresses the click.
			if (lastMoveDx == 0 && lastMoveDy == 0) {
				// 单击事件，不拦截
				isIntercept = false;
			} else {
				// 滑动事件，拦截
				isIntercept = true;
			}

			// 距离左边的距离
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Stores the dropped position as margins in new layout params so the icon keeps its
			// place on later layout passes.
			params.leftMargin = v.getLeft();
			// 距离上面的距离
			params.topMargin = v.getTop();
			// 也可以参照父组件进行设置
			params.setMargins(v.getLeft(), v.getTop(), 0, 0);
			v.setLayoutParams(params);
			break;

		}
		// DOWN and MOVE pass the touch on; the value returned for ACTION_UP decides whether the
		// click fires.
		return isIntercept;
	}

	/**
	 * Tap-or-drag decision for the current touch; reset on each ACTION_DOWN.
	 */
	private boolean isIntercept = false;

}
