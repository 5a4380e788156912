/*
 * Shows the recipients stored for the user id in SpUtils as a tickable list, deletes all ticked
 * rows in one request, and opens screens to add or edit a recipient. The data list backs
 * MyAdapter, and isCheckMap keys tick state by list position, so a change in row order must go
 * with clearing that map and calling notifyDataSetChanged. Replies from initData and delete arrive
 * in Volley callbacks. A successful delete hands its id string to the handler as message 1 and
 * then reloads. A child screen that returns result code 999 clears the ticks and reloads, and both
 * the return button and the back key finish with result 1.
 */
package com.zalnotix.xiangzhuapp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.zalnotix.xiangzhuapp.bean.Payfu;
import com.zalnotix.xiangzhuapp.bean.Recipients;
import com.zalnotix.xiangzhuapp.utils.SpUtils;
import com.zalnotix.xiangzhuapp.utils.UesrContent;
import com.zalnotix.xiangzhuapp.zhuitls.SystemUtils;
import com.zalnotix.xiangzhuapp.zhuitls.ToastUtils;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收件人管理列表
 * 添加收件人后刷新状态  返回值=999
 */
public class MenageActivity extends Activity implements View.OnClickListener {
    private ImageView mBut_return;
    private Button mBut_add_recipients;
    private TextView mTv_title;
    private Intent intent;
    private ImageView mBut_delete;
    /**
     * Rows shown by MyAdapter, indexed the same way as the isCheckMap keys and the positions
     * passed to getView; initData replaces its contents and handler message 1 removes rows from
     * it.
     */
    private List<Recipients.Recipient> data = new ArrayList<Recipients.Recipient>();
    private ListView mListView;
    private MyAdapter myAdapter;
    private SpUtils sp;
    private ProgressDialog progress;

    //    标记checkbox状态
    Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();
    //创建一个当前视图的 hashmap
    HashMap<Integer, View> viewMap = new HashMap<Integer, View>();

