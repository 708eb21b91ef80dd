/*
 * Shows a two-column grid of recommended goods fetched by a form POST, keyed by the spec number
 * and category id taken from the fragment arguments. initView builds the grid and a "see all" link
 * that passes those same two values to GoodsRecommendationActivity. Every onResume rereads the
 * stored user info and requests page 1 again. The response callback turns each JSON item into a
 * string map, shows the link only when a full page came back, and installs a new adapter whose
 * item clicks open the detail screen. onDestroy drops the view and data references.
 */
package com.branenex.globaldadapro.globaldadapro.fragment.goodsdetail;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.branenex.globaldadapro.globaldadapro.R;
import com.branenex.globaldadapro.globaldadapro.activity.GoodsRecommendationActivity;
import com.branenex.globaldadapro.globaldadapro.activity.NewGoodsDetailsActivity;
import com.branenex.globaldadapro.globaldadapro.adapter.RecommendedForYouAdapter;
import com.branenex.globaldadapro.globaldadapro.base.BaseDiscoverFragment;
import com.branenex.globaldadapro.globaldadapro.utils.NetworkConnectionsUtils;
import com.branenex.globaldadapro.globaldadapro.utils.ScrollGridLayoutManager;
import com.branenex.globaldadapro.globaldadapro.utils.SpaceItemDecoration;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品推荐的界面
 */

public class GoodsRecommendationFragment extends BaseDiscoverFragment {
    private RecyclerView can_content_view;
    private ScrollGridLayoutManager mLinearLayoutManager;
    private String userId;
    /**
     * Rebuilt on every successful response; the item click listener looks items up in it by
     * position.
     */
    private ArrayList<HashMap<String, String>> goodsList;
    /**
     * Set once in initView and sent both as request parameters and as extras of the "see all"
     * intent.
     */
    private String cid,spceSn;
    private TextView tv_all;
    private RecommendedForYouAdapter mAdapter;
    /**
     * Only ever holds the map built last, since each loop pass replaces it with a new one.
     */
    private HashMap<String, String> goodsmap;
    private String login_state;

    @Override
    public View initView() {
        View view = View.inflate(getActivity(), R.layout.fragment_goods_recommend, null);
        // The arguments must be present, because they are read without a null check.
        Bundle bundle=getArguments();
        userId = bundle.getString("userId");
        cid=bundle.getString("cid");
        spceSn=bundle.getString("sn");
        can_content_view= (RecyclerView) view.findViewById(R.id.can_content_view);
        mLinearLayoutManager = new ScrollGridLayoutManager(getActivity(), 2);
        can_content_view.setLayoutManager(mLinearLayoutManager);
        can_content_view.addItemDecoration(new SpaceItemDecoration(16,false));
        can_content_view.setHasFixedSize(true);
        // Nested scrolling is turned off so the grid does not scroll on its own inside a scrolling
        // parent.
        can_content_view.setNestedScrollingEnabled(false);
        tv_all= (TextView) view.findViewById(R.id.tv_all);
        tv_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent();
                intent.setClass(getActivity(),GoodsRecommendationActivity.class);
                intent.putExtra("cid", cid);
                intent.putExtra("sn", spceSn);
                getActivity().startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        //获取手机存储的用户信息
        SharedPreferences sharedata = mActivity.getSharedPreferences("data", Context.MODE_PRIVATE);
        userId = sharedata.getString("userId", null);
        login_state = sharedata.getString("login_state", null);
        // Each resume sends a new request, and the result replaces the adapter, so coming back to
        // this screen reloads page 1.
        getDataForWeb();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        can_content_view = null;
        mLinearLayoutManager = null;
        tv_all = null;
        mAdapter = null;
        goodsmap = null;
        goodsList=null;
    }

