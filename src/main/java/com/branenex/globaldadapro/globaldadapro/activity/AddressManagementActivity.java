/*
 * Shows the signed-in user's shipping addresses. On every resume, pull-to-refresh or adapter
 * callback, it posts the stored user id to the address-list endpoint, turns each returned record
 * into a string map and installs a freshly built adapter. The user id comes from the "data"
 * preferences. The goods list, type and addressType come from the launching intent and are passed
 * unchanged to the adapter. The RecyclerView never scrolls itself; the surrounding ScrollView
 * does, and the refresh gesture is enabled only while that view is at its top. The top visible row
 * is recorded when the list's scroll state changes and is restored on resume.
 */
package com.branenex.globaldadapro.globaldadapro.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.branenex.globaldadapro.globaldadapro.R;
import com.branenex.globaldadapro.globaldadapro.adapter.AddressManagementAdapter;
import com.branenex.globaldadapro.globaldadapro.base.BaseActivity;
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

public class AddressManagementActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener ,AddressManagementAdapter.CheckInterface{
    private ImageView iv_back;
    private String userId = "";
    private RecyclerView can_content_view;
    private ArrayList<HashMap<String, String>> addressList;
    private String goodListStr = "";
    private String type = "";
    private String addressType = "";
    private LinearLayout ll_noList;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ScrollView scrollView;
    private Button btn_goNewAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_management);
        StatusBarUtil.initWindow(this, Color.parseColor("#ffffff"), false);
        SharedPreferences sharedPreferences = getSharedPreferences("data", MODE_PRIVATE);
        // The default is null when no user id was ever stored; getDataForWeb sends whatever value
        // ends up here.
        userId = sharedPreferences.getString("userId", null);
        Intent intent = getIntent();
        // These three extras stay null if the launching intent did not set them, and they are
        // handed to the adapter as they are.
        goodListStr = intent.getStringExtra("goodsList");
        type = intent.getStringExtra("type");
        addressType = intent.getStringExtra("addressType");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        can_content_view = (RecyclerView) findViewById(R.id.rv_address);
        ll_noList = (LinearLayout) findViewById(R.id.ll_noList);
        // With vertical scrolling turned off in the layout manager, the enclosing ScrollView does
        // all scrolling and the list only lays out rows.
        LinearLayoutManager lm = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        can_content_view.setLayoutManager(lm);
        can_content_view.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(this));
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // The spinner starts 50 px above the top edge and comes to rest 100 px below it.
        swipeRefreshLayout.setProgressViewOffset(true, -50, 100);
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor(("#1c1c1c")), Color.parseColor(("#707070")));
        swipeRefreshLayout.setOnRefreshListener(this);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (swipeRefreshLayout != null) {
                    // Refresh is enabled only at scrollY 0, so dragging down mid-page scrolls the
                    // content instead of starting a reload.
                    swipeRefreshLayout.setEnabled(scrollView.getScrollY() == 0);
                }
            }
        });
        btn_goNewAddress = (Button) findViewById(R.id.btn_goNewAddress);
        // 添加新地址
        btn_goNewAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No result is expected back; when the user returns, onResume reloads the list and
                // any new address appears.
                Intent intent = new Intent();
                intent.setClass(AddressManagementActivity.this, AddAddressActivity.class);
                intent.putExtra("isAdd", "add");
                startActivity(intent);
            }
        });
        can_content_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (recyclerView.getLayoutManager() != null) {
                    // Saves the top row and its pixel offset each time the scroll state changes,
                    // so scrollToPosition can restore them later.
                    getPositionAndOffset();
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The request is asynchronous, so scrollToPosition acts on the current layout before the
        // new data and adapter arrive.
        getDataForWeb();
        scrollToPosition();
    }
    // 定位滚动位置
    private int lastOffset;
    private int lastPosition;

    // 获取滚动位置
    private void getPositionAndOffset() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) can_content_view.getLayoutManager();
        //获取可视的第一个view
        View topView = layoutManager.getChildAt(0);
        // With no laid-out children, both saved values keep their previous contents.
        if (topView != null) {
            //获取与该view的顶部的偏移量
            lastOffset = topView.getTop();
            //得到该View的数组位置
            lastPosition = layoutManager.getPosition(topView);
        }
    }

    // 滚动到指定位置
    private void scrollToPosition() {
        // The default of 0 passes this check, so a scroll is always attempted once a layout
        // manager is set.
        if (can_content_view.getLayoutManager() != null && lastPosition >= 0) {
            ((LinearLayoutManager) can_content_view.getLayoutManager()).scrollToPositionWithOffset(lastPosition, lastOffset);
        }
    }

    public void getDataForWeb() {
        // Every outcome stops the refresh spinner, whether the list was pulled down or not.
        OkHttpUtils.post()
                .url(NetworkConnectionsUtils.getAddressList)
                .addParams("user_id", userId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        swipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(AddressManagementActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                swipeRefreshLayout.setRefreshing(false);
                                // getJSONArray throws if "arrUserAddr" is missing or not an array;
                                // the catch below then shows the server-error toast.
                                JSONArray arrUserAddr = obj.getJSONArray("arrUserAddr");
                                // An empty array swaps in the placeholder and hides the refresh
                                // layout, but the previously set adapter stays attached.
                                if (arrUserAddr.length() > 0) {
                                    ll_noList.setVisibility(View.GONE);
                                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                                    addressList = new ArrayList<HashMap<String, String>>();
                                    for (int i = 0; i < arrUserAddr.length(); i++) {
                                        JSONObject arrUserAddrObj = arrUserAddr.getJSONObject(i);
                                        HashMap<String, String> addressMap = new HashMap<String, String>();
                                        // The four parts are joined with no separator. For
                                        // example, province "Zhejiang", city "Hangzhou", district
                                        // "Xihu" and address "No. 1 Road" give
                                        // "ZhejiangHangzhouXihuNo. 1 Road".
                                        String address = arrUserAddrObj.getString("province") + arrUserAddrObj.getString("city")
                                                + arrUserAddrObj.getString("district") + arrUserAddrObj.getString("address");
                                        addressMap.put("name", arrUserAddrObj.getString("consignee"));
                                        addressMap.put("phone", arrUserAddrObj.getString("mobile"));
                                        addressMap.put("allAddress", address);
                                        addressMap.put("address", arrUserAddrObj.getString("address"));
                                        // getString also returns non-string JSON values as text,
                                        // so a numeric is_default of 1 is stored as "1".
                                        addressMap.put("isDefault", arrUserAddrObj.getString("is_default"));
                                        addressMap.put("idCard", arrUserAddrObj.getString("id_num"));
                                        addressMap.put("province", arrUserAddrObj.getString("province"));
                                        addressMap.put("city", arrUserAddrObj.getString("city"));
                                        addressMap.put("area", arrUserAddrObj.getString("district"));
                                        addressMap.put("addressId", arrUserAddrObj.getString("address_id"));
                                        // Every entry from this endpoint gets "0" here,
                                        // independent of the addressType extra that the adapter
                                        // receives.
                                        addressMap.put("addressType", "0");
                                        addressList.add(addressMap);
                                    }

                                    // A new adapter is built on each load, which replaces the old
                                    // one and its row state.
                                    AddressManagementAdapter addressManagementAdapter = new AddressManagementAdapter(addressType, type, goodListStr, addressList, AddressManagementActivity.this);
                                    addressManagementAdapter.setCheckInterface(AddressManagementActivity.this);
                                    can_content_view.setAdapter(addressManagementAdapter);

                                } else {
                                    ll_noList.setVisibility(View.VISIBLE);
                                    swipeRefreshLayout.setVisibility(View.GONE);
                                }

                            } catch (Exception e) {
                                // Any missing key or malformed record aborts the whole load, and
                                // no partial list is shown.
                                e.printStackTrace();
                                swipeRefreshLayout.setRefreshing(false);
                                Toast.makeText(AddressManagementActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            swipeRefreshLayout.setRefreshing(false);
                            Toast.makeText(AddressManagementActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        getDataForWeb();
    }

    /**
     * Both CheckInterface callbacks reload the full list from the server, just as pull-to-refresh
     * does.
     */
    @Override
    public void noCurrtepage() {
        getDataForWeb();
    }

    @Override
    public void haveHurrtepage() {
        getDataForWeb();
    }
}
