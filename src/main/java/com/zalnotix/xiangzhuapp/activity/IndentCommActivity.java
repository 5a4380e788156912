/*
 * Lets the user review an order with two rating bars and a text box, sent as one POST to
 * AddComment. The order id and a list position come in as extras. The rating listeners keep the
 * scores current, and pressing the confirm button reads the text just before Data() posts it. On
 * status "y" the screen returns result code 999 carrying the position back and closes. Leaving
 * through the back image or the back key first asks for confirmation.
 */
package com.zalnotix.xiangzhuapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalnotix.xiangzhuapp.XiangzhuApplication;
import com.zalnotix.xiangzhuapp.R;
import com.zalnotix.xiangzhuapp.utils.IpUtils;
import com.zalnotix.xiangzhuapp.utils.SpUtils;
import com.zalnotix.xiangzhuapp.utils.UesrContent;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_indentcomm)
public class IndentCommActivity extends Activity{
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.room_ratingbar)
    private RatingBar room_ratingbar;
    @ViewInject(R.id.room_ratingbar1)
    private RatingBar room_ratingbar1;
    @ViewInject(R.id.comm_et)
    private EditText comm_et;
    /**
     * Both stay 0 if the user never moves a bar. Each holds getProgress(), the bar's whole-number
     * progress, not the float rating.
     */
    private int scoreA=0,scoreB=0;
    private ProgressDialog progress;
    private String order_id;
    private SpUtils sp;
    /**
     * From the "posit" extra (default 0), and sent back as "com_is" on success.
     */
    private int position;
    /**
     * Set from the text box when confirm is pressed, before Data() queues the request, so
     * getParams sends the trimmed text.
     */
    private String content;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        initView();
    }

    private void initView() {
        sp=new SpUtils(this);
        Intent intent = getIntent();
        order_id = intent.getStringExtra("order_id");
        position = intent.getIntExtra("posit", 0);
        room_ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                scoreA = ratingBar.getProgress();
            }
        });
        room_ratingbar1.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                scoreB=ratingBar.getProgress();
            }
        });
    }
    private void Data() {
        progress = ProgressDialog.show(IndentCommActivity.this,"加载中","加载中.....");
        String baseurl= UesrContent.baseurl+"/Insert/AddComment";
        RequestQueue requestQueue = XiangzhuApplication.getQueue();
        StringRequest stringRequest=new StringRequest(Request.Method.POST, baseurl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("添加评论：》》》》》》》》》》》》》》》》》》》》"+response);
                progress.dismiss();
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    // Only "y" counts as success. Any other status shows msg and keeps the screen
                    // open so the user can try again.
                    if (jsonObject.getString("status").equals("y")){
                        Toast.makeText(IndentCommActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        // The launching intent is reused as the result data, so it still carries
                        // order_id next to com_is.
                        Intent intent = getIntent();
                        intent.putExtra("com_is",position);
                        setResult(999,intent);
                        finish();
                    }else {
                        Toast.makeText(IndentCommActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    progress.dismiss();
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                progress.dismiss();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("Account", "sa");
                map.put("Auth", "YOUR_AUTH_TOKEN");
                new IpUtils(getApplicationContext());
                // IpUtils is built with the application context right before the static getIp()
                // value is read for the IP field.
                map.put("IP", IpUtils.getIp());
                map.put("user_id", sp.getString("user_id",""));
                map.put("order_id", order_id);
                map.put("content",content);
                map.put("scoreA",scoreA+"");
                map.put("scoreB",scoreB+"");
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }
    /**
     * The rating bar ids are bound too, but the switch has no case for them, so taps on them do
     * nothing here; the scores come from the change listeners.
     */
    @OnClick({R.id.back_img,R.id.yes_btn,R.id.room_ratingbar,R.id.room_ratingbar1})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.back_img:
                dialog();
                break;
            case R.id.yes_btn:
                content = comm_et.getText().toString().trim();
                Data();
                break;
        }
    }

    /**
     * Confirming closes the screen without sending anything, and the other button only closes the
     * dialog and keeps what was entered.
     */
    public void dialog(){
        new AlertDialog.Builder(this)
                .setMessage("是否放弃本次评价")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is caught, so repeats from a held key go to the default
        // handling. Returning true stops the normal back action and leaves the choice to the
        // dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            dialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
