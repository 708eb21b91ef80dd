/*
 * Shows the user's real-name verification status. Each onResume starts a background thread that
 * posts the stored user id to the verification endpoint and waits for the reply. The thread parses
 * the reply with Gson into ShapModel, keeps its userRealInfo part, then signals the main-thread
 * handler with what 100 on success or 101 on any exception. The handler fills in the name and ID
 * number and picks a status image. The retry icon opens RealNameActivity with type "angin" and
 * closes this screen. The parsed fields are written on the worker thread and read only after the
 * message arrives.
 */
package com.branenex.globaldadapro.globaldadapro.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branenex.globaldadapro.globaldadapro.R;
import com.branenex.globaldadapro.globaldadapro.base.BaseActivity;
import com.branenex.globaldadapro.globaldadapro.utils.NetworkConnectionsUtils;
import com.branenex.globaldadapro.globaldadapro.utils.OkHttpClientManager;
import com.branenex.globaldadapro.globaldadapro.utils.StatusBarUtil;
import com.branenex.globaldadapro.globaldadapro.utils.model.ShapModel;
import com.google.gson.Gson;

public class AttestationActivity extends BaseActivity {

    private LinearLayout ll_realnameImg;  //实名认证图片框
    private TextView text_shah_exa;
    private TextView text_shah_exa1;
    private TextView text_shah_exa2;
    private ImageView view_loading_ear_log;
    private TextView textView_xin;
    private TextView textView_hao;
    private ShapModel mShapModel;
    private ShapModel.UserInfoModel mUserRealInfo;
    private String userId;
    private ImageView iv_angin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attestation);
        StatusBarUtil.initWindow(this, Color.parseColor("#ffffff"), false);
        // The default is null when no user id was stored, and that value is sent as the user_id
        // parameter.
        userId = getSharedPreferences("data", MODE_PRIVATE).getString("userId", null);
        initView();
        
    }


    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    private void initData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A failed request, an unparseable reply, or Gson returning null for an empty
                // reply all end up in the catch block, so the user sees the network-error toast.
                String reust = "";
                try {
                    reust = OkHttpClientManager.postAsString(NetworkConnectionsUtils.shiming, new OkHttpClientManager.Param("user_id", userId), new OkHttpClientManager.Param("XDEBUG_SESSION_START","16966"));
                    mShapModel = new Gson().fromJson(reust, ShapModel.class);
                    mUserRealInfo = mShapModel.userRealInfo;
                    // what 100 tells the handler that mShapModel and mUserRealInfo have been set
                    // for this run.
                    Message message = new Message();
                    message.what = 100;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(101);
                }

            }
        }).start();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates it, here the main
     * thread during activity construction, so handleMessage may update views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 100:
                    if (mUserRealInfo == null) {   // the reply holds no real-name record
                        break;
                    }
                    textView_xin.setText(mUserRealInfo.user_real_name);
                    textView_hao.setText(mUserRealInfo.id_number);
                    // "0" shows the failed image and the retry icon, "1" the in-review image, and
                    // "2" the passed image. Any other value leaves the previous background and
                    // retry visibility as they were.
                    if ("0".equals(mUserRealInfo.is_real_name)) {
                        iv_angin.setVisibility(View.VISIBLE);
                        ll_realnameImg.setBackgroundResource(R.drawable.audit_failedtopass);
                    } else if ("1".equals(mUserRealInfo.is_real_name)) {
                        iv_angin.setVisibility(View.GONE);
                        ll_realnameImg.setBackgroundResource(R.drawable.auditing);
                    } else if ("2".equals(mUserRealInfo.is_real_name)) {
                        iv_angin.setVisibility(View.GONE);
                        ll_realnameImg.setBackgroundResource(R.drawable.audit_pass);
                    }
                    break;
                case 101:
                    Toast.makeText(AttestationActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    private void initView() {
        ll_realnameImg = (LinearLayout) findViewById(R.id.ll_realnameImg);
        text_shah_exa = (TextView) findViewById(R.id.text_shah_exa);
        text_shah_exa1 = (TextView) findViewById(R.id.text_shah_exa1);
        text_shah_exa2 = (TextView) findViewById(R.id.text_shah_exa2);
        view_loading_ear_log = (ImageView) findViewById(R.id.view_loading_ear_log);
        textView_xin = (TextView) findViewById(R.id.textView_xin);//姓名
        textView_hao = (TextView) findViewById(R.id.textView_hao);//身份证号
        view_loading_ear_log.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               finish();
            }
        });
        iv_angin = (ImageView) findViewById(R.id.iv_angin);
        iv_angin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user id is forwarded explicitly, and type "angin" marks the launch as a
                // retry.
                Intent intent = new Intent();
                intent.setClass(AttestationActivity.this, RealNameActivity.class);
                intent.putExtra("userId", userId);
                intent.putExtra("type", "angin");
                startActivity(intent);
                // This screen is closed, so it is not left behind RealNameActivity; the next visit
                // builds it again and reloads the status.
                finish();
            }
        });
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;   // 屏幕宽度（像素）
        int heightPixels = metric.heightPixels;
        // The height uses the full screen width, in integer math. For example, width 1080 gives
        // 1080*210/327 = 693, while the box is 960 px wide after subtracting 120.
        int topimgheight = width * 210 / 327;
        LinearLayout.LayoutParams  params = new LinearLayout.LayoutParams(width-120,topimgheight);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        ll_realnameImg.setLayoutParams(params);
    }
}
