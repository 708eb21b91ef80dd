/*
 * Shows the review section of a goods detail page: a header image scaled to the screen width and
 * the first page of reviews loaded from the server. initView reads the fragment arguments and
 * parses the optional share object. It then wires two clicks: the header image opens the review
 * web page, and the "all" label opens GoodsEvaluateActivity with the same arguments. Each onResume
 * reloads the user id from the "data" preferences and calls getDataForWeb, which rebuilds
 * evaluateList and evaluateImg and installs a fresh adapter. The adapter reports thumb-up changes
 * through doThumbsUp, which edits evaluateList in place, so the adapter and that field must hold
 * the same list.
 */
package com.branenex.globaldadapro.globaldadapro.fragment.goodsdetail;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.branenex.globaldadapro.globaldadapro.R;
import com.branenex.globaldadapro.globaldadapro.activity.GoodsEvaluateActivity;
import com.branenex.globaldadapro.globaldadapro.activity.webview.CurrencyWebViewActivity;
import com.branenex.globaldadapro.globaldadapro.adapter.GoodsEvaluateAdapter;
import com.branenex.globaldadapro.globaldadapro.base.BaseDiscoverFragment;
import com.branenex.globaldadapro.globaldadapro.utils.NetworkConnectionsUtils;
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
 * 商品界面的评论
 */
