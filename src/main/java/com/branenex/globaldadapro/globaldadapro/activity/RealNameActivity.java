/*
 * Collects a real name and an ID card number, checks them on the device, and posts them to the
 * realname endpoint. The user id and a "type" flag come from the intent, and the flag only changes
 * the title text. The submit button runs its checks in a fixed order: first that both fields are
 * filled, then the ID number through IdcardInfoExtractor, and only after both pass does it call
 * submit. A status "1" reply opens AttestationActivity and closes this form. Any other reply shows
 * the server's msg and keeps the form open.
 */
package com.branenex.globaldadapro.globaldadapro.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.branenex.globaldadapro.globaldadapro.R;
import com.branenex.globaldadapro.globaldadapro.base.BaseActivity;
import com.branenex.globaldadapro.globaldadapro.utils.IdcardInfoExtractor;
import com.branenex.globaldadapro.globaldadapro.utils.NetworkConnectionsUtils;
import com.branenex.globaldadapro.globaldadapro.utils.StatusBarUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 实名认证
 * Extras "userId" and "type" ("angin" = verify again). The ID number must pass
 * IdcardInfoExtractor.idcardValidatedAllIdcard before checkRealName is posted (params user_id,
 * user_real_name, id_number; reply {"status":"1"|"0","msg"}). A success opens AttestationActivity
 * with the new status.
 */
public class RealNameActivity extends BaseActivity {
    private ImageView iv_back;
    private TextView tv_title;
    private EditText et_realName;
    private EditText et_idNumber;
    private Button btn_submit;
    /**
     * Comes from the "userId" extra, not from stored preferences. It is null if the caller did not
     * set that extra.
     */
    private String userId;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_name);
        StatusBarUtil.initWindow(this, Color.parseColor("#ffffff"), false);
        userId = getIntent().getStringExtra("userId");
        type = getIntent().getStringExtra("type");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_title = (TextView) findViewById(R.id.tv_title);
        // Any value other than "angin", including a missing extra, gives the first-time title.
        if ("angin".equals(type)) {
            tv_title.setText("重新认证");
        } else {
            tv_title.setText("实名认证");
        }
        et_realName = (EditText) findViewById(R.id.et_realName);
        et_idNumber = (EditText) findViewById(R.id.et_idNumber);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String realName = et_realName.getText().toString().trim();
                String idNumber = et_idNumber.getText().toString().trim();
                // The check runs on the trimmed text, so a field holding only spaces counts as
                // empty and never reaches the ID number check.
                if (realName.isEmpty() || idNumber.isEmpty()) {
                    Toast.makeText(RealNameActivity.this, "您的信息不完整", Toast.LENGTH_SHORT).show();
                } else if (!IdcardInfoExtractor.idcardValidatedAllIdcard(idNumber)) {
                    Toast.makeText(RealNameActivity.this, "您输入的身份证号码不正确！", Toast.LENGTH_SHORT).show();
                } else {
                    submit(realName, idNumber);
                }
            }
        });
    }

    /**
     * 提交实名认证
     */
    public void submit(String realName, String idNumber) {
        OkHttpUtils.post()
                .url(NetworkConnectionsUtils.realname)
                .addParams("user_id", userId)
                .addParams("user_real_name", realName)
                .addParams("id_number", idNumber)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(RealNameActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                String status = obj.getString("status");
                                if ("1".equals(status)) {
                                    Toast.makeText(RealNameActivity.this, "提交成功！", Toast.LENGTH_SHORT).show();
                                    // The intent carries no extras, so AttestationActivity
                                    // receives no user id or status from this screen.
                                    Intent intent = new Intent();
                                    intent.setClass(RealNameActivity.this, AttestationActivity.class);
                                    startActivity(intent);
                                    // Finishing takes this form off the back stack, so Back from
                                    // the attestation screen does not return to it.
                                    finish();
                                } else {
                                    Toast.makeText(RealNameActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(RealNameActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(RealNameActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
