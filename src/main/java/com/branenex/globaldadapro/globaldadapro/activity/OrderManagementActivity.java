/*
 * Shows the signed-in user's orders as a paged list that reloads from page one on each resume,
 * pull-to-refresh or adapter callback, and appends further pages as the user scrolls near the end.
 * getDataForWeb posts the user id, page number and an optional status filter. It parses the JSON
 * reply into five parallel lists (order number, status label, item count, remaining time, amount)
 * plus a map from row index to grouped goods. A page-one reply replaces all of that state and
 * builds a new adapter, while a later page appends to it and asks the existing adapter to redraw,
 * so page one must load first. The scroll listener records the top row and its offset so onResume
 * can return to that spot.
 */
package com.branenex.globaldadapro.globaldadapro.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.analytics.android.api.JAnalyticsInterface;

import com.branenex.globaldadapro.globaldadapro.R;
import com.branenex.globaldadapro.globaldadapro.adapter.orderadapter.OrderManagementAdapter;
import com.branenex.globaldadapro.globaldadapro.base.BaseActivity;
import com.branenex.globaldadapro.globaldadapro.utils.JpushRegisterUtils;
import com.branenex.globaldadapro.globaldadapro.utils.NetworkConnectionsUtils;
import com.branenex.globaldadapro.globaldadapro.utils.StatusBarUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own pull-to-refresh listener and as the adapter's CheckInterface, and all of those
 * callbacks reset paging and reload from page one.
 */
public class OrderManagementActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, OrderManagementAdapter.CheckInterface{

