/*
 * Shows and edits the signed-in user's settings: avatar, nickname, phone, invite code, and
 * QQ/WeChat binding. onCreate reads the user id from SpUtils and then fetches the profile with
 * Volley. The profile is cached in SpUtils, and a Handler message repaints the views from that
 * cache. Binding works like this: ShareSDK authorization leads through onComplete and the Handler
 * to signin, and signin posts a Payfu event back to onEventMainThread. Unbinding goes through a
 * confirm dialog to unwrap. The shared loginWay field ("1" WeChat, "2" QQ) must be set before
 * either request is built, because both read it. Avatar changes come back from the gallery through
 * onActivityResult, are rescaled, and are uploaded with AsyncHttpClient.
 */
package com.zalnotix.xiangzhuapp.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalnotix.xiangzhuapp.XiangzhuApplication;
import com.zalnotix.xiangzhuapp.R;
import com.zalnotix.xiangzhuapp.bean.Payfu;
import com.zalnotix.xiangzhuapp.utils.DialogUtil;
import com.zalnotix.xiangzhuapp.utils.SpUtils;
import com.zalnotix.xiangzhuapp.utils.UesrContent;
import com.zalnotix.xiangzhuapp.widget.CircleImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置界面
 */
@ContentView(R.layout.activity_set)
public class SetActivity extends Activity implements PlatformActionListener  {
    /**
     * Reused for every screen this activity launches; it holds only the most recently built
     * Intent.
     */
    private Intent intent;
    /** 从本地相册选取图片作为头像 */
    private static int RESULT_LOAD_IMAGE = 111;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    // 设置头像
    @ViewInject(R.id.setting_usehead)
    private CircleImageView set_usehead;
    /**
     * Created in initView and read by the Volley callbacks and the Handler, so initView must run
     * before initData.
     */
    private SpUtils sp;
    private String userId;//用户ID
    private ProgressDialog progress;
    @ViewInject(R.id.name_tv)
    private TextView name_tv;
    @ViewInject(R.id.phone_tv)
    private TextView phone_tv;
    @ViewInject(R.id.qq_tv)
    private TextView qq_tv;
    @ViewInject(R.id.wx_tv)
    private TextView wx_tv;
    //推荐码
    @ViewInject(R.id.yqm_tv)
    private TextView yqm_tv;
    /**
     * Set from the profile response and read by the Handler's message 0, which runs later on the
     * main thread.
     */
    String poll_code;

    /**
     * Raw values from the server; they are stored under the "qq"/"wx" keys, which later also hold
     * the literal "未绑定"/"已绑定" labels.
     */
    private String tOpenId_qq;//qq
    private String tOpenId_wx;//微信

