/*
 * Checks the two fields locally, sends them through MyJsonParsersUtils.okHttpMethod and, on a
 * status "1" reply, saves the session to the "data" preferences before finishing. Those preference
 * keys are shared state: other screens read userId from them, and nothing here clears them. The
 * callback does the JSON parsing and shows every toast, so all outcomes are reported on this
 * screen.
 */
package com.branenex.globaldadapro.globaldadapro.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.branenex.globaldadapro.globaldadapro.R;
import com.branenex.globaldadapro.globaldadapro.base.BaseActivity;
import com.branenex.globaldadapro.globaldadapro.utils.MyJsonParsersUtils;
import com.branenex.globaldadapro.globaldadapro.utils.NetworkConnectionsUtils;
import com.branenex.globaldadapro.globaldadapro.utils.StatusBarUtil;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 登录页面
 * Posts user name and password to act_login. Reply {"status":"1","msg","user_id","user_name"} and the
 * level names (goldName, goldPrice, goldBuyer, agentName, agentPrice, agentBuyer) on success,
 * {"status":"0","msg"} otherwise. Only a success writes the login keys of the "data" preferences
 * (login_state "true", userId, userName, the level names) and closes the screen, so the caller's
 * onResume sees the new state.
 */
public class LoginActivity extends BaseActivity {
    private ImageView iv_back;
    private EditText et_username;
    private EditText et_password;
    private Button btn_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        StatusBarUtil.initWindow(this, Color.parseColor("#ffffff"), false);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        et_username = (EditText) findViewById(R.id.et_username);
        et_password = (EditText) findViewById(R.id.et_password);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userName = et_username.getText().toString().trim();
                // The password is not trimmed, so spaces are sent as typed and a password of only
                // spaces passes the empty check; only the user name is trimmed.
                String password = et_password.getText().toString();
                if (userName.isEmpty() || password.isEmpty()) {
                    Toast.makeText(LoginActivity.this, "用户名和密码不能为空！", Toast.LENGTH_SHORT).show();
                } else {
                    login(userName, password);
                }
            }
        });
    }

    /**
     * 登录
     */
    public void login(String userName, String password) {
        // The request keys are username and password, while the reply uses different names
        // (user_id, user_name).
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("username", userName);
        paramsMap.put("password", password);
        // "no" is passed through to okHttpMethod unchanged, together with this activity as its
        // context.
        MyJsonParsersUtils.okHttpMethod("no", NetworkConnectionsUtils.login, paramsMap, LoginActivity.this, new MyJsonParsersUtils.MyOkHttpCallback() {
            @Override
            public void onMyError(Call call, Exception e) {
                Toast.makeText(LoginActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onMyResponse(String response) {
                // A null body is reported the same way as unparseable JSON.
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String status = obj.getString("status");
                        if ("1".equals(status)) {
                            // All keys go on one editor, and commit writes them synchronously
                            // before the toast and finish, so a screen resumed afterwards reads
                            // the new values.
                            SharedPreferences.Editor editor = getSharedPreferences("data", Context.MODE_PRIVATE).edit();
                            editor.putString("login_state", "true");
                            editor.putString("userId", obj.getString("user_id"));
                            editor.putString("userName", obj.getString("user_name"));
                            // Each level value is stored under its reply key. If any is missing,
                            // getString throws, the catch shows 服务器异常 and nothing is committed, so
                            // the user stays logged out.
                            for (String key : new String[]{"goldPrice", "goldName", "goldBuyer", "agentPrice", "agentName", "agentBuyer"}) {
                                editor.putString(key, obj.getString(key));
                            }
                            editor.commit();
                            Toast.makeText(LoginActivity.this, "登录成功！", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            // A failed login shows the server's msg and keeps the screen open with
                            // the typed values.
                            Toast.makeText(LoginActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(LoginActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(LoginActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