    /**
     * 获取网络数据
     */
    public void getDataForWeb() {
        PostFormBuilder builder = OkHttpUtils.post().url(NetworkConnectionsUtils.recommendList);
        // The page is fixed at "1", so only the first page of recommendations is ever fetched
        // here.
        builder.addParams("spec_sn", spceSn).addParams("cat_id", cid).addParams("page", "1");
        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // The page may be left before the answer comes; onDestroy has then released the views.
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(),"网络异常！",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                // Same guard as in onError, so the views are not touched once the fragment has
                // lost its activity.
                if (getActivity() == null) {
                    return;
                }
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        // Kept as a string and parsed only when the "see all" link is decided; a
                        // missing key throws the JSONException handled below.
                        String pageSize = obj.getString("pageSize");
                        JSONArray recommendArr=obj.getJSONArray("recommend_list");
                        goodsList=new ArrayList<>();
                        for (int i=0;i<recommendArr.length();i++)
                        {
                            JSONObject objgoods=recommendArr.getJSONObject(i);
                            goodsmap=new HashMap<>();
                            goodsmap.put("goodsId",objgoods.getString("goods_id"));
                            goodsmap.put("img", objgoods.getString("spec_img"));
                            goodsmap.put("goodsname", objgoods.getString("goods_name"));
                            goodsmap.put("goodsnum", objgoods.getString("spec_sn"));
                            // The dollar price is wrapped for display, for example a spec_price of
                            // "12.5" is stored as "($ 12.5)".
                            goodsmap.put("goodsmoney", "($ "+objgoods.getString("spec_price")+")");
                            goodsmap.put("goodsrenmoney", objgoods.getString("rmbPrice"));
                            goodsmap.put("stock_num", objgoods.getString("stock_num"));
                            goodsmap.put("is_booking", objgoods.getString("is_booking"));
                            goodsmap.put("erpPrdNo", objgoods.getString("erpPrdNo"));
                            // A missing or JSON-null isGN is stored as an empty string, so the key
                            // is present in every map.
                            if (!objgoods.isNull("isGN")) {
                                goodsmap.put("isGN", objgoods.getString("isGN"));
                            }else {
                                goodsmap.put("isGN","");
                            }
                            // goodnew becomes "new" only when is_new is exactly "new"; any other
                            // value, or a missing one, gives "nonew".
                            if (!objgoods.isNull("is_new")) {
                                if ("new".equals(objgoods.getString("is_new"))) {
                                    goodsmap.put("goodnew", "new"); //新品
                                }else{
                                    goodsmap.put("goodnew", "nonew"); //非新品
                                }
                            }else{
                                goodsmap.put("goodnew", "nonew"); //非新品
                            }
                            // An empty or "0" stock is normalised to "0", and only then does
                            // is_booking decide: stock "" with is_booking "1" gives goodtype
                            // "isyu", while stock "5" gives "noyu" whatever is_booking says.
                            if ("".equals(objgoods.getString("stock_num"))||"0".equals(objgoods.getString("stock_num")))
                            {
                                goodsmap.put("stock_num", "0");
                                //isyu:可以预约   noyu不可预约
                                if ("1".equals(objgoods.getString("is_booking"))){
                                    goodsmap.put("goodtype", "isyu");
                                }else{
                                    goodsmap.put("goodtype", "noyu");
                                }
                            }else {
                                //noyu:不可预约   isyu可以预约
                                goodsmap.put("goodtype", "noyu");
                            }
                            goodsList.add(goodsmap);
                        }

                        // With pageSize "10", ten returned items show the link and seven hide it,
                        // since fewer than a full page means nothing more to see.
                        if(goodsList.size()>=Integer.valueOf(pageSize))
                        {
                            tv_all.setVisibility(View.VISIBLE);
                        }else {
                            tv_all.setVisibility(View.GONE);
                        }
                        // A new adapter is made per response, so a reload replaces the grid's
                        // contents instead of appending to them.
                        mAdapter = new RecommendedForYouAdapter(goodsList,getActivity(),true,null,null,null);
                        can_content_view.setAdapter(mAdapter);
                        mAdapter.setOnItemClickListener(new RecommendedForYouAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                Intent intent=new Intent();
                                intent.setClass(getActivity(),NewGoodsDetailsActivity.class);
                                // The item's spec_sn, stored under "goodsnum", is what the detail
                                // screen receives as goodsSn.
                                intent.putExtra("goodsSn",goodsList.get(position).get("goodsnum"));
                                startActivity(intent);
                                // The host activity is finished after the new detail screen
                                // starts, so the current one is not left beneath it.
                                mActivity.finish();
                            }
                        });
                    } catch (JSONException e) {
                        // A single missing key in any item aborts the whole list; the grid keeps
                        // its earlier adapter and a toast is shown.
                        e.printStackTrace();
                        Toast.makeText(getActivity(),"服务器异常！",Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A null body is reported the same way as malformed JSON.
                    Toast.makeText(getActivity(), "服务器异常！", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }


}
