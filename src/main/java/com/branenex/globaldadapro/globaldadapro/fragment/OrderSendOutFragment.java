/*
 * Shows a paged, pull-to-refresh list of the user's orders, filtered by the status passed in the
 * arguments and fetched from the order-management endpoint. initView wires the views and a scroll
 * listener, then requests page 1. onRefresh, the adapter's two callbacks and the scroll listener
 * all set currtepage and then call getDataForWeb. The response handler rebuilds the lists and
 * adapter on page 1 and appends to them on later pages, so the value of currtepage when a request
 * is sent decides replace versus append. The scroll listener also records the top row and its
 * offset, which onResume restores.
 */
package com.branenex.globaldadapro.globaldadapro.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.branenex.globaldadapro.globaldadapro.R;
import com.branenex.globaldadapro.globaldadapro.adapter.NewOrderManagementAdapter;
import com.branenex.globaldadapro.globaldadapro.base.BaseDiscoverFragment;
import com.branenex.globaldadapro.globaldadapro.utils.NetworkConnectionsUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the adapter's CheckInterface so the adapter can ask this fragment to reload from page
 * 1.
 */
public class OrderSendOutFragment extends BaseDiscoverFragment implements SwipeRefreshLayout.OnRefreshListener,NewOrderManagementAdapter.CheckInterface{
    private View view;
    private SharedPreferences sharedata;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayoutManager mLinearLayoutManager;
    private String userId;
    /**
     * Page number sent with the next request; 1 means the response replaces the list, and any
     * higher value means it is appended.
     */
    private int currtepage = 1;
    private boolean isLoadingMore = false;
    private NewOrderManagementAdapter orderManagementAdapter;
    /**
     * Index of the last loaded order when the previous next-page request was made; a new page is
     * requested only once orderList has grown past it, so one load triggers at most one request.
     */
    private int position = 0;
    /**
     * Parallel to orderGoodsListList: entry i of each describes the same order, and the adapter
     * receives both.
     */
    private ArrayList<HashMap<String, String>> orderList;
    private HashMap<String, String> orderMap;
    private HashMap<String, String> orderGoodsMap;
    private ArrayList<HashMap<String, String>> orderGoodsList;
    private ArrayList<ArrayList<HashMap<String, String>>> orderGoodsListList;
    private RecyclerView can_content_view;
    private LinearLayout ll_noList;
    /**
     * Pixel top of the first visible row, saved with lastPosition so onResume can put the list
     * back where it was.
     */
    private int lastOffset;
    /**
     * Adapter position of the first visible row; it starts at 0, so a resume before any scroll
     * restores to the top.
     */
    private int lastPosition;
    /**
     * Sent as order_status and given to the adapter; empty when no arguments were passed, and null
     * if arguments exist without a "type" entry.
     */
    private String type="";


