/*
 * Lets the user request an email verification code, then submit the email with that code, opening
 * BindEmailActivity when the server accepts them. The code link and the submit button both first
 * check the trimmed email with IsRegularUtils.isEmailNO. The link then greys itself, starts a
 * one-minute TimeCount and posts the email; the button also needs a non-empty code before posting
 * both values. The running countdown is kept in a field so onDestroy can cancel it. Each server
 * reply is parsed as JSON, and every failure ends in a toast.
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

public class MailBoxActivity extends BaseActivity{
    private Button mButton;
    private EditText mEditText;
    private EditText mCodeEditText;
    private TextView shpe_textviews;
    private ImageView mImageView;
    /**
     * Countdown from the latest code request; null until the first request, and replaced with a
     * new instance on each later request.
     */
    private TimeCount time;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mailbox);
        StatusBarUtil.initWindow(this,Color.parseColor("#ffffff"),false);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further onTick and onFinish calls that would touch the link after the
        // screen is gone; the null check covers leaving before any code was requested.
        if (time != null) {
            time.cancel();
        }
    }

    private void initView() {
        mButton = (Button) findViewById(R.id.button_ear_ha);
        mImageView = (ImageView) findViewById(R.id.view_loading_hu_he_sper_shi);
        mEditText = (EditText) findViewById(R.id.editText_sh1);
        mCodeEditText = (EditText) findViewById(R.id.editText_sh);
        shpe_textviews = (TextView) findViewById(R.id.shpe_textviews);
    }
    private void initData() {
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The email is validated first, so an invalid address shows its toast even when
                // the code field is also empty.
                if(!IsRegularUtils.isEmailNO(mEditText.getText().toString().trim())){
                    Toast.makeText(MailBoxActivity.this, "您输入的邮箱不正确！", Toast.LENGTH_SHORT).show();
                }else{
                    String email=mEditText.getText().toString().trim();
                    String verifyCode=mCodeEditText.getText().toString().trim();
                    // The email already passed the format check, so in practice this catches an
                    // empty code field; nextBtn reads both fields again itself.
                    if(!verifyCode.isEmpty() && !email.isEmpty()){
                        nextBtn();
                    }else{
                        Toast.makeText(MailBoxActivity.this, "您的信息不完整", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        shpe_textviews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!IsRegularUtils.isEmailNO(mEditText.getText().toString().trim())){
                    Toast.makeText(MailBoxActivity.this, "您输入的邮箱不正确！", Toast.LENGTH_SHORT).show();
                }else{
                    // Greys the link here; onTick keeps it unclickable, and onFinish restores the
                    // original background and white text.
                    shpe_textviews.setBackgroundResource(R.drawable.shap_yanzhengma_bg_w);
                    shpe_textviews.setTextColor(Color.parseColor("#c7c7c7"));
                    // 60000 ms in total with a tick every 1000 ms gives a once-per-second
                    // countdown of about one minute.
                    time = new TimeCount(60000, 1000);
                    time.start();
                    // The countdown starts before the request is sent, so it runs whether or not
                    // sending the code succeeds.
                    getCode();
                }
            }
        });
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            finish();
            }
        });
    }

    /**
     * Reads and trims the email field again instead of taking it from the click handler, then
     * posts it as the email parameter.
     */
    public void getCode(){
        String email=mEditText.getText().toString().trim();
        OkHttpUtils
                .post()
                .url(NetworkConnectionsUtils.yanzhengma)
                .addParams("email",email)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(MailBoxActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        // A non-null reply must be JSON holding both status and msg; getString
                        // throws JSONException if either is missing, which leads to the
                        // server-error toast.
                        if(response!=null){
                            try {
                                JSONObject obj =new JSONObject(response);
                                String status =obj.getString("status");
                                String msg =obj.getString("msg");
                                // Only status "1" counts as sent; any other status shows the
                                // server's own msg text.
                                if("1".equals(status)){
                                    Toast.makeText(MailBoxActivity.this, "验证码发送成功!", Toast.LENGTH_SHORT).show();
                                }else {
                                    Toast.makeText(MailBoxActivity.this, msg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(MailBoxActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            Toast.makeText(MailBoxActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

  /**
   * Posts the trimmed email and code, read from the fields at call time.
   */
  public void nextBtn(){
      String email=mEditText.getText().toString().trim();
      String verifyCode=mCodeEditText.getText().toString().trim();
      OkHttpUtils
              .post()
              .url(NetworkConnectionsUtils.xiayibu)
              .addParams("email",email)
              .addParams("verifyCode",verifyCode)
              .build()
              .execute(new StringCallback() {
                  @Override
                  public void onError(Call call, Exception e) {
                      Toast.makeText(MailBoxActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
                  }

                  @Override
                  public void onResponse(String response) {
                      if(response!=null){
                          try {
                              JSONObject obj =new JSONObject(response);
                              // This endpoint reports its outcome under resultCode rather than
                              // status, so the two replies are checked with different keys.
                              String status =obj.getString("resultCode");
                              String msg =obj.getString("msg");
                              // Only resultCode "1003" moves on; finish removes this screen so
                              // Back from BindEmailActivity does not return to it.
                              if("1003".equals(status)){
                                  Intent intent =new Intent(MailBoxActivity.this,BindEmailActivity.class);
                                  startActivity(intent);
                                  finish();
                              }else {
                                  Toast.makeText(MailBoxActivity.this, msg, Toast.LENGTH_SHORT).show();
                              }
                          } catch (JSONException e) {
                              e.printStackTrace();
                              Toast.makeText(MailBoxActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                          }
                      }else {
                          Toast.makeText(MailBoxActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                      }
                  }
              });
    }

    // Counts down the resend delay on the verification code button
    class TimeCount extends CountDownTimer {
        /**
         * Passes the total duration and tick interval straight to CountDownTimer.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onFinish() {
            // Restores the label and makes the link clickable again so another code can be
            // requested.
            shpe_textviews.setText("获取验证码");
            shpe_textviews.setClickable(true);
            shpe_textviews.setBackgroundResource(R.drawable.shap_yanzhengma_bg);
            shpe_textviews.setTextColor(Color.parseColor("#ffffff"));
        }
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, so 42800 ms left shows "42s"; clickable is set
            // to false on every tick, keeping the link disabled until onFinish.
            shpe_textviews.setText(millisUntilFinished / 1000 + "s");
            shpe_textviews.setClickable(false);
        }
    }
}
