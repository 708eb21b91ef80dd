/*
 * Shows a scrollable list of product rows, built from a list of string maps, with an optional
 * header view at adapter position 0 that shifts every data index down by one. onBindViewHolder
 * turns the holder's layout position back into a list index through getRealPosition, then loads
 * images with Glide, shortens long names and wires the taps. Tapping a row opens the goods details
 * screen. Tapping the cart icon either posts to the add-to-cart endpoint or opens the login
 * screen, and the item view calls the listener if one was set. A cart add shows a shared progress
 * dialog and, when isAdd is set, raises the cart badge held statically by NewGoodsDetailsActivity;
 * when keywords are present it also reports a search record built from the constructor's keywords,
 * timestamp and condition string.
 */
package com.branenex.globaldadapro.globaldadapro.adapter;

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
import com.branenex.globaldadapro.globaldadapro.activity.LoginActivity;
import com.branenex.globaldadapro.globaldadapro.activity.NewGoodsDetailsActivity;
import com.branenex.globaldadapro.globaldadapro.utils.MyJsonParsersUtils;
import com.branenex.globaldadapro.globaldadapro.utils.NetworkConnectionsUtils;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:
 * 为你推荐列表
 */
public class RecommendedForYouAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Host activity, used for preferences, window metrics, Glide requests, intents, the progress
     * dialog and toasts.
     */
    private Activity mActivity;

    /**
     * Backing list in which each map is one product, keyed by names such as "goodsnum", "img",
     * "goodsname" and "erpPrdNo". The caller's list is kept by reference, so appends made by
     * addDatas and addMoreList also grow the caller's list.
     */
    private ArrayList<HashMap<String, String>> goodsList;

    /**
     * When true, each successful cart add raises the static cart badge on NewGoodsDetailsActivity
     * by one.
     */
    private boolean isAdd;
    private String url;

    /**
     * These three values and keywords are sent by searchRecord as "condition", "keywords" and
     * "search_time".
     */
    private String paramsMapStr;
    private String keywords;
    private String timeStamp;

    /**
     * Created lazily by initProgressDialog and reused for every cart add; each callback branch of
     * addShopCar dismisses it.
     */
    private Dialog loadbar;

    private String userId;

    /**
     * Badge image paths read once in the constructor; as finals, they do not follow later changes
     * to the preferences.
     */
    private final String advance_mark;
    private final String cash_mark;
    private final String outStock;
    private final String selfSupport;
    private final String exemptionIcon;
    private final String newIcon;
    private final String bSSuperscript;
    private final String zYSuperscript;

    //define interface
    public interface OnItemClickListener {
        /**
         * Receives the list index, with the header already subtracted, not the adapter position.
         */
        void onItemClick(int position);
    }

    //header
    private View mHeaderView;
    /**
     * A position has the header type only when a header view is set and the position is 0.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_NORMAL = 1;

    /**
     * Must be set before rows are bound, because onBindViewHolder attaches the item click handler
     * only when this is non-null; rows bound earlier get it only when they are bound again.
     */
    private OnItemClickListener mListener;

    public RecommendedForYouAdapter(ArrayList<HashMap<String, String>> goodsList,
                                    Activity mActivity, boolean isAdd, String keywords,
                                    String timeStamp, String paramsMapStr) {

        this.goodsList = goodsList;
        this.isAdd = isAdd;
        this.mActivity = mActivity;
        this.keywords = keywords;
        this.timeStamp = timeStamp;
        this.paramsMapStr = paramsMapStr;

        // These preferences are read once here. userId is null when absent, and the badge fields
        // default to "".
        SharedPreferences sharedata = mActivity.getSharedPreferences("data", Context.MODE_PRIVATE);
        userId = sharedata.getString("userId", null);

        advance_mark = sharedata.getString("advance_mark", "");
        cash_mark = sharedata.getString("cash_mark", "");
        outStock = sharedata.getString("outStock", "");
        selfSupport = sharedata.getString("selfSupport", "");
        exemptionIcon = sharedata.getString("exemptionIcon", "");
        newIcon = sharedata.getString("newIcon", "");
        bSSuperscript = sharedata.getString("bSSuperscript", "");
        zYSuperscript = sharedata.getString("zYSuperscript", "");

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Reports one insertion at the top, matching getItemCount, which adds one as soon as
     * mHeaderView is non-null.
     */
    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        notifyItemInserted(0);
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    /**
     * Appends and redraws the whole list with notifyDataSetChanged; datas must not be null, since
     * it goes straight to addAll.
     */
    public void addDatas(ArrayList<HashMap<String, String>> datas) {

        this.goodsList.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // With no header every position is a normal row; otherwise only position 0 is the header.
        if (mHeaderView == null) return TYPE_NORMAL;
        else if (position == 0) return TYPE_HEADER;
        else return TYPE_NORMAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The header holder wraps mHeaderView itself, so Holder's view lookups search the header's
        // own children; binding returns early for the header, so those fields are never used for
        // it.
        if (mHeaderView != null && viewType == TYPE_HEADER) {
            return new Holder(mHeaderView);
        } else {

            // attachToRoot is false, so the RecyclerView adds the row itself while parent still
            // supplies the layout params.
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommended_for_you_item, parent, false);
            return new Holder(layout);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // The header has no data to bind.
        if (getItemViewType(position) == TYPE_HEADER) {
            return;
        }

        // Captured by the click listeners below, so it holds the index from bind time. Example:
        // with a header, layout position 3 gives list index 2.
        final int pos = getRealPosition(viewHolder);

        DisplayMetrics metric = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        final int width = metric.widthPixels;
        // Half the screen width less 16 px; on a 1080 px wide screen this gives 524 px for each
        // side.
        int imgwight = width / 2 - 16;
        // square image area, half the screen width
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(imgwight, imgwight);

        ((Holder) viewHolder).rl_index.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the details screen, passing the row's "goodsnum" value as "goodsSn".
                Intent intent = new Intent();
                intent.setClass(mActivity, NewGoodsDetailsActivity.class);
                intent.putExtra("goodsSn", goodsList.get(pos).get("goodsnum"));
                mActivity.startActivity(intent);
            }
        });

        ((Holder) viewHolder).rl_img.setLayoutParams(params);

        // Loads the local logo bitmap into the product image; the callback sizes the view to the
        // full screen width while keeping the bitmap's aspect ratio.
        Glide.with(mActivity)
                .load(R.mipmap.location_image_logo)
                .asBitmap()
                .error(R.mipmap.location_image_logo)
                .placeholder(R.mipmap.location_image_logo)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new BitmapImageViewTarget(((Holder) viewHolder).iv_goodsimg) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                        int imageWidth = resource.getWidth();
                        int imageHeight = resource.getHeight();
                        // Example: a 540x360 bitmap on a 1080 px screen gives ratio 0.5 and height
                        // 720, so the view becomes 1080x720.
                        float ratio = (float) (imageWidth * 1.0 / (width * 1.0));
                        int height = (int) (imageHeight * 1.0 / ratio);
                        // Changes the view's existing LayoutParams object in place and then sets
                        // the bitmap.
                        ViewGroup.LayoutParams params = ((Holder) viewHolder).iv_goodsimg.getLayoutParams();
                        params.width = width;
                        params.height = height;
                        ((Holder) viewHolder).iv_goodsimg.setImageBitmap(resource);
                    }
                });

        // The server prefix plus the row's "img" value; if the map has no "img" key, Java string
        // concatenation appends the text "null".
        final String path = NetworkConnectionsUtils.HEADER + goodsList.get(pos).get("img");

        // Tied to the view, this load cancels the view's earlier one (the logo above, or another
        // row's picture before the holder was recycled), so no late picture lands in this row.
        Glide.with(mActivity)
                .load(path)
                .asBitmap()
                .error(R.mipmap.location_image_logo)
                .placeholder(R.mipmap.location_image_logo)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new BitmapImageViewTarget(((Holder) viewHolder).iv_goodsimg) {
                    // Uses the same full-width, aspect-preserving sizing as the logo callback
                    // above.
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                        int imageWidth = resource.getWidth();
                        int imageHeight = resource.getHeight();
                        float ratio = (float) (imageWidth * 1.0 / (width * 1.0));
                        int height = (int) (imageHeight * 1.0 / ratio);
                        ViewGroup.LayoutParams params = ((Holder) viewHolder).iv_goodsimg.getLayoutParams();
                        params.width = width;
                        params.height = height;
                        ((Holder) viewHolder).iv_goodsimg.setImageBitmap(resource);
                    }
                });

        // Corner badges: "cornerMark" goes into iv_isGN and "leftCorner" into iv_yushou. SOURCE
        // caches the downloaded original on disk, and skipMemoryCache(false) leaves the memory
        // cache on.
        Glide.with(mActivity)
                .load(NetworkConnectionsUtils.HEADER + goodsList.get(this.getRealPosition(viewHolder)).get("cornerMark"))
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(((Holder) viewHolder).iv_isGN);

        Glide.with(mActivity)
                .load(NetworkConnectionsUtils.HEADER + goodsList.get(this.getRealPosition(viewHolder)).get("leftCorner"))
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(((Holder) viewHolder).iv_yushou);

        // Only the exact value "y" shows iv_black; anything else, including a missing key, hides
        // it. The currency prefix is set the same way in both branches.
        if ("y".equals(goodsList.get(this.getRealPosition(viewHolder)).get("goodblack"))) {
            ((Holder) viewHolder).iv_black.setVisibility(View.VISIBLE);
            ((Holder) viewHolder).tv_moneyType.setText("¥ ");
        } else {
            ((Holder) viewHolder).iv_black.setVisibility(View.GONE);
            ((Holder) viewHolder).tv_moneyType.setText("¥ ");
        }

        ((Holder) viewHolder).iv_new.setVisibility(View.VISIBLE);
        // iv_new is set visible on every bind before its "distribution_mark" image is loaded into
        // it.
        Glide.with(mActivity)
                .load(NetworkConnectionsUtils.HEADER + goodsList.get(this.getRealPosition(viewHolder)).get("distribution_mark"))
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(((Holder) viewHolder).iv_new);

        // For this fpid value the price view is made INVISIBLE, so it keeps its space, and the
        // "goodsrenmoney" value is shown after the currency sign instead. Every other row sets the
        // price view visible again, so a recycled holder does not stay hidden.
        if ("1200291".equals(goodsList.get(this.getRealPosition(viewHolder)).get("fpid"))) {
            ((Holder) viewHolder).tv_goodsmoney.setVisibility(View.INVISIBLE);
            ((Holder) viewHolder).tv_moneyType.setText("¥ " + goodsList.get(pos).get("goodsrenmoney"));
        } else {
            ((Holder) viewHolder).tv_goodsmoney.setVisibility(View.VISIBLE);
        }

        // names with Latin letters or digits get a longer display length
        if (goodsList.get(pos).get("goodsname").contains("a")
                || goodsList.get(pos).get("goodsname").contains("b")
                || goodsList.get(pos).get("goodsname").contains("c")
                || goodsList.get(pos).get("goodsname").contains("d")
                || goodsList.get(pos).get("goodsname").contains("e")
                || goodsList.get(pos).get("goodsname").contains("f")
                || goodsList.get(pos).get("goodsname").contains("g")
                || goodsList.get(pos).get("goodsname").contains("h")
                || goodsList.get(pos).get("goodsname").contains("i")
                || goodsList.get(pos).get("goodsname").contains("j")
                || goodsList.get(pos).get("goodsname").contains("k")
                || goodsList.get(pos).get("goodsname").contains("l")
                || goodsList.get(pos).get("goodsname").contains("m")
                || goodsList.get(pos).get("goodsname").contains("n")
                || goodsList.get(pos).get("goodsname").contains("o")
                || goodsList.get(pos).get("goodsname").contains("p")
                || goodsList.get(pos).get("goodsname").contains("q")
                || goodsList.get(pos).get("goodsname").contains("r")
                || goodsList.get(pos).get("goodsname").contains("s")
                || goodsList.get(pos).get("goodsname").contains("t")
                || goodsList.get(pos).get("goodsname").contains("u")
                || goodsList.get(pos).get("goodsname").contains("v")
                || goodsList.get(pos).get("goodsname").contains("w")
                || goodsList.get(pos).get("goodsname").contains("x")
                || goodsList.get(pos).get("goodsname").contains("y")
                || goodsList.get(pos).get("goodsname").contains("z")
                || goodsList.get(pos).get("goodsname").contains("A")
                || goodsList.get(pos).get("goodsname").contains("B")
                || goodsList.get(pos).get("goodsname").contains("C")
                || goodsList.get(pos).get("goodsname").contains("D")
                || goodsList.get(pos).get("goodsname").contains("E")
                || goodsList.get(pos).get("goodsname").contains("F")
                || goodsList.get(pos).get("goodsname").contains("G")
                || goodsList.get(pos).get("goodsname").contains("H")
                || goodsList.get(pos).get("goodsname").contains("I")
                || goodsList.get(pos).get("goodsname").contains("J")
                || goodsList.get(pos).get("goodsname").contains("K")
                || goodsList.get(pos).get("goodsname").contains("L")
                || goodsList.get(pos).get("goodsname").contains("M")
                || goodsList.get(pos).get("goodsname").contains("N")
                || goodsList.get(pos).get("goodsname").contains("O")
                || goodsList.get(pos).get("goodsname").contains("P")
                || goodsList.get(pos).get("goodsname").contains("Q")
                || goodsList.get(pos).get("goodsname").contains("R")
                || goodsList.get(pos).get("goodsname").contains("S")
                || goodsList.get(pos).get("goodsname").contains("T")
                || goodsList.get(pos).get("goodsname").contains("U")
                || goodsList.get(pos).get("goodsname").contains("V")
                || goodsList.get(pos).get("goodsname").contains("W")
                || goodsList.get(pos).get("goodsname").contains("X")
                || goodsList.get(pos).get("goodsname").contains("Y")
                || goodsList.get(pos).get("goodsname").contains("Z")
                || goodsList.get(pos).get("goodsname").contains("0")
                || goodsList.get(pos).get("goodsname").contains("1")
                || goodsList.get(pos).get("goodsname").contains("2")
                || goodsList.get(pos).get("goodsname").contains("3")
                || goodsList.get(pos).get("goodsname").contains("4")
                || goodsList.get(pos).get("goodsname").contains("5")
                || goodsList.get(pos).get("goodsname").contains("6")
                || goodsList.get(pos).get("goodsname").contains("7")
                || goodsList.get(pos).get("goodsname").contains("8")
                || goodsList.get(pos).get("goodsname").contains("9")

                ) {
            // Example: a 40-character name containing a Latin letter becomes its first 24
            // characters, then "...", then its last 9, which is 36 characters.
            if (goodsList.get(pos).get("goodsname").length() > 32) {
                String text = goodsList.get(pos).get("goodsname").substring(0, 24) + "..." + goodsList.get(pos).get("goodsname").substring(goodsList.get(pos).get("goodsname").length() - 9);
                ((Holder) viewHolder).tv_goodsname.setText(text);
            } else {
                ((Holder) viewHolder).tv_goodsname.setText(goodsList.get(pos).get("goodsname"));
            }
        } else {
            // Other names are cut above 22 characters. Example: a 30-character name becomes its
            // first 12 characters, then "...", then its last 9, which is 24 characters.
            if (goodsList.get(pos).get("goodsname").length() > 22) {
                String text = goodsList.get(pos).get("goodsname").substring(0, 12) + "..." + goodsList.get(pos).get("goodsname").substring(goodsList.get(pos).get("goodsname").length() - 9);
                ((Holder) viewHolder).tv_goodsname.setText(text);
            } else {
                ((Holder) viewHolder).tv_goodsname.setText(goodsList.get(pos).get("goodsname"));
            }
        }

        // A missing, empty or literal "null" code hides tv_goodsnum with INVISIBLE, which keeps
        // its space; otherwise the code is shown in square brackets. The two equals checks are
        // null-safe, so their order does not matter.
        if ("".equals(goodsList.get(pos).get("erpPrdNo")) || goodsList.get(pos).get("erpPrdNo") == null || "null".equals(goodsList.get(pos).get("erpPrdNo"))) {
            ((Holder) viewHolder).tv_goodsnum.setVisibility(View.INVISIBLE);
        } else {
            ((Holder) viewHolder).tv_goodsnum.setVisibility(View.VISIBLE);
            ((Holder) viewHolder).tv_goodsnum.setText("[" + goodsList.get(pos).get("erpPrdNo") + "]");
        }

        ((Holder) viewHolder).tv_goodsmoney.setText(goodsList.get(pos).get("goodsrenmoney"));
        ((Holder) viewHolder).tv_renmoney.setText(goodsList.get(pos).get("goodsmoney"));

        ((Holder) viewHolder).iv_shoppingcar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // login_state is read on each tap, so a login made after this adapter was built is
                // seen here. Users who are not logged in are sent to LoginActivity.
                if ("true".equals(mActivity.getSharedPreferences("data", Context.MODE_PRIVATE).getString("login_state", null))) {
                    // Both requests start from here and run independently, so the search record is
                    // sent whether or not the cart add later succeeds.
                    addShopCar(goodsList.get(pos).get("goodsnum"));
                    // "".equals(null) is false, so an empty keyword and a null keyword both skip
                    // the search record.
                    if (!"".equals(keywords) && keywords != null) {
                        searchRecord("add_cart_detail_list", goodsList.get(pos).get("goodsnum"));
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setClass(mActivity, LoginActivity.class);
                    mActivity.startActivity(intent);
                }
            }
        });
        // Every holder this adapter creates is a Holder, and header rows have already returned
        // above, so only the listener check decides the outcome.
        if (viewHolder instanceof Holder) {
            // 如果设置了回调，则设置点击事件
            if (mListener != null) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the list index captured at bind time.
                        mListener.onItemClick(pos);
                    }
                });
            }
        }
    }

    /**
     * The layout position reflects the last completed layout; subtracting one for the header turns
     * it into a list index. Example: with a header, position 1 maps to index 0.
     */
    public int getRealPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        return mHeaderView == null ? position : position - 1;
    }

    @Override
    public int getItemCount() {
        // The header adds one item on top of the product count.
        return mHeaderView == null ? goodsList.size() : goodsList.size() + 1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // The layout manager is read once, at attach time, so it has to be set before the adapter
        // is attached. With a GridLayoutManager the header spans the full row and each product
        // takes one span; with any other manager, or none, nothing is installed.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == TYPE_HEADER ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * Resolves each row view once by ID so that binding does not search the view tree again; for
     * the header view, any ID it does not contain resolves to null.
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
        public RelativeLayout rl_index;

        public Holder(View itemView) {
            super(itemView);

            this.iv_goodsimg = (ImageView) itemView.findViewById(R.id.iv_goodsimg);
            this.tv_goodsname = (TextView) itemView.findViewById(R.id.tv_goodsname);
            this.tv_goodsnum = (TextView) itemView.findViewById(R.id.tv_goodsnum);
            this.tv_goodsmoney = (TextView) itemView.findViewById(R.id.tv_goodsmoney);
            this.tv_renmoney = (TextView) itemView.findViewById(R.id.tv_renmoney);
            this.rl_img = (RelativeLayout) itemView.findViewById(R.id.rl_img);
            this.iv_yushou = (ImageView) itemView.findViewById(R.id.iv_yushou);
            this.iv_black = (ImageView) itemView.findViewById(R.id.iv_black);
            this.iv_shoppingcar = (ImageView) itemView.findViewById(R.id.iv_shoppingcar);
            this.iv_new = (ImageView) itemView.findViewById(R.id.iv_new);
            this.tv_moneyType = (TextView) itemView.findViewById(R.id.tv_moneyType);
            this.iv_isGN = (ImageView) itemView.findViewById(R.id.iv_isGN);
            this.rl_index = (RelativeLayout) itemView.findViewById(R.id.rl_index);
        }
    }

    /**
     * Reports one search event for the product sn, such as "add_cart_detail_list" from the cart
     * tap. Both callbacks are empty, so the response and any error are ignored.
     */
    public void searchRecord(final String type, String sn) {

        HashMap<String, String> paramsMap = new HashMap<>();

        paramsMap.put("spec_sn", sn);
        paramsMap.put("keywords", keywords);
        paramsMap.put("search_time", timeStamp);
        paramsMap.put("condition", paramsMapStr);
        paramsMap.put("event_type", type);

        MyJsonParsersUtils.okHttpMethod("yes", NetworkConnectionsUtils.search_record, paramsMap, mActivity
                , new MyJsonParsersUtils.MyOkHttpCallback() {
                    @Override
                    public void onMyError(Call call, Exception e) {

                    }

                    @Override
                    public void onMyResponse(String response) {

                    }
                });
    }

    /**
     * Shows the progress dialog, then posts the product number under "val". Every response path
     * dismisses the dialog and shows a toast.
     */
    public void addShopCar(final String liststr) {
        initProgressDialog();
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("val", liststr);
        MyJsonParsersUtils.okHttpMethod("yes", NetworkConnectionsUtils.addShopCar, paramsMap, mActivity,
                new MyJsonParsersUtils.MyOkHttpCallback() {
                    @Override
                    public void onMyError(Call call, Exception e) {
                        loadbar.dismiss();
                        Toast.makeText(mActivity, "网络异常！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onMyResponse(String response) {

                        // A null response takes the same path as unparsable JSON: dismiss the
                        // dialog and show the server error toast.
                        if (response != null) {
                            try {

                                JSONObject obj = new JSONObject(response);
                                // getBoolean and getString throw JSONException when a key is
                                // missing or has the wrong type; the catch below handles that
                                // case.
                                boolean add = obj.getBoolean("result");
                                String msg = obj.getString("message");
                                if (add) {
                                    loadbar.dismiss();
                                    Toast.makeText(mActivity, "加入购物车成功！", Toast.LENGTH_SHORT).show();

                                    // When isAdd is set, the cart badge on NewGoodsDetailsActivity
                                    // goes up by one. A full badge ("99+") is read as 100.
                                    if (isAdd == true) {
                                        // Example: badge text "5" becomes 6, and "99+" is read as
                                        // 100, so it becomes 101.
                                        String str = NewGoodsDetailsActivity.tv_carNum.getText().toString().trim();
                                        int numSum = Integer.valueOf("99+".equals(str) ? "100" : str) + 1;
                                        AnimationSet animationSet = new AnimationSet(true);
                                        // Shrinks the badge from 1.5x to normal size around its
                                        // centre over 400 ms.
                                        ScaleAnimation scaleAnimation = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                        scaleAnimation.setDuration(400);
                                        animationSet.addAnimation(scaleAnimation);
                                        NewGoodsDetailsActivity.tv_carNum.startAnimation(animationSet);
                                        NewGoodsDetailsActivity.tv_carNum.setVisibility(View.VISIBLE);
                                        NewGoodsDetailsActivity.tv_carNum.setText(String.valueOf(numSum));
                                    }
                                } else {
                                    loadbar.dismiss();
                                    Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();

                                }
                            } catch (JSONException e) {
                                loadbar.dismiss();

                                e.printStackTrace();
                                Toast.makeText(mActivity, "服务器异常！", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            loadbar.dismiss();

                            Toast.makeText(mActivity, "服务器异常！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Builds the dialog on the first call only, with touches outside it ignored; every call shows
     * the same instance.
     */
    public void initProgressDialog() {
        if (loadbar == null) {
            loadbar = new Dialog(mActivity, R.style.load_dialog);
            loadbar.setCanceledOnTouchOutside(false);
            View v = mActivity.getLayoutInflater().inflate(R.layout.anim_load, null);// 得到加载view
            loadbar.setContentView(v);// 设置布局
            loadbar.show();
        } else {
            loadbar.show();
        }
    }

    /**
     * Null or empty input changes nothing. The inserted range is computed after the append, so the
     * header is counted. Example: with a header and 10 products, adding 5 gives a count of 16, so
     * the range starts at 11 with length 5.
     */
    public void addMoreList(ArrayList<HashMap<String, String>> list) {

        if (list != null && !list.isEmpty()) {
            goodsList.addAll(list);
            notifyItemRangeInserted(getItemCount() - list.size(), list.size());
        }
    }
}