    /**
     * Selects which account a bind or unbind request targets: "1" is WeChat and "2" is QQ. It is
     * set in onClick and is read when the request parameters are built and when the response
     * updates the labels.
     */
    String loginWay = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registration comes first so that a Payfu event posted by signin reaches
        // onEventMainThread. Injection must precede initData, whose callbacks write into the
        // injected views.
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        ViewUtils.inject(this);
        ShareSDK.initSDK(this);
        initView();
        initData();
        yqm_tv = (TextView)findViewById(R.id.yqm_tv);

    }

    /**
     * Receives the Payfu that signin posts after a successful bind; bs mirrors loginWay, so "1"
     * marks WeChat as bound and "2" marks QQ. Any other value is ignored.
     */
    public void onEventMainThread(Payfu event) {
        if("1".equals(event.bs)) {
            sp.putString("wx", "已绑定");
            wx_tv.setText("已绑定");
        }else if("2".equals(event.bs)){
            sp.putString("qq", "已绑定");
            qq_tv.setText("已绑定");
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so that the event bus stops delivering to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so that later getIntent calls see the newest one rather than
        // the one that created the activity.
        setIntent(intent);
    }

    private void initView() {
        sp = new SpUtils(getApplicationContext());
        // Falls back to an empty string when no id is saved; that empty value is then sent as
        // user_id in every request.
        userId = sp.getString("user_id", "");
    }

    /**
     * Posts a userInfo query and shows a blocking dialog until Volley answers. On success, the
     * parsed fields are copied into SpUtils and message 0 is sent; the Handler then fills the
     * views from that cache instead of from the JSON.
     */
    public void initData(){
        // 开启等待网络数据的dialog
        DialogUtil.showDialog(this);
        final String baseurl = UesrContent.baseurl+"/Selects/GetById";
        RequestQueue requestQueue = XiangzhuApplication.getQueue();
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                baseurl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //关闭dialog
                        DialogUtil.dismiss();
                        System.out.println("用户信息》》》》：" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only an explicit "n" is treated as failure. If any expected key
                            // under msg.group or msg.user is missing, a JSONException is thrown,
                            // so no values are cached and message 0 is never sent.
                            if (!jsonObject.getString("status").equals("n")) {
                                String g_amount = jsonObject.getJSONObject("msg").getJSONObject("group").getString("amount");
                                String avatar = jsonObject.getJSONObject("msg").getJSONObject("user").getString("avatar");
                                String nick_name = jsonObject.getJSONObject("msg").getJSONObject("user").getString("nick_name");
                                String telphone = jsonObject.getJSONObject("msg").getJSONObject("user").getString("mobile");
                                tOpenId_qq = jsonObject.getJSONObject("msg").getJSONObject("user").getString("tOpenId_qq");
                                tOpenId_wx = jsonObject.getJSONObject("msg").getJSONObject("user").getString("tOpenId_wx");
                                sp.putString("qq", tOpenId_qq);
                                sp.putString("wx", tOpenId_wx);
                                poll_code = jsonObject.getJSONObject("msg").getJSONObject("user").getString("poll_code");
                                sp.putString("avatar", avatar);
                                sp.putString("nick_name", nick_name);
                                sp.putString("telphone", telphone);
                                sp.putString("qq", tOpenId_qq);
                                sp.putString("wx", tOpenId_wx);
                                sp.putString("amount", g_amount);
                                sp.putString("poll_code", poll_code);
                                // Handing off to the Handler keeps all view updates in one place,
                                // shared with the cached-data display.
                                handler.sendMessage(handler.obtainMessage(0));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                //关闭dialog
                DialogUtil.dismiss();
                System.out.println("onErrorResponse---------" + volleyError.toString());
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = new HashMap<String, String>();
                map.put("Account","sa");
                map.put("Auth","YOUR_AUTH_KEY");
                map.put("ActionType","userInfo");
                map.put("user_id",userId);
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }
    /** 使用Handler进行消息的更新*/
    private Handler handler = new Handler(){
        // Message 0 repaints the profile from SpUtils. Message 1 arrives from onComplete and
        // starts the bind request using the plat field, not the platform carried in msg.obj.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:

                    // Skips ImageLoader when no avatar URL was cached, leaving the layout's
                    // default image in place.
                    if (!TextUtils.isEmpty(sp.getString("avatar", ""))) {
                        ImageLoader.getInstance().displayImage(sp.getString("avatar", ""), set_usehead);
                    }
                    yqm_tv.setText(poll_code);
                    name_tv.setText(sp.getString("nick_name", ""));
                    // In the bind labels below, only the exact stored string "未绑定" shows as
                    // unbound. Any other stored value, including an empty string or a raw open id,
                    // shows "已绑定".
                    phone_tv.setText(sp.getString("telphone", ""));
                    // 根据保存的值显示绑定状态
                    if("未绑定".equals(sp.getString("qq", ""))){
                        qq_tv.setText("未绑定");
                    }else {
                        qq_tv.setText("已绑定");
                    }
                    if("未绑定".equals(sp.getString("wx", ""))){
                        wx_tv.setText("未绑定");
                    }else {
                        wx_tv.setText("已绑定");
                    }

                    break;
                case 1:
                     signin(plat);
                    break;
            }
        }
    };
    /**判断用户是否登录*/
    private boolean isUsers() {
        // Treats the user as a guest whenever the current time is past the saved "Time" value, or
        // past the default when nothing was saved. In that case it opens RegisterActivity and
        // returns false, so the caller does not open its own screen.
        boolean isusers = true;
        SpUtils spUtils = new SpUtils(getApplicationContext());
        long time = System.currentTimeMillis();
        long oldtime = spUtils.getLong("Time", 110);
        // 判断是不是游客
        if (time > oldtime) {
            isusers = false;
            intent = new Intent(SetActivity.this, RegisterActivity.class);
            startActivity(intent);
        } else {
            isusers = true;
        }
        return isusers;
    }

    /**
     * xUtils routes clicks on all listed view ids here after ViewUtils.inject has run.
     */
    @OnClick({R.id.back_img,R.id.head_ll, R.id.name_ll,R.id.address_ll,R.id.yes_btn,R.id.phone_ll,R.id.wx_ll,R.id.qq_ll,R.id.pwd_ll})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.back_img:
            	finish();
                break;
            case R.id.yes_btn:
                // 返回结果并关闭
                setResult(1);
                finish();
                break;
            case R.id.head_ll:
                // 添加自定义头像
                intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The picked image comes back in onActivityResult under RESULT_LOAD_IMAGE.
                startActivityForResult(intent, RESULT_LOAD_IMAGE);
                break;
            case R.id.name_ll:
            	// The nickname and phone editors are started for a result. onActivityResult
            	// switches on their result codes, 1 and 2, to read the "name" or "phone" extra.
            	if(isUsers()){
            		intent = new Intent(SetActivity.this, SetUsernameActivity.class);
                    startActivityForResult(intent, 1);
            	}
                break;
            case R.id.address_ll:
                // 添加管理地址
                intent = new Intent(SetActivity.this, MenageActivity.class);
                startActivity(intent);
                break;
            case R.id.phone_ll:
                // 添加手机绑定
            	if(isUsers()){
                    intent = new Intent(SetActivity.this, SetUserphoneActivity.class);
                    startActivityForResult(intent, 2);
            	}
                break;
            case R.id.qq_ll:
                // Sets plat and loginWay together, so that authorize, signin and unwrap all target
                // QQ. The decision reads the label text, so it follows whatever the Handler or the
                // last event displayed.
                plat = ShareSDK.getPlatform(QQ.NAME);
                loginWay = "2";
                String qq = qq_tv.getText().toString().trim();
                if("未绑定".equals(qq)){
                    authorize(plat);
                }else {
                    // Dialog types 2 and 4 both lead to unwrap(plat); the QQ/WeChat choice comes
                    // from loginWay, not from the type.
                    showDialogFriendly(4);
                }
                break;
            case R.id.wx_ll:
                // 绑定或解绑微信
                plat = ShareSDK.getPlatform(Wechat.NAME);
                loginWay = "1";
                String wx = wx_tv.getText().toString().trim();
                if("未绑定".equals(wx)){
                    authorize(plat);
                }else {
                    showDialogFriendly(2);
                }

                break;
            case R.id.pwd_ll:
                // 修改密码
                intent = new Intent(SetActivity.this, PassActivity.class);
                intent.putExtra("type", "2");
                startActivity(intent);
                break;
        }
    }
    /**
     * Builds a custom confirm dialog with a transparent window background. The left button only
     * dismisses. The right button starts the unbind request and then dismisses, without waiting
     * for the network reply.
     */
    private void showDialogFriendly(final int type){
        final Dialog borr_dialog = new Dialog(this);
        borr_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(this).inflate(
                R.layout.mylog_7ia, null);
        TextView view1 = (TextView)view.findViewById(R.id.tv_dialog_title);
        TextView tv_dialog_operation_left = (TextView) view
                .findViewById(R.id.tv_dialog_operation_left);
        TextView tv_dialog_operation_right = (TextView) view
                .findViewById(R.id.tv_dialog_operation_right);
        // 取消
        tv_dialog_operation_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                borr_dialog.dismiss();
            }
        });
        // 确认解绑
        tv_dialog_operation_right
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (type){
                            case 2:
                                unwrap(plat);
                                break;
                            case  4:
                                unwrap(plat);
                                break;
                        }
                        borr_dialog.dismiss();
                    }
                });
        borr_dialog.setContentView(view);
        borr_dialog.setCancelable(true);
        borr_dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        borr_dialog.show();
    }