public class EvaluateFragment extends BaseDiscoverFragment implements GoodsEvaluateAdapter.ModifyZanInterface{
    private RecyclerView can_content_view;
    private LinearLayoutManager mLinearLayoutManager;
    private TextView tv_all;
    /**
     * Filled from the arguments and only forwarded to GoodsEvaluateActivity; the rows shown in the
     * RecyclerView come from evaluateList instead.
     */
    private ArrayList<HashMap<String, String>> reviewlist; //评论集合
    /**
     * Set first from the arguments, then overwritten from preferences on every onResume; the click
     * handlers read the field when clicked, so they use the latest value.
     */
    private String userId;//用户id
    private String goodsSn;
    private String imgPath;//顶部图片地址
    private String reviewRatio;
    private String login_state;
    private String reviewUrl,title,rgb,shareTitle,shareIcon,shareUrl,shareSubhead,isGradient;
    private String shareObj;
    /**
     * Stays null until the first successful response, so a tap on "all" before that passes null to
     * GoodsEvaluateActivity.
     */
    private String totalReview;

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public View initView() {
        View view = View.inflate(getActivity(), R.layout.fragment_goods_evaluate, null);
        Bundle bundle = getArguments();
        userId = bundle.getString("userId");
        goodsSn = bundle.getString("goodsSn");
        imgPath = bundle.getString("imgPath");
        reviewUrl = bundle.getString("reviewUrl");
        title = bundle.getString("title");
        rgb = bundle.getString("rgb");
        isGradient = bundle.getString("isGradient");
        shareObj = bundle.getString("shareObj");
        reviewRatio = bundle.getString("reviewRatio");
        // Unchecked cast: whatever was stored under "reviewlist" must be an ArrayList, or this
        // throws ClassCastException.
        reviewlist = (ArrayList)bundle.getSerializable("reviewlist");
        try{
            // The share fields are set only when shareObj is non-empty and its "share" value is
            // present and not JSON null. If a later key such as shareTitle is missing, getString
            // throws, the catch below logs it, and the remaining share fields stay null.
            if(shareObj != null && !"".equals(shareObj)){
                JSONObject obj= new JSONObject(shareObj);
                if(!obj.isNull("share")){
                    shareUrl = obj.getString("share");
                    shareIcon = obj.getString("shareIcon");
                    shareTitle = obj.getString("shareTitle");
                    shareSubhead = obj.getString("shareSubhead");
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        ImageView iv_topimg = (ImageView) view.findViewById(R.id.iv_topimg);
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;
        int heightPixels = metric.heightPixels;
        //图片等比例缩放
        int  imgHeight = (int)(width*Double.valueOf(reviewRatio));
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(width, imgHeight);
        iv_topimg.setLayoutParams(linearParams);
        Glide.with(getActivity())
                .load(imgPath)
                .error(R.mipmap.location_image_logo)
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(iv_topimg);
        iv_topimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The literals come first, so a null reviewUrl makes equals return false instead
                // of throwing. The text "null" is treated the same as no URL.
                if(!"".equals(reviewUrl) && !("null").equals(reviewUrl) && (reviewUrl !=null)){
                    // "1" and any other value, including null, open CurrencyWebViewActivity with
                    // the same extras.
                    if(("1").equals(isGradient)){
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), CurrencyWebViewActivity.class);
                        // The user id is joined with "&", so it is added to whatever query string
                        // reviewUrl already has; a null userId becomes the text "null".
                        intent.putExtra("url",reviewUrl+"&user_id="+userId);
                        intent.putExtra("title",title);
                        intent.putExtra("rgb",rgb);
                        intent.putExtra("shareUrl",shareUrl);
                        intent.putExtra("shareTitle",shareTitle);
                        intent.putExtra("shareimageurl",shareIcon);
                        intent.putExtra("sharedescribe",shareSubhead);
                        getActivity().startActivity(intent);
                    }else {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), CurrencyWebViewActivity.class);
                        intent.putExtra("url",reviewUrl+"&user_id="+userId);
                        intent.putExtra("title",title);
                        intent.putExtra("rgb",rgb);
                        intent.putExtra("shareUrl",shareUrl);
                        intent.putExtra("shareTitle",shareTitle);
                        intent.putExtra("shareimageurl",shareIcon);
                        intent.putExtra("sharedescribe",shareSubhead);
                        getActivity().startActivity(intent);
                    }
                }
            }
        });
        can_content_view = (RecyclerView) view.findViewById(R.id.can_content_view);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mLinearLayoutManager.setSmoothScrollbarEnabled(true);
        // Auto-measure lets the list size itself to its rows, and with nested scrolling turned off
        // below, it takes no part in nested scrolling with its parent.
        mLinearLayoutManager.setAutoMeasureEnabled(true);
        can_content_view.setLayoutManager(mLinearLayoutManager);
        can_content_view.setHasFixedSize(true);
        can_content_view.setNestedScrollingEnabled(false);
        tv_all = (TextView) view.findViewById(R.id.tv_all);
        tv_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Sends the list received in the arguments, not the page freshly loaded into
                // evaluateList.
                bundle.putSerializable("reviewlist", reviewlist);
                intent.setClass(getActivity(), GoodsEvaluateActivity.class);
                intent.putExtra("totalReview",totalReview);
                intent.putExtra("imgPath",imgPath);
                intent.putExtra("reviewRatio",reviewRatio);
                intent.putExtra("goodsSn",goodsSn);
                intent.putExtra("shareObj",shareObj);
                intent.putExtra("reviewUrl",reviewUrl);
                intent.putExtra("title",title);
                intent.putExtra("isGradient",isGradient);
                intent.putExtra("rgb",rgb);
                intent.putExtra("userId",userId);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Public, and replaced as a whole by each response; evaluateImg maps a review id to that
     * review's image URLs.
     */
    public ArrayList<HashMap<String,String>> evaluateList;
    public HashMap<String,ArrayList<String>> evaluateImg;
    public ArrayList<String> evaluateImgList;
    public HashMap<String,String> evaluateMap;

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences sharedata = mActivity
                .getSharedPreferences("data", Context.MODE_PRIVATE);
        // Replaces the id from the arguments and is null when no user is stored, which
        // getDataForWeb then sends as an empty user_id.
        userId = sharedata.getString("userId", null);
        login_state = sharedata.getString("login_state", null);
        // Runs on every resume, so coming back from another screen reloads page 1 and resets any
        // thumb-up edits to the server's state.
        getDataForWeb();
    }

