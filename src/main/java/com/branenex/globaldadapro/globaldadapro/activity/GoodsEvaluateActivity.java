/*
 * Shows the reviews of one goods spec, with a header image, a row of label chips and a paged list.
 * onCreate reads the intent extras and share JSON, sizes the header image and sets the scroll
 * listener. onResume restarts at page 1. getDataForWeb posts one page and, in its callbacks,
 * either rebuilds the list on page 1 or appends to it. The scroll listener, the label clicks and
 * those callbacks share currtepage and isLoadingMore, which decide which page is asked for next
 * and which answers are kept. GoodsEvaluateAdapter reports thumbs-up changes back through
 * doThumbsUp.
 */
package com.branenex.globaldadapro.globaldadapro.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.branenex.globaldadapro.globaldadapro.R;
import com.branenex.globaldadapro.globaldadapro.activity.webview.CurrencyWebViewActivity;
import com.branenex.globaldadapro.globaldadapro.adapter.GoodsEvaluateAdapter;
import com.branenex.globaldadapro.globaldadapro.base.BaseActivity;
import com.branenex.globaldadapro.globaldadapro.utils.NetworkConnectionsUtils;
import com.branenex.globaldadapro.globaldadapro.utils.StatusBarUtil;
import com.branenex.globaldadapro.globaldadapro.utils.ZFlowLayout;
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
 * Implements ModifyZanInterface so the adapter can hand each thumbs-up result to doThumbsUp, which
 * edits the matching row in evaluateList.
 */
public class GoodsEvaluateActivity extends BaseActivity implements GoodsEvaluateAdapter.ModifyZanInterface{
    private GoodsEvaluateAdapter goodsEvaluateAdapter;
    private String title;   //标题
    private String rgb; //颜色
    private String isGradient;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Each row holds the keys userimg, username, zannum, stars, evaluateid, time, content and
     * isThumbUp, all as strings. It is rebuilt on page 1 and appended to on later pages.
     */
    public ArrayList<HashMap<String, String>> evaluateList;//评论列表
    public HashMap<String, String> evaluateMap;//单条评论
    /**
     * Maps a review_id to that review's full image URLs. evaluateMap and evaluateImgList are
     * scratch values refilled for each parsed review.
     */
    public HashMap<String, ArrayList<String>> evaluateImg;
    public ArrayList<String> evaluateImgList;
    private RecyclerView can_content_view;
    private String imgPath;
    private String totalReview;
    private String reviewRatio;
    private String goodsSn;
    private String reviewUrl;
    /**
     * Label rows from the intent, each with "tag" and "count". It must be non-null when the first
     * labelled page-1 answer arrives, because that answer inserts into it.
     */
    private ArrayList<HashMap<String,String>> reviewlist;
    private HashMap<String,String> reviewMap;
    private ZFlowLayout zflayout;
    /**
     * Selected label text. Both "" and "全部" mean no filter, because getDataForWeb then leaves out
     * the tag parameter.
     */
    private String tag = "";
    /**
     * Chips in the same order as reviewlist, so a chip's index is also its row index.
     */
    private ArrayList<TextView> listtext = new ArrayList<>();
    private View headview;
    /**
     * Starts at 1 so the first page-1 load from onResume builds the label row. It becomes 2 after
     * that, so later resumes reload without adding chips again.
     */
    private int isData = 1;
    /** True while a page request is pending, and after an empty later page until page 1 loads again. */
    private boolean isLoadingMore = false;
    /**
     * 1-based page of the latest request. It is raised by scrolling, reset to 1 by onResume and
     * label clicks, and lowered again when a later page fails.
     */
    private int currtepage = 1;

