/*
 * Lets the signed-in user rate one item of an order and sends the star count with a text review to
 * the evaluateGood endpoint. onCreate reads the user id from the "data" preferences and the order
 * and spec numbers from the intent, then sets up the back arrow and the submit button. Each submit
 * tap reads the bar and the text box at that moment and calls sendEvaluation. The screen finishes
 * only when the server answers status "1"; every other outcome shows a toast and leaves the form
 * open, so the user can submit again.
 */
package com.branenex.globaldadapro.globaldadapro.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.branenex.globaldadapro.globaldadapro.R;
import com.branenex.globaldadapro.globaldadapro.base.BaseActivity;
import com.branenex.globaldadapro.globaldadapro.utils.NetworkConnectionsUtils;
import com.branenex.globaldadapro.globaldadapro.utils.StatusBarUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评价订单里的一件商品：打星（默认 5 星）并写评价内容，提交成功后回到商品列表。
 * 订单号来自 "orderid"，商品规格编号来自 "specSn"。
 */
public class NewEvaluationGoodsActivity extends BaseActivity {

    private ImageView iv_back;
    private RatingBar rb_star;//星级
    private EditText et_content;//评价内容
    private TextView tv_submit;//提交
    /**
     * Read once in onCreate from the "data" preferences; it is null when nothing has been stored
     * under "userId".
     */
    private String userId;
    private String orderId;//订单号
    private String specSn;//商品规格编号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluation_goods);
        StatusBarUtil.initWindow(this, Color.parseColor("#ffffff"), false);
        SharedPreferences userInfo = getSharedPreferences("data", Context.MODE_PRIVATE);
        userId = userInfo.getString("userId", null);
        orderId = getIntent().getStringExtra("orderid");
        specSn = getIntent().getStringExtra("specSn");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rb_star = (RatingBar) findViewById(R.id.rb_star);
        et_content = (EditText) findViewById(R.id.et_content);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The float rating is cast to int, which drops any fraction: a bar showing 3.5 is
                // sent as 3. The content is trimmed, so a review of only spaces is sent as an
                // empty string.
                sendEvaluation((int) rb_star.getRating(), et_content.getText().toString().trim());
            }
        });
    }

    /**
     * 提交商品评价
     */
    public void sendEvaluation(int star, String content) {
        // All five values go as form parameters. star_level is the decimal text of the int rating,
        // for example "4".
        OkHttpUtils.post().url(NetworkConnectionsUtils.evaluateGood)
                .addParams("user_id", userId)
                .addParams("order_sn", orderId)
                .addParams("spec_sn", specSn)
                .addParams("star_level", String.valueOf(star))
                .addParams("review_content", content)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(NewEvaluationGoodsActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        // getString throws JSONException when "status" is missing. That lands in
                        // the catch below and shows the server error toast. The same happens when
                        // a non-"1" reply has no "msg".
                        String status = obj.getString("status");
                        // "1" 评价成功，其他值显示服务器给出的 msg
                        if ("1".equals(status)) {
                            Toast.makeText(NewEvaluationGoodsActivity.this, "评价成功！", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(NewEvaluationGoodsActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(NewEvaluationGoodsActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(NewEvaluationGoodsActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
