/*
 * Shows the user's team split across three pages, levels A, B and C, in a ViewPager kept in step
 * with a RadioGroup, and labels each radio button with a count from the server. getTeamCount posts
 * ActionType Count when the screen opens, and the handler writes the three counts into the buttons
 * as message 1. Tapping higherTextView runs loadData, which posts a level-0 PageList query; the
 * handler stores the list in teams as message 0 and shows the first entry in a dialog, and later
 * taps reuse that cache. Both requests read the user id from SpUtils and go through the app's
 * shared request queue.
 */
package com.zalnotix.xiangzhuapp.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalnotix.xiangzhuapp.XiangzhuApplication;
import com.zalnotix.xiangzhuapp.R;
import com.zalnotix.xiangzhuapp.adapter.myFragmentPagerAdapter;
import com.zalnotix.xiangzhuapp.bean.myteen;
import com.zalnotix.xiangzhuapp.fragment.TeemaFragment;
import com.zalnotix.xiangzhuapp.fragment.TeembFragment;
import com.zalnotix.xiangzhuapp.fragment.TeemcFragment;
import com.zalnotix.xiangzhuapp.utils.SpUtils;
import com.zalnotix.xiangzhuapp.utils.UesrContent;
import com.zalnotix.xiangzhuapp.zhuitls.SystemUtils;
import com.zalnotix.xiangzhuapp.zhuitls.ToastUtils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的团队
 */