//    解绑  QQ、微信
    private void unwrap(Platform platform) {
        // 开启等待网络请求数据的dialog
        DialogUtil.showDialog(this);
        // Unbind request for the account chosen by loginWay. On status "y", only the matching
        // label and SpUtils key are reset to "未绑定", and the server message is shown in a toast. A
        // status "n" shows the message without changing state.
        final  String baseurl = UesrContent.baseurl+"/Logins/UnBindOpenID";
        RequestQueue requestQueue = XiangzhuApplication.getQueue();
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                baseurl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //关闭dialog
                        DialogUtil.dismiss();
                        // Local ShareSDK authorization for both platforms is cleared on every
                        // response, whatever the status, so the next bind must authorize again.
                        cancelWX();
                        cancelQQ();
                        System.out.println("解绑  QQ、微信》》》》》》》》》》》》》》" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            String msg = jsonObject.getString("msg");
                            if (status.equals("y")){
                                if ("1".equals(loginWay)){
                                    wx_tv.setText("未绑定");
                                    sp.putString("wx", "未绑定");
                                }else if ("2".equals(loginWay)){
                                    qq_tv.setText("未绑定");
                                    sp.putString("qq","未绑定");
                                }
                                Toast.makeText(SetActivity.this, msg, Toast.LENGTH_LONG).show();
                            }else {
                                if (status.equals("n")){
                                    Toast.makeText(SetActivity.this, msg, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                //关闭dialog
                DialogUtil.dismiss();
                System.out.println("onErrorResponse---------" + volleyError.toString());
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = new HashMap<String, String>();
                map.put("Account","sa");
                map.put("Auth","YOUR_AUTH_KEY");
                map.put("user_id",userId);
                // loginWay is read when Volley builds the body, not when unwrap is called.
                map.put("Way",loginWay);
                return map;
            }
        };
        requestQueue.add(stringRequest);

    }


    // 绑定账号
    private Platform plat;
    /**
     * Binds straight away if ShareSDK already holds a valid session with a non-empty user id.
     * Otherwise it registers this activity as listener and calls showUser, whose result comes back
     * through onComplete, then Handler message 1, then signin. The parameter shadows the plat
     * field.
     */
    private void authorize(Platform plat) {
        if (plat.isValid()) {
            String userId = plat.getDb().getUserId();
            if (!TextUtils.isEmpty(userId)) {
                signin(plat);
                return;
            }
        }
        Toast.makeText(getApplicationContext(), "授权登录", Toast.LENGTH_SHORT).show();
        plat.setPlatformActionListener(this);
        plat.SSOSetting(false);
        plat.showUser(null);
    }
//    绑定用户账号
    private void signin(final Platform platform) {
        // Sends the platform's user id as open_id, together with loginWay as Way. On status "y" it
        // posts a Payfu carrying loginWay, which onEventMainThread turns into the "已绑定" label and
        // SpUtils value. No dialog is shown for this request.
        final String baseurl = UesrContent.baseurl+"/Logins/BindOpenID";
        RequestQueue requestQueue = XiangzhuApplication.getQueue();
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                baseurl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("账号绑定 QQ、微信》》》》》》》》》》》》》》" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            String msg = jsonObject.getString("msg");

                            if (status.equals("y")){
                                // 使用消息总线发送消息
                                Payfu payfu = new Payfu();
                                payfu.setBs(loginWay);
                                EventBus.getDefault().post(payfu);

                                Toast.makeText(SetActivity.this, msg, Toast.LENGTH_LONG).show();
                            }else {
                                if (status.equals("n"))
                                Toast.makeText(SetActivity.this, msg, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after the status handling, even after a JSONException, so both
                        // platform sessions are always dropped once a response arrives.
                        cancelWX();
                        cancelQQ();

                    }
                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println("onErrorResponse---------" + volleyError.toString());
            }
        }){

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = new HashMap<String, String>();
                map.put("Account","sa");
                map.put("Auth","YOUR_AUTH_KEY");
                map.put("user_id",userId);
                // Read at send time from ShareSDK's stored account, which must still be present;
                // the removeAccount calls happen only after the response.
                map.put("open_id",platform.getDb().getUserId());
                map.put("Way",loginWay);
                return map;
            }
        };
        requestQueue.add(stringRequest);

    }
    // 取消微信登录
    private void cancelWX() {
        // removeAccount runs only when ShareSDK reports a valid session, so calling this with
        // nothing authorized does nothing.
        Platform weixin = ShareSDK.getPlatform(this, Wechat.NAME);
        // 判断指定平台是否已经完成授权
        //如果授权，就移除
        if (weixin.isValid()) {
            weixin.removeAccount();
        }
    }
    // 取消QQ登录
    private void cancelQQ(){
        Platform qq = ShareSDK.getPlatform(this, QQ.NAME);
        //如果授权，就移除
        if (qq.isValid()) {
            qq.removeAccount();
        }
    }

    /**
     * Cancelled and failed authorizations leave the labels unchanged and show nothing to the user.
     */
    @Override
    public void onCancel(Platform platform, int i) {

    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        System.out.println("onComplete"+platform.toString()+i+hashMap);
        // ShareSDK may call back off the main thread, so the bind is handed to the Handler rather
        // than started here.
        handler.sendMessage(handler.obtainMessage(1, platform));
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The gallery branch needs request code 111, RESULT_OK and non-null data. The path comes
        // from the MediaStore DATA column; if the cursor is null, empty or lacks that column,
        // picturePath stays null, decoding yields null, and the failure toast ends the method
        // early.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            String picturePath = null;
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]); //获取列索引
                if (cursor.moveToFirst() && columnIndex != -1) {
                    picturePath = cursor.getString(columnIndex);
                }
                cursor.close();
            }
            //将图片转为Bitmap
            Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
            if (bitmap == null) {// 没有可读的图片文件
                Toast.makeText(SetActivity.this, "头像上传失败!请重试", Toast.LENGTH_SHORT).show();
                return;
            }
            //将图片大小进行转化
            Bitmap image = big(bitmap);
            // 发送图片到服务器
            ud_bitmap(image);
        }
        // This switch matches result codes, not request codes. A picker return carries RESULT_OK,
        // which is -1, so it matches neither case. Only the nickname and phone editors return 1 or
        // 2.
        switch (resultCode) {
            case 1:
                name_tv.setText(data.getStringExtra("name"));
                sp.putString("nick_name", data.getStringExtra("name"));
                break;
            case 2:
                phone_tv.setText(data.getStringExtra("phone"));
                sp.putString("telphone", data.getStringExtra("phone"));
                break;
        }
    }
    /**
     * 图片上传到服务器上
     *
     * @param image 要上传的头像
     */
    private void ud_bitmap(final Bitmap image) {
        // 图片上传开始显示dialog
        progress = ProgressDialog.show(this, "头像上传中", "正在上传中.....");
        // 上传到服务器
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect. The whole encoded image is held
        // in memory before upload.
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);
        InputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        RequestParams params = new RequestParams();
        String user_id = sp.getString("user_id", "");
        // 添加
        params.put("Account", "sa");
        params.put("Auth", "YOUR_AUTH_KEY");

        // The stream is sent as a multipart file part named "bit", with the user id read fresh
        // from SpUtils.
        params.put("bit", isBm);
        params.put("userid", user_id);
        String url =  UesrContent.baseurl+"/Logins/GetFileStream";
        AsyncHttpClient client = new AsyncHttpClient();
        // do the network operations in the background thread
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                System.out.println("上传成功返回数据：" + statusCode + ",:" + content);
                Toast.makeText(SetActivity.this, "头像上传成功!", Toast.LENGTH_SHORT).show();
                // 上传成功
                set_usehead.setImageBitmap(image);
                progress.dismiss();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                Toast.makeText(SetActivity.this, "头像上传失败!请重试", Toast.LENGTH_SHORT).show();
                progress.dismiss();
            }
        });
    }
    /**
     * Scales each axis independently to exactly 640×480, so the aspect ratio is not kept. A
     * 1280×960 image scales by 0.5 on both axes. A 1000×1000 image scales by 0.64 and 0.48, so it
     * ends up horizontally stretched.
     */
    private Bitmap big(Bitmap bitmap) {
        // 获得图片的宽高
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // 设置想要的大小
        int newWidth = 640;
        int newHeight = 480;
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        // With filtering enabled, createBitmap applies this matrix to the full source rectangle,
        // so the result has the target size computed above.
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
                matrix, true);
        return newBitmap;
    }
}
