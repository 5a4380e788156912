/*
 * Lets the user withdraw money: it shows the available amount, cleans up the typed amount, chooses
 * between two payout methods and posts the request to the server's WithdrawCash endpoint. The
 * "flag" extra picks the source, either the cached "rebate" balance with money_type 0 or the
 * passed-in "recharge_money" with money_type 1. onCreate injects views and reads extras, initView
 * fills the balance and attaches the amount filter, and a click on commit runs getMoney. A success
 * reply posts message 999 to the handler, which returns result code 999 to the caller and closes
 * the screen.
 */
package com.zalnotix.xiangzhuapp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalnotix.xiangzhuapp.XiangzhuApplication;
import com.zalnotix.xiangzhuapp.R;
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

/**
 * 提现页面
 */
@ContentView(R.layout.activity_withdraw)
public class WithdrawActivity extends Activity {
    @ViewInject(R.id.recharge_weix_pay)
    private RelativeLayout recharge_weix_pay;
    @ViewInject(R.id.recharge_zfb_pay)
    private RelativeLayout recharge_zfb_pay;
    @ViewInject(R.id.recharge_rbut_weix)
    private RadioButton recharge_rbut_weix;
    @ViewInject(R.id.recharge_rbut_zfb)
    private RadioButton recharge_rbut_zfb;
    /**
     * Created in getMoney just before the request is queued and dismissed in every response,
     * parse-error and network-error callback.
     */
    private ProgressDialog progress;
    private String recharge_money;
    @ViewInject(R.id.money_tv)
    private EditText money_tv;
    /**
     * Payout type sent as "type": getMoney sets "1" when the recharge_rbut_zfb option is checked
     * and "0" when recharge_rbut_weix is.
     */
    String bs = "1";
    /**
     * Trimmed amount and account text, read in getMoney and later read by getParams when Volley
     * builds the request body.
     */
    private String money;
    private String account;
    @ViewInject(R.id.wx_et)
    private EditText wx_et;
    @ViewInject(R.id.ky_money_tv)
    private TextView ky_money_tv;
    @ViewInject(R.id.rp_ll)
    private LinearLayout rp_ll;
    /**
     * Shared-preferences helper, source of "user_id" for both requests and of the cached "rebate"
     * balance.
     */
    private SpUtils sp;
    /**
     * Copy of the "flag" extra, defaulting to true, which picks both the shown balance and the
     * money_type sent on commit.
     */
    private boolean flage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, because the annotated view fields stay null until injection
        // fills them.
        ViewUtils.inject(this);
        recharge_money = getIntent().getStringExtra("recharge_money");
        flage = getIntent().getBooleanExtra("flag", true);
        initView();
    }

    private void initView() {
        sp = new SpUtils(this);
        // Starts with the zfb option selected, matching the default bs of "1" and the visible
        // account row.
        recharge_rbut_zfb.setChecked(true);
        recharge_rbut_weix.setChecked(false);
        // With the flag true, or absent, the cached "rebate" shows (empty if never stored);
        // otherwise the caller's recharge_money string shows.
        if (flage) {
            ky_money_tv.setText(sp.getString("rebate", ""));
        } else {
            ky_money_tv.setText(recharge_money);
        }
        money_tv.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

                String input = money_tv.getText().toString();

                // A leading dot gets a zero in front, so ".5" becomes "0.5"; setText fires this
                // listener again, and that nested call stops because the text no longer starts
                // with a dot.
                if (money_tv.getText().toString().indexOf(".") == 0) {
                    money_tv.setText("0" + money_tv.getText().toString());
                    money_tv.setSelection(money_tv.getText().toString().length());
                }

                // True when a second dot exists after the first one, for example "1.5." where
                // indexOf finds dots at 1 and 3.
                if ((money_tv.getText().toString().indexOf(".") >= 0)
                        && (money_tv.getText()
                        .toString()
                        .indexOf(".",
                                money_tv.getText().toString()
                                        .indexOf(".") + 1) > 0)) {
                    Toast.makeText(WithdrawActivity.this,
                            "已经输入\".\"不能重复输入", Toast.LENGTH_LONG)
                            .show();
                    // Deletes the character just typed, at index start + count - 1; typing "." at
                    // the end of "1.5" gives start 3, count 1, so index 3 is removed, the text
                    // returns to "1.5" and the cursor goes to 3.
                    money_tv.setText(money_tv.getText().toString()
                            .substring(0, arg1 + arg3 - 1)
                            + money_tv.getText().toString()
                            .substring(arg1 + arg3));
                    money_tv.setSelection(arg1 + arg3 - 1);
                    return;
                }

                // Keeps at most two digits after the dot: for "1.234" the dot is at 1, 1 + 3 = 4
                // is less than the length 5, so the text is cut to "1.23".
                if (input.contains(".")) {

                    int index = input.indexOf(".");
                    if (index + 3 < input.length()) {
                        input = input.substring(0, index + 3);
                        money_tv.setText(input);
                        money_tv.setSelection(input.length());
                    }

                }

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
    }

    /**
     * Posts a userInfo query for the stored user_id; on any status other than "n", it caches
     * msg.user.rebate in preferences and shows it as the available amount.
     */
    public void Data() {
        String url = UesrContent.baseurl + "/Selects/GetById";
        RequestQueue queue = XiangzhuApplication.getQueue();
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progress.dismiss();
                        try {
                            JSONObject js = new JSONObject(response);
                            // Parse failures on a missing key land in the catch below and leave
                            // the shown balance unchanged.
                            if (!js.getString("status").equals("n")) {
                                String top_balance = js
                                        .getJSONObject("msg")
                                        .getJSONObject("user")
                                        .getString("rebate");
                                sp.putString("rebate", top_balance);
                                ky_money_tv.setText(top_balance);
                            }
                        } catch (JSONException e) {
                            progress.dismiss();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.dismiss();
                System.out.println("onErrorResponse---------"
                        + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("Account", "sa");
                map.put("Auth", "YOUR_AUTH_KEY");
                map.put("ActionType", "userInfo");
                map.put("user_id", sp.getString("user_id", ""));
                return map;
            }
        };
        queue.add(request);
    }

    /**
     * Both the row and its radio button are bound for each payout option, so a tap on either keeps
     * the two buttons mutually exclusive by hand.
     */
    @OnClick({R.id.return_img, R.id.recharge_zfb_pay, R.id.recharge_rbut_zfb,
            R.id.recharge_weix_pay, R.id.recharge_rbut_weix, R.id.commit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.return_img:
                finish();
                break;
            // Choosing zfb shows the account row, and getMoney then requires an account number.
            case R.id.recharge_zfb_pay:
                recharge_rbut_zfb.setChecked(true);
                recharge_rbut_weix.setChecked(false);
                rp_ll.setVisibility(View.VISIBLE);
                wx_et.setHint("请您输入支付宝账号");
                break;

            case R.id.recharge_rbut_zfb:
                recharge_rbut_zfb.setChecked(true);
                recharge_rbut_weix.setChecked(false);
                rp_ll.setVisibility(View.VISIBLE);
                wx_et.setHint("请您输入支付宝账号");
                break;

            // Choosing weix hides the account row, so getMoney lets an empty account through and
            // sends it as an empty string.
            case R.id.recharge_weix_pay:
                recharge_rbut_zfb.setChecked(false);
                recharge_rbut_weix.setChecked(true);
                rp_ll.setVisibility(View.GONE);
                break;

            case R.id.recharge_rbut_weix:
                recharge_rbut_zfb.setChecked(false);
                recharge_rbut_weix.setChecked(true);
                rp_ll.setVisibility(View.GONE);
                break;

            // Sends money_type 0 for the rebate balance and 1 for the passed-in amount.
            case R.id.commit:
                if (flage) {
                    getMoney(0);
                } else {
                    getMoney(1);
                }

                break;

            default:
                break;
        }
    }

    /**
     * Reads and validates the inputs, shows a progress dialog and queues the POST; the server
     * reply decides whether the screen closes.
     */
    public void getMoney(final int moneyType) {
        money = money_tv.getText().toString().trim();
        account = wx_et.getText().toString().trim();
        // Rejects an empty amount and the exact text "0"; values such as "0.00" pass, because only
        // the string is compared.
        if (TextUtils.isEmpty(money) || money.equals("0")) {
            Toast.makeText(WithdrawActivity.this, "金额输入有误", Toast.LENGTH_SHORT)
                    .show();
        } else {
            // The account check depends on the row's visibility, which the payout choice in
            // onClick sets.
            if (TextUtils.isEmpty(account) && rp_ll.getVisibility() == View.VISIBLE) {
                Toast.makeText(WithdrawActivity.this, "账号不能为空",
                        Toast.LENGTH_SHORT).show();
            } else {
                if ("0".equals(money)) {
                    Toast.makeText(WithdrawActivity.this, "金额输入有误",
                            Toast.LENGTH_SHORT).show();
                } else {

                    // The radio state, not the row visibility, picks bs; if neither button is
                    // checked, bs keeps its last value.
                    if (recharge_rbut_zfb.isChecked()) {
                        bs = "1";
                    } else if (recharge_rbut_weix.isChecked()) {
                        bs = "0";
                    }
                    // The dialog is shown before queuing so every callback below has a dialog to
                    // dismiss.
                    progress = ProgressDialog.show(WithdrawActivity.this, "加载中",
                            "正在努力加载中.....");
                    String url = UesrContent.baseurl + "/Edit/WithdrawCash";
                    RequestQueue queue = XiangzhuApplication
                            .getQueue();
                    StringRequest request = new StringRequest(Request.Method.POST,
                            url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            progress.dismiss();
                            try {
                                JSONObject js = new JSONObject(response);
                                // Only status "y" counts as success; the server's msg is shown
                                // either way, and only success closes the screen through the
                                // handler.
                                if (js.getString("status").equals("y")) {
                                    Toast.makeText(WithdrawActivity.this,
                                            js.getString("msg"),
                                            Toast.LENGTH_SHORT).show();
                                    handler.sendMessage(handler
                                            .obtainMessage(999));
                                } else {
                                    Toast.makeText(WithdrawActivity.this,
                                            js.getString("msg"),
                                            Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                progress.dismiss();
                                e.printStackTrace();
                                Toast.makeText(WithdrawActivity.this, "提现失败,请检查网络状况后，重试",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progress.dismiss();
                            System.out.println("onErrorResponse---------"
                                    + error.toString());
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> map = new HashMap<>();
                            map.put("Account", UesrContent.Account);
                            map.put("Auth", UesrContent.Auth);
                            map.put("account_num", account);
                            map.put("user_id", sp.getString("user_id", ""));
                            map.put("type", bs);
                            map.put("amount", money);
                            map.put("remark", "");
                            // moneyType arrives from onClick as 0 or 1; anything other than 0 is
                            // sent as "1".
                            if (moneyType == 0) {
                                map.put("money_type", "0");
                            } else {
                                map.put("money_type", "1");
                            }
                            return map;
                        }
                    };
                    queue.add(request);
                }
            }
        }
    }

    /**
     * Closing goes through this handler on message 999, setting result code 999 before finish so
     * the calling screen can tell a completed withdrawal from a plain back press.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 999:
                    setResult(999);
                    finish();
                    break;

                default:
                    break;
            }
        }
    };
}