    @Override
    public View initView() {
        view = View.inflate(mActivity, R.layout.fragment_order_send_out,null);
        sharedata = mActivity.getSharedPreferences("data", Context.MODE_PRIVATE);
        // Null when no user id was saved; it is sent as user_id on every request.
        userId=sharedata.getString("userId",null);
        Bundle bundle = getArguments();
        if (bundle!=null){
            type=bundle.getString("type");
        }
        ll_noList= (LinearLayout) view.findViewById(R.id.ll_noList);
        swipeRefreshLayout= (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        // Lets the spinner scale while it travels from 50 px above the top to 100 px below it.
        swipeRefreshLayout.setProgressViewOffset(true, -50, 100);
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#1c1c1c"), Color.parseColor("#707070"));
        // 下拉时触发SwipeRefreshLayout的下拉动画，动画完毕之后就会回调这个方法
        swipeRefreshLayout.setOnRefreshListener(this);
        can_content_view= (RecyclerView) view.findViewById(R.id.can_content_view);
        mLinearLayoutManager = new LinearLayoutManager(mActivity);
        can_content_view.setLayoutManager(mLinearLayoutManager);
        can_content_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Every scroll state change re-records the top row, so the saved position is
                // current when the fragment is paused.
                if(recyclerView.getLayoutManager() != null) {
                    getPositionAndOffset();
                }
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Below, lastPosition is a local holding the index of the last loaded order, not
                // the field saved for scroll restore.
                int lastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = mLinearLayoutManager.getItemCount();
                int lastPosition = orderList.size() - 1;
                // 接近列表底部且有新数据时加载下一页
                if (lastVisibleItem == (totalItemCount - 2) && lastPosition>position) {
                      currtepage++;
                      getDataForWeb();
                      position=lastPosition;
                       isLoadingMore = !isLoadingMore;
                }
            }
        });
        getDataForWeb();
        return view;
    }

    @Override
    public void onRefresh() {
        // Resetting position as well lets paging start again from the first page's size.
        currtepage = 1;
        position = 0;
        getDataForWeb();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the row and offset recorded by the scroll-state listener.
        scrollToPosition();
    }
    /**
     * 获取位置和偏移量
     */
    private void getPositionAndOffset() {
        // getChildAt(0) is the first attached child view, whose top is negative when it is partly
        // scrolled off.
        LinearLayoutManager layoutManager = (LinearLayoutManager) can_content_view.getLayoutManager();
        //获取可视的第一个view
        View topView = layoutManager.getChildAt(0);
        if(topView != null) {
            //获取与该view的顶部的偏移量
            lastOffset = topView.getTop();
            //得到该View的数组位置
            lastPosition = layoutManager.getPosition(topView);
        }
    }

    /**
     * 让RecyclerView滚动到指定位置
     */
    private void scrollToPosition() {
        // scrollToPositionWithOffset puts that row lastOffset pixels from the top, so a row that
        // was 30 px scrolled off (offset -30) comes back the same way.
        if(can_content_view.getLayoutManager() != null && lastPosition >= 0) {
            ((LinearLayoutManager) can_content_view.getLayoutManager()).scrollToPositionWithOffset(lastPosition, lastOffset);
        }
    }


    public void getDataForWeb() {
        // Captures the page this request is for, so the handler can tell whether a refresh or
        // reload has changed currtepage since it was sent.
        final int page = currtepage;
        OkHttpUtils.post()
                .url(NetworkConnectionsUtils.newOrderManage)
                .addParams("user_id",userId)
                .addParams("page", String.valueOf(currtepage))
                .addParams("order_status",type)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // Stops the refresh spinner and shows a short toast; the lists are left as
                        // they were.
                        swipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(mActivity,"网络异常！",Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onResponse(String response) {
                        // A page asked before a refresh is dropped: the refresh starts again at page 1.
                        if (page != currtepage) {
                            return;
                        }
                        if (response!=null){
                            try {
                                JSONObject obj = new JSONObject(response);
                                // The spinner is stopped here only after the body parses as JSON;
                                // a parse failure stops it in the catch below.
                                swipeRefreshLayout.setRefreshing(false);
                                JSONArray orderListArr=obj.getJSONArray("orderList");
                                // Page 1 throws away earlier results and builds fresh lists and a
                                // new adapter, so a refresh never keeps rows from before.
                                if (currtepage==1){
                                    if (orderList!=null){orderList.clear();}
                                    if (orderGoodsListList!=null){orderGoodsListList.clear();}
                                    orderList=new ArrayList<HashMap<String, String>>();
                                    orderGoodsListList=new ArrayList<ArrayList<HashMap<String, String>>>();
                                    // An empty first page hides the list and the refresh layout
                                    // and shows the empty view instead.
                                    if (orderListArr.length()>0){
                                        ll_noList.setVisibility(View.GONE);
                                        swipeRefreshLayout.setVisibility(View.VISIBLE);
                                        for (int i=0;i < orderListArr.length();i ++){
                                        JSONObject orderListObj = orderListArr.getJSONObject(i);
                                            // Each order becomes a map of four string fields;
                                            // getString throws if one is missing, which abandons
                                            // the whole response in the catch.
                                            orderMap=new HashMap<String, String>();
                                        orderMap.put("order_sn",orderListObj.getString("order_sn"));
                                        orderMap.put("total_pay",orderListObj.getString("total_pay"));
                                        orderMap.put("total_num",orderListObj.getString("total_num"));
                                        orderMap.put("suppliers_id",orderListObj.getString("suppliers_id"));
                                            orderGoodsList=new ArrayList<HashMap<String, String>>();
                                        JSONArray goodsArr=orderListObj.getJSONArray("goods");
                                        for (int j=0;j<goodsArr.length();j ++){
                                            // Each goods map repeats its order's order_sn, and its
                                            // image path is prefixed with
                                            // NetworkConnectionsUtils.HEADER.
                                            orderGoodsMap=new HashMap<String, String>();
                                            JSONObject  goodsObj=goodsArr.getJSONObject(j);
                                            orderGoodsMap.put("img",NetworkConnectionsUtils.HEADER+goodsObj.getString("spec_img"));
                                            orderGoodsMap.put("order_sn",orderListObj.getString("order_sn"));
                                            orderGoodsMap.put("goodname",goodsObj.getString("goods_name"));
                                            // The price is stored already formatted for display
                                            // with a yuan sign and a space, e.g. "12.50" becomes
                                            // "¥ 12.50".
                                            orderGoodsMap.put("goodmoney","¥ "+goodsObj.getString("goods_price"));
                                            orderGoodsMap.put("goodsnum",goodsObj.getString("goods_number"));
                                            // A JSON null or absent tax_price is stored as an
                                            // empty string, so every goods map has a "tax" key.
                                            if (!goodsObj.isNull("tax_price")) {
                                                orderGoodsMap.put("tax",goodsObj.getString("tax_price"));
                                            }else {
                                                orderGoodsMap.put("tax","");
                                            }
                                            // refund_desc is stored under refundNum; null, absent
                                            // or empty all become "", so every goods map has that
                                            // key too.
                                            if (!goodsObj.isNull("refund_desc")) {
                                                if ("".equals(goodsObj.getString("refund_desc"))||goodsObj.getString("refund_desc")==null){
                                                    orderGoodsMap.put("refundNum", "");
                                                }else {
                                                    orderGoodsMap.put("refundNum", goodsObj.getString("refund_desc"));
                                                }
                                            }else {
                                                orderGoodsMap.put("refundNum", "");
                                            }
                                            orderGoodsList.add(orderGoodsMap);
                                        }
                                        orderList.add(orderMap);
                                        orderGoodsListList.add(orderGoodsList);
                                        }
                                        // A new adapter replaces the old one on each first page,
                                        // and the fragment is registered again as its callback
                                        // target.
                                        orderManagementAdapter=new NewOrderManagementAdapter(type,orderList,orderGoodsListList,mActivity);
                                        orderManagementAdapter.setCheckInterface(OrderSendOutFragment.this);
                                        can_content_view.setAdapter(orderManagementAdapter);
                                    }else {
                                        ll_noList.setVisibility(View.VISIBLE);
                                        swipeRefreshLayout.setVisibility(View.GONE);
                                    }
                                }else {
                                        // Later pages are parsed into temporary lists first, so a
                                        // parse error part way through leaves orderList and
                                        // orderGoodsListList untouched.
                                        ArrayList<HashMap<String, String>> neworderList=new ArrayList<HashMap<String, String>>();
                                        ArrayList<ArrayList<HashMap<String, String>>> neworderGoodsListList=new ArrayList<ArrayList<HashMap<String, String>>>();
                                    for (int i=0;i<orderListArr.length();i ++){
                                        JSONObject orderListObj=orderListArr.getJSONObject(i);
                                            HashMap<String, String> neworderMap=new HashMap<String, String>();
                                            neworderMap.put("order_sn",orderListObj.getString("order_sn"));
                                            neworderMap.put("total_pay",orderListObj.getString("total_pay"));
                                            neworderMap.put("total_num",orderListObj.getString("total_num"));
                                            neworderMap.put("suppliers_id",orderListObj.getString("suppliers_id"));
                                            ArrayList<HashMap<String, String>> neworderGoodsList=new ArrayList<HashMap<String, String>>();
                                        JSONArray goodsArr=orderListObj.getJSONArray("goods");
                                        for (int j=0;j<goodsArr.length();j ++){
                                            HashMap<String, String> neworderGoodsMap=new HashMap<String, String>();
                                            JSONObject  goodsObj=goodsArr.getJSONObject(j);
                                            neworderGoodsMap.put("img",NetworkConnectionsUtils.HEADER+goodsObj.getString("spec_img"));
                                            neworderGoodsMap.put("order_sn",orderListObj.getString("order_sn"));
                                            neworderGoodsMap.put("goodname",goodsObj.getString("goods_name"));
                                            neworderGoodsMap.put("goodmoney","¥ "+goodsObj.getString("goods_price"));
                                            neworderGoodsMap.put("goodsnum",goodsObj.getString("goods_number"));
                                            if (!goodsObj.isNull("tax_price")) {
                                                neworderGoodsMap.put("tax",goodsObj.getString("tax_price"));
                                            }else {
                                                neworderGoodsMap.put("tax","");
                                            }
                                            if (!goodsObj.isNull("refund_desc")) {
                                                if ("".equals(goodsObj.getString("refund_desc"))||goodsObj.getString("refund_desc")==null){
                                                    neworderGoodsMap.put("refundNum", "");
                                                }else {
                                                    neworderGoodsMap.put("refundNum", goodsObj.getString("refund_desc"));
                                                }
                                            }else {
                                                neworderGoodsMap.put("refundNum", "");
                                            }
                                            neworderGoodsList.add(neworderGoodsMap);
                                        }
                                        neworderList.add(neworderMap);
                                        neworderGoodsListList.add(neworderGoodsList);
                                    }
                                    // Both lists grow by the same count, keeping their indexes
                                    // aligned; then the adapter created for page 1 is told to
                                    // redraw.
                                    orderList.addAll(neworderList);
                                    orderGoodsListList.addAll(neworderGoodsListList);
                                    orderManagementAdapter.notifyDataSetChanged();
                                }
                            }catch (Exception e){
                                // Any JSON error, including a missing field, lands here with a
                                // toast; a null response body gets the same toast in the else
                                // below.
                                swipeRefreshLayout.setRefreshing(false);
                                Toast.makeText(mActivity,"服务器异常！",Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }else {
                            swipeRefreshLayout.setRefreshing(false);
                            Toast.makeText(mActivity,"服务器异常！",Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }


    /**
     * Reloads the list from page 1: a later page asked again would be appended a second time.
     */
    @Override
    public void noCurrtepage() {
        // Same reset as onRefresh, run when the adapter calls back.
        currtepage = 1;
        position = 0;
        getDataForWeb();
    }

    @Override
    public void haveHurrtepage() {
        // Identical to noCurrtepage: both callbacks reload from page 1.
        currtepage = 1;
        position = 0;
        getDataForWeb();
    }
}