    private ImageView iv_back;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * 判断应用是否置于前台
     */
    public static boolean isForeground = false;
    private RecyclerView can_content_view;
    /**
     * Scratch holders reused while parsing a page-one reply; each is replaced with a fresh object
     * for every order, shop group or goods entry, so nothing added earlier is overwritten.
     */
    private HashMap<String, String> koreaList;
    private ArrayList<ArrayList<HashMap<String, String>>> kuList;
    private ArrayList<HashMap<String, String>> imgList;
    private Dialog loadbar;
    /**
     * Last sonOrderInfo key read by either parse loop; it is only meaningful inside that loop.
     */
    private String key;
    /**
     * Parallel lists where index i describes row i: order number, status label, item count,
     * remaining time and amount. They are cleared on a non-empty page-one reply and appended to on
     * later pages.
     */
    private ArrayList<String> orders = new ArrayList<>();
    private ArrayList<String> state = new ArrayList<>();
    private ArrayList<String> num = new ArrayList<>();
    private ArrayList<String> times = new ArrayList<>();
    private ArrayList<String> moneySum = new ArrayList<>();
    private OrderManagementAdapter orderManagementAdapter;
    /**
     * Maps row index to that order's goods: one inner list per sonOrderInfo key, each entry
     * holding "img" and "kuname". Keys run 0..n-1 so they line up with the parallel lists.
     */
    private HashMap<Integer, ArrayList<ArrayList<HashMap<String, String>>>> kumap = new HashMap<>();
    private LinearLayout ll_noList;
    private String userId;
    /**
     * Page number sent as pageNum; it starts at 1 and is reset to 1 by every full reload.
     */
    private int currtepage = 1;
    private TextView tv_index, tv_loadmore;
    private ProgressBar pb;
    private FrameLayout fl_load;
    /**
     * Status filter taken from the launching intent. The filter is left off the request only when
     * it equals the empty string.
     */
    private String ordertype = "";
    private boolean isLoadingMore = false;
    /**
     * Highest row index for which a next page was already requested. It blocks repeat requests
     * until the list grows past it, and is reset to 0 on each full reload.
     */
    private int position = 0;
    private LinearLayoutManager mLinearLayoutManager;
    private int lastOffset; // item距离recycleview的top的位置
    private int lastPosition;// RecycleView第一项的position
    private int lastItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ordermanage);
        StatusBarUtil.initWindow(this, Color.parseColor("#ffffff"), false);
        // The user id is read from the "data" preferences file. It is null when no "userId" was
        // ever stored.
        SharedPreferences preferences = getSharedPreferences("data", MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        ordertype = getIntent().getStringExtra("orderType");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pb = (ProgressBar) findViewById(R.id.pb);
        tv_loadmore = (TextView) findViewById(R.id.tv_loadmore);
        fl_load = (FrameLayout) findViewById(R.id.fl_load);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // Scales the spinner in and moves it from 50 px above the top to 100 px below it.
        swipeRefreshLayout.setProgressViewOffset(true, -50, 100);
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#1c1c1c"), Color.parseColor("#707070"));
        swipeRefreshLayout.setOnRefreshListener(this);
        can_content_view = (RecyclerView) findViewById(R.id.can_content_view);
        mLinearLayoutManager = new LinearLayoutManager(this);
        can_content_view.setLayoutManager(mLinearLayoutManager);
        ll_noList = (LinearLayout) findViewById(R.id.ll_noList);
        tv_index = (TextView) findViewById(R.id.tv_index);
        // Only types "2", "3" and "4" change the title; any other value keeps the layout's default
        // text.
        if ("2".equals(ordertype)) {
            tv_index.setText("待发货");
        } else if ("3".equals(ordertype)) {
            tv_index.setText("待收货");
        } else if ("4".equals(ordertype)) {
            tv_index.setText("待评价");
        }
        ((SimpleItemAnimator) can_content_view.getItemAnimator()).setSupportsChangeAnimations(false);
        can_content_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Records the top row and its offset each time the scroll state changes, so the
                // last resting spot is kept for scrollToPosition.
                if (recyclerView.getLayoutManager() != null) {
                    getPositionAndOffset();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = mLinearLayoutManager.getItemCount();
                // This local shadows the lastPosition field, so the scroll-restore position saved
                // by getPositionAndOffset is not touched here.
                int lastPosition = orders.size() - 1;
                // Fires once the second-to-last row is visible. The position check stops repeats
                // until a new page has made the list longer. Example: with 10 orders, position is
                // 0 and 9 > 0, so page 2 is requested and position becomes 9. No further request
                // fires until orders reaches 11 or more, so an empty page stops paging.
                if ((lastVisibleItem == (totalItemCount - 2)) && lastPosition > position) {
                    currtepage = currtepage + 1;
                    getDataForWeb();
                    position = lastPosition;
                    isLoadingMore = !isLoadingMore;
                }
            }
        });
    }

    /**
     * Takes the first attached child as the top visible row and stores its adapter position and
     * its top edge in pixels (negative when it is partly scrolled off). Nothing is stored when no
     * child is attached, so the previous values remain.
     */
    private void getPositionAndOffset() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) can_content_view.getLayoutManager();
        //获取可视的第一个view
        View topView = layoutManager.getChildAt(0);
        if (topView != null) {
            //获取与该view的顶部的偏移量
            lastOffset = topView.getTop();
            //得到该View的数组位置
            lastPosition = layoutManager.getPosition(topView);
        }

    }

    private void scrollToPosition() {
        // Uses the values saved by getPositionAndOffset; before any scroll they are position 0
        // with offset 0.
        if (can_content_view.getLayoutManager() != null && lastPosition >= 0) {
            ((LinearLayoutManager) can_content_view.getLayoutManager()).scrollToPositionWithOffset(lastPosition, lastOffset);
        }
    }

    @Override
    protected void onResume() {
        // Set before super.onResume and cleared in onPause, so the static flag is true only while
        // this screen is resumed.
        isForeground = true;
        super.onResume();
        JAnalyticsInterface.onPageStart(getApplicationContext(), "订单管理");
        JpushRegisterUtils.registerMessageReceiver(this);
        // Each return to the screen rebuilds the list from page one, because an earlier append
        // would otherwise sit on stale data.
        currtepage = 1;
        position = 0;
        initData();
        // Runs right after the request has been started, on whatever layout is current. The reply
        // arrives later on the callback.
        scrollToPosition();
    }

    public void onPause() {
        isForeground = false;
        super.onPause();
        // Closes the analytics page opened in onResume under the same page name, so each visit is
        // timed as one span.
        JAnalyticsInterface.onPageEnd(getApplicationContext(), "订单管理");
    }

    /**
     * Starts a full load. sendForWeb is called first and has an empty body.
     */
    public void initData() {
        sendForWeb();
        getDataForWeb();
    }

    public void getDataForWeb() {
        fl_load.setVisibility(View.VISIBLE);
        // The page is captured at send time so the reply is handled as the page it asked for, even
        // if currtepage changes while the request is pending.
        final int page = currtepage;
        PostFormBuilder builder = OkHttpUtils.post()
                .url(NetworkConnectionsUtils.orderManage)
                .addParams("XDEBUG_SESSION_START", "17214")
                .addParams("user_id", userId)
                .addParams("pageNum", String.valueOf(currtepage));
        // Only the empty string skips the filter, so a missing intent extra (null) still passes
        // this check.
        if (!"".equals(ordertype)) {
            builder.addParams("order_status", ordertype);
        }
        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // A failed request only stops the spinner, hides the footer and shows a toast; the
                // list and page number are left as they were.
                swipeRefreshLayout.setRefreshing(false);
                fl_load.setVisibility(View.GONE);
                Toast.makeText(OrderManagementActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                Log.i("订单管理：", response);
                swipeRefreshLayout.setRefreshing(false);
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        JSONArray shipOrderInfo = obj.getJSONArray("shipOrderInfo");
                        // Page 1 replaces the whole list, and any other page is appended to the
                        // existing one.
                        if (page == 1) {
                            // An empty first page swaps the list for the empty-state view. The old
                            // lists are not cleared in this branch.
                            if (shipOrderInfo.length() == 0) {
                                ll_noList.setVisibility(View.VISIBLE);
                                swipeRefreshLayout.setVisibility(View.GONE);
                            } else {
                                ll_noList.setVisibility(View.GONE);
                                swipeRefreshLayout.setVisibility(View.VISIBLE);
                                // All six containers are cleared before refilling so row indexes
                                // start again at 0 and stay aligned.
                                if (orders.size() > 0) {
                                    orders.clear();
                                }
                                if (state.size() > 0) {
                                    state.clear();
                                }
                                if (num.size() > 0) {
                                    num.clear();
                                }
                                if (times.size() > 0) {
                                    times.clear();
                                }
                                if (moneySum.size() > 0) {
                                    moneySum.clear();
                                }
                                if (kumap.size() > 0) {
                                    kumap.clear();
                                }
                                for (int i = 0; i < shipOrderInfo.length(); i++) {
                                    kuList = new ArrayList<ArrayList<HashMap<String, String>>>();
                                    JSONObject objOrder = shipOrderInfo.getJSONObject(i);
                                    String fathorOrdStatus = objOrder.getString("fathorOrdStatus");
                                    String fathorOrdAmount = objOrder.getString("fathorOrdAmount");
                                    String fathorOrdSn = objOrder.getString("fathorOrdSn");
                                    String fathorOrdRemainTime = objOrder.getString("fathorOrdRemainTime");
                                    String totalNum = objOrder.getString("totalNum");
                                    JSONObject objsonOrderInfo = objOrder.getJSONObject("sonOrderInfo");
                                    num.add(totalNum);
                                    times.add(fathorOrdRemainTime);
                                    orders.add(fathorOrdSn);
                                    // Maps status codes 0 to 6 to display labels. A code outside
                                    // that set adds no label for the order.
                                    if ("1".equals(fathorOrdStatus)) {
                                        state.add("待付款");
                                    } else if ("2".equals(fathorOrdStatus)) {
                                        state.add("待发货");
                                    } else if ("3".equals(fathorOrdStatus)) {
                                        state.add("待收货");
                                    } else if ("4".equals(fathorOrdStatus)) {
                                        state.add("待评价");
                                    } else if ("5".equals(fathorOrdStatus)) {
                                        state.add("已评价");
                                    } else if ("0".equals(fathorOrdStatus)) {
                                        state.add("交易关闭");
                                    } else if ("6".equals(fathorOrdStatus)) {
                                        state.add("已退款");
                                    }
                                    moneySum.add(fathorOrdAmount);
                                    kuList = new ArrayList<ArrayList<HashMap<String, String>>>();
                                    // Each key of sonOrderInfo becomes one group in the row. Every
                                    // group holds the goods of that key, with the image path
                                    // prefixed by HEADER and the supplier name.
                                    Iterator<String> iterator = objsonOrderInfo.keys();
                                    while (iterator.hasNext()) {
                                        imgList = new ArrayList<HashMap<String, String>>();
                                        key = iterator.next();
                                        objsonOrderInfo.getString(key);
                                        JSONArray kuarr = objsonOrderInfo.getJSONArray(key);
                                        for (int j = 0; j < kuarr.length(); j++) {
                                            JSONObject objkorea = kuarr.getJSONObject(j);
                                            koreaList = new HashMap<>();
                                            koreaList.put("img", NetworkConnectionsUtils.HEADER + objkorea.getString("goods_img"));
                                            koreaList.put("kuname", objkorea.getString("supplierName"));
                                            imgList.add(koreaList);
                                        }
                                        kuList.add(imgList);
                                    }
                                    // The loop index i is used as the key, so kumap stays aligned
                                    // with the lists filled above.
                                    kumap.put(i, kuList);
                                }
                                // A new adapter is built on every non-empty page-one reply,
                                // replacing any earlier one and its click listener.
                                orderManagementAdapter = new OrderManagementAdapter(orders, state, kumap, num, moneySum, times, OrderManagementActivity.this);
                                orderManagementAdapter.setOnItemClickListener(new OrderManagementAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(int position) {
                                        Intent intent = new Intent();
                                        intent.setClass(OrderManagementActivity.this, NewOrderDetailsActivity.class);
                                        // Reads orders at click time, so rows appended from later
                                        // pages open the correct order number.
                                        intent.putExtra("orderId", orders.get(position));
                                        startActivity(intent);
                                    }
                                });
                                can_content_view.setAdapter(orderManagementAdapter);
                            }

                        } else {
                            ArrayList<String> neworders = new ArrayList<>();
                            ArrayList<String> newstate = new ArrayList<>();
                            ArrayList<String> newnum = new ArrayList<>();
                            ArrayList<String> newtimes = new ArrayList<>();
                            ArrayList<String> newmoneySum = new ArrayList<>();
                            HashMap<Integer, ArrayList<ArrayList<HashMap<String, String>>>> newkumap = new HashMap<>();
                            // An empty later page keeps the footer visible but swaps the spinner
                            // for the load-more text, marking the end of the list.
                            if (shipOrderInfo.length() == 0) {
                                fl_load.setVisibility(View.VISIBLE);
                                pb.setVisibility(View.GONE);
                                tv_loadmore.setVisibility(View.VISIBLE);
                            } else {
                                // The same parse as page one, collected into separate lists first.
                                // A JSON error partway through then leaves the shown data
                                // unchanged.
                                for (int i = 0; i < shipOrderInfo.length(); i++) {
                                    JSONObject objshipOrderInfo = shipOrderInfo.getJSONObject(i);
                                    String fathorOrdStatus = objshipOrderInfo.getString("fathorOrdStatus");
                                    String fathorOrdAmount = objshipOrderInfo.getString("fathorOrdAmount");
                                    String fathorOrdSn = objshipOrderInfo.getString("fathorOrdSn");
                                    String fathorOrdRemainTime = objshipOrderInfo.getString("fathorOrdRemainTime");
                                    String totalNum = objshipOrderInfo.getString("totalNum");
                                    JSONObject objsonOrderInfo = objshipOrderInfo.getJSONObject("sonOrderInfo");
                                    newnum.add(totalNum);
                                    newtimes.add(fathorOrdRemainTime);
                                    neworders.add(fathorOrdSn);
                                    if ("1".equals(fathorOrdStatus)) {
                                        newstate.add("待付款");
                                    } else if ("2".equals(fathorOrdStatus)) {
                                        newstate.add("待发货");
                                    } else if ("3".equals(fathorOrdStatus)) {
                                        newstate.add("待收货");
                                    } else if ("4".equals(fathorOrdStatus)) {
                                        newstate.add("待评价");
                                    } else if ("5".equals(fathorOrdStatus)) {
                                        newstate.add("已评价");
                                    }else if ("0".equals(fathorOrdStatus)) {
                                        newstate.add("交易关闭");
                                    }else if ("6".equals(fathorOrdStatus)) {
                                        newstate.add("已退款");
                                    }
                                    newmoneySum.add(fathorOrdAmount);
                                    ArrayList<ArrayList<HashMap<String, String>>> newkuList = new ArrayList<ArrayList<HashMap<String, String>>>();
                                    Iterator<String> iterator = objsonOrderInfo.keys();
                                    while (iterator.hasNext()) {
                                        ArrayList<HashMap<String, String>> imgList = new ArrayList<HashMap<String, String>>();
                                        key = iterator.next();
                                        objsonOrderInfo.getString(key);
                                        JSONArray kuarr = objsonOrderInfo.getJSONArray(key);
                                        for (int j = 0; j < kuarr.length(); j++) {
                                            JSONObject objkorea = kuarr.getJSONObject(j);
                                            HashMap<String, String> newkoreaList = new HashMap<>();
                                            newkoreaList.put("img", NetworkConnectionsUtils.HEADER + objkorea.getString("goods_img"));
                                            newkoreaList.put("kuname", objkorea.getString("supplierName"));
                                            imgList.add(newkoreaList);
                                        }
                                        newkuList.add(imgList);
                                    }
                                    // Keys continue from the current map size so they match the
                                    // rows' new indexes. Example: with rows 0..9 loaded, a
                                    // 10-order page gets keys 10..19.
                                    newkumap.put(kumap.size() + i, newkuList);
                                }
                                orders.addAll(neworders);
                                state.addAll(newstate);
                                num.addAll(newnum);
                                times.addAll(newtimes);
                                moneySum.addAll(newmoneySum);
                                // Appends the new page to every parallel list and the map in the
                                // same order, keeping index i aligned across all of them.
                                kumap.putAll(newkumap);
                                fl_load.setVisibility(View.GONE);
                                // Redraws through the adapter built for page one, without building
                                // a new one.
                                orderManagementAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (Exception e) {
                        fl_load.setVisibility(View.GONE);
                        e.printStackTrace();
                        swipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(OrderManagementActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    fl_load.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(OrderManagementActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Builds the loading dialog once and reuses it on later calls. A touch outside the dialog does
     * not dismiss it.
     */
    public void initProgressDialog() {
        if (loadbar == null) {
            loadbar = new Dialog(OrderManagementActivity.this, R.style.load_dialog);
            loadbar.setCanceledOnTouchOutside(false);
            View v = getLayoutInflater().inflate(R.layout.anim_load, null);
            loadbar.setContentView(v);
            loadbar.show();
        } else {
            loadbar.show();
        }
    }

    @Override
    public void onRefresh() {
        currtepage = 1;
        position = 0;
        getDataForWeb();
    }

    public void sendForWeb() {
    }

    @Override
    public void noCurrtepage() {
        // Adapter callback that reloads from page 1: a later page asked again would be appended a second time.
        currtepage = 1;
        position = 0;
        getDataForWeb();
    }

    @Override
    public void haveHurrtepage() {
        currtepage = 1;
        position = 0;
        getDataForWeb();
    }
}