public class MyTeamActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private RadioGroup radiogroup;
    private Button but_return;
    private RadioButton radio_set_a;
    private RadioButton radio_set_b;
    private RadioButton radio_set_c;
    private TeemaFragment teema;
    private TeembFragment teemb;
    private TeemcFragment teemc;
    private SpUtils sp;
    private Dialog borr_dialog;

    private TextView higherTextView;

    private ArrayList<Fragment> fragmentList = new ArrayList<>();
    /**
     * Message 0 carries a non-empty List of myteen.teen from loadData, and message 1 carries the
     * three level counts in a Bundle keyed "1" to "3".
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // The unchecked cast holds because loadData is the only sender of what 0;
                    // caching here makes later taps skip the request.
                    teams = (List<myteen.teen>) msg.obj;
                    // loadData sends only a list with at least one entry.
                    showHigherDialog(teams.get(0));

                    break;
                case 1:
                    Bundle bundle = msg.getData();
                    // Example: a bundle with "1" set to "4" labels the first button A级(4).
                    radio_set_a.setText("A级(" + bundle.getString("1") + ")");
                    radio_set_b.setText("B级(" + bundle.getString("2") + ")");
                    radio_set_c.setText("C级(" + bundle.getString("3") + ")");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myteen);
        viewPager = (ViewPager) findViewById(R.id.orders_vp);
        radiogroup = (RadioGroup) findViewById(R.id.pass_radioGroup1);
        but_return = (Button) findViewById(R.id.but_return);
        radio_set_a = (RadioButton) findViewById(R.id.radio_set_a);
        radio_set_b = (RadioButton) findViewById(R.id.radio_set_b);
        radio_set_c = (RadioButton) findViewById(R.id.radio_set_c);
        higherTextView = (TextView) findViewById(R.id.higherTextView);

        radio_set_a.setOnClickListener(this);
        radio_set_b.setOnClickListener(this);
        radio_set_c.setOnClickListener(this);
        but_return.setOnClickListener(this);
        higherTextView.setOnClickListener(this);

        // sp must exist before getTeamCount queues its request, because getParams reads the user
        // id from it.
        sp = new SpUtils(this);
        initEvent();
        getTeamCount();
    }

    private void initEvent() {
        teema = new TeemaFragment();
        teemb = new TeembFragment();
        teemc = new TeemcFragment();

        fragmentList.add(teema);
        fragmentList.add(teemb);
        fragmentList.add(teemc);
        viewPager.setAdapter(new myFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
        // Keeps one page on each side of the current one alive, so from the middle page all three
        // fragments stay in memory.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setOnPageChangeListener(this);

        // Taps here move the pager, and swipes update the buttons through onPageSelected, so the
        // checked button and the visible page match.
        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.but_return:
                        finish();
                        break;

                    case R.id.radio_set_a:
                        viewPager.setCurrentItem(0);
                        break;

                    case R.id.radio_set_b:
                        viewPager.setCurrentItem(1);
                        break;

                    case R.id.radio_set_c:
                        viewPager.setCurrentItem(2);
                        break;
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.but_return:
                finish();
                break;
            // Each tap either reuses the cached teams or fetches them.
            case R.id.higherTextView:
                loadData();
                break;
        }
    }

    /**
     * The dialog is built and filled only on the first call, from the team passed then; later
     * calls show the same dialog again and ignore the argument.
     */
    private void showHigherDialog(myteen.teen team) {
        if (borr_dialog != null) {
            borr_dialog.show();
        } else {
            borr_dialog = new Dialog(MyTeamActivity.this);
            borr_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View view = LayoutInflater.from(this).inflate(
                    R.layout.item_teem, null);
            ImageView icon_iv = (ImageView) view.findViewById(R.id.setmeal_item_iv);
            TextView tv_title = (TextView) view.findViewById(R.id.indents_item_tv_title);
            TextView tv_money = (TextView) view.findViewById(R.id.indents_item_tv_money);
            TextView tv_situation = (TextView) view.findViewById(R.id.indents_item_tv_situation);
            // Universal Image Loader fetches QRCode_img asynchronously, so the dialog can appear
            // before the image is filled in.
            ImageLoader.getInstance().displayImage(team.QRCode_img, icon_iv);
            tv_title.setText(team.nick_name);
            tv_money.setText(team.mobile);
            tv_situation.setText(team.Add_time);
            borr_dialog.setCanceledOnTouchOutside(true);
            borr_dialog.setContentView(view);
            borr_dialog.setCancelable(true);
            // A transparent window background lets the item_teem layout show without the default
            // dialog frame.
            borr_dialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);

            borr_dialog.show();
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int i) {

        // Page index maps to a radio id: 0 to A, 1 to B, 2 to C; other indexes are ignored.
        switch (i) {
            case 0:
                radiogroup.check(R.id.radio_set_a);
                break;
            case 1:
                radiogroup.check(R.id.radio_set_b);
                break;
            case 2:
                radiogroup.check(R.id.radio_set_c);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Cache of the PageList result; it stays null until handler message 0 runs, after which
     * loadData shows the dialog without a request.
     */
    List<myteen.teen> teams;

    private void loadData() {
        if (teams != null) {
            showHigherDialog(teams.get(0));
        } else {
            // The progress dialog is dismissed on every path: success, status n, a body that is
            // not JSON, and a network error.
            final ProgressDialog progress = ProgressDialog.show(MyTeamActivity.this, "加载中", "加载中.....");
            String baseurl = UesrContent.baseurl + "/Selects/GetMyTeam";
            RequestQueue requestQueue = XiangzhuApplication.getQueue();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, baseurl, new Response.Listener<String>() {
                @Override
                public void onResponse(String result) {
                    progress.dismiss();
                    final JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(result);
                        // Status "n" shows the server message and stops, and so does a body
                        // that is not JSON.
                        if (jsonObject.getString("status").equals("n")) {
                            Toast.makeText(MyTeamActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (JSONException e) {
                        progress.dismiss();
                        e.printStackTrace();
                        return;
                    }
                    Gson gson = new Gson();
                    // The body is parsed twice: first with JSONObject for the status check, then
                    // with Gson into myteen for the list.
                    myteen bean = gson.fromJson(result, myteen.class);
                    // A missing or empty msg list sends nothing, so teams stays null and the next
                    // tap requests again.
                    if (bean.msg != null && !bean.msg.isEmpty()) {
                        // The teams field is set only when handler message 0 is handled.
                        handler.sendMessage(handler.obtainMessage(0,bean.msg));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progress.dismiss();
                    System.out.println("onErrorResponse---------" + error.toString());
                }
            }) {
                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> map = new HashMap<String, String>();
                    map.put("Account", "sa");
                    map.put("Auth", "YOUR_AUTH_TOKEN");
                    map.put("ActionType", "PageList");
                    // Requests page index 1 with page size 1 at level 0; only the first returned
                    // entry is ever displayed.
                    map.put("level", "0");
                    map.put("user_id", sp.getString("user_id", ""));
                    map.put("index", "1");
                    map.put("size", "1");
                    map.put("isMoney", "0");
                    return map;
                }
            };
            requestQueue.add(stringRequest);
        }
    }

    public void getTeamCount() {
        final String url = UesrContent.baseurl + "/Selects/GetMyTeam";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                SystemUtils.print(s + "renshu");
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // On any status other than n, msg is read as text and parsed again once per
                    // key, whether it is a nested object or a JSON string. Example: msg
                    // {"1":"4","2":"0","3":"2"} labels the buttons 4, 0 and 2.
                    if (jsonObject.getString("status").equals("n")){
                        ToastUtils.makeText(MyTeamActivity.this,jsonObject.getString("msg"),Toast.LENGTH_SHORT);
                    }else {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        msg.what = 1;
                        bundle.putString("1",new JSONObject(jsonObject.getString("msg")).getString("1"));
                        bundle.putString("2",new JSONObject(jsonObject.getString("msg")).getString("2"));
                        bundle.putString("3",new JSONObject(jsonObject.getString("msg")).getString("3"));
                        msg.setData(bundle);
                        SystemUtils.print(bundle.toString()+"我是中国人");
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                SystemUtils.print("MyTeamActivity-getTeamCount"+volleyError.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> map = new HashMap<String,String>();
                map.put("Account", "sa");
                map.put("Auth", "YOUR_AUTH_TOKEN");
                // Same endpoint as loadData; this query sends only the user id and ActionType
                // Count, with no level or paging fields.
                map.put("ActionType","Count");
                map.put("user_id",sp.getString("user_id",""));
                return map;
            }
        };
        // The app's one RequestQueue carries this request too.
        XiangzhuApplication.getQueue().add(stringRequest);
    }
}
