/*
 * Binds a new email address to the stored user in two steps: a code is requested for the typed
 * address, then a bind request carries that address, user_id and the typed code. The protected
 * fields and the isValid/isCodeSent hooks are the only points that vary. BindMobileActivity
 * reassigns the fields in its constructor, which runs before onCreate reads them, and overrides
 * the hooks. Tapping tv_getCode starts the TimeCount countdown together with getCode, and both
 * replies follow the status/msg convention.
 */
package com.branenex.globaldadapro.globaldadapro.activity;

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

/**
 * 绑定新邮箱
 * Sends a code to the new 邮箱 (getEmailYanzhengma, as the verification screen does), then posts
 * bangding with user_id, email and verifyCode; reply {"status":"1"|"0","msg"}. A success
 * closes the screen. BindMobileActivity does the same for a new 手机号.
 */
public class BindEmailActivity extends BaseActivity {
    /**
     * Configuration read by onCreate and the request methods. A subclass must assign these before
     * onCreate runs, as its constructor does, or the email values apply.
     */
    protected int layoutId = R.layout.activity_bind_email;
    protected int inputId = R.id.et_email;
    /**
     * Param name for the typed value in both getCode and bind, so the server receives email here
     * and mobile in the subclass.
     */
    protected String key = "email";
    protected String codeUrl = NetworkConnectionsUtils.getEmailYanzhengma;
    protected String bindUrl = NetworkConnectionsUtils.bangding;
    /**
     * Toast shown whenever isValid rejects the input, both before a code request and before
     * binding.
     */
    protected String wrongInput = "您输入的邮箱不正确！";
    private ImageView iv_back;
    private EditText et_input;
    private EditText et_code;
    private TextView tv_getCode;
    private Button btn_bind;
    private String userId;
    /**
     * Countdown started by the latest code request; its ticks keep tv_getCode unclickable until
     * onFinish re-enables it.
     */
    private TimeCount time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        StatusBarUtil.initWindow(this, Color.parseColor("#ffffff"), false);
        userId = getSharedPreferences("data", MODE_PRIVATE).getString("userId", null);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        // Looked up through inputId, so the same line finds et_email here and et_mobile in the
        // subclass's layout.
        et_input = (EditText) findViewById(inputId);
        et_code = (EditText) findViewById(R.id.et_code);
        tv_getCode = (TextView) findViewById(R.id.tv_getCode);
        btn_bind = (Button) findViewById(R.id.btn_bind);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation comes first, so invalid input never greys the button or starts the
                // countdown.
                if (!isValid(et_input.getText().toString().trim())) {
                    Toast.makeText(BindEmailActivity.this, wrongInput, Toast.LENGTH_SHORT).show();
                } else {
                    tv_getCode.setBackgroundResource(R.drawable.shap_yanzhengma_bg_w);
                    tv_getCode.setTextColor(Color.parseColor("#c7c7c7"));
                    // 60000 ms in 1000 ms steps: the label counts down once a second and the
                    // button stays locked for about a minute, even if the request below fails.
                    time = new TimeCount(60000, 1000);
                    time.start();
                    getCode();
                }
            }
        });
        btn_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is validated again at bind time because it may have been edited after the
                // code was sent.
                if (!isValid(et_input.getText().toString().trim())) {
                    Toast.makeText(BindEmailActivity.this, wrongInput, Toast.LENGTH_SHORT).show();
                } else if (et_code.getText().toString().trim().isEmpty()) {
                    Toast.makeText(BindEmailActivity.this, "您的信息不完整", Toast.LENGTH_SHORT).show();
                } else {
                    bind();
                }
            }
        });
    }

    protected boolean isValid(String input) {
        return IsRegularUtils.isEmailNO(input);
    }

    /**
     * Whether the code request's status means the code was sent.
     */
    protected boolean isCodeSent(String status) {
        // Strict here: only "1" counts as sent, whereas the mobile subclass accepts anything but
        // "0".
        return "1".equals(status);
    }

    /**
     * 获取验证码
     */
    public void getCode() {
        OkHttpUtils.post()
                .url(codeUrl)
                .addParams(key, et_input.getText().toString().trim())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(BindEmailActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                String status = obj.getString("status");
                                // msg is read before the status is checked, so a reply without msg
                                // ends in the catch with 服务器异常 even when the status says sent.
                                String msg = obj.getString("msg");
                                if (isCodeSent(status)) {
                                    Toast.makeText(BindEmailActivity.this, "验证码发送成功！", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(BindEmailActivity.this, msg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(BindEmailActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(BindEmailActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 绑定
     */
    public void bind() {
        // Sends what the fields hold at tap time, which need not be the value the code was sent
        // to.
        OkHttpUtils.post()
                .url(bindUrl)
                .addParams("user_id", userId)
                .addParams(key, et_input.getText().toString().trim())
                .addParams("verifyCode", et_code.getText().toString().trim())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(BindEmailActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                String status = obj.getString("status");
                                // Only status "1" closes the screen; any other status shows msg
                                // and leaves both fields for another try.
                                if ("1".equals(status)) {
                                    Toast.makeText(BindEmailActivity.this, "绑定成功！", Toast.LENGTH_SHORT).show();
                                    finish();
                                } else {
                                    Toast.makeText(BindEmailActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(BindEmailActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(BindEmailActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    // 获取验证码倒计时
    class TimeCount extends CountDownTimer {
        /**
         * Created in the click listener, so its callbacks run on the UI thread and may update
         * tv_getCode directly.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restores the label, click and colours that the click listener and onTick changed.
            tv_getCode.setText("获取验证码");
            tv_getCode.setClickable(true);
            tv_getCode.setBackgroundResource(R.drawable.shap_yanzhengma_bg);
            tv_getCode.setTextColor(Color.parseColor("#ffffff"));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left, truncated: 59999 ms shows "59s". The clickable flag is cleared
            // again on every tick.
            tv_getCode.setText(millisUntilFinished / 1000 + "s");
            tv_getCode.setClickable(false);
        }
    }
}
