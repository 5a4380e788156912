/*
 * Shows one product passed in as a serialized MainBean.Leibie under the "leibie" extra, and lets
 * the user add it to the shopping cart. onCreate binds the views, fills them from that object,
 * then wires the buttons, in that order, because each step uses fields set by the one before. The
 * add button opens a full-screen PopupWindow whose views are bound, filled and wired before it is
 * shown. Confirming in the popup checks the stored "Time" value and the stock, then commit() posts
 * the cart entry through the shared Volley queue. On success the listener sends message 999, and
 * the handler closes the popup on the main thread.
 */
package com.zalnotix.xiangzhuapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalnotix.xiangzhuapp.XiangzhuApplication;
import com.zalnotix.xiangzhuapp.R;
import com.zalnotix.xiangzhuapp.bean.MainBean;
import com.zalnotix.xiangzhuapp.utils.SpUtils;
import com.zalnotix.xiangzhuapp.utils.UesrContent;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailsActivity extends Activity implements View.OnClickListener {
    private Button but_return;
    private Button but_stoping;
    private Button but_addstoping;
    private TextView mTv_title;
    private TextView mTv_details_title;
    private TextView mTv_details_zhaiyao;
    private TextView mTv_details_particular;
    private TextView mTv_details_sale;
    private TextView mTv_details_price;
    private Intent intent;
    /**
     * The popup now on screen, or null once the touch listener has closed it.
     */
    private PopupWindow popupWindow;
    private ImageView mpup_ImageView;
    private TextView mpup_TextView_money;
    private TextView mpup_TextView_number;
    private TextView mpup_TextView_title;
    private TextView mpup_TextView_leiBie;
    private TextView mpup_TextView_shul;
    private Button mpup_Button_jian;
    private Button mpup_Button_jia;
    private Button mpup_Button_Esc;
    private Button mpup_Button_commit;
    /**
     * Product shown on this screen; every popup field and the cart request read from it.
     */
    private MainBean.Leibie leibie;
    private SpUtils sp;
    /**
     * Anchor view the popup is shown against.
     */
    private View view;

    /**
     * Message 999 comes from a successful cart response. The null check is needed because the
     * touch listener may already have closed the popup and cleared the field.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case 999:
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
        // Must follow initView, since it writes into the TextViews that initView looks up.
        initData();
        initEvent();
    }

    private void initEvent() {
        but_return.setOnClickListener(this);
        but_addstoping.setOnClickListener(this);
        but_stoping.setOnClickListener(this);
    }

    private void initData() {
        sp = new SpUtils(getApplicationContext());
        // The extra is cast without a check; the text fields below are set straight from the
        // object's string fields.
        leibie = (MainBean.Leibie) getIntent().getSerializableExtra("leibie");
        mTv_title.setText(leibie.title);
        mTv_details_title.setText(leibie.title);
        mTv_details_zhaiyao.setText(leibie.zhaiyao);
        mTv_details_particular.setText(leibie.content);
        mTv_details_sale.setText(leibie.sales_volumes);
        mTv_details_price.setText(leibie.sell_price);

    }


    private void initView() {
        setContentView(R.layout.activity_details);
        but_return = (Button) findViewById(R.id.but_return);
        but_stoping = (Button) findViewById(R.id.but_stoping);
        but_addstoping = (Button) findViewById(R.id.details_add_stoping);
        mTv_title = (TextView) findViewById(R.id.tv_title);
        mTv_details_title = (TextView) findViewById(R.id.details_tv_title);
        mTv_details_zhaiyao = (TextView) findViewById(R.id.details_tv_zhaiyao);
        mTv_details_particular = (TextView) findViewById(R.id.details_tv_particular);
        mTv_details_sale = (TextView) findViewById(R.id.details_sale);
        mTv_details_price = (TextView) findViewById(R.id.details_price);
        view = findViewById(R.id.details_view);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.but_return:
                finish();
                break;
            case R.id.but_stoping:
                // Opens the register screen when the current time is past the stored "Time" value,
                // otherwise the other screen. The default 110 is far below any real millisecond
                // timestamp, so with nothing stored the register screen always opens.
                long time = System.currentTimeMillis();
                long oldtime = sp.getLong("Time", 110);
                if (time > oldtime) {
                    intent = new Intent(this, RegisterActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(this, StopingJfActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.details_add_stoping:
                initPopuptWindow();
                break;
        }
    }

    /**
     * Builds a new popup on every tap: it binds the inflated views, fills them from leibie, wires
     * the four buttons, then creates and shows the window.
     */
    protected void initPopuptWindow() {

        //1.得到popuptWindow
        View popupWindow_view = getLayoutInflater().inflate(
                R.layout.popupwindow_add_stoping, null, false);


        //加载pup布局
        initPupView(popupWindow_view);
        //2.显示数据
        initPupData();
        //3.事件处理
        initPupEvent();

        int width = LinearLayout.LayoutParams.FILL_PARENT;
        int height = LinearLayout.LayoutParams.FILL_PARENT;
        // Full width and height, with focusable true, so the popup covers the screen and takes
        // input.
        popupWindow = new PopupWindow(popupWindow_view, width, height, true);
        // popuptWindow 位置显示
        //设置动画 注意设置位置必须在显示位置之前
        popupWindow.setAnimationStyle(R.style.AnimationFade);
        // The animation style is set before showAtLocation because it has to be in place when the
        // window is shown.
        popupWindow.showAtLocation(view, Gravity.TOP, 0, 0);
        // A touch that reaches the popup's root view, not one consumed by a child button, closes
        // the popup and clears the field. Returning false leaves the event unconsumed.
        popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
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
        //四个点击事件   1关闭   2加号 3减号 4确认提交
        mpup_Button_Esc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关闭pupWindow
                popupWindow.dismiss();
            }
        });
        mpup_Button_jia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取内容  数量+1
                String shuli = mpup_TextView_shul.getText().toString().trim();
                // The quantity text must hold a whole number; it starts from the layout and is
                // only ever rewritten by these two buttons.
                Integer integer = new Integer(shuli);
                integer = integer + 1;
                mpup_TextView_shul.setText(integer.toString());

            }
        });
        mpup_Button_jian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取内容  数量 1：不用减; 大于1：-1
                String shuli = mpup_TextView_shul.getText().toString().trim();
                Integer integer = new Integer(shuli);
                // Keeps the quantity at 1 or more: 3 becomes 2, and 1 stays 1.
                if (integer != 1) {
                    integer = integer - 1;
                    mpup_TextView_shul.setText(integer.toString());
                }


            }
        });
        mpup_Button_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取时间判断
                long time = System.currentTimeMillis();
                long oldtime = sp.getLong("Time", 110);
                // Same time check as the main checkout button: a stored time that has passed, or
                // none at all, sends the user to register instead of submitting.
                if (time > oldtime) {
                    intent = new Intent(DetailsActivity.this, RegisterActivity.class);
                    startActivity(intent);
                } else {
                    //获取库存和选取的数量判断

                    String count = mpup_TextView_shul.getText().toString().trim(); //选取数量

                    Integer count_u = new Integer(count);

                    Integer quantity = new Integer(leibie.stock_quantity);

                    Toast.makeText(getApplicationContext(), "dsadad", Toast.LENGTH_LONG).show();
                    // Submits only when stock covers the chosen amount: with stock 5, a count of 5
                    // submits and a count of 6 shows the insufficient-stock toast.
                    if (quantity >= count_u) {
                        //请求网络，提交
                        commit();
                    } else {
                        Toast.makeText(getApplicationContext(), "库存不足",
                                Toast.LENGTH_LONG).show();
                    }
                }


            }
        });

    }

    /**
     * Reads the quantity, user id and product id into locals before queuing, so getParams sends
     * the values as they were when confirm was pressed.
     */
    protected void commit() {
        //获取参数
        String count = mpup_TextView_shul.getText().toString().trim();
        String user_id = sp.getString("user_id", "");
        String id = leibie.id;
        String
                baseurl = UesrContent.baseurl + "/Insert/AddShopping_Cart";
        RequestQueue requestQueue = XiangzhuApplication
                .getQueue();
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, baseurl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only status "y" closes the popup, through handler message 999; any
                            // other status just shows the server's msg, and the popup stays open.
                            if (jsonObject.getString("status").equals("y")) {
                                Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                handler.sendMessage(handler.obtainMessage(999));
                                //关闭pupWindow
                            } else {
                                Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();

                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("onErrorResponse---------" + error.toString());
                // Network and HTTP failures show a toast that includes the Volley error text.
                Toast.makeText(getApplicationContext(), "添加失败,请检查网络状况后，重试(" + error.toString() + ")", Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("Account", "sa");
                map.put("Auth", "YOUR_AUTH_KEY");
                map.put("id", id);
                map.put("count", count);
                map.put("user_id", user_id);
                return map;
            }

        };
        requestQueue.add(stringRequest);

    }

    private void initPupData() {

        // The image path from leibie is appended to the base URL to form the full address.
        ImageLoader.getInstance().displayImage(UesrContent.baseurl + leibie.img_url, mpup_ImageView);
        mpup_TextView_money.setText(leibie.sell_price);
        // Shows the stock count that the confirm check compares against.
        mpup_TextView_number.setText(leibie.stock_quantity);
        mpup_TextView_title.setText(leibie.title);
        //设置类别
        setLeibie();

    }

    /**
     * Picks a category label from channel_id, and for channel 32 also from category_id. Any other
     * combination leaves the label as the layout set it.
     */
    private void setLeibie() {
        if (leibie.channel_id.equals("24")) {
            mpup_TextView_leiBie.setText("实惠套餐");
        } else if (leibie.channel_id.equals("32")) {
            if (leibie.category_id.equals("16")) {
                mpup_TextView_leiBie.setText("精美礼盒");
            } else if (leibie.category_id.equals("17")) {
                mpup_TextView_leiBie.setText("礼品卡");
            }
        } else if (leibie.channel_id.equals("33")) {
            mpup_TextView_leiBie.setText("生鲜");
        }

    }

    /**
     * Must run before initPupData and initPupEvent, which use these fields; each call rebinds them
     * to the newly inflated popup.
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
