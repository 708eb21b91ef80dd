/*
 * Shows the user's collected goods in a swipeable RecyclerView and un-collects the checked ones.
 * Row state lives in goodsList, a list of string maps whose "isSelect" value is "t" (checked), "f"
 * (unchecked) or "n" (not selectable); select all, the adapter and btn_delete all work through
 * that key. getDataForWeb rebuilds goodsList and the adapter on every resume and after deletions.
 * cancelCollect walks the chosen ids one request at a time, recursing from each reply.
 */
package com.branenex.globaldadapro.globaldadapro.activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.branenex.globaldadapro.globaldadapro.R;
import com.branenex.globaldadapro.globaldadapro.adapter.MyCollectionAdapter;
import com.branenex.globaldadapro.globaldadapro.base.BaseActivity;
import com.branenex.globaldadapro.globaldadapro.utils.JpushRegisterUtils;
import com.branenex.globaldadapro.globaldadapro.utils.NetworkConnectionsUtils;
import com.branenex.globaldadapro.globaldadapro.utils.StatusBarUtil;
import com.branenex.globaldadapro.globaldadapro.utils.SwipeItemLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的收藏
 * Lists the collected goods (getCollectGoods, reply {"collectGoods":[{goods_sn, goods_name,
 * goods_img, erpPrdNo, rmbPrice, spec_price (USD), goods_status 上架/缺货/下架}]}). A row is
 * un-collected by swiping it open and tapping delete (MyCollectionAdapter), or by checking rows (or
 * select all) and tapping btn_delete. Only goods on sale (上架) can be checked.
 */
