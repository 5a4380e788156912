/*
 * Shows search results for the query in the "search" extra as a list that loads five more rows
 * each time it is pulled from the end. onCreate sets up the list and asks for page 1 through
 * Data(), and every pull from the end raises index and calls Data() again. Each reply is parsed
 * with Gson and appended to allList, which SearchListAdapter holds by reference, and a handler
 * message then redraws the list. Tapping a row opens H5DetailsActivity with that row's data.
 */
package com.zalnotix.xiangzhuapp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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
import com.zalnotix.xiangzhuapp.adapter.SearchListAdapter;
import com.zalnotix.xiangzhuapp.bean.ListData;
import com.zalnotix.xiangzhuapp.utils.MyUtil;
import com.zalnotix.xiangzhuapp.utils.SpUtils;
import com.zalnotix.xiangzhuapp.utils.UesrContent;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_home_search)
public class HomeSearchActivity extends Activity{

    @ViewInject(R.id.home_search_lv)
    private PullToRefreshListView home_search_lv;
    private SearchListAdapter myAdapter;
    /**
     * Shared by reference with myAdapter, so appending here is what the list shows; rows pile up
     * across pages and nothing here clears them.
     */
    private List<ListData.Data> allList=new ArrayList<>();
    /**
     * Page number sent as "index". It starts at 1, is raised before each pull-up request and is
     * lowered again when the network call fails.
     */
    private int index=1;
    private ProgressDialog progress;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    private String search;
    private SpUtils sp;
    /**
     * The only message sent is 1, from onResponse, and it redraws the list after new rows are
     * appended.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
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
        ViewUtils.inject(this);

        initView();
        Data();
    }

    private void initView() {
        sp=new SpUtils(this);
        Intent intent = getIntent();
        search = intent.getStringExtra("search");
        // Only pulling from the end is enabled, so the list grows page by page and never reloads
        // from the top; the empty pull-down callback below is never reached.
        home_search_lv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        myAdapter = new SearchListAdapter(allList);
        home_search_lv.setAdapter(myAdapter);
        home_search_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(HomeSearchActivity.this, H5DetailsActivity.class);
                // position-1 because PullToRefreshListView keeps its header at position 0, so
                // tapping the first row gives position 1 and allList index 0. The row is passed as
                // Serializable under "leibie".
                intent.putExtra("leibie",(Serializable)allList.get(position-1));
                startActivity(intent);

            }
        });
        home_search_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.e("TAG","onPullUpToRefresh");
                // The page goes up before Data(), so getParams, which runs later when the queue
                // sends the request, reads the new number.
                index=index+1;
                Data();

                // Ends the refresh animation after 300 ms whether or not the reply has come; rows
                // that arrive later show through the handler.
                home_search_lv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        myAdapter.notifyDataSetChanged();
                        home_search_lv.onRefreshComplete();
                    }
                }, 300);
            }
        });
        setLastUpdateTime();
    }


    private void setLastUpdateTime() {
        home_search_lv.setLastUpdatedLabel(formatDateTime(System.currentTimeMillis()));
    }

    /**
     * The only caller passes System.currentTimeMillis(), which is never 0, so this returns
     * MyUtil.getTime(); the time argument is not used for the text.
     */
    private String formatDateTime(long time) {
        if (0 == time) {
            return "";
        }
        return MyUtil.getTime();
    }

    /**
     * Every call opens a new ProgressDialog and posts one page request on the app's queue.
     */
    private void Data() {
        progress = ProgressDialog.show(HomeSearchActivity.this,"加载中","加载中.....");
        String baseurl= UesrContent.baseurl+"/Selects/GetPageList";
        RequestQueue requestQueue = XiangzhuApplication.getQueue();
        StringRequest stringRequest=new StringRequest(Request.Method.POST, baseurl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progress.dismiss();
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    // A status of "n" shows the server's msg and appends nothing, and index keeps
                    // its raised value.
                    if (jsonObject.getString("status").equals("n")){
                        Toast.makeText(HomeSearchActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        return ;
                    }

                } catch (JSONException e) {
                    // A body that is not valid JSON leaves the list as it is.
                    e.printStackTrace();
                    return;
                }
                Gson gson=new Gson();
                ListData bean = gson.fromJson(response, ListData.class);
                // bean.msg holds the page's rows. A reply without them adds nothing but still
                // sends the redraw message.
                if(bean.msg!=null) {
                    allList.addAll(bean.msg);
                }
                handler.sendMessage(handler.obtainMessage(1));



            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                progress.dismiss();
                // The page failed, so the next pull asks for it again.
                index=index-1;
                System.out.println("onErrorResponse---------"+arg0.toString());
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("Account", "sa");
                map.put("Auth", "YOUR_AUTH_TOKEN");
                map.put("ActionType", "packagePageList");
                map.put("index", index+"");
                map.put("size", "5");
                map.put("condition", search);
                map.put("user_id",sp.getString
                        ("user_id","")+"");
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }
    @OnClick({R.id.back_img})
    public void onClick(View view){
        // Only the back image is bound, and it closes the screen.
        switch (view.getId()){
            case R.id.back_img:
                finish();
                break;
        }
    }
}
