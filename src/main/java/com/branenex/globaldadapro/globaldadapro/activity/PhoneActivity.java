/*
 * Signs the user in with a mobile number and a verification code fetched from the server. Tapping
 * the code label checks the number format, greys the label, starts a 60-second TimeCount that
 * relabels and locks it, and posts the number to NetworkConnectionsUtils.shouji. The main button
 * checks the same number and the typed code, then posts both to NetworkConnectionsUtils.shoujixia.
 * A "1003" resultCode opens BindMobileActivity and closes this screen; any other code shows the
 * server's msg. The timer is kept in a field so onDestroy can cancel it.
 */
package com.branenex.globaldadapro.globaldadapro.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.branenex.globaldadapro.globaldadapro.R;
import com.branenex.globaldadapro.globaldadapro.base.BaseActivity;
import com.branenex.globaldadapro.globaldadapro.utils.IsRegularUtils;
import com.branenex.globaldadapro.globaldadapro.utils.NetworkConnectionsUtils;
import com.branenex.globaldadapro.globaldadapro.utils.StatusBarUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**手机号登录页面
 */
public class PhoneActivity extends BaseActivity {


    private ImageView mImageView;
    private Button mButton;
    private EditText mCodeEditText;
    private TextView mCodeTextView;
    private EditText mEditText;
    /**
     * Holds the most recent countdown started by the code label; it stays null until the first
     * request with a valid number.
     */
    private TimeCount time;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone);
        StatusBarUtil.initWindow(this, Color.parseColor("#ffffff"),false);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks from updating mCodeTextView after the activity is gone.
        if (time != null) {
            time.cancel();
        }
    }

    private void initView() {
        mImageView = (ImageView) findViewById(R.id.view_loading_hu_he_sp);
        mButton = (Button) findViewById(R.id.button_ear);
        mCodeEditText = (EditText) findViewById(R.id.editTextgh);
        mCodeTextView = (TextView) findViewById(R.id.shpe_textview);
        mEditText = (EditText) findViewById(R.id.editText_hahe);
    }

    private void initData() {
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mCodeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The format check runs before anything changes, so an invalid number leaves the
                // label clickable and sends no request.
                if (!IsRegularUtils.isMobileNO(mEditText.getText().toString().trim())) {
                    Toast.makeText(PhoneActivity.this, "您输入的手机号码不正确！", Toast.LENGTH_SHORT).show();
                } else {
                    mCodeTextView.setBackgroundResource(R.drawable.shap_yanzhengma_bg_w);
                    mCodeTextView.setTextColor(Color.parseColor("#c7c7c7"));
                    // Runs 60000 ms in total with a tick every 1000 ms. Each tick disables the
                    // label, so a second request is blocked until onFinish enables it again.
                    time = new TimeCount(60000, 1000);
                    time.start();
                    getCode();
                }

            }
        });
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the number format first, then whether either trimmed field is empty. Only
                // when both are filled does nextBtn read them again and send the request.
                if (!IsRegularUtils.isMobileNO(mEditText.getText().toString().trim())) {
                    Toast.makeText(PhoneActivity.this, "您输入的手机号码不正确！", Toast.LENGTH_SHORT).show();
                }else {
				 String verifyCode = mCodeEditText.getText().toString().trim();
                String mobile = mEditText.getText().toString().trim();
                if (mobile.isEmpty() || verifyCode.isEmpty()) {
                    Toast.makeText(PhoneActivity.this, "您的信息不完整", Toast.LENGTH_SHORT).show();
                } else {
                        if (verifyCode == null) {
                            Toast.makeText(PhoneActivity.this, "您的信息不完整", Toast.LENGTH_SHORT).show();
                        } else {
                            nextBtn();
                        }}}

            }
        });
    }

    /**
     * 获取验证码的方法
     */
    public void getCode() {
        // Reads the field again when the request is made, so the number sent is whatever the box
        // holds when getCode runs.
        String mobile = mEditText.getText().toString().trim();
        OkHttpUtils.post().url(NetworkConnectionsUtils.shouji).addParams("mobile",
                mobile).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(PhoneActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                // A null body and a body missing "status" or "msg" both end in the same fallback
                // toast, because getString throws JSONException when a key is absent.
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String status = obj.getString("status");
                        String msg = obj.getString("msg");
                        // Only a status of exactly "0" shows the server's msg; every other status
                        // value is reported as a successful send.
                        if ("0".equals(status)) {
                            Toast.makeText(PhoneActivity.this, msg, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(PhoneActivity.this, "验证码发送成功！", Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(PhoneActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(PhoneActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 下一步点击事件
     */

    public void nextBtn() {
        String verifyCode = mCodeEditText.getText().toString().trim();
        String mobile = mEditText.getText().toString().trim();
            OkHttpUtils.post().url(NetworkConnectionsUtils.shoujixia).addParams("mobile", mobile).addParams("verifyCode",
                    verifyCode).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    Toast.makeText(PhoneActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {
                    if (response != null) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // This endpoint reports its outcome under "resultCode" rather than the
                            // "status" key that getCode reads. "msg" must also be present, or the
                            // JSONException path runs.
                            String status = obj.getString("resultCode");
                            String msg = obj.getString("msg");
                            // Only "1003" moves on. The next screen opens and finish removes this
                            // one from the back stack, so pressing back in BindMobileActivity does
                            // not return here.
                            if ("1003".equals(status)) {
                                Intent intents = new Intent(PhoneActivity.this, BindMobileActivity.class);
                                startActivity(intents);
                                finish();
                            } else {
                                Toast.makeText(PhoneActivity.this, msg, Toast.LENGTH_SHORT).show();

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(PhoneActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(PhoneActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();

                    }
                }
            });

    }

    /**
     * Inner class so that ticks can update mCodeTextView directly.
     */
    class TimeCount extends CountDownTimer
    {
        public TimeCount(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        } // 参数依次为总时长,和计时的时间间隔
        @Override
        public void onFinish()
        {// 计时完毕时触发
            // Restores the label text, its clickability, the original background and the white
            // text that the code label's click had replaced with the grey style.
            mCodeTextView.setText("获取验证码");
            mCodeTextView.setClickable(true);
            mCodeTextView.setBackgroundResource(R.drawable.shap_yanzhengma_bg);
            mCodeTextView.setTextColor(Color.parseColor("#ffffff"));
        }
        @Override
        public void onTick(long millisUntilFinished)
        {// 计时过程显示
            // Integer division truncates, so 59500 ms remaining shows "59s". Clickable is cleared
            // on every tick, which keeps the label locked for the whole countdown.
            mCodeTextView.setText(millisUntilFinished / 1000 + "s");
            mCodeTextView.setClickable(false);
        }
    }
}