public class MyCollectionActivity extends BaseActivity {
    //标识是否在前台运行
    public static boolean isForeground = false;
    // 全选，MyCollectionAdapter sets it when a row's checkbox changes
    public static CheckBox cb_allSelect;
    private ImageView iv_back;
    private RecyclerView rv_collection;
    private LinearLayout ll_noList;
    private Button btn_delete;
    /**
     * Read in onCreate with null as the default, and sent as user_id by both the list and
     * un-collect requests.
     */
    private String userId;
    /**
     * Reassigned to a fresh list on every load; select all and btn_delete read this field, so they
     * always act on the latest load.
     */
    private ArrayList<HashMap<String, String>> goodsList = new ArrayList<HashMap<String, String>>();
    private MyCollectionAdapter myCollectionAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection);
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
        ll_noList = (LinearLayout) findViewById(R.id.ll_noList);
        rv_collection = (RecyclerView) findViewById(R.id.rv_collection);
        rv_collection.setLayoutManager(new LinearLayoutManager(this));
        // SwipeItemLayout's touch listener handles the swipe that opens a row to its delete
        // action.
        rv_collection.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(this));
        // Assigned on every onCreate, so the static field points at the checkbox of the most
        // recently created screen.
        cb_allSelect = (CheckBox) findViewById(R.id.cb_allSelect);
        cb_allSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows marked "n" (off sale or out of stock) keep their mark.
                String isSelect = cb_allSelect.isChecked() ? "t" : "f";
                // For example, rows marked t, n, f with the box just checked become t, n, t;
                // unchecking makes them f, n, f.
                for (int i = 0; i < goodsList.size(); i++) {
                    if (!"n".equals(goodsList.get(i).get("isSelect"))) {
                        goodsList.get(i).put("isSelect", isSelect);
                    }
                }
                // Null until the first load has finished, so select all before then only changes
                // goodsList.
                if (myCollectionAdapter != null) {
                    myCollectionAdapter.notifyDataSetChanged();
                }
            }
        });
        btn_delete = (Button) findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> goodsIds = new ArrayList<String>();
                for (int i = 0; i < goodsList.size(); i++) {
                    // Only "t" rows are sent. This screen never turns an "n" row into "t", so
                    // select all here never adds off-sale goods.
                    if ("t".equals(goodsList.get(i).get("isSelect"))) {
                        goodsIds.add(goodsList.get(i).get("id"));
                    }
                }
                if (goodsIds.size() > 0) {
                    // Starts the chain at index 0; cancelCollect then steps through the ids one
                    // request at a time.
                    cancelCollect(goodsIds, 0);
                } else {
                    Toast.makeText(MyCollectionActivity.this, "请选择商品！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // Set before super.onResume and cleared in onPause, so it is true only while this screen
        // is in the foreground.
        isForeground = true;
        super.onResume();
        JpushRegisterUtils.registerMessageReceiver(this);
        // Reloaded on every resume, so a goods un-collected on its details page is gone here too.
        getDataForWeb();
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }

    /**
     * 获取收藏商品列表
     */
    public void getDataForWeb() {
        // Called from onResume and after deletions; the reply rebuilds every row, including the
        // checkbox states.
        OkHttpUtils.post()
                .url(NetworkConnectionsUtils.getCollectionGoods)
                .addParams("user_id", userId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(MyCollectionActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                // getJSONArray throws when collectGoods is absent, before
                                // goodsList is replaced, so the rows already shown stay as they
                                // are.
                                JSONArray collectGoods = obj.getJSONArray("collectGoods");
                                goodsList = new ArrayList<HashMap<String, String>>();
                                for (int i = 0; i < collectGoods.length(); i++) {
                                    JSONObject goodsObj = collectGoods.getJSONObject(i);
                                    HashMap<String, String> goodsMap = new HashMap<String, String>();
                                    // goods_img is stored with NetworkConnectionsUtils.HEADER in
                                    // front, the form the adapter receives.
                                    goodsMap.put("img", NetworkConnectionsUtils.HEADER + goodsObj.getString("goods_img"));
                                    // goods_sn becomes the row's "id", which btn_delete collects
                                    // and cancelCollect sends as goods_id.
                                    goodsMap.put("id", goodsObj.getString("goods_sn"));
                                    goodsMap.put("name", goodsObj.getString("goods_name"));
                                    // optString lets erpPrdNo be absent (stored as an empty
                                    // string). Every other field uses getString, so one missing
                                    // field fails the whole load.
                                    goodsMap.put("num", goodsObj.optString("erpPrdNo"));
                                    goodsMap.put("rmoney", goodsObj.getString("rmbPrice"));
                                    goodsMap.put("money", goodsObj.getString("spec_price"));
                                    goodsMap.put("goodType", goodsObj.getString("goods_status"));
                                    // Goods off sale or out of stock have no checkbox, so they
                                    // take no part in select all.
                                    if ("上架".equals(goodsObj.getString("goods_status"))) {
                                        goodsMap.put("isSelect", "f");
                                    } else {
                                        goodsMap.put("isSelect", "n");
                                    }
                                    goodsList.add(goodsMap);
                                }
                                // Every reloaded row starts as "f" or "n", so select all is reset
                                // to match.
                                cb_allSelect.setChecked(false);
                                // An empty array swaps the list for the ll_noList placeholder.
                                if (goodsList.size() > 0) {
                                    ll_noList.setVisibility(View.GONE);
                                    rv_collection.setVisibility(View.VISIBLE);
                                } else {
                                    ll_noList.setVisibility(View.VISIBLE);
                                    rv_collection.setVisibility(View.GONE);
                                }
                                // A new adapter is built for each load and replaces the old one on
                                // the RecyclerView.
                                myCollectionAdapter = new MyCollectionAdapter(goodsList, MyCollectionActivity.this);
                                rv_collection.setAdapter(myCollectionAdapter);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(MyCollectionActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(MyCollectionActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Un-collects the checked goods one after another with the same request the adapter's swipe
     * delete sends, then reloads the list. A failure stops there and shows the server's msg.
     */
    public void cancelCollect(final ArrayList<String> goodsIds, final int index) {
        // Reaching the end means every request got returnCode 1041. For example, ids [a, b] send
        // requests for index 0 and 1, then index 2 lands here and the list reloads once.
        if (index >= goodsIds.size()) {
            Toast.makeText(MyCollectionActivity.this, "取消收藏成功！", Toast.LENGTH_SHORT).show();
            getDataForWeb();
            return;
        }
        // Each call sends one id, and the next request starts only from this request's reply, so
        // the ids go out strictly in order.
        OkHttpUtils.post()
                .url(NetworkConnectionsUtils.delCollectionGoods)
                .addParams("goods_id", goodsIds.get(index))
                .addParams("user_id", userId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // Ids before index were already un-collected, so reloading shows that
                        // partial result before the chain stops.
                        Toast.makeText(MyCollectionActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
                        getDataForWeb();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                // This endpoint reports returnCode instead of status, and only
                                // "1041" moves on to the next id.
                                String status = obj.getString("returnCode");
                                if ("1041".equals(status)) {
                                    cancelCollect(goodsIds, index + 1);
                                } else {
                                    // Reloads so the list reflects the ids removed before this
                                    // one.
                                    Toast.makeText(MyCollectionActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                                    getDataForWeb();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(MyCollectionActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(MyCollectionActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
