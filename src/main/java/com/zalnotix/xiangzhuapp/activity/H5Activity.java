/*
 * Shows one product's detail page in a WebView and lets the user put it in the shopping cart
 * through a quantity popup. onCreate binds the views, reads the product and the tag from the
 * Intent, loads the page URL, and starts a background request that fills in the category name
 * shown later in the popup. The popup is built anew on each "add" tap, and its commit posts the
 * product id, quantity and user id with Volley. A successful add sends message 999 to the handler,
 * which dismisses the popup. Both the cart button and the commit first compare the current time
 * with the stored "Time" value, and open the register screen when the current time is later.
 */
package com.zalnotix.xiangzhuapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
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
import com.zalnotix.xiangzhuapp.bean.ListData;
import com.zalnotix.xiangzhuapp.utils.SpUtils;
import com.zalnotix.xiangzhuapp.utils.UesrContent;
import com.zalnotix.xiangzhuapp.zhuitls.SystemUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class H5Activity extends Activity implements View.OnClickListener {
    private ImageView but_return, but_stoping;
    private Button but_addstoping;
    private WebView mWebView;
    private TextView mTv_title;
    /**
     * Product passed in under the "leibie" extra; its id, channel_id, prices, stock and image are
     * read by every request and by the popup.
     */
    private ListData.Data data;
    private SpUtils sp;
    private Intent intent;
    private PopupWindow popupWindow;
    private ImageView mpup_ImageView;//商品图片
    private TextView mpup_TextView_money, mpup_TextView_number, mpup_TextView_title,//售价,库存,商品名称
            mpup_TextView_leiBie, mpup_TextView_shul;//分类名称,数量
    private Button mpup_Button_Esc, mpup_Button_jia, mpup_Button_jian, mpup_Button_commit;//取消,添加,减少,提交
    /**
     * Filled in only when the setLeibie response arrives, so the popup shows whatever value it
     * holds at the moment it is opened.
     */
    private String title;//分类名
    /**
     * Read from the "Tag" extra, default 0; a value of 4 switches the page URL, the price format
     * and the isMoney parameter together.
     */
    private int tag;
    /**
     * Anchor view that the popup is shown against at the top of the window.
     */
    private View view;
    /**
     * Message 999 is sent after a successful cart add, so the popup is dismissed on the main
     * thread; the null check skips the dismiss when the touch listener has already cleared the
     * popup.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 999:
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, which writes to the title view and the WebView;
        // setLeibie runs after initData because it reads data.channel_id.
        super.onCreate(savedInstanceState);
        initView();
        initData();
        setLeibie();
        initEvent();
    }

    private void initEvent() {
        but_return.setOnClickListener(this);
        but_addstoping.setOnClickListener(this);
        but_stoping.setOnClickListener(this);
    }

    private void initData() {
        sp = new SpUtils(getApplicationContext());
        // The extra is assumed present: initData dereferences data straight away.
        data = (ListData.Data) getIntent().getSerializableExtra("leibie");
        tag = getIntent().getIntExtra("Tag",0);
        System.out.println(data.toString() + "新品体验");
        mTv_title.setText(data.title);
        // An empty user_id is still appended, so the page is requested with "user_id=" and no
        // value.
        String user_id = sp.getString("user_id", "");
        // For example, with tag 4 and id 12 the URL ends in "/Detail/IndexInt?id=12&user_id=…";
        // any other tag uses "/Detail/Index".
        if (tag == 4){
            mWebView.loadUrl(UesrContent.baseurl + "/Detail/IndexInt?id=" + data.id + "&user_id=" + user_id);
        }else {
            mWebView.loadUrl(UesrContent.baseurl + "/Detail/Index?id=" + data.id + "&user_id=" + user_id);
        }

    }

    private void initView() {
        setContentView(R.layout.activity_h5details);
        but_return = (ImageView) findViewById(R.id.h5_but_return);
        but_stoping = (ImageView) findViewById(R.id.h5_but_stoping);
        but_addstoping = (Button) findViewById(R.id.h5_details_add_stoping);
        mTv_title = (TextView) findViewById(R.id.h5_tv_title);
        mWebView = (WebView) findViewById(R.id.h5_webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Loading each clicked link in this same view and returning true keeps navigation inside
        // the WebView rather than handing it to another app.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        view = findViewById(R.id.h5_details_view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.h5_but_return:
                finish();
                break;
            case R.id.h5_but_stoping:// 跳转到购物车
                // When no "Time" is stored the default 110 is below any current time, so the
                // register screen opens; the cart opens only while the stored time is later than
                // now, and it gets the tag.
                long time = System.currentTimeMillis();
                long oldtime = sp.getLong("Time", 110);
                if (time > oldtime) {
                    intent = new Intent(H5Activity.this, RegisterActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(H5Activity.this, StopingJfActivity.class);
                    intent.putExtra("tag",tag);
                    startActivity(intent);
                }
                break;
            case R.id.h5_details_add_stoping:
                initPopuptWindow();
                break;
            default:
                break;
        }
    }

    /**
     * Inflates a new layout on each call, so the quantity text starts again from the layout's
     * value and the fields point at the new views.
     */
    protected void initPopuptWindow() {
        View popupWindow_view = getLayoutInflater().inflate(R.layout.popupwindow_add_stoping, null, false);
        initPupView(popupWindow_view);// 初始化popupwindow
        // 初始化数据
        initPupData();
        initPupEvent();
        // 创建PopupWindow对象，指定宽度和高度
        popupWindow = new PopupWindow(popupWindow_view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        popupWindow.setFocusable(true); // 设置pop获得焦点，如果为false点击返回按钮会退出当前Activity，如果pop中有Editext点击返回pop会消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable());// 响应返回键必须的语句。
        popupWindow.setAnimationStyle(R.style.AnimationFade);
        popupWindow.showAtLocation(view, Gravity.TOP, 0, 0);
        // Touches that no child view consumes reach this listener and close the popup; returning
        // false leaves the event unconsumed.
        popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                return false;
            }
        });
    }

    private void initPupEvent() {

        mpup_Button_Esc.setOnClickListener(new View.OnClickListener() {// 取消

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        mpup_Button_jia.setOnClickListener(new View.OnClickListener() {// 加
            @Override
            public void onClick(View v) {
                // The quantity is kept only as the TextView's text and parsed on every tap; there
                // is no upper limit here, as the stock is checked at commit.
                String shuli = mpup_TextView_shul.getText().toString().trim();
                Integer integer = new Integer(shuli);
                integer += 1;
                mpup_TextView_shul.setText(integer.toString());
            }
        });

        mpup_Button_jian.setOnClickListener(new View.OnClickListener() {// 减
            @Override
            public void onClick(View v) {
                String shuli = mpup_TextView_shul.getText().toString().trim();
                Integer integer = new Integer(shuli);
                // Keeps the quantity at 1 or more: at 1 the tap changes nothing.
                if (integer != 1) {
                    integer -= 1;
                    mpup_TextView_shul.setText(integer.toString());
                }

            }
        });

        mpup_Button_commit.setOnClickListener(new View.OnClickListener() {// 提交

            @Override
            public void onClick(View v) {
                // The popup is dismissed before the login check, so it closes whichever branch
                // runs.
                popupWindow.dismiss();
                mpup_Button_commit.setClickable(false);
                long time = System.currentTimeMillis();
                // Same login-time check as the cart button: a current time later than the stored
                // "Time" sends the user to register instead of adding.
                long oldtime = sp.getLong("Time", 110);
                if (time > oldtime) {
                    intent = new Intent(H5Activity.this, RegisterActivity.class);
                    startActivity(intent);
                } else {
                    String count = mpup_TextView_shul.getText().toString().trim();
                    Integer count_u = new Integer(count);
                    Integer quantity = new Integer(data.stock_quantity);
                    // For example, stock "5" with quantity 5 is posted, while quantity 6 only
                    // shows the out-of-stock toast.
                    if (quantity >= count_u) {
                        commit();
                    } else {
                        Toast.makeText(H5Activity.this.getApplicationContext(), "库存不足,无法添加到购物车", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

    }

    /**
     * popupwindow商品条目数据提交
     */
    protected void commit() {
        // count and user_id are read now and captured as finals, since getParams runs later when
        // Volley builds the request body.
        final String count = mpup_TextView_shul.getText().toString().trim();
        final String user_id = sp.getString("user_id", "");
        String baseurl = UesrContent.baseurl + "/Insert/AddShopping_Cart";
        RequestQueue requestQueue = XiangzhuApplication.getQueue();
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, baseurl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {// 状态，消息，数据
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Any status other than "y" just shows the server's msg and leaves the popup
                    // as it is.
                    if (jsonObject.getString("status").equals("y")) {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        // Dismissal goes through the handler and message 999 rather than calling
                        // the popup here.
                        handler.sendMessage(handler.obtainMessage(999));
                    } else {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    // Unparsable responses are only printed, so the user gets no toast in that
                    // case.
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("onErrorResponse---------" + error.toString());
                // The network-error path dismisses the popup directly and adds the error text to
                // the toast.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                Toast.makeText(getApplicationContext(), "添加失败,请检查网络状况后，重试(" + error.toString() + ")", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("Account", "sa");
                map.put("Auth", "YOUR_AUTH_KEY");
                map.put("article_id", data.id);
                map.put("count", count);
                map.put("user_id", user_id);
                // isMoney is "1" only for tag 4 and "0" for every other tag, matching the URL
                // choice in initData.
                if (tag == 4){
                    map.put("isMoney", "1");
                }else {
                    map.put("isMoney", "0");
                }

                return map;
            }

        };
        requestQueue.add(stringRequest);
    }

    /**
     * 初始化Pup数据
     */
    private void initPupData() {
        ImageLoader.getInstance().displayImage(data.img_url, mpup_ImageView);
        // With tag 4 the price is shown as sent; otherwise it is prefixed with "￥".
        if (tag == 4){
            mpup_TextView_money.setText(data.sell_price);
        }else {
            mpup_TextView_money.setText("￥" + data.sell_price);
        }
        mpup_TextView_number.setText(data.stock_quantity);
        mpup_TextView_title.setText(data.title);
        // May still be null if the category request has not answered yet or has failed.
        mpup_TextView_leiBie.setText(title);
    }

    /**
     * 设置分类
     */
    private void setLeibie() {
        String baseurl = UesrContent.baseurl + "/Selects/GetList";
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, baseurl, new Response.Listener<String>() {

            @Override
            public void onResponse(String s) {// 状态，消息，数据
                SystemUtils.print("根据id获取类别名" + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Status "n" shows the server message; any other status expects msg to hold a
                    // JSON array string whose first element has a "title".
                    if (jsonObject.getString("status").equals("n")) {
                        Toast.makeText(H5Activity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("msg"));
                        // An empty array makes getJSONObject(0) throw, which is caught below, so
                        // title keeps its previous value.
                        JSONObject json = jsonArray.getJSONObject(0);
                        title = json.getString("title");
                    }
                } catch (JSONException e) {
                    SystemUtils.print(e.toString());
                }
            }

        }, new Response.ErrorListener() {

            // Network errors are ignored here, leaving title unset with no message to the user.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("Account", "sa");
                map.put("Auth", "YOUR_AUTH_KEY");
                map.put("ActionType", "channel_title");
                // The category is looked up by the product's channel_id with ActionType
                // "channel_title".
                map.put("channel_id", data.channel_id);

                return map;
            }

        };
        RequestQueue requestQueue = XiangzhuApplication.getQueue();
        requestQueue.add(stringRequest);
    }


    /**
     * 初始化POPuptWindow
     *
     * @param popupWindow_view
     */
    private void initPupView(View popupWindow_view) {
        mpup_ImageView = (ImageView) popupWindow_view.findViewById(R.id.pup_item_iv);
        mpup_TextView_money = (TextView) popupWindow_view.findViewById(R.id.pup_tv_money);
        mpup_TextView_number = (TextView) popupWindow_view.findViewById(R.id.pup_item_tv_number);
        mpup_TextView_title = (TextView) popupWindow_view.findViewById(R.id.pup_item_tv_title);
        mpup_TextView_leiBie = (TextView) popupWindow_view.findViewById(R.id.pup_tv_leiBie);
        mpup_TextView_shul = (TextView) popupWindow_view.findViewById(R.id.pup_tv_shul);
        mpup_Button_jian = (Button) popupWindow_view.findViewById(R.id.pup_but_jian);
        mpup_Button_jia = (Button) popupWindow_view.findViewById(R.id.pup_but_jia);
        mpup_Button_Esc = (Button) popupWindow_view.findViewById(R.id.pup_esc_icon);
        mpup_Button_commit = (Button) popupWindow_view.findViewById(R.id.pup_but_commit);
    }
}