    /**
     * Built while the activity is constructed, so it runs on the main looper; message 999 shows a
     * confirmation toast and redraws, and message 1 carries the comma-joined id string built in
     * delete.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 999:
//                    刷新视图
                    ToastUtils.makeText(MenageActivity.this, "默认地址更新成功", Toast.LENGTH_SHORT);
                    myAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    //                删除成功>>>必须清空状态 否者会出错
                    isCheckMap.clear();
                    // Example: msg.obj "12,15" splits into "12" and "15", and each is compared
                    // with every row's id by string equality.
                    String[] ids = ((String) msg.obj).split(",");
                    for (int i = 0; i < ids.length; i++) {
                        for (int j = 0; j < data.size(); j++) {
                            if (data.get(j).id.equals(ids[i])) {
                                data.remove(data.get(j));
                            }
                        }
                    }
                    SystemUtils.print("" + data.size());
                    // Removing rows shifts later positions down, which is why the tick map, keyed
                    // by position, was emptied before the removal.
                    myAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus calls onEventMainThread on the main thread for each posted Payfu event until
        // onDestroy unregisters this activity.
        EventBus.getDefault().register(this);
        // initView must run first because it creates myAdapter and sp, which initData's request
        // and callback both use.
        initView();
        initData();
        initEvent();

    }

    /**
     * The event's contents are not read; any Payfu post simply re-fetches the list.
     */
    public void onEventMainThread(Payfu event) {
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initEvent() {
        mBut_return.setOnClickListener(this);
        mBut_delete.setOnClickListener(this);
        mBut_add_recipients.setOnClickListener(this);
    }

    /**
     * Fetches the recipient list. Only status "y" replaces data, and a null msg leaves it empty.
     * Any other status keeps the old list. A JSON parse failure is only logged. The app's one
     * request queue is used.
     */
    private void initData() {

        final String baseurl = UesrContent.baseurl + "/Selects/GetQueryList";
        RequestQueue requestQueue = XiangzhuApplication.getQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, baseurl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("收件人列表>>>>>>>>>>:" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("y")) {
                        Gson gson = new Gson();
                        Recipients Datas = gson.fromJson(response, Recipients.class);
                        // Clearing before addAll makes the server list replace the rows instead of
                        // appending. This step leaves isCheckMap alone, so onActivityResult and
                        // handler message 1 clear it themselves before a reload.
                        data.clear();
                        if (Datas.msg != null) {
                            data.addAll(Datas.msg);
                        }
                        myAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only a toast with the VolleyError text is shown; the list keeps the rows it
                // already had.
                Toast.makeText(getApplicationContext(), "添加失败,请检查网络状况后，重试(" + error.toString() + ")", Toast.LENGTH_SHORT).show();
            }

        }) {
            @Override
            protected Map<String, String> getParams() {

                // Volley calls getParams when it builds the POST body, so the user id is read from
                // SpUtils at send time; an absent id is sent as an empty string.
                Map<String, String> map = new HashMap<String, String>();
                map.put("Account", "sa");
                map.put("Auth", "YOUR_AUTH_TOKEN");
                map.put("ActionType", "deliveryList");
                map.put("userid", sp.getString("user_id", ""));
                return map;
            }
        };
        requestQueue.add(stringRequest);

    }

    private void initView() {
        // The layout has to be set before any findViewById below, or those lookups return null.
        setContentView(R.layout.activity_manage_recipients);
        mBut_return = (ImageView) findViewById(R.id.manage_but_return);
        mBut_delete = (ImageView) findViewById(R.id.manage_but_delete);
        mBut_add_recipients = (Button) findViewById(R.id.manage_add_recipients);
        mTv_title = (TextView) findViewById(R.id.manage_tv_title);
        mTv_title.setText("管理收件人");
        mListView = (ListView) findViewById(R.id.manage_listView);
        myAdapter = new MyAdapter();
        mListView.setAdapter(myAdapter);
        sp = new SpUtils(getApplicationContext());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.manage_but_return:
                // Result code 1 is also returned by the back-key path in dispatchKeyEvent, so the
                // caller sees the same result either way.
                setResult(1);
                finish();
                break;
            // On a "y" delete result, handler message 1 trims the list locally and the list is
            // then reloaded, so the reload never carries pre-delete data.
            case R.id.manage_but_delete:
//                删除按钮
                delete();
                break;
            case R.id.manage_add_recipients:
//                启动添加Activity
                intent = new Intent(this, AddRecipientsActivity.class);
                // onActivityResult switches on the result code, not on this request code, so only
                // a child that sets result 999 triggers a reload.
                startActivityForResult(intent, 999);
                break;

        }
    }

    /**
     * Example: rows 0 and 2 ticked with ids 7 and 9 build "7,9,", which is trimmed to "7,9" and
     * posted with ActionType delivery; on status y the same string goes to handler message 1.
     */
    private void delete() {
        /**
         * 删除收件人
         * 001，判断集合长度如果是0>>>退出方法
         * 002，列表长度不为0>>>遍历列表>>>checkBox集合，判断CheckBox状态状态
         * 003，组装需要删除的列表的ID,删除
         */
        String id = "";
        // An empty list skips everything, including the no-selection toast.
        if (data.size() != 0) {
            for (int i = 0; i < myAdapter.getCount(); i++) {
                if (isCheckMap.containsKey(i)) {
                    SystemUtils.print("" + isCheckMap.get(i));
                    // A row tap can store false for an unticked row, so containsKey alone does not
                    // mean the row is selected.
                    if (isCheckMap.get(i).equals(true)) {
                        id += data.get(i).id + ",";
                    }
                }
            }
            if (TextUtils.isEmpty(id)) {
//            不做操作
                ToastUtils.makeText(this, "请选择您要操作的地址", Toast.LENGTH_SHORT);

            } else {
//            去掉末尾的逗号
                id = id.substring(0, id.length() - 1);
                // The trimmed string is copied into a final local so the anonymous listener and
                // getParams can capture it.
                final String sid = id;
                String baseurl = UesrContent.baseurl + "/Delete/Index";
                RequestQueue requestQueue = XiangzhuApplication.getQueue();
                StringRequest stringRequest = new StringRequest(Request.Method.POST, baseurl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String status = jsonObject.getString("status");
                            if (status.equals("y")) {
                                Toast.makeText(MenageActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                                Message message = handler.obtainMessage();
                                message.what = 1;
                                message.obj = sid;
                                handler.sendMessage(message);
                                initData();
                            } else {
                                // Any status other than y shows this toast and leaves the ticks in
                                // place, so the user can retry with the same selection.
                                Toast.makeText(MenageActivity.this, "删除失败，请检查网络", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport errors are only logged; no toast is shown and the ticks stay.
                        System.out.println("onErrorResponse---------" + error.toString());

                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {

                        Map<String, String> map = new HashMap<String, String>();
                        map.put("Account", "sa");
                        map.put("Auth", "YOUR_AUTH_TOKEN");
                        map.put("ActionType", "delivery");
                        // All selected ids travel in this one field, separated by commas with no
                        // spaces.
                        map.put("id", sid);
                        return map;
                    }
                };
                requestQueue.add(stringRequest);
            }
        }

    }

    /**
     * Toggles the row's checkbox and keeps only ticked positions in the map; unticking removes the
     * key, while the row listener in getView stores false instead.
     */
    public void selected(View view, int position) {

        CheckBox checkBox = (CheckBox) view.findViewById(R.id.recipients_cb);
//        反选
        checkBox.setChecked(!checkBox.isChecked());
        if (checkBox.isChecked()) {
//            地址状态>>>装入集合
            isCheckMap.put(position, checkBox.isChecked());
        } else {
            isCheckMap.remove(position);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, including a cancelled child, leaves both the list and the ticks
        // unchanged.
        switch (resultCode) {
            case 999:
//                解决删除问题>>>添加需要清空map
                isCheckMap.clear();
                initData();
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Only the first ACTION_DOWN of a back press finishes here; key repeats, ACTION_UP and all
        // other keys go to the default dispatch.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            setResult(1);
            finish();
            return false;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * getItem returns the position itself and getItemId is always 0, so code that needs a row has
     * to index data directly.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View view;

            final ViewHolder holder;
            // viewMap is keyed by list position; when it holds no view for this position, a fresh
            // row is inflated and its child views are cached in a ViewHolder tag. convertView is
            // not consulted.
            if (null == viewMap.get(position)) {
                view = View.inflate(MenageActivity.this, R.layout.item_recipients, null);
                holder = new ViewHolder();
                holder.checkBox = (CheckBox) view.findViewById(R.id.recipients_cb);
                holder.textView = (TextView) view.findViewById(R.id.recipients_textView);
                holder.textname = (TextView) view.findViewById(R.id.item_recipients_name);
                holder.textphone = (TextView) view.findViewById(R.id.item_recipients_phone);
                holder.textlocatin = (TextView) view.findViewById(R.id.recipients_detailed_address);
                holder.up_img = (ImageView) view.findViewById(R.id.up_img);
                view.setTag(holder);
            } else {
                view = viewMap.get(position);
                holder = (ViewHolder) view.getTag();
            }

            holder.checkBox.setVisibility(View.VISIBLE);

            holder.textname.setText(data.get(position).accept_name);
            holder.textphone.setText(data.get(position).telphone);
            holder.textlocatin.setText(data.get(position).address);

            // Only positions already in isCheckMap set the box; otherwise the checkbox keeps the
            // state it had.
            if (isCheckMap.containsKey(position)) {
                holder.checkBox.setChecked(isCheckMap.get(position));
            }

            // A value of "1" marks the default address. equals is called on the field, so
            // is_default must be non-null; the label is only ever made visible here.
            if (data.get(position).is_default.equals("1")) { //设置默认地址
                holder.textView.setVisibility(View.VISIBLE);
            }
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // When the map has an entry, it is the source of truth for the toggle: tapping
                    // a row twice stores true and then false, and delete treats false as
                    // unselected.
                    if (isCheckMap.containsKey(position)) {
                        holder.checkBox.setChecked(!isCheckMap.get(position));
                    } else {
                        holder.checkBox.setChecked(!holder.checkBox.isChecked());
                    }
                    isCheckMap.put(position, holder.checkBox.isChecked());

                }
            });
            /**
             * 修改地址
             */
            holder.up_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intent = new Intent(MenageActivity.this, AlterRecipientsActivity.class);
                    // The row is sent under the key "data"; the cast throws ClassCastException
                    // unless Recipients.Recipient is Serializable.
                    intent.putExtra("data", (Serializable) data.get(position));
                    // This uses the same request code as the add button, so an edit that returns
                    // result 999 also clears the ticks and reloads.
                    startActivityForResult(intent, 999);
                }
            });

            return view;
        }

        /**
         * Caches a row's child views in its tag so a reused row skips findViewById; textView is
         * the label shown only for the default address.
         */
        class ViewHolder {
            CheckBox checkBox;
            TextView textView;
            TextView textname;
            TextView textphone;
            TextView textlocatin;
            ImageView up_img;
        }
    }
}
