/*
 * Shows the goods of one order that already have evaluations. The order number comes from the
 * "orderid" extra and the user id from the "data" preferences, and each onResume posts both to the
 * evaluatedGoods endpoint. The response's "orderGoodsInfo" array becomes a list of string maps
 * that NewEvaluatedGoodsAdapter renders, and an empty array shows the placeholder text instead of
 * the list. One loading dialog is shown before each request and dismissed on every callback path.
 */
package com.branenex.globaldadapro.globaldadapro.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.branenex.globaldadapro.globaldadapro.R;
import com.branenex.globaldadapro.globaldadapro.adapter.NewEvaluatedGoodsAdapter;
import com.branenex.globaldadapro.globaldadapro.base.BaseActivity;
import com.branenex.globaldadapro.globaldadapro.utils.NetworkConnectionsUtils;
import com.branenex.globaldadapro.globaldadapro.utils.StatusBarUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  已经完成评价的商品列表
 * */
public class NewEvaluatedGoodsActivity extends BaseActivity {

    private ImageView iv_back;
    private TextView tv_noneEvaluation;//暂无已完成评价的商品
    private ListView lv_evaluation;//展示已评价的商品
    /**
     * Rebuilt from scratch on each response, so a reload from onResume replaces the rows instead
     * of appending to them.
     */
    private ArrayList<HashMap<String, String>> goodsList;//用来封装商品列表里的数据
    /**
     * Holds the row being filled; each array element gets a fresh map before it is added to
     * goodsList.
     */
    private HashMap<String, String> goodsMap;
    /**
     * Created lazily by initProgressDialog and reused by every later request.
     */
    private Dialog loadbar;
    private String userId;
    private String orderId;//订单号

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluated_goods);
        StatusBarUtil.initWindow(this, Color.parseColor("#ffffff"), false);

        SharedPreferences userInfo = getSharedPreferences("data", Context.MODE_PRIVATE);
        // Null when no user id has been saved; it is still sent as the "user_id" parameter.
        userId = userInfo.getString("userId", null);
        Intent intent=getIntent();
        // Null when the caller supplies no "orderid" extra; it is sent as "order_sn" as is.
        orderId=intent.getStringExtra("orderid");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                finish();
            }
        });
        tv_noneEvaluation = (TextView) findViewById(R.id.tv_noneEvaluation);
        lv_evaluation = (ListView) findViewById(R.id.lv_evaluation);
    }

    /**
     * 从后台获取数据
     * */
    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate refreshes the list each time the screen comes back
        // to the foreground.
        getDataForWeb();
    }

    public void getDataForWeb() {
        // Must run before the request so that loadbar is non-null when any callback dismisses it.
        initProgressDialog();
        OkHttpUtils.post().url(NetworkConnectionsUtils.evaluatedGoods).addParams("user_id", userId).addParams("order_sn", orderId).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                loadbar.dismiss();
                Toast.makeText(NewEvaluatedGoodsActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        goodsList = new ArrayList<HashMap<String, String>>();
                        JSONArray orderGoodsInfoarr = obj.getJSONArray("orderGoodsInfo");
                        // Both views are toggled in each branch because a later reload can switch
                        // from goods to none or back.
                        if (orderGoodsInfoarr.length() > 0) {
                            tv_noneEvaluation.setVisibility(View.GONE);
                            lv_evaluation.setVisibility(View.VISIBLE);
                            for (int i = 0; i < orderGoodsInfoarr.length(); i++) {
                                JSONObject orderGoodsInfo = orderGoodsInfoarr.getJSONObject(i);
                                goodsMap = new HashMap<String, String>();
                                // The image value is stored with NetworkConnectionsUtils.HEADER
                                // prefixed; the map keys used here are what
                                // NewEvaluatedGoodsAdapter receives.
                                goodsMap.put("goodImg", NetworkConnectionsUtils.HEADER + orderGoodsInfo.getString("goods_img"));
                                goodsMap.put("goodName", orderGoodsInfo.getString("goods_name"));
                                goodsMap.put("sn", orderGoodsInfo.getString("spec_sn"));
                                goodsMap.put("goodPrice", orderGoodsInfo.getString("goods_price"));
                                goodsMap.put("order_sn",orderGoodsInfo.getString("order_sn"));
                                goodsMap.put("goods_sn",orderGoodsInfo.getString("goods_sn"));
                                goodsList.add(goodsMap);
                            }
                            // A new adapter is built for each response instead of updating an
                            // existing one.
                            NewEvaluatedGoodsAdapter newEvaluatedGoodsAdapter = new NewEvaluatedGoodsAdapter(NewEvaluatedGoodsActivity.this, goodsList);
                            lv_evaluation.setAdapter(newEvaluatedGoodsAdapter);
                        } else {
                            tv_noneEvaluation.setVisibility(View.VISIBLE);
                            lv_evaluation.setVisibility(View.GONE);
                        }
                        loadbar.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        loadbar.dismiss();
                        Toast.makeText(NewEvaluatedGoodsActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    loadbar.dismiss();
                    Toast.makeText(NewEvaluatedGoodsActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    public void initProgressDialog() {
        // Builds the dialog once; later calls only show the existing instance.
        if (loadbar==null) {
            loadbar = new Dialog(this, R.style.load_dialog);
            // Touches outside the dialog do not close it, so the spinner stays until a callback
            // dismisses it.
            loadbar.setCanceledOnTouchOutside(false);
            View v = this.getLayoutInflater().inflate(R.layout.anim_load, null);
            loadbar.setContentView(v);
            loadbar.show();
        }else{
            loadbar.show();
        }
    }
}
