/*
 * Shows a read-only list of membership tier titles and descriptions. onCreate wires the views and
 * calls initData, which shows a progress dialog and posts a "groups" query. A successful reply is
 * parsed by Gson, appended to the shared data list, and a handler message refreshes MyAdapter,
 * which renders rows straight from data.
 */
package com.zalnotix.xiangzhuapp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.zalnotix.xiangzhuapp.bean.Vipsystems;
import com.zalnotix.xiangzhuapp.utils.SpUtils;
import com.zalnotix.xiangzhuapp.utils.UesrContent;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VipSystemActivity extends Activity {


    /**
     * Filled by the request callback and read by MyAdapter; rows are only appended, never removed.
     */
    private List<Vipsystems.systems> data = new ArrayList<>();
    private SpUtils spUtils;
    private MyAdapter myAdapter;
    private ProgressDialog progress;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vipsystem);
        ImageView mButton_return = (ImageView) findViewById(R.id.vipsystem_but_return);
        listView = (ListView) findViewById(R.id.system_vip);
        spUtils = new SpUtils(this);
        myAdapter = new MyAdapter();
        // The request is queued before initEvent attaches the adapter; Volley delivers the reply
        // later on the main thread, so the adapter is already set by then.
        initData();
        initEvent();
        mButton_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initEvent() {
        listView.setAdapter(myAdapter);
    }

    private void initData() {
        // Every listener dismisses this dialog first, so it closes on success, server failure,
        // parse failure and network error.
        progress = ProgressDialog.show(this, "加载中", "加载中.....");
        String baseurl = UesrContent.baseurl + "/Selects/GetById";
        RequestQueue mQueue = XiangzhuApplication.getQueue();
        StringRequest request = new StringRequest(Request.Method.POST, baseurl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progress.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A status of "n" or unparsable JSON returns without touching data, leaving
                    // the list empty.
                    if (jsonObject.getString("status").equals("n")) {
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                Gson gson = new Gson();
                Vipsystems vipsystems = gson.fromJson(response, Vipsystems.class);

                // Each successful reply appends, so calling initData twice would show every tier
                // twice.
                for (int i = 0; i < vipsystems.msg.size(); i++) {
                    data.add(vipsystems.msg.get(i));
                }
                // Message what 0 is the only case the handler acts on; it calls
                // notifyDataSetChanged.
                handler.sendMessage(handler.obtainMessage(0));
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
                Map<String, String> mHashMap = new HashMap<>();
                mHashMap.put("Account", "sa");
                mHashMap.put("Auth", "YOUR_AUTH_TOKEN");
                mHashMap.put("ActionType", "groups");
                // The user id is fixed at "0", so every user gets the same tier list.
                mHashMap.put("User_id", "0");
                return mHashMap;
            }
        };
        mQueue.add(request);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    myAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Counts rows from data; getItem and getItemId return placeholder values, so nothing may rely
     * on them.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public int getCount() {
            return data.size();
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
            // A new row is inflated on every call and convertView is ignored, so no views are
            // recycled.
            View view = View.inflate(VipSystemActivity.this, R.layout.item_system, null);
            TextView tv_title = (TextView) view.findViewById(R.id.item_title);
            TextView tv_content = (TextView) view.findViewById(R.id.item_content);
            tv_title.setText(data.get(position).title);
            tv_content.setText(data.get(position).content);
            return view;
        }
    }
}
