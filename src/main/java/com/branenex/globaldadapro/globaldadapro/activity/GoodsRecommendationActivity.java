/*
 * Shows a two-column grid of recommended goods for the category and spec number passed in the
 * launching intent, fetched page by page with a form POST. onResume resets to page 1 and fetches
 * it; a page-1 response builds a new list and a new adapter. Later pages are requested by the
 * scroll listener near the end of the grid and appended to the current adapter. currtepage and
 * isLoadingMore are shared by the scroll listener and the response callbacks, and together decide
 * which request may start and which response is applied. The scroll-state listener records the
 * first visible item so that onResume can scroll back to it.
 */
package com.branenex.globaldadapro.globaldadapro.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.branenex.globaldadapro.globaldadapro.R;
import com.branenex.globaldadapro.globaldadapro.adapter.RecommendedForYouAdapter;
import com.branenex.globaldadapro.globaldadapro.base.BaseActivity;
import com.branenex.globaldadapro.globaldadapro.utils.NetworkConnectionsUtils;
import com.branenex.globaldadapro.globaldadapro.utils.ScrollGridLayoutManager;
import com.branenex.globaldadapro.globaldadapro.utils.SpaceItemDecoration;
import com.branenex.globaldadapro.globaldadapro.utils.StatusBarUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsRecommendationActivity extends BaseActivity {



    /**
     * Grid of goods; its adapter is replaced on every page-1 response.
     */
    private RecyclerView can_content_view;

    /**
     * Created anew for each page-1 response; later pages are added through its addMoreList.
     */
    private RecommendedForYouAdapter mAdapter;


    private SharedPreferences sharedata;
    /**
     * userId and login_state are re-read from preferences on every resume; cid and spceSn come
     * from the intent extras cid and sn and are posted as cat_id and spec_sn.
     */
    private String userId,login_state, cid,spceSn;
    /**
     * A fresh map is assigned to this field for each item, so no two list entries share a map.
     */
    private HashMap<String, String> goodsmap;//商品信息
    /**
     * Replaced by each page-1 response; the item click handler reads goods numbers from it by
     * adapter position.
     */
    private ArrayList<HashMap<String, String>> goodsList;//商品列表数据

    private ScrollGridLayoutManager mLinearLayoutManager;
    /**
     * Adapter position of the first visible child and its top in pixels, saved on scroll-state
     * changes and restored in onResume; both start at 0, so the first resume targets the top of
     * the grid.
     */
    private int lastOffset,lastPosition;
    //是否为加载更多
    // True while a page request is pending, and after an empty later page until page 1 loads again.
    private boolean isLoadingMore = false;
    //加载项数据偏移
    private int currtepage = 1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_recommend);
        StatusBarUtil.initWindow(GoodsRecommendationActivity.this, Color.parseColor("#ffffff"), false);
        sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);

        Intent intent=getIntent();
        cid=intent.getStringExtra("cid");
        spceSn=intent.getStringExtra("sn");


        ImageView iv_back=(ImageView)findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        can_content_view = (RecyclerView) findViewById(R.id.can_content_view);
        // Two spans per row.
        mLinearLayoutManager = new ScrollGridLayoutManager(GoodsRecommendationActivity.this, 2);

        can_content_view.setLayoutManager(mLinearLayoutManager);
        can_content_view.addItemDecoration(new SpaceItemDecoration(16, false));
        can_content_view.setHasFixedSize(true);
        can_content_view.setNestedScrollingEnabled(false);
        ((SimpleItemAnimator) can_content_view.getItemAnimator()).setSupportsChangeAnimations(false);

        // Serves two purposes: saving the restore point whenever the scroll state changes, and
        // starting the next page while scrolling down.
        can_content_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (recyclerView.getLayoutManager() != null) {
                    getPositionAndOffset();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = mLinearLayoutManager.getItemCount();
                // Loads ahead once the last visible item is within five of the end; e.g. with 20
                // items, a last visible position of 15 or more triggers it. dy > 0 keeps upward
                // scrolls and zero-distance calls from firing.
                if (lastVisibleItem >= totalItemCount - 5 && dy > 0) {
                    if (!isLoadingMore) {
                        // The page is bumped before the request because getDataForWeb reads it
                        // from this field; onError steps it back on failure.
                        currtepage++;
                        getDataForWeb();
                    }
                }
            }
        });



    }

    @Override
    protected void onResume() {
        super.onResume();
        userId = sharedata.getString("userId", null);//用户编号
        login_state = sharedata.getString("login_state", null);//用户登录状态
        // Runs before the page-1 reload, against the adapter that is still attached.
        scrollToPosition();
        // Must be reset before the request, because the request takes its page, and so replace or
        // append, from this field.
        currtepage=1;
        getDataForWeb();


    }

    private void getPositionAndOffset() {
        ScrollGridLayoutManager layoutManager = (ScrollGridLayoutManager) can_content_view.getLayoutManager();
        //获取可视的第一个view
        View topView = layoutManager.getChildAt(0);
        // An empty grid has no child, so the previously saved position and offset are kept.
        if (topView != null) {
            //获取与该view的顶部的偏移量
            lastOffset = topView.getTop();
            //得到该View的数组位置
            lastPosition = layoutManager.getPosition(topView);
        }
    }

    private void scrollToPosition() {
        if (can_content_view.getLayoutManager() != null && lastPosition >= 0) {
            ((ScrollGridLayoutManager) can_content_view.getLayoutManager()).scrollToPositionWithOffset(lastPosition, lastOffset);
        }
    }

    /**
     * Posts spec_sn, cat_id and page. The handler reads the page asked for, not the value
     * currtepage has when the response arrives.
     */
    public void getDataForWeb(){
        // Captured so that the callbacks compare the page this request asked for with currtepage,
        // which later scrolls or a resume may have changed meanwhile.
        final int page = currtepage;
        // Stops the scroll listener from starting another page until a callback clears the flag.
        isLoadingMore = true;
        PostFormBuilder ppb = OkHttpUtils.post().url(NetworkConnectionsUtils.recommendList);
        ppb.addParams("spec_sn",spceSn).addParams("cat_id",cid).addParams("page",String.valueOf(page));


        ppb.build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                isLoadingMore = false;
                // A later page that failed is asked for again by the next scroll.
                if (page > 1 && page == currtepage) {
                    currtepage--;
                }
                Toast.makeText(GoodsRecommendationActivity.this,"网络异常！",Toast.LENGTH_SHORT).show();
            }


            @Override
            public void onResponse(String response) {
                isLoadingMore = false;
                // A later page asked for before the list went back to page 1 belongs to the old list.
                if (page > currtepage) {
                    return;
                }
                // A null or empty body gets the same server-error toast as unparsable JSON.
                if (response!=null&&!"".equals(response)){

                    try {
                        JSONObject obj=new JSONObject(response);
                        // Page 1 builds a fresh list and adapter, discarding everything shown
                        // before; getJSONArray throws when recommend_list is absent, which lands
                        // in the catch.
                        if (page==1){
                            JSONArray recommendArr = obj.getJSONArray("recommend_list");
                            goodsList = new ArrayList<HashMap<String, String>>();
                            for (int i=0;i<recommendArr.length();i++){
                                JSONObject objgoods=recommendArr.getJSONObject(i);
                                goodsmap = new HashMap<>();
                                goodsmap.put("goodsId", objgoods.getString("goods_id"));
                                goodsmap.put("img",objgoods.getString("spec_img"));
                                goodsmap.put("goodsname",objgoods.getString("goods_name"));
                                goodsmap.put("goodsnum",objgoods.getString("spec_sn"));
                                // The price is wrapped for display; e.g. a spec_price of 12.5 is
                                // stored as ($ 12.5).
                                goodsmap.put("goodsmoney","($ "+objgoods.getString("spec_price")+")");
                                goodsmap.put("goodsrenmoney",objgoods.getString("rmbPrice"));
                                // Each getString here throws JSONException when its key is absent,
                                // so a single incomplete item sends the whole page to the catch.
                                goodsmap.put("stock_num",objgoods.getString("stock_num"));
                                goodsmap.put("is_booking",objgoods.getString("is_booking"));
                                goodsmap.put("erpPrdNo",objgoods.getString("erpPrdNo"));
                                // isNull is true both for a missing key and for JSON null, and
                                // either case stores an empty isGN.
                                if (!objgoods.isNull("isGN")) {
                                    goodsmap.put("isGN",objgoods.getString("isGN"));
                                }else {
                                    goodsmap.put("isGN","");
                                }
                                // goodnew is new only when is_new is exactly the text new; any
                                // other value, or no value, gives nonew.
                                if (!objgoods.isNull("is_new")) {
                                    if ("new".equals(objgoods.getString("is_new"))){
                                        goodsmap.put("goodnew","new");
                                    }else {
                                        goodsmap.put("goodnew","nonew");
                                    }

                                }else {
                                    goodsmap.put("goodnew","nonew");
                                }
                                // Stock other than empty or 0 gives noyu. Otherwise stock_num is
                                // normalised to 0, and is_booking 1 gives isyu while anything else
                                // gives noyu. Example: an empty stock_num with is_booking 1 stores
                                // stock_num 0 and goodtype isyu.
                                if (!"".equals(objgoods.getString("stock_num"))&&!"0".equals(objgoods.getString("stock_num"))) {
                                    goodsmap.put("goodtype","noyu");
                                }else {
                                    goodsmap.put("stock_num","0");
                                    if ("1".equals(objgoods.getString("is_booking"))){
                                        goodsmap.put("goodtype","isyu");
                                    }else {
                                        goodsmap.put("goodtype","noyu");
                                    }
                                }

                                goodsList.add(goodsmap);
                            }


                            mAdapter = new RecommendedForYouAdapter(goodsList, GoodsRecommendationActivity.this,false,null,null,null);
                            can_content_view.setAdapter(mAdapter);

                            // The listener belongs to this adapter, so each page-1 rebuild
                            // attaches it again.
                            mAdapter.setOnItemClickListener(new RecommendedForYouAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(int position) {
                                    // Closes any detail screen that is already open, through its
                                    // static instance field, so the new screen replaces it instead
                                    // of stacking on top of it.
                                    if (NewGoodsDetailsActivity.mNewGoodsDetailsActivity!=null){
                                        NewGoodsDetailsActivity.mNewGoodsDetailsActivity.finish();
                                    }
                                    Intent intent = new Intent();
                                    intent.setClass(GoodsRecommendationActivity.this,NewGoodsDetailsActivity.class);
                                    // Passes the clicked item's spec_sn, looked up in goodsList by
                                    // position.
                                    intent.putExtra("goodsSn" , goodsList.get(position).get("goodsnum"));
                                    startActivity(intent);
                                }
                            });
                        }else {
                            ArrayList<HashMap<String, String>> newgoodsList = new ArrayList<HashMap<String, String>>();

                            JSONArray recommendArr = obj.getJSONArray("recommend_list");
                            // An empty later page leaves the adapter unchanged, and no more pages
                            // are asked for until page 1 loads again.
                            isLoadingMore = recommendArr.length() == 0;
                            if (recommendArr.length()!=0){
                                for (int i=0;i<recommendArr.length();i++){
                                    JSONObject objgoods=recommendArr.getJSONObject(i);
                                    HashMap<String, String> newgoodsmap = new HashMap<>();
                                    // Each later item is mapped with the same rules as on page 1.
                                    newgoodsmap.put("goodsId", objgoods.getString("goods_id"));
                                    newgoodsmap.put("img",objgoods.getString("spec_img"));
                                    newgoodsmap.put("goodsname",objgoods.getString("goods_name"));
                                    newgoodsmap.put("goodsnum",objgoods.getString("spec_sn"));
                                    newgoodsmap.put("goodsmoney","($ "+objgoods.getString("spec_price")+")");
                                    newgoodsmap.put("goodsrenmoney",objgoods.getString("rmbPrice"));
                                    newgoodsmap.put("stock_num",objgoods.getString("stock_num"));
                                    newgoodsmap.put("is_booking",objgoods.getString("is_booking"));
                                    newgoodsmap.put("erpPrdNo",objgoods.getString("erpPrdNo"));
                                    if (!objgoods.isNull("isGN")) {
                                        newgoodsmap.put("isGN",objgoods.getString("isGN"));
                                    }else {
                                        newgoodsmap.put("isGN","");
                                    }
                                    if (!objgoods.isNull("is_new")) {
                                        if ("new".equals(objgoods.getString("is_new"))){
                                            newgoodsmap.put("goodnew","new");
                                        }else {
                                            newgoodsmap.put("goodnew","nonew");
                                        }
                                    }else {
                                        newgoodsmap.put("goodnew","nonew");
                                    }
                                    if (!"".equals(objgoods.getString("stock_num"))&&!"0".equals(objgoods.getString("stock_num"))) {
                                        newgoodsmap.put("goodtype","noyu");
                                    }else {
                                        newgoodsmap.put("stock_num","0");
                                        if ("1".equals(objgoods.getString("is_booking"))){
                                            newgoodsmap.put("goodtype","isyu");
                                        }else {
                                            newgoodsmap.put("goodtype","noyu");
                                        }
                                    }
                                    newgoodsList.add(newgoodsmap);
                                }

                                // Appends the new items after the existing ones instead of
                                // replacing the adapter.
                                mAdapter.addMoreList(newgoodsList);
                            }
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Reached both for malformed JSON and for a required key that is missing.
                        Toast.makeText(GoodsRecommendationActivity.this,"服务器异常！",Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(GoodsRecommendationActivity.this,"服务器异常！",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
