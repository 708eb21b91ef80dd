/*
 * Binds search-result goods, each a map of string fields, into a RecyclerView with an optional
 * header view held at position 0, which spans a full row in a grid. Each bind loads the goods
 * picture and corner marks with Glide, shortens the name, sets prices and wires the cart button
 * and item click. Whenever a header is set, getRealPosition shifts every layout position down by
 * one to reach the goodsList index. A cart click from a logged-in user calls addShopCar, which
 * shows a shared loading dialog and posts the goods number. It also calls searchRecord, which
 * posts a search event built from the keywords, time stamp and condition given to the constructor.
 * Login state and user id are read once from the private "data" preferences when the adapter is
 * built.
 */
package com.branenex.globaldadapro.globaldadapro.adapter.search;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.branenex.globaldadapro.globaldadapro.R;
import com.branenex.globaldadapro.globaldadapro.activity.NewGoodsDetailsActivity;
import com.branenex.globaldadapro.globaldadapro.activity.LoginActivity;
import com.branenex.globaldadapro.globaldadapro.utils.NetworkConnectionsUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchResuleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_HEADER = 0;  //说明是带有Header的
    public static final int TYPE_NORMAL = 1 ;  //说明是不带有header和footer的
    /**
     * When non-null, this view occupies adapter position 0, so the item count is one more than
     * goodsList size and each list index is the layout position minus one.
     */
    private View mHeaderView;
    /**
     * This is the caller's own list, not a copy; addDatas and addMoreList append to it in place,
     * so the caller's list grows too.
     */
    private ArrayList<HashMap<String, String>> goodsList;
    /**
     * Built on first use by initProgressDialog and reused for every later cart request.
     */
    private Dialog loadbar;
    private Activity mActivity;
    private String url;
    private String userId;
    /**
     * Read once at construction, and the cart click compares it with the text "true", so a change
     * saved to preferences afterwards only takes effect in a newly built adapter.
     */
    private final String login_state;
    private String timeStamp;
    private String paramsMapStr;
    private String keywords; //关键字搜索
    private boolean isAdd;  //加入购物车后是否同步更新商品详情页的购物车数量
    //购物流程中角标显示
    private final String advance_mark;
    private final String cash_mark;
    private final String outStock;
    private final String selfSupport;  //自营商品
    private final String exemptionIcon;
    private final String newIcon;
    private final String bSSuperscript;
    private final String zYSuperscript;
    /**
     * Keeps the search context that searchRecord sends later and reads user id and login state
     * from the "data" preferences; if either key is missing, the field stays null.
     */
    public SearchResuleAdapter(ArrayList<HashMap<String, String>> goodsList, Activity mActivity,
                               boolean isAdd, String keywords, String timeStamp, String paramsMapStr){
        this.goodsList=goodsList;
        this.isAdd=isAdd;
        this.mActivity=mActivity;
        this.keywords=keywords;
        this.timeStamp=timeStamp;
        this.paramsMapStr=paramsMapStr;
        SharedPreferences sharedata = mActivity.getSharedPreferences("data", Context.MODE_PRIVATE);
        userId=sharedata.getString("userId",null);
        login_state=sharedata.getString("login_state",null);
        this.advance_mark = sharedata.getString("advance_mark", "");
        this.cash_mark = sharedata.getString("cash_mark", "");
        this.outStock = sharedata.getString("outStock", "");
        this.selfSupport = sharedata.getString("selfSupport", "");
        this.exemptionIcon = sharedata.getString("exemptionIcon", "");
        this.newIcon = sharedata.getString("newIcon", "");
        this.bSSuperscript = sharedata.getString("bSSuperscript", "");
        this.zYSuperscript = sharedata.getString("zYSuperscript", "");

    }
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
    //自定义的item点击事件
    private OnItemClickListener mListener;

    /**
     * Set this before rows are bound, because onBindViewHolder attaches the row click only when a
     * listener already exists; rows bound earlier get it only when they are rebound.
     */
    public void setOnItemClickListener(OnItemClickListener li){
        mListener=li;
    }


    //头部添加
    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        // Reports one inserted row at the top, so existing rows shift down by one position.
        notifyItemInserted(0);
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    public void addDatas(ArrayList<HashMap<String, String>> datas) {
        // Appends in place and redraws the whole list; addMoreList reports only the inserted range
        // instead.
        goodsList.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0, and only while a header is set, is TYPE_HEADER; every other position is
        // TYPE_NORMAL.
        return mHeaderView != null && position == 0 ? TYPE_HEADER : TYPE_NORMAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Holder holder;
        // The header view passed to setHeaderView becomes the holder's item view directly, while
        // goods rows inflate searchresult_item each time a new holder is needed.
        if (mHeaderView != null && viewType == TYPE_HEADER)
        {
            holder = new Holder(mHeaderView);
        }else {
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.searchresult_item, parent, false);
            holder = new Holder(layout);
        }
        return holder;
    }

    //给 itemView 设置填充数据的
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        // Header rows carry no goods data, so none of the Holder's view fields are used for them.
        if (getItemViewType(position) == TYPE_HEADER)
        {
            return;
        }
        // Converted once to a goodsList index and captured by the click listeners below, so they
        // act on the goods bound here; with a header, layout position 3 gives index 2.
        final int pos = getRealPosition(viewHolder);
        DisplayMetrics metric = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        final int width = metric.widthPixels;   // 屏幕宽度的像素值
        // The picture area is a square half the screen wide less 16 px, so on a 1080 px screen
        // each side is 1080/2 - 16 = 524 px.
        int imgwight=width/2-16;
        FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(imgwight, imgwight);
        ((Holder)viewHolder).rl_img.setLayoutParams(params);
        // Loads the bundled logo into the goods image first; like the load below, its
        // onResourceReady keeps the bitmap's aspect ratio at the full screen width.
        Glide.with(mActivity).load(R.mipmap.location_image_logo).asBitmap().error(R.mipmap.location_image_logo).placeholder(R.mipmap.location_image_logo).diskCacheStrategy(DiskCacheStrategy.ALL).into(new BitmapImageViewTarget(((Holder)viewHolder).iv_goodsimg) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                int imageWidth = resource.getWidth();
                int imageHeight = resource.getHeight();
                // ratio is the bitmap width over the screen width; a 540×720 bitmap on a 1080 px
                // screen gives 0.5, so the height becomes 720 / 0.5 = 1440 and the width is set to
                // 1080.
                float ratio= (float) (imageWidth*1.0/(width*1.0));
                int height= (int) (imageHeight*1.0/ratio);
                android.view.ViewGroup.LayoutParams para;
                para=((Holder)viewHolder).iv_goodsimg.getLayoutParams();
                para.width=width;
                para.height=height;
                ((Holder)viewHolder).iv_goodsimg.setImageBitmap(resource);
            }
        });
        // The img field holds a path that is appended to NetworkConnectionsUtils.HEADER.
        String path = NetworkConnectionsUtils.HEADER + goodsList.get(pos).get("img");
        // Tied to the view, this load cancels the view's earlier one (the logo above, or another
        // row's picture before the holder was recycled), so no late picture lands in this row.
        Glide.with(mActivity).load(path).asBitmap().error(R.mipmap.location_image_logo).placeholder(R.mipmap.location_image_logo).diskCacheStrategy(DiskCacheStrategy.ALL).into(new BitmapImageViewTarget(((Holder)viewHolder).iv_goodsimg) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                int imageWidth = resource.getWidth();
                int imageHeight = resource.getHeight();
                float ratio= (float) (imageWidth*1.0/(width*1.0));
                int height= (int) (imageHeight*1.0/ratio);
                android.view.ViewGroup.LayoutParams para;
                para=((Holder)viewHolder).iv_goodsimg.getLayoutParams();
                para.width=width;
                para.height=height;
                ((Holder)viewHolder).iv_goodsimg.setImageBitmap(resource);
            }
        });