    /**
     * Adapter position and top offset in pixels of the first visible item. They are saved on
     * scroll-state changes and given back to scrollToPosition in onResume.
     */
    private int lastOffset;
    private int lastPosition;
    private String login_state;
    private String userId;
    /**
     * JSON string read with the keys share, shareIcon, shareTitle and shareSubhead, which feed the
     * share extras of the web page.
     */
    private String shareObj;
    private String shareUrl;
    private String shareIcon;
    private String shareTitle;
    private String shareSubhead;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_evaluate);
        StatusBarUtil.initWindow(this, Color.parseColor("#ffffff"), false);
        // Inflated once without a parent and passed to every new adapter, so the image and chips
        // it holds survive reloads.
        headview = View.inflate(this,R.layout.activity_goods_evaluate_head,null);
        Intent intent = getIntent();
        imgPath = intent.getStringExtra("imgPath");
        totalReview = intent.getStringExtra("totalReview");
        reviewRatio = intent.getStringExtra("reviewRatio");
        goodsSn = intent.getStringExtra("goodsSn");
        reviewlist = (ArrayList<HashMap<String, String>>) intent.getSerializableExtra("reviewlist");
        reviewUrl = intent.getStringExtra("reviewUrl");
        title = intent.getStringExtra("title");
        rgb = intent.getStringExtra("rgb");
        isGradient = intent.getStringExtra("isGradient");
        shareObj = intent.getStringExtra("shareObj");

        // A missing userId is sent as an empty user_id.
        SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
        userId = sharedata.getString("userId", null);
        login_state = sharedata.getString("login_state", null);
        // Share fields stay null when shareObj is empty or "share" is null. A missing later key
        // throws, and the fields after it stay null.
        try {
            if(shareObj !=null && !"".equals(shareObj)){
                JSONObject obj = new JSONObject(shareObj);
                if(!obj.isNull("share")){
                    shareUrl = obj.getString("share");
                    shareIcon = obj.getString("shareIcon");
                    shareTitle = obj.getString("shareTitle");
                    shareSubhead = obj.getString("shareSubhead");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ImageView iv_topimg = (ImageView) headview.findViewById(R.id.iv_topimg);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;     // 屏幕宽度（像素）
        int heightPixels = metric.heightPixels;
        // The height keeps the image's ratio. For example, 1080 px wide with reviewRatio "0.5"
        // gives 540 px. reviewRatio must be a numeric string, or Double.valueOf throws.
        int imgHeight = (int)(width*Double.valueOf(reviewRatio));
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, imgHeight);
        iv_topimg.setLayoutParams(params);
        // Glide shows location_image_logo if loading fails. DiskCacheStrategy.SOURCE caches the
        // downloaded source rather than resized copies.
        Glide.with(this)
                .load(imgPath)
                .error(R.mipmap.location_image_logo)
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(iv_topimg);
        iv_topimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs only for a real URL: not null, not empty and not the text "null". user_id
                // is appended after "&", and a null userId is appended as the text "null".
                if(!"".equals(reviewUrl) && !"null".equals(reviewUrl) && reviewUrl != null){
                    // "1" and any other value, null included, open CurrencyWebViewActivity with
                    // the same extras.
                    if("1".equals(isGradient)){
                        Intent intent = new Intent();
                        intent.setClass(GoodsEvaluateActivity.this, CurrencyWebViewActivity.class);
                        intent.putExtra("url", reviewUrl + "&user_id=" + userId);
                        intent.putExtra("title", title);
                        intent.putExtra("rgb", rgb);
                        intent.putExtra("shareUrl", shareUrl);
                        intent.putExtra("shareTitle", shareTitle);
                        intent.putExtra("shareimageurl", shareIcon);
                        intent.putExtra("sharedescribe", shareSubhead);
                        startActivity(intent);
                    }else{
                        Intent intent = new Intent();
                        intent.setClass(GoodsEvaluateActivity.this, CurrencyWebViewActivity.class);
                        intent.putExtra("url", reviewUrl + "&user_id=" + userId);
                        intent.putExtra("title", title);
                        intent.putExtra("rgb", rgb);
                        intent.putExtra("shareUrl", shareUrl);
                        intent.putExtra("shareTitle", shareTitle);
                        intent.putExtra("shareimageurl", shareIcon);
                        intent.putExtra("sharedescribe", shareSubhead);
                        startActivity(intent);
                    }
                }
            }
        });

        can_content_view = (RecyclerView) findViewById(R.id.can_content_view);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setSmoothScrollbarEnabled(true);
        mLinearLayoutManager.setAutoMeasureEnabled(true);
        can_content_view.setLayoutManager(mLinearLayoutManager);
        can_content_view.setHasFixedSize(true);
        can_content_view.setNestedScrollingEnabled(false);
        NestedScrollView view = (NestedScrollView) findViewById(R.id.mScrollView);
        ((SimpleItemAnimator) can_content_view.getItemAnimator()).setSupportsChangeAnimations(false);
        // The scroll-state callback saves the position for onResume, and onScrolled drives paging.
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
                // For example, with 21 items, last visible position 16 and dy 8, 16 >= 21 - 5
                // holds and the next page is asked for.
                int lastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = mLinearLayoutManager.getItemCount();
                // Within the last five items while scrolling down, a page is requested only when
                // isLoadingMore is false, that is when no request is pending and the last page
                // has not been reached.
                if (lastVisibleItem >= totalItemCount - 5 && dy > 0) {
                    if (isLoadingMore == false) {
                        // Raised before the call because getDataForWeb captures currtepage as the
                        // page it requests.
                        currtepage++;
                        getDataForWeb(tag, "no");
                    }
                }
            }
        });
        // initLabel adds its chips to this layout inside the header view.
        zflayout = (ZFlowLayout) headview.findViewById(R.id.zflayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
        // Read again so requests after returning use the userId stored now.
        userId = sharedata.getString("userId", null);
        login_state = sharedata.getString("login_state", null);
        // Restores the saved position before the page-1 reload, which sets a new adapter once its
        // answer arrives.
        scrollToPosition();
        currtepage = 1;
        // Every resume restarts at page 1 with the selected label filter, if any.
        getDataForWeb(tag, String.valueOf(isData));

    }

    /**
     * Child 0 is the topmost attached item, and getTop is negative when it is partly scrolled off.
     * An item at position 7 whose top is 40 px above gives lastPosition 7 and lastOffset -40. With
     * no children, the saved values stay as they were.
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

    //让布局滑动到指定位置
    private void scrollToPosition() {
        // lastPosition starts at 0, so the first resume scrolls to position 0 with offset 0.
        if (can_content_view.getLayoutManager() != null && lastPosition >= 0) {
            ((LinearLayoutManager) can_content_view.getLayoutManager()).scrollToPositionWithOffset(lastPosition, lastOffset);
        }
    }


    /**
     * Posts for page currtepage of the reviews. type "1" also builds the label row after the first
     * page, "2" does not, and "no" is used for paging and label clicks. The answer is handled as
     * the page asked for, whatever currtepage is by then.
     */
    public void getDataForWeb(String tag, final String type) {
        // Captured so both callbacks can compare the page they answer with currtepage, which
        // scrolling or a label click may have changed in the meantime.
        final int page = currtepage;
        // Set before sending so the scroll listener asks for nothing more until a callback clears
        // it.
        isLoadingMore = true;
        PostFormBuilder builder = OkHttpUtils.post()
                .url(NetworkConnectionsUtils.evaluateList);
        builder.addParams("spec_sn", goodsSn)
                .addParams("page", String.valueOf(page));
        if(userId == null){
            builder.addParams("user_id", "");
        }else{
            builder.addParams("user_id", userId);
        }
        // Both "" and "全部" send no tag and so return the unfiltered list.
        if(!"".equals(tag) && !"全部".equals(tag)){
            builder.addParams("tag", tag);
        }
        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                isLoadingMore = false;
                // A later page that failed is asked for again by the next scroll.
                if (page > 1 && page == currtepage) {
                    currtepage--;
                }
                Toast.makeText(GoodsEvaluateActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                isLoadingMore = false;
                // A later page asked for before the list went back to page 1 belongs to the old list.
                if (page > currtepage) {
                    return;
                }
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        // Page 1 replaces the whole list and its image map and builds a new
                        // adapter, whatever the type.
                        if (page == 1){
                            if(evaluateList != null){
                                evaluateList.clear();
                            }
                            if(evaluateImg != null){
                                evaluateImg.clear();
                            }
                            obj.getString("pageReview");
                            JSONArray reviewArr = obj.getJSONArray("review");
                            evaluateList = new ArrayList<HashMap<String,String>>();
                            evaluateImg = new HashMap<String, ArrayList<String>>();
                            for(int i=0; i<reviewArr.length(); i++){
                                JSONObject reviewObj = reviewArr.getJSONObject(i);
                                evaluateMap = new HashMap<String, String>();
                                // Every avatar and review image path gets
                                // NetworkConnectionsUtils.HEADER in front. isThumbUp is stored as
                                // the text "true" or "false".
                                evaluateMap.put("userimg", NetworkConnectionsUtils.HEADER+reviewObj.getString("head_img"));
                                evaluateMap.put("username", reviewObj.getString("user_name"));
                                evaluateMap.put("zannum", reviewObj.getString("thumb_num"));
                                evaluateMap.put("stars", reviewObj.getString("star_level"));
                                evaluateMap.put("evaluateid", reviewObj.getString("review_id"));
                                evaluateMap.put("time", reviewObj.getString("create_time"));
                                evaluateMap.put("content", reviewObj.getString("review_content"));
                                evaluateMap.put("isThumbUp", String.valueOf(reviewObj.getBoolean("isThumbUp")));
                                evaluateList.add(evaluateMap);

                                evaluateImgList = new ArrayList<String>();
                                JSONArray review_img = reviewObj.getJSONArray("review_img");
                                for(int j=0; j<review_img.length(); j++){
                                    evaluateImgList.add(NetworkConnectionsUtils.HEADER + review_img.getString(j));
                                }
                                // Keyed by review_id, so two reviews with the same id share one
                                // entry, and the later image list wins.
                                evaluateImg.put(evaluateList.get(i).get("evaluateid"), evaluateImgList);
                            }

                            // type must be "no" or a number string. Only "1" builds labels, and
                            // other numbers just rebuild the list.
                            if(!"no".equals(type)){
                                if(Integer.valueOf(type) == 1){
                                    isData = 2;
                                    reviewMap = new HashMap<String, String>();
                                    reviewMap.put("tag", "全部");
                                    reviewMap.put("count",  totalReview);
                                    // Adds an "全部" chip first, counted by totalReview. For
                                    // example, [好评(10)] becomes [全部(12), 好评(10)] when totalReview
                                    // is "12".
                                    reviewlist.add(0,reviewMap);
                                    initLabel();
                                }
                            }
                            // Each page-1 answer gets a fresh adapter with the same header view
                            // and thumbs-up callback.
                            goodsEvaluateAdapter = new GoodsEvaluateAdapter(evaluateList,evaluateImg,GoodsEvaluateActivity.this);
                            can_content_view.setAdapter(goodsEvaluateAdapter);
                            goodsEvaluateAdapter.setHeaderView(headview);
                            goodsEvaluateAdapter.setModifyZanInterface(GoodsEvaluateActivity.this);
                        }else {
                            // A later page is parsed into new collections first, so a bad item
                            // throws before anything is appended and the shown list stays whole.
                            ArrayList<HashMap<String,String>> newevaluateList = new ArrayList<HashMap<String,String>>();
                            HashMap<String, ArrayList<String>> newevaluateImg = new HashMap<String, ArrayList<String>>();
                            JSONArray reviewArr = obj.getJSONArray("review");
                            for(int i=0; i<reviewArr.length(); i++){
                                JSONObject reviewObj = reviewArr.getJSONObject(i);
                                HashMap<String,String> newevaluateMap = new HashMap<String, String>();
                                newevaluateMap.put("userimg", NetworkConnectionsUtils.HEADER+reviewObj.getString("head_img"));
                                newevaluateMap.put("username", reviewObj.getString("user_name"));
                                newevaluateMap.put("zannum", reviewObj.getString("thumb_num"));
                                newevaluateMap.put("stars", reviewObj.getString("star_level"));
                                newevaluateMap.put("evaluateid", reviewObj.getString("review_id"));
                                newevaluateMap.put("time", reviewObj.getString("create_time"));
                                newevaluateMap.put("content", reviewObj.getString("review_content"));
                                newevaluateMap.put("isThumbUp", String.valueOf(reviewObj.getBoolean("isThumbUp")));
                                newevaluateList.add(newevaluateMap);

                                evaluateImgList = new ArrayList<String>();
                                JSONArray review_img = reviewObj.getJSONArray("review_img");
                                for(int j=0; j<review_img.length(); j++){
                                    evaluateImgList.add(NetworkConnectionsUtils.HEADER + review_img.getString(j));
                                }
                                newevaluateImg.put(newevaluateList.get(i).get("evaluateid"), evaluateImgList);
                            }
                            // Rows are appended in server order after the rows already loaded, and
                            // the whole list is redrawn.
                            evaluateList.addAll(newevaluateList);
                            evaluateImg.putAll(newevaluateImg);
                            goodsEvaluateAdapter.notifyDataSetChanged();
                            // An empty later page is past the last one: no more pages are asked
                            // for until page 1 loads again.
                            isLoadingMore = reviewArr.length() == 0;
                        }
                    } catch (JSONException e) {
                        // A parse failure on any page only shows the toast. isLoadingMore was
                        // already cleared above.
                        e.printStackTrace();
                        Toast.makeText(GoodsEvaluateActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(GoodsEvaluateActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Makes one chip per reviewlist row, with the text "tag(count)". Margins and padding are raw
     * pixels. Chips are only ever added, so isData keeps this to the first labelled load.
     */
    private void initLabel() {
        final ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(30, 30, 0, 10);
        for (int i = 0; i < reviewlist.size(); i++) {
            TextView textView = new TextView(this);
            textView.setTag(i);
            textView.setTextSize(11);
            textView.setText(reviewlist.get(i).get("tag") + "(" + reviewlist.get(i).get("count") + ")");
            textView.setPadding(15, 9, 15, 9);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.parseColor("#515151"));
            textView.setBackgroundResource(R.drawable.shape_text_evaluate);
            listtext.add(textView);
            zflayout.addView(textView, layoutParams);
            // Copied into a final local so each listener keeps its own row index.
            final int finalI = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears every chip's highlight, then marks only the clicked one in white on
                    // the selected background.
                    resetBackGround();
                    listtext.get(finalI).setBackgroundResource(R.drawable.shape_text_goodsevaluate_select);
                    listtext.get(finalI).setTextColor(Color.parseColor("#ffffff"));
                    // Back to page 1 so the answer rebuilds the list under the new filter. The
                    // click does not check isLoadingMore, so it sends even while a page is
                    // pending.
                    currtepage = 1;
                    // Both branches set tag to the row's own tag. For "全部", getDataForWeb then
                    // sends no tag.
                    if("全部".equals(reviewlist.get(finalI).get("tag"))){
                        tag = "全部";
                    }else{
                        tag = reviewlist.get(finalI).get("tag");
                    }
                    getDataForWeb(tag,"no");
                }
                // Gives every chip the default text colour and background again.
                public void resetBackGround() {
                    for (int i = 0; i < listtext.size(); i++) {
                        listtext.get(i).setTextColor(Color.parseColor("#515151"));
                        listtext.get(i).setBackgroundResource(R.drawable.shape_text_evaluate);
                    }
                }
            });
        }
    }

    @Override
    public void doThumbsUp(String status,int childPosition,String isZanNum) {
        evaluateList.get(childPosition).put("zannum", isZanNum);
        evaluateList.get(childPosition).put("isThumbUp", status);
        goodsEvaluateAdapter.notifyDataSetChanged();
    }
}
