/*
 * Collects a consignee's name, phone, ID number and address parts in one form and saves them for
 * the user stored in the "data" preferences, either as a new address or over an existing one.
 * onCreate fixes the mode and, when editing, fills the form from the passed map. The save button
 * checks the required fields and calls saveAddress. A successful save either finishes at once or,
 * with the default switch on, chains into setDefault, which finishes on its own success. userId,
 * isAdd and addressId are set in onCreate and read later by both request callbacks.
 */
package com.branenex.globaldadapro.globaldadapro.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.branenex.globaldadapro.globaldadapro.R;
import com.branenex.globaldadapro.globaldadapro.base.BaseActivity;
import com.branenex.globaldadapro.globaldadapro.utils.NetworkConnectionsUtils;
import com.branenex.globaldadapro.globaldadapro.utils.StatusBarUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 添加/编辑收货地址
 * Extra "isAdd": "modify" edits the one address passed in "addressList" (keys name, phone, idCard,
 * province, city, area, address, isDefault, addressId); anything else adds a new one. Saves with
 * addUserAddress / editUserAddress (params user_id, consignee, mobile, id_num, province, city,
 * district, address, plus address_id when editing; reply {"status":"1"|"0","msg"}, add also
 * "address_id"); with the default switch on, the saved address is then made the default (moren:
 * user_id, address_id). Then it closes; the address list reloads on resume.
 */
public class AddAddressActivity extends BaseActivity {
    private ImageView iv_back;
    private TextView tv_title;
    private EditText et_name;
    private EditText et_phone;
    private EditText et_idCard;
    private EditText et_province;
    private EditText et_city;
    private EditText et_area;
    private EditText et_address;
    private Switch sw_default;
    private Button btn_save;
    /**
     * Read once in onCreate with null as the default when the key is absent, and passed as user_id
     * to both requests.
     */
    private String userId;
    /**
     * The raw "isAdd" extra. Only the exact string "modify" selects edit mode, so null or any
     * other value means add. saveAddress tests it again at save time.
     */
    private String isAdd;
    /**
     * Set only in edit mode, from the passed map's addressId. It stays null when adding, where
     * setDefault gets the id from the add reply instead.
     */
    private String addressId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        StatusBarUtil.initWindow(this, Color.parseColor("#ffffff"), false);
        SharedPreferences sharedPreferences = getSharedPreferences("data", MODE_PRIVATE);
        userId = sharedPreferences.getString("userId", null);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_title = (TextView) findViewById(R.id.tv_title);
        et_name = (EditText) findViewById(R.id.et_name);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_idCard = (EditText) findViewById(R.id.et_idCard);
        et_province = (EditText) findViewById(R.id.et_province);
        et_city = (EditText) findViewById(R.id.et_city);
        et_area = (EditText) findViewById(R.id.et_area);
        et_address = (EditText) findViewById(R.id.et_address);
        sw_default = (Switch) findViewById(R.id.sw_default);
        btn_save = (Button) findViewById(R.id.btn_save);

        Intent intent = getIntent();
        isAdd = intent.getStringExtra("isAdd");
        // Comparing from the literal side keeps a missing extra (null) from throwing and sends it
        // to the add branch.
        if ("modify".equals(isAdd)) {
            tv_title.setText("编辑地址");
            ArrayList<HashMap<String, String>> addressList = (ArrayList<HashMap<String, String>>) intent.getSerializableExtra("addressList");
            // Only element 0 is read; any further maps in the list are ignored.
            HashMap<String, String> addressMap = addressList.get(0);
            et_name.setText(addressMap.get("name"));
            et_phone.setText(addressMap.get("phone"));
            et_idCard.setText(addressMap.get("idCard"));
            et_province.setText(addressMap.get("province"));
            et_city.setText(addressMap.get("city"));
            et_area.setText(addressMap.get("area"));
            et_address.setText(addressMap.get("address"));
            // The switch starts on only when isDefault is exactly "1"; a missing key or any other
            // value leaves it off.
            sw_default.setChecked("1".equals(addressMap.get("isDefault")));
            addressId = addressMap.get("addressId");
        } else {
            tv_title.setText("添加新地址");
        }
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every field except the ID number must be non-blank after trimming. For example,
                // a name of three spaces trims to "" and blocks the save, while an empty ID number
                // passes and goes out as an empty id_num.
                if (et_name.getText().toString().trim().isEmpty() || et_phone.getText().toString().trim().isEmpty()
                        || et_province.getText().toString().trim().isEmpty() || et_city.getText().toString().trim().isEmpty()
                        || et_area.getText().toString().trim().isEmpty() || et_address.getText().toString().trim().isEmpty()) {
                    Toast.makeText(AddAddressActivity.this, "您的信息不完整", Toast.LENGTH_SHORT).show();
                } else {
                    saveAddress();
                }
            }
        });
    }

    /**
     * 保存地址
     */
    public void saveAddress() {
        // Evaluated once, so the URL, the extra address_id param and the id handed to setDefault
        // all agree on the mode.
        final boolean modify = "modify".equals(isAdd);
        // Values are trimmed again here, the same way the click handler checked them, so what
        // passed validation is what gets sent.
        PostFormBuilder builder = OkHttpUtils.post()
                .url(modify ? NetworkConnectionsUtils.bianji : NetworkConnectionsUtils.tianjia)
                .addParams("user_id", userId)
                .addParams("consignee", et_name.getText().toString().trim())
                .addParams("mobile", et_phone.getText().toString().trim())
                .addParams("id_num", et_idCard.getText().toString().trim())
                .addParams("province", et_province.getText().toString().trim())
                .addParams("city", et_city.getText().toString().trim())
                .addParams("district", et_area.getText().toString().trim())
                .addParams("address", et_address.getText().toString().trim());
        // Only an edit carries address_id; an add omits it and learns the new id from the reply.
        if (modify) {
            builder.addParams("address_id", addressId);
        }
        builder.build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(AddAddressActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                String status = obj.getString("status");
                                if ("1".equals(status)) {
                                    // The switch is read when the reply arrives, not when the
                                    // request started, so its state at that moment decides whether
                                    // setDefault runs.
                                    if (sw_default.isChecked()) {
                                        // Finishing is deferred to setDefault's reply, so the user
                                        // gets a single 保存成功 toast either way. When adding, a
                                        // reply without address_id makes getString throw into the
                                        // catch below.
                                        setDefault(modify ? addressId : obj.getString("address_id"));
                                    } else {
                                        Toast.makeText(AddAddressActivity.this, "保存成功！", Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                } else {
                                    // Any other status shows the server's msg and keeps the form
                                    // open for another try.
                                    Toast.makeText(AddAddressActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                // Reached for malformed JSON and for any missing key, including
                                // status or msg.
                                e.printStackTrace();
                                Toast.makeText(AddAddressActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(AddAddressActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 设为默认地址
     */
    public void setDefault(String id) {
        // Runs only after a successful save with the switch on. When its reply is not status "1",
        // the screen stays open showing the server's msg.
        OkHttpUtils.post()
                .url(NetworkConnectionsUtils.moren)
                .addParams("user_id", userId)
                .addParams("address_id", id)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(AddAddressActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                // Same status convention as the save reply; only "1" finishes the
                                // screen.
                                if ("1".equals(obj.getString("status"))) {
                                    Toast.makeText(AddAddressActivity.this, "保存成功！", Toast.LENGTH_SHORT).show();
                                    finish();
                                } else {
                                    Toast.makeText(AddAddressActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(AddAddressActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(AddAddressActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