//        角标显示
        Glide.with(mActivity).load(NetworkConnectionsUtils.HEADER + goodsList.get(pos).get("cornerMark")).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(((Holder)viewHolder).iv_isGN);
        Glide.with(mActivity).load(NetworkConnectionsUtils.HEADER + goodsList.get(pos).get("leftCorner")).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(((Holder)viewHolder).iv_yushou);
        //商品显示黑钻的还是提成的
        if ("y".equals(goodsList.get(pos).get("goodblack")))
        {
            ((Holder)viewHolder).iv_black.setVisibility(View.VISIBLE);
            ((Holder)viewHolder).tv_moneyType.setText("¥ ");
        }else
        {
            ((Holder)viewHolder).iv_black.setVisibility(View.GONE);
            ((Holder)viewHolder).tv_moneyType.setText("¥ ");
        }
        //显示分销角标
        ((Holder) viewHolder).iv_new.setVisibility(View.VISIBLE);
        // iv_new is made visible on every bind and is filled from distribution_mark.
        Glide.with(mActivity).load(NetworkConnectionsUtils.HEADER + goodsList.get(pos).get("distribution_mark")).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(((Holder)viewHolder).iv_new);
        //特定公司的商品只显示一个价格
        if ("1200291".equals(goodsList.get(pos).get("fpid")))
        {
            ((Holder)viewHolder).tv_goodsmoney.setVisibility(View.INVISIBLE);
            ((Holder)viewHolder).tv_moneyType.setText("¥ "+goodsList.get(pos).get("goodsrenmoney"));
        }else
        {
            ((Holder)viewHolder).tv_goodsmoney.setVisibility(View.VISIBLE);
        }
        // True only when the name has no ASCII letter or digit. Such names get the tighter limit
        // and keep 12 leading and 9 trailing characters; names with any of them keep 24 and 9.
        if (!goodsList.get(pos).get("goodsname").contains("a")&&!goodsList.get(pos).get("goodsname").contains("b")
                &&!goodsList.get(pos).get("goodsname").contains("c")&&!goodsList.get(pos).get("goodsname").contains("d")
                &&!goodsList.get(pos).get("goodsname").contains("e")&&!goodsList.get(pos).get("goodsname").contains("f")
                &&!goodsList.get(pos).get("goodsname").contains("g")&&!goodsList.get(pos).get("goodsname").contains("h")
                &&!goodsList.get(pos).get("goodsname").contains("i")&&!goodsList.get(pos).get("goodsname").contains("j")
                &&!goodsList.get(pos).get("goodsname").contains("k")&&!goodsList.get(pos).get("goodsname").contains("l")
                &&!goodsList.get(pos).get("goodsname").contains("m")&&!goodsList.get(pos).get("goodsname").contains("n")
                &&!goodsList.get(pos).get("goodsname").contains("o")&&!goodsList.get(pos).get("goodsname").contains("p")
                &&!goodsList.get(pos).get("goodsname").contains("q")&&!goodsList.get(pos).get("goodsname").contains("r")
                &&!goodsList.get(pos).get("goodsname").contains("s")&&!goodsList.get(pos).get("goodsname").contains("t")
                &&!goodsList.get(pos).get("goodsname").contains("u")&&!goodsList.get(pos).get("goodsname").contains("v")
                &&!goodsList.get(pos).get("goodsname").contains("w")&&!goodsList.get(pos).get("goodsname").contains("x")
                &&!goodsList.get(pos).get("goodsname").contains("y")&&!goodsList.get(pos).get("goodsname").contains("z")
                &&!goodsList.get(pos).get("goodsname").contains("A")&&!goodsList.get(pos).get("goodsname").contains("B")
                &&!goodsList.get(pos).get("goodsname").contains("C")&&!goodsList.get(pos).get("goodsname").contains("D")
                &&!goodsList.get(pos).get("goodsname").contains("E")&&!goodsList.get(pos).get("goodsname").contains("F")
                &&!goodsList.get(pos).get("goodsname").contains("G")&&!goodsList.get(pos).get("goodsname").contains("H")
                &&!goodsList.get(pos).get("goodsname").contains("I")&&!goodsList.get(pos).get("goodsname").contains("J")
                &&!goodsList.get(pos).get("goodsname").contains("K")&&!goodsList.get(pos).get("goodsname").contains("L")
                &&!goodsList.get(pos).get("goodsname").contains("M")&&!goodsList.get(pos).get("goodsname").contains("N")
                &&!goodsList.get(pos).get("goodsname").contains("O")&&!goodsList.get(pos).get("goodsname").contains("P")
                &&!goodsList.get(pos).get("goodsname").contains("Q")&&!goodsList.get(pos).get("goodsname").contains("R")
                &&!goodsList.get(pos).get("goodsname").contains("S")&&!goodsList.get(pos).get("goodsname").contains("T")
                &&!goodsList.get(pos).get("goodsname").contains("U")&&!goodsList.get(pos).get("goodsname").contains("V")
                &&!goodsList.get(pos).get("goodsname").contains("W")&&!goodsList.get(pos).get("goodsname").contains("X")
                &&!goodsList.get(pos).get("goodsname").contains("Y")&&!goodsList.get(pos).get("goodsname").contains("Z")
                &&!goodsList.get(pos).get("goodsname").contains("0")&&!goodsList.get(pos).get("goodsname").contains("1")
                &&!goodsList.get(pos).get("goodsname").contains("2")&&!goodsList.get(pos).get("goodsname").contains("3")
                &&!goodsList.get(pos).get("goodsname").contains("4")&&!goodsList.get(pos).get("goodsname").contains("5")
                &&!goodsList.get(pos).get("goodsname").contains("6")&&!goodsList.get(pos).get("goodsname").contains("7")
                &&!goodsList.get(pos).get("goodsname").contains("8")&&!goodsList.get(pos).get("goodsname").contains("9"))
        {
            // A 30-character name of this kind shows 12 + 3 + 9 = 24 characters, and names up to
            // 22 characters are shown whole.
            if (goodsList.get(pos).get("goodsname").length()>22) {
                String str=goodsList.get(pos).get("goodsname").substring(0, 12)+ "..." +
                        goodsList.get(pos).get("goodsname").substring(goodsList.get(pos).get("goodsname").length()-9);
                ((Holder)viewHolder).tv_goodsname.setText(str);
            }
            else
            {
                ((Holder)viewHolder).tv_goodsname.setText(goodsList.get(pos).get("goodsname"));
            }
        }else
        {
            // A 40-character name containing Latin letters becomes its first 24 characters, then
            // "...", then its last 9, 36 characters in all.
            if (goodsList.get(pos).get("goodsname").length()>32) {
                String str=goodsList.get(pos).get("goodsname").substring(0, 24)+ "..." +
                        goodsList.get(pos).get("goodsname").substring(goodsList.get(pos).get("goodsname").length()-9);
                ((Holder)viewHolder).tv_goodsname.setText(str);
            }
            else
            {
                ((Holder)viewHolder).tv_goodsname.setText(goodsList.get(pos).get("goodsname"));
            }
        }

        // An absent key, an empty value and the literal text "null" all hide the number, and
        // INVISIBLE keeps its layout space.
        if ("".equals(goodsList.get(pos).get("erpPrdNo")) || goodsList.get(pos).get("erpPrdNo") == null || "null".equals(goodsList.get(pos).get("erpPrdNo")))
        {
            ((Holder)viewHolder).tv_goodsnum.setVisibility(View.INVISIBLE);
        }else
        {
            ((Holder)viewHolder).tv_goodsnum.setVisibility(View.VISIBLE);
            ((Holder)viewHolder).tv_goodsnum.setText("[" + goodsList.get(pos).get("erpPrdNo") + "]");
        }
        ((Holder)viewHolder).tv_goodsmoney.setText(goodsList.get(pos).get("goodsrenmoney"));
        ((Holder)viewHolder).tv_renmoney.setText(goodsList.get(pos).get("goodsmoney"));
        ((Holder)viewHolder).iv_shoppingcar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a logged-in user, the cart request and the add_cart_list event are both
                // sent, and neither waits for the other; otherwise the login screen opens and
                // nothing is sent.
                if ("true".equals(login_state)) {
                    addShopCar(goodsList.get(pos).get("goodsnum"));
                    searchRecord("add_cart_list",goodsList.get(pos).get("goodsnum"));
                }else
                {
                    Intent intent=new Intent();
                    intent.setClass(mActivity, LoginActivity.class);
                    mActivity.startActivity(intent);
                }
            }
        });
        //将创建的View注册点击事件
        if (viewHolder instanceof Holder) {
            if (mListener != null) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onItemClick(pos);
                    }
                });

            }
        }
    }
    /**
     * Holds one row's views, looked up once when the holder is created so that binds skip repeated
     * findViewById calls.
     */
    class Holder extends RecyclerView.ViewHolder {
        public ImageView iv_goodsimg;
        public TextView tv_goodsname;
        public TextView tv_goodsnum;
        public TextView tv_goodsmoney;
        public TextView tv_renmoney;
        public RelativeLayout rl_img;
        public ImageView iv_yushou;
        public ImageView iv_black;
        public ImageView iv_shoppingcar;
        public ImageView iv_new;
        public TextView tv_moneyType;
        public ImageView iv_isGN;
        public Holder(View itemView) {
            super(itemView);
            iv_goodsimg=(ImageView) itemView.findViewById(R.id.iv_goodsimg);
            tv_goodsname=(TextView) itemView.findViewById(R.id.tv_goodsname);
            tv_goodsnum=(TextView) itemView.findViewById(R.id.tv_goodsnum);
            tv_goodsmoney=(TextView)itemView.findViewById(R.id.tv_goodsmoney);
            tv_renmoney=(TextView)itemView.findViewById(R.id.tv_renmoney);
            rl_img=(RelativeLayout)itemView.findViewById(R.id.rl_img);
            iv_yushou=(ImageView)itemView.findViewById(R.id.iv_yushou);
            iv_black=(ImageView)itemView.findViewById(R.id.iv_black);
            iv_shoppingcar=(ImageView)itemView.findViewById(R.id.iv_shoppingcar);
            iv_new=(ImageView)itemView.findViewById(R.id.iv_new);
            tv_moneyType=(TextView)itemView.findViewById(R.id.tv_moneyType);
            iv_isGN=(ImageView)itemView.findViewById(R.id.iv_isGN);
        }
    }
    /**
     * Uses the layout position, so while a header is set position 0 would map to -1;
     * onBindViewHolder returns for the header before calling this.
     */
    public int getRealPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        return mHeaderView == null ? position : position - 1;  //没有头部时直接返回position，有头部时返回除开头部后在集合中的位置
    }
    @Override
    public int getItemCount() {
        // With a header and 10 goods this returns 11.
        return mHeaderView == null ? goodsList.size() : goodsList.size() + 1;
    }

    //  Rc根据列表类型获取列数    将返回的一个自定义的SpanSizeLookup对象，自定义的SpanSizeLookup类继承自 GridLayoutManager.SpanSizeLookup并override其getSpanSize()
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Only a GridLayoutManager gets the lookup, and any other manager is left untouched. With
        // spanCount 2, the header fills a whole row and goods sit two to a row.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // 头部占据GridLayoutManager一行的位置，否则只占一格
                    return getItemViewType(position) == TYPE_HEADER ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }
    public void searchRecord(String event_type,String goodsnum){
        // Both callbacks are empty, so failures and responses are ignored and nothing on screen
        // changes; spec_sn carries the goods number and event_type names the action.
        OkHttpUtils
                .post()
                .url(NetworkConnectionsUtils.search_record)
                .addParams("spec_sn", goodsnum)
                .addParams("keywords", keywords)
                .addParams("search_time", timeStamp)
                .addParams("condition",paramsMapStr)
                .addParams("user_id", userId)
                .addParams("event_type", event_type)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                    }

                    @Override
                    public void onResponse(String res) {
                    }
                });
    }
    //加入购物车
    public void addShopCar(String goodsnum)
    {
        // This has to run before the request so that loadbar exists; each callback below dismisses
        // it before showing its toast.
        initProgressDialog();
        OkHttpUtils
                .post()
                .url(NetworkConnectionsUtils.addShopCar)
                .addParams("XDEBUG_SESSION_START", "18873")
                .addParams("val", goodsnum)
                .addParams("id", userId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        loadbar.dismiss();
                        Toast.makeText(mActivity, "网络异常！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String res) {
                        if (null!=res) {
                            JSONObject obj;
                            try {
                                // Expects JSON with a boolean result and a string message, and a
                                // missing key throws JSONException, which is handled the same way
                                // as a malformed body.
                                obj = new JSONObject(res);
                                boolean add=obj.getBoolean("result");
                                String message=obj.getString("message");
                                // A false result shows the server's message in place of the
                                // success text.
                                if (add) {
                                    loadbar.dismiss();
                                    Toast.makeText(mActivity, "加入购物车成功！", Toast.LENGTH_SHORT).show();
                                    if (isAdd) {
                                        // This runs only when isAdd is set, and it bumps the cart
                                        // badge held statically on NewGoodsDetailsActivity. The
                                        // badge text must parse as an integer. Empty text throws
                                        // NumberFormatException, which the JSONException catch
                                        // does not handle.
                                        int numSum = Integer.valueOf(NewGoodsDetailsActivity.tv_carNum.getText().toString().trim()) + 1;
                                        // The badge shrinks from 1.5× to normal size around its
                                        // center over 400 ms while its text becomes the
                                        // incremented count.
                                        AnimationSet animationSet = new AnimationSet(true);
                                        ScaleAnimation scaleAnimation = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f,
                                                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                        scaleAnimation.setDuration(400);
                                        animationSet.addAnimation(scaleAnimation);
                                        NewGoodsDetailsActivity.tv_carNum.startAnimation(animationSet);
                                        NewGoodsDetailsActivity.tv_carNum.setVisibility(View.VISIBLE);
                                        NewGoodsDetailsActivity.tv_carNum.setText(String.valueOf(numSum));
                                    }
                                }else
                                {
                                    loadbar.dismiss();
                                    Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                loadbar.dismiss();
                                e.printStackTrace();
                                Toast.makeText(mActivity, "服务器异常！", Toast.LENGTH_SHORT).show();
                            }
                        }else
                        {
                            loadbar.dismiss();
                            Toast.makeText(mActivity, "服务器异常！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
    public void initProgressDialog()
    {
        // Creates the dialog only once, with cancel on outside touch disabled; later calls show
        // the same instance again.
        if (loadbar == null)  {
            loadbar = new Dialog(mActivity, R.style.load_dialog);
            loadbar.setCanceledOnTouchOutside(false);
            View v = mActivity.getLayoutInflater().inflate(R.layout.anim_load, null);// 得到加载view
            loadbar.setContentView(v);// 设置布局
            loadbar.show();
        }else {
            loadbar.show();
        }
    }
    public void addMoreList(ArrayList<HashMap<String, String>> goodsList1) {
        // Null or empty input changes nothing and sends no notification.
        if (goodsList1 != null && !goodsList1.isEmpty()) {
            goodsList.addAll(goodsList1);
            // The start index is the first new row: with a header and 10 goods, adding 5 gives a
            // count of 16 and a start of 11, covering positions 11 to 15.
            notifyItemRangeInserted(getItemCount() - goodsList1.size(), goodsList1.size());
        }
    }
}
