/*
 * Hosts the app's four tabs in one container and switches between them from a RadioGroup. Three
 * tabs are fragments that are created on first selection and afterwards only hidden and shown. The
 * "my" tab is a plain inflated view that is toggled by visibility. Selecting that tab, or resuming
 * while it is selected, calls initMy. initMy either shows a logged-out state or fetches the user's
 * profile and caches part of it in SpUtils. Every click inside the "my" view goes through onClick,
 * which sends logged-out users to RegisterActivity before any other screen.
 */
package com.zalnotix.xiangzhuapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalnotix.xiangzhuapp.activity.ConmissionallActivity;
import com.zalnotix.xiangzhuapp.activity.IndentsActivity;
import com.zalnotix.xiangzhuapp.activity.IntegralActivity;
import com.zalnotix.xiangzhuapp.activity.LinQuRecipientsActivity;
import com.zalnotix.xiangzhuapp.activity.MemberActivity;
import com.zalnotix.xiangzhuapp.activity.MemberreceiveActivity;
import com.zalnotix.xiangzhuapp.activity.MyTeamActivity;
import com.zalnotix.xiangzhuapp.activity.RegisterActivity;
import com.zalnotix.xiangzhuapp.activity.RemainingActivity;
import com.zalnotix.xiangzhuapp.activity.SetActivity;
import com.zalnotix.xiangzhuapp.activity.VipShenJiActivity;
import com.zalnotix.xiangzhuapp.activity.VipSystemActivity;
import com.zalnotix.xiangzhuapp.fragment.HomeFragment;
import com.zalnotix.xiangzhuapp.fragment.SchoolcFragment;
import com.zalnotix.xiangzhuapp.fragment.SetMealFragment;
import com.zalnotix.xiangzhuapp.utils.SpUtils;
import com.zalnotix.xiangzhuapp.utils.UesrContent;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面：首页、套餐、学院、我的
 */