@Override
public void onDestroy() {
    super.onDestroy();
    // Releasing the views here is why the callbacks below check getActivity before touching them.
    can_content_view = null;
    tv_all = null;
    mLinearLayoutManager = null;
    reviewlist = null;
    goodsEvaluateAdapter = null;
    evaluateList = null;
    evaluateMap = null;
    evaluateImg = null;
    evaluateImgList = null;
}

    private GoodsEvaluateAdapter goodsEvaluateAdapter;
    public void getDataForWeb(){//获取第一页评论
        PostFormBuilder builder = OkHttpUtils.post().url(NetworkConnectionsUtils.evaluateList);
        // Always asks for page "1"; this fragment only shows the first page.
        builder.addParams("spec_sn",goodsSn).addParams("page","1");
        // A guest sends an empty user_id rather than leaving the parameter out.
        if(userId == null){
            builder.addParams("user_id","");
        }else {
            builder.addParams("user_id",userId);
        }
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
                // Like onError, the answer is dropped once the fragment is detached.
                if (getActivity() == null) {
                    return;
                }
                if(response != null){
                    try {
                        JSONObject obj = new JSONObject(response);
                        // getString and getJSONArray throw on a missing key, which aborts the
                        // whole parse. The toast in the catch is then shown, and the previous
                        // adapter stays on screen.
                        totalReview = obj.getString("totalReview");
                        String pageReview = obj.getString("pageReview");
                        JSONArray reviewArr = obj.getJSONArray("review");
                        evaluateList = new ArrayList<HashMap<String, String>>();
                        evaluateImg = new HashMap<String, ArrayList<String>>();
                        for (int i = 0; i < reviewArr.length(); i++) {
                            JSONObject reviewObj = reviewArr.getJSONObject(i);
                            evaluateMap = new HashMap<String, String>();
                            // Server paths are relative, so HEADER is prefixed to form a full URL;
                            // the same is done for each review image below.
                            evaluateMap.put("userimg", NetworkConnectionsUtils.HEADER + reviewObj.getString("head_img"));
                            evaluateMap.put("username", reviewObj.getString("user_name"));
                            evaluateMap.put("zannum", reviewObj.getString("thumb_num"));
                            evaluateMap.put("stars", reviewObj.getString("star_level"));
                            evaluateMap.put("evaluateid", reviewObj.getString("review_id"));
                            evaluateMap.put("time", reviewObj.getString("create_time"));
                            evaluateMap.put("content", reviewObj.getString("review_content"));
                            // Stored as "true" or "false" because the row map holds strings only.
                            evaluateMap.put("isThumbUp", String.valueOf(reviewObj.getBoolean("isThumbUp")));
                            evaluateList.add(evaluateMap);
                            evaluateImgList = new ArrayList<String>();
                            JSONArray review_img = reviewObj.getJSONArray("review_img");
                            for (int j = 0; j < review_img.length(); j++) {
                                evaluateImgList.add(NetworkConnectionsUtils.HEADER + review_img.getString(j));
                            }
                            // evaluateList.get(i) is the map added in this same pass, since
                            // exactly one map is added per iteration. If two reviews share a
                            // review_id, only the later one's images are kept.
                            evaluateImg.put(evaluateList.get(i).get("evaluateid"), evaluateImgList);
                        }
                        // pageReview is the page size. A full page, for example 10 rows with
                        // pageReview "10", shows the "all" label; 7 rows hide it.
                        if(evaluateList.size()>=Integer.valueOf(pageReview)){
                            tv_all.setVisibility(View.VISIBLE);
                        }else {
                            tv_all.setVisibility(View.GONE);
                        }
                        // A new adapter is built on each response and given this fragment as its
                        // thumb-up callback.
                        goodsEvaluateAdapter = new GoodsEvaluateAdapter(evaluateList,evaluateImg,getActivity());
                        can_content_view.setAdapter(goodsEvaluateAdapter);
                        goodsEvaluateAdapter.setModifyZanInterface(EvaluateFragment.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(),"服务器异常！",Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(getActivity(),"服务器异常！",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void doThumbsUp(String status, int childPosition, String isZanNum) {
        // childPosition indexes evaluateList, the list the adapter was built with, so the change
        // shows after the full redraw below.
        evaluateList.get(childPosition).put("zannum",isZanNum);
        evaluateList.get(childPosition).put("isThumbUp",status);
        goodsEvaluateAdapter.notifyDataSetChanged();
    }
}
