/*
 * Lists the products of one category, picked by the "typeId" extra, five per page, loading more
 * when pulled from the end; typeId "0" to "3" also sets the title. onCreate sets up the list and
 * loads page 1 through Data(), and each later pull raises index and calls Data() while flag allows
 * it. Replies are appended to allList, which the inner ListDaAdapter holds by reference, and a
 * handler message redraws the list. The "tag" extra goes both to the adapter and to H5Activity; in
 * the rows, tag 4 shows prices as points and any other value shows them in yuan.
 */
package com.zalnotix.xiangzhuapp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.zalnotix.xiangzhuapp.bean.ListData;
import com.zalnotix.xiangzhuapp.utils.MyUtil;
import com.zalnotix.xiangzhuapp.utils.SpUtils;
import com.zalnotix.xiangzhuapp.utils.UesrContent;
import com.zalnotix.xiangzhuapp.zhuitls.ToastUtils;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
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

@ContentView(R.layout.activity_home_xp)
public class Home_xpActivity extends Activity{
    @ViewInject(R.id.home_type_lv)
    private PullToRefreshListView home_type_lv;
    private ListDaAdapter myAdapter;
    /**
     * Page number sent as "index", starting at 1.
     */
    private int index=1;
    private List<ListData.Data> allList=new ArrayList<>();
    private ProgressDialog progress;
    private String typeId;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    private SpUtils sp;
    /**
     * From the "tag" extra, default 0. 4 makes the rows show points, and any other value shows ￥.
     */
    private int tag;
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
    /**
     * Stays true until the server answers status "n" with msg "无数据". After that, pulls only show a
     * toast and send no request.
     */
    private boolean flag=true;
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
        typeId = intent.getStringExtra("typeId");
        tag = intent.getIntExtra("tag", 0);
        // A typeId outside "0" to "3", or a missing extra, leaves the title as the layout sets it.
        if ("0".equals(typeId)){
            tv_title.setText("新品体验");
        }else if("1".equals(typeId)){
            tv_title.setText("限量抢购");
        }else if ("2".equals(typeId)){
            tv_title.setText("热销商品");
        }else if ("3".equals(typeId)){
            tv_title.setText("积分兑换");
        }
        home_type_lv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        myAdapter = new ListDaAdapter(this,allList,tag);
        home_type_lv.setAdapter(myAdapter);
        home_type_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Home_xpActivity.this, H5Activity.class);
                // position-1 because the pull-to-refresh header sits at list position 0; tag goes
                // along as "Tag".
                intent.putExtra("leibie",(Serializable)allList.get(position-1));
                intent.putExtra("Tag",tag);
                startActivity(intent);

            }
        });
        home_type_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // index goes up on every pull, including pulls where flag stops the request.
                index=index+1;
                if (flag){
                    Data();
                }else {
                    ToastUtils.makeText(Home_xpActivity.this, "无数据", Toast.LENGTH_SHORT);
                }

                // Ends the pull animation after 300 ms, apart from when the reply comes.
                home_type_lv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        myAdapter.notifyDataSetChanged();
                        home_type_lv.onRefreshComplete();
                    }
                }, 300);
            }
        });
        setLastUpdateTime();
    }
    private void setLastUpdateTime() {
        home_type_lv.setLastUpdatedLabel(formatDateTime(System.currentTimeMillis()));
    }

    /**
     * Called only with the current time, which is never 0, so this gives MyUtil.getTime().
     */
    private String formatDateTime(long time) {
        if (0 == time) {
            return "";
        }
        return MyUtil.getTime();
    }

    private void Data() {
        // The dialog is built only while the field is null, so only the first load shows it. Later
        // calls find the dismissed dialog and load without one, while both listeners still call
        // dismiss on it.
        if (progress==null){
            progress = ProgressDialog.show(Home_xpActivity.this,"加载中","加载中.....");
        }
        // This screen posts to baseurl2, not baseurl.
        String baseurl= UesrContent.baseurl2+"/Selects/GetPageList";
        RequestQueue requestQueue = XiangzhuApplication.getQueue();
        StringRequest stringRequest=new StringRequest(Request.Method.POST, baseurl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progress.dismiss();
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    if (jsonObject.getString("status").equals("n")){
                        Toast.makeText(Home_xpActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        // Only the exact msg "无数据" marks the end of the data; any other "n" reply
                        // just shows its message and flag stays true.
                        if (jsonObject.getString("msg").equals("无数据")){
                            flag=false;
                        }
                        return ;
                    }

                } catch (JSONException e) {
                    // A body that is not valid JSON leaves the list as it is.
                    progress.dismiss();
                    e.printStackTrace();
                    return;
                }
                Gson gson=new Gson();
                ListData bean = gson.fromJson(response, ListData.class);
                // A reply without a msg list adds no rows but still triggers the redraw.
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
                ToastUtils.makeText(Home_xpActivity.this, "请检查你的网络连接", Toast.LENGTH_SHORT);
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("Account", "sa");
                map.put("Auth", "YOUR_AUTH_TOKEN");
                map.put("ActionType", "NewOrFlashSalePageList");
                map.put("size", "5");
                map.put("index", index+"");
                map.put("typeId",typeId);
                map.put("user_id",sp.getString
                        ("user_id",""));
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }
    @OnClick({R.id.back_img})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.back_img:
                finish();
                break;
        }
    }

    /**
     * Adapter over the activity's allList (the same list object), so getCount follows each
     * appended page once notifyDataSetChanged runs.
     */
    public class ListDaAdapter extends BaseAdapter {
        private  Context context;
        private int tag;
        /**
         * The empty list this starts with is replaced by the constructor's argument.
         */
        private List<ListData.Data> list = new ArrayList<ListData.Data>();
        private LayoutInflater mInflater;
        public ListDaAdapter(Context context,List<ListData.Data> list,int tag) {
            super();
            this.list = list;
            mInflater = LayoutInflater.from(context);
            this.tag=tag;
        }
        public int getCount() {
            return list.size();
        }
        public Object getItem(int position) {
            return list.get(position);
        }
        public long getItemId(int position) {
            // The row id is just its position.
            return position;
        }
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHodler hodler;
            ListData.Data leibie = list.get(position);
            // A row is inflated only when no recycled view is given; its six views are cached in a
            // ViewHodler on the view's tag and found again from there on reuse.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_setmealjifen, null);
                hodler = new ViewHodler();
                hodler.icon_iv = (ImageView) convertView.findViewById(R.id.setmeal_item_iv);
                hodler.tv_title = (TextView) convertView.findViewById(R.id.setmeal_item_tv_title);
                hodler.tv_describe = (TextView) convertView.findViewById(R.id.setmeal_item_tv_describe);
                hodler.tv_money = (TextView) convertView.findViewById(R.id.setmeal_item_tv_money);
                hodler.tv_money2 = (TextView) convertView.findViewById(R.id.setmeal_item_tv_money2);
                hodler.tv_situation = (TextView) convertView.findViewById(R.id.setmeal_item_tv_situation);
                convertView.setTag(hodler);
            } else {
                hodler = (ViewHodler) convertView.getTag();
            }
            ImageLoader imageloader=ImageLoader.getInstance();
            // Universal Image Loader's getInstance() must have been initialised before this runs;
            // displayImage loads img_url into the row's ImageView.
            imageloader.displayImage(leibie.img_url, hodler.icon_iv);

            hodler.tv_title.setText(leibie.title);
            // tag 4 puts 积分 (points) before both prices, and other tags use ￥. For example, sell
            // 80 and market 100 show ￥80 beside a crossed-out ￥100.
            if (tag==4){
                hodler.tv_describe.setText(leibie.zhaiyao);
                hodler.tv_money.setText("积分"+leibie.sell_price);
                hodler.tv_money2.setText("积分"+leibie.market_price);
                // setFlags replaces all of the paint's flags with the strike-through flag rather
                // than adding it.
                hodler.tv_money2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }else {
                hodler.tv_describe.setText(leibie.zhaiyao);
                hodler.tv_money.setText("￥"+leibie.sell_price);
                hodler.tv_money2.setText("￥"+leibie.market_price);
                hodler.tv_money2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }

            // Shows the sales count after 已售 ("sold").
            hodler.tv_situation.setText("已售"+leibie.f_sales_volumes);
            return convertView;
        }

        class ViewHodler {
            ImageView icon_iv;
            TextView tv_title;
            TextView tv_describe;
            TextView tv_money;
            TextView tv_money2;
            TextView tv_situation;
        }
    }
}
