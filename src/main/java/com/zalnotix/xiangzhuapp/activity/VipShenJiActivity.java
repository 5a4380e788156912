/*
 * Lists the membership tiers the server returns for the stored user and lets the user pick one to
 * upgrade to. onCreate builds the views and adapter in initView, then initData posts a
 * "user_group" query and refills the shared data list from the reply. Tapping a row charges the
 * tier amount minus the stored balance by opening RouPayActivity. A second path charges the same
 * difference directly: showDialog1 collects a pay password, and shenji posts it to the upgrade
 * endpoint and, on success, saves discount and reloads the list through initData.
 */
package com.zalnotix.xiangzhuapp.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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
import com.zalnotix.xiangzhuapp.adapter.VIPListAdapter;
import com.zalnotix.xiangzhuapp.bean.Vips;
import com.zalnotix.xiangzhuapp.utils.SpUtils;
import com.zalnotix.xiangzhuapp.utils.UesrContent;
import com.zalnotix.xiangzhuapp.zhuitls.SystemUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VipShenJiActivity extends Activity {


    /**
     * Written to preferences under "discount" when an upgrade request succeeds.
     */
    private String discount;
    /**
     * Upgrade charge computed in shenji just before the request is queued and read again in
     * getParams when Volley builds the body; a 300 tier with a stored balance of 100 gives 200.0.
     */
    private float m_amount;
    private ProgressDialog progress;
    private SpUtils spUtils;
    private Button mButton_return;
    private ListView mListView;
    private VIPListAdapter adapter;
    /**
     * The same list instance is handed to VIPListAdapter, so refreshes must change its contents in
     * place rather than assign a new list.
     */
    private List<Vips.Vip> data = new ArrayList<>();
    /**
     * Created by showDialog1; the upgrade response listener also dismisses it.
     */
    private Dialog borr_dialog;
    boolean isoncl=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vipshenji);
        // initView runs first because initData's request reads spUtils in getParams and its
        // response calls adapter.notifyDataSetChanged.
        initView();
        initData();
    }

    private void initView() {
        spUtils = new SpUtils(this);
        mButton_return = (Button) findViewById(R.id.vipshenji_but_return);
        mButton_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mListView = (ListView) findViewById(R.id.vipshenji_lv);
        adapter = new VIPListAdapter(data);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                   System.out.println("position>>>>>>>>>>>>>>>>" + position);
                    Intent intent = new Intent(VipShenJiActivity.this, RouPayActivity.class);
                    // The charge is the tier price minus the stored "amount", with a missing
                    // balance read as "0"; a tier of "500" and a balance of "200" sends "300.0". A
                    // non-numeric value makes Float.parseFloat throw NumberFormatException.
                    float money = Float.parseFloat(data.get(position).amount) - Float.parseFloat(spUtils
                            .getString("amount", "0"));
                    intent.putExtra("money", "" + money);
                    intent.putExtra("id",data.get(position).id);
                    SystemUtils.print("我怕 升级的钱" + money);
                    startActivity(intent);

            }
        });
    }

    /**
     * Posts a "user_group" query for the stored user_id; the whole reply is parsed twice, first as
     * JSON for status and then by Gson into Vips.
     */
    private void initData() {
        String baseurl = UesrContent.baseurl + "/Selects/GetById";
        RequestQueue mQueue = XiangzhuApplication.getQueue();
        StringRequest request = new StringRequest(Request.Method.POST, baseurl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                SystemUtils.print(response + "你是你是");
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only a status of "n" counts as failure and shows the server's msg; any other
                    // value is treated as success. A missing "status" key throws JSONException,
                    // which the catch below reports as a toast.
                    if (jsonObject.getString("status").equals("n")) {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        Gson gson = new Gson();
                        Vips vips = gson.fromJson(response,Vips.class);
                        // A null msg leaves the previous rows in place, though the adapter is
                        // still notified.
                        if(vips.msg!=null){
                            // Empties the list in place so the adapter keeps pointing at the same
                            // instance.
                            data.removeAll(data);
                            data.addAll(vips.msg);
                        }
                        System.out.println(data+"会员升级呦西呦西");
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "" + e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "" + error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> mHashMap = new HashMap<>();
                mHashMap.put("Account", "sa");
                mHashMap.put("Auth", "YOUR_AUTH_TOKEN");
                mHashMap.put("ActionType", "user_group");
                // Sends an empty string when no user_id has been stored.
                mHashMap.put("user_id", spUtils.getString("user_id", ""));
                return mHashMap;
            }
        };
        mQueue.add(request);
    }

    /**
     * Does nothing at all unless both user_id and amount are stored and non-empty; is_position
     * indexes data, so it must be a valid row.
     */
    private void shenji(String  password , int is_position) {
        final String user_id = spUtils.getString("user_id", "");
        if (!TextUtils.isEmpty(user_id)) {
            final String amount = spUtils.getString("amount", "");
            if (!TextUtils.isEmpty(amount)) {
                // new Float(String) throws NumberFormatException if either the tier amount or the
                // stored balance is not numeric.
                Float price = new Float(data.get(is_position).amount);
                Float balance = new Float(amount);
                m_amount = price - balance;
                String baseurl = UesrContent.baseurl + "/Logins/UpGrade";
                RequestQueue mQueue = XiangzhuApplication.getQueue();
                StringRequest request = new StringRequest(Request.Method.POST, baseurl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The failure branch returns early and skips the dismiss below; the
                            // success branch saves discount and calls initData to reload the
                            // tiers.
                            if (jsonObject.getString("status").equals("n")) {
                                Toast.makeText(VipShenJiActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                                return;
                            } else {
                                Toast.makeText(VipShenJiActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                                spUtils.putString("discount", discount);
                                initData();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(VipShenJiActivity.this, "" + e.toString(), Toast.LENGTH_LONG).show();
                        }
                        // Reached after a success reply or a JSON parse failure.
                        borr_dialog.dismiss();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println("onErrorResponse---------" + error.toString());
                        Toast.makeText(getApplicationContext(), "" + error.toString(), Toast.LENGTH_SHORT).show();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> mHashMap = new HashMap<>();
                        mHashMap.put("Account", "sa");
                        mHashMap.put("Auth", "YOUR_AUTH_TOKEN");
                        mHashMap.put("user_id", user_id);
                        mHashMap.put("amount", m_amount + "");
                        // payment_id is always "2" for this request.
                        mHashMap.put("payment_id", "2");
                        mHashMap.put("PayPassWord", password);
                        return mHashMap;
                    }
                };
                mQueue.add(request);
            }
        }
    }

    /**
     * Builds the password dialog from my_dialog with the given title and button labels; the left
     * button only closes it, and the right one validates the password and starts the upgrade for
     * position.
     */
    private void showDialog1(String title, final int position, String left, String right) {
        borr_dialog = new Dialog(VipShenJiActivity.this);
        borr_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(this).inflate(R.layout.my_dialog, null);

        TextView tv_dialog_title = (TextView) view.findViewById(R.id.tv_dialog_title);
        final EditText pwd_et = (EditText) view.findViewById(R.id.pwd_et);
        final TextView tv_dialog_operation_left = (TextView) view.findViewById(R.id.tv_dialog_operation_left);
        final TextView tv_dialog_operation_right = (TextView) view.findViewById(R.id.tv_dialog_operation_right);

        tv_dialog_title.setText(title);
        tv_dialog_operation_left.setText(left);
        tv_dialog_operation_right.setText(right);

        tv_dialog_operation_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                borr_dialog.dismiss();
            }
        });
        tv_dialog_operation_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace is trimmed, so a blank entry counts as empty and the dialog stays
                // open with a toast.
                String pwd = pwd_et.getText().toString().trim();
                if(TextUtils.isEmpty(pwd)){
                    Toast.makeText(VipShenJiActivity.this,"支付密码为空",Toast.LENGTH_LONG).show();
                }else {
                    // Disabling the button before dismissing stops a second tap from queueing
                    // another upgrade request for the same password.
                    tv_dialog_operation_right.setClickable(false);
                    borr_dialog.dismiss();
                    shenji(pwd,position);
                }
            }
        });

        borr_dialog.setContentView(view);
        borr_dialog.setCancelable(true);
        borr_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        borr_dialog.show();
    }


}
