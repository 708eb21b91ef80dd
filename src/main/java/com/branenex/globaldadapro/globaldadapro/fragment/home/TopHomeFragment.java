/*
 * Shows page one of the guessLike goods in a two-column grid. initView builds the RecyclerView,
 * starts the request and registers with ListenerManager. The response is parsed from a JSON array
 * into goodsList and a new RecommendedForYouAdapter is set. Tapping an item opens
 * NewGoodsDetailsActivity with that item's goodsnum. When ListenerManager.sendBroadCast runs,
 * notifyAllActivity jumps the grid back to the first item.
 */
package com.branenex.globaldadapro.globaldadapro.fragment.home;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.branenex.globaldadapro.globaldadapro.R;
import com.branenex.globaldadapro.globaldadapro.activity.NewGoodsDetailsActivity;
import com.branenex.globaldadapro.globaldadapro.adapter.RecommendedForYouAdapter;
import com.branenex.globaldadapro.globaldadapro.base.BaseDiscoverFragment;
import com.branenex.globaldadapro.globaldadapro.utils.IListener;
import com.branenex.globaldadapro.globaldadapro.utils.ListenerManager;
import com.branenex.globaldadapro.globaldadapro.utils.MyJsonParsersUtils;
import com.branenex.globaldadapro.globaldadapro.utils.NetworkConnectionsUtils;
import com.branenex.globaldadapro.globaldadapro.utils.ScrollGridLayoutManager;
import com.branenex.globaldadapro.globaldadapro.utils.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 首页"首页"标签：猜你喜欢商品列表
 */
public class TopHomeFragment extends BaseDiscoverFragment implements IListener {
    private RecyclerView can_content_view;
    /**
     * Kept as a field so the item-click listener reads the same list the adapter was built from.
     * It is replaced on every successful response.
     */
    private ArrayList<HashMap<String, String>> goodsList;

    @Override
    public View initView() {
        View view = View.inflate(mActivity, R.layout.fragment_top_home, null);
        can_content_view = (RecyclerView) view.findViewById(R.id.can_content_view);
        can_content_view.setLayoutManager(new ScrollGridLayoutManager(mActivity, 2));
        can_content_view.addItemDecoration(new SpaceItemDecoration(16, false));
        // The request is asynchronous: the view is returned empty, and the adapter is set only
        // when the response arrives.
        getDataForWeb();
        // ListenerManager ignores a second registration of this same instance, so rebuilding the
        // view does not cause duplicate callbacks.
        ListenerManager.getInstance().registerListtener(this);
        return view;
    }

    /**
     * 再次点击"首页"底部标签：回到列表顶部
     */
    @Override
    public void notifyAllActivity() {
        // scrollToPosition jumps straight to the first item without animating.
        can_content_view.scrollToPosition(0);
    }

    /**
     * 获取猜你喜欢商品（第一页）
     */
    public void getDataForWeb() {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        // Only page 1 is ever requested; this tab loads no further pages.
        paramsMap.put("page", "1");
        MyJsonParsersUtils.okHttpMethod("yes", NetworkConnectionsUtils.guessLike, paramsMap, mActivity, new MyJsonParsersUtils.MyOkHttpCallback() {
            @Override
            public void onMyError(Call call, Exception e) {
                Toast.makeText(mActivity, "网络异常！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onMyResponse(String response) {
                // A null body, an empty body and a body that is not a JSON array all end in the
                // same server-error toast.
                if (response != null && !"".equals(response)) {
                    try {
                        JSONArray obj = new JSONArray(response);
                        goodsList = MyJsonParsersUtils.getGoodsList(new ArrayList<HashMap<String, String>>(), new HashMap<String, String>(), obj, mActivity);
                        RecommendedForYouAdapter adapter = new RecommendedForYouAdapter(goodsList, mActivity, false, null, null, null);
                        can_content_view.setAdapter(adapter);
                        adapter.setOnItemClickListener(new RecommendedForYouAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                Intent intent = new Intent();
                                intent.setClass(mActivity, NewGoodsDetailsActivity.class);
                                // The tapped position indexes goodsList, and that entry's
                                // "goodsnum" value is passed on as the "goodsSn" extra.
                                intent.putExtra("goodsSn", goodsList.get(position).get("goodsnum"));
                                startActivity(intent);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(mActivity, "服务器异常！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mActivity, "服务器异常！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