public class MainActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	private HomeFragment homeFragment;
	private SetMealFragment setMealFragment;
	private SchoolcFragment schoolcFragment;
	// 我的
	private View myView;
	private ImageView my_head;
	private TextView my_name;
	private RadioGroup radioGroup;
	private SpUtils sp;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		sp = new SpUtils(this);
		FrameLayout container = (FrameLayout) findViewById(R.id.fragmentContainer);
		// The "my" view shares the fragments' container and starts hidden, so it covers nothing
		// until its tab is chosen.
		myView = getLayoutInflater().inflate(R.layout.fragment_my, container, false);
		myView.setVisibility(View.GONE);
		container.addView(myView);
		my_head = (ImageView) myView.findViewById(R.id.my_head);
		my_name = (TextView) myView.findViewById(R.id.my_name);
		// Each id here must exist in fragment_my, or findViewById returns null and the loop
		// throws; all of them share the single onClick below.
		int[] ids = { R.id.my_head, R.id.set_img, R.id.my_indents, R.id.my_myresidual, R.id.my_yongjin, R.id.my_integral,
				R.id.my_Jb, R.id.my_Receive, R.id.my_addressManager, R.id.my_teem, R.id.my_hy_zd, R.id.my_vipshenji };
		for (int id : ids) {
			myView.findViewById(id).setOnClickListener(this);
		}
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(this);
		// Checking radio0 after the listener is set fires onCheckedChanged, which creates the home
		// fragment on launch.
		radioGroup.check(R.id.radio0);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// HomeFragment and SetMealFragment go through the platform fragment manager and
		// SchoolcFragment through the support one. Each fragment is hidden, added and shown only
		// in its own transaction, and both transactions are committed on every change, even when
		// one holds nothing.
		android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
		FragmentTransaction sft = getSupportFragmentManager().beginTransaction();
		// Everything that exists is hidden first, so exactly one tab ends up visible after the
		// switch.
		if (homeFragment != null) {
			ft.hide(homeFragment);
		}
		if (setMealFragment != null) {
			ft.hide(setMealFragment);
		}
		if (schoolcFragment != null) {
			sft.hide(schoolcFragment);
		}
		myView.setVisibility(View.GONE);
		switch (checkedId) {
		case R.id.radio0:
			// The fragment is created once and kept in the field, and later selections only show
			// it again, so its state survives tab switches.
			if (homeFragment == null) {
				homeFragment = new HomeFragment();
				ft.add(R.id.fragmentContainer, homeFragment);
			} else {
				ft.show(homeFragment);
			}
			break;
		case R.id.radio1:
			if (setMealFragment == null) {
				setMealFragment = new SetMealFragment();
				ft.add(R.id.fragmentContainer, setMealFragment);
			} else {
				ft.show(setMealFragment);
			}
			break;
		case R.id.radio2:
			if (schoolcFragment == null) {
				schoolcFragment = new SchoolcFragment(3);
				sft.add(R.id.fragmentContainer, schoolcFragment);
			} else {
				sft.show(schoolcFragment);
			}
			break;
		case R.id.radio4:
			myView.setVisibility(View.VISIBLE);
			initMy();
			break;
		}
		ft.commit();
		sft.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 登录、设置返回后刷新我的
		if (radioGroup.getCheckedRadioButtonId() == R.id.radio4) {
			// onResume also runs right after onCreate, but radio0 is checked then, so initMy does
			// not run twice on launch.
			initMy();
		}
	}

	/**
	 * 我的：未登录显示提示，已登录请求用户信息
	 */
	private void initMy() {
		// A stored "Time" earlier than now counts as logged out. With nothing stored, the default
		// 110 is milliseconds after the epoch and therefore always in the past, so a fresh install
		// shows the logged-out state.
		if (sp.getLong("Time", 110) < System.currentTimeMillis()) {
			my_name.setText("未登录");
			// Clearing the avatar keeps an earlier picture from staying visible once the stored
			// time has passed.
			my_head.setImageDrawable(null);
			return;
		}
		String baseurl = UesrContent.baseurl + "/Selects/GetById";
		RequestQueue requestQueue = XiangzhuApplication.getQueue();
		StringRequest stringRequest = new StringRequest(Request.Method.POST, baseurl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					// Any status other than "n" is taken as success. A missing key or a reply that
					// is not JSON throws JSONException, which is only printed, leaving the view
					// and the cached values as they were.
					if (!jsonObject.getString("status").equals("n")) {
						JSONObject user = jsonObject.getJSONObject("msg").getJSONObject("user");
						JSONObject group = jsonObject.getJSONObject("msg").getJSONObject("group");
						my_name.setText(user.getString("nick_name"));
						ImageLoader.getInstance().displayImage(user.getString("avatar"), my_head);
						// 佣金、会员等级金额、套餐栏目：佣金页、会员升级页、套餐领取页读取
						sp.putString("rebate", user.getString("rebate"));
						sp.putString("amount", group.getString("amount"));
						sp.putString("fl_id", user.getString("fl_id"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network errors are only printed, and the name and avatar keep what they showed
				// before.
				System.out.println("onErrorResponse---------MainActivity" + error.toString());
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("Account", "sa");
				map.put("Auth", "YOUR_AUTH_TOKEN");
				map.put("ActionType", "userInfo");
				map.put("user_id", sp.getString("user_id", ""));
				return map;
			}
		};
		requestQueue.add(stringRequest);
	}

	@Override
	public void onClick(View v) {
		// 未登录先去登录，同SetActivity.isUsers
		if (sp.getLong("Time", 110) < System.currentTimeMillis()) {
			startActivity(new Intent(this, RegisterActivity.class));
			return;
		}
		switch (v.getId()) {
		case R.id.my_head:
		case R.id.set_img:
			// The intent field is reused across clicks and is only read right after being set in
			// this switch.
			intent = new Intent(this, SetActivity.class);
			break;
		case R.id.my_indents:
			intent = new Intent(this, IndentsActivity.class);
			break;
		case R.id.my_myresidual:
			intent = new Intent(this, RemainingActivity.class);
			break;
		case R.id.my_yongjin:
			intent = new Intent(this, ConmissionallActivity.class);
			break;
		case R.id.my_integral:
			intent = new Intent(this, IntegralActivity.class);
			break;
		case R.id.my_Jb:
			intent = new Intent(this, MemberActivity.class);
			break;
		case R.id.my_Receive:
			intent = new Intent(this, MemberreceiveActivity.class);
			break;
		case R.id.my_addressManager:
			intent = new Intent(this, LinQuRecipientsActivity.class);
			break;
		case R.id.my_teem:
			intent = new Intent(this, MyTeamActivity.class);
			break;
		case R.id.my_hy_zd:
			intent = new Intent(this, VipSystemActivity.class);
			break;
		case R.id.my_vipshenji:
			intent = new Intent(this, VipShenJiActivity.class);
			break;
		// Any other id returns, so startActivity only runs with an intent built during this click.
		default:
			return;
		}
		startActivity(intent);
	}
}
