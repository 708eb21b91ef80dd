/*
 * Binds a list of product maps into a RecyclerView, with an optional header view at adapter
 * position 0 that shifts every product index by one. Each product row gets a square image sized
 * from the screen width, a product image and three badge images loaded through Glide from
 * NetworkConnectionsUtils.HEADER plus a map value, a shortened name, a number and prices, and
 * click handling. The cart icon either opens LoginActivity or posts the product number and stored
 * userId to the add-to-cart endpoint while a shared loading dialog is shown. A successful add can
 * also bump and animate the cart count on NewGoodsDetailsActivity. Login state, userId and badge
 * settings are read once from the "data" SharedPreferences in the constructor and stay fixed for
 * the adapter's lifetime.
 */
package com.branenex.globaldadapro.globaldadapro.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class CommodityDetailsListViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes; TYPE_HEADER is returned only for position 0, and only while a header view
     * is set.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_NORMAL = 1;

    /**
     * Wraps both product rows and the header view; for the header, onBindViewHolder returns before
     * any of these fields are touched.
     */
    class Holder extends RecyclerView.ViewHolder {
        public ImageView iv_goodsimg;//商品图片
        public TextView tv_goodsname;//商品名称
        public TextView tv_goodsnum;//商品编号
        public TextView tv_goodsmoney;//商品价格
        public TextView tv_renmoney;//商品市场价
        public RelativeLayout rl_img;//商品图片布局
        public ImageView iv_shoppingcar;//加入购物车
        public ImageView iv_black;//是否有现货
        public ImageView iv_yushou;//是否是预售
        public ImageView iv_new;//新品
        public TextView tv_moneyType;//价格类型（是否有促销）
        public ImageView iv_isGN;//是否是国内

        public Holder(View itemView) {
            super(itemView);
            iv_goodsimg = (ImageView) itemView.findViewById(R.id.iv_goodsimg);
            tv_goodsname = (TextView) itemView.findViewById(R.id.tv_goodsname);
            tv_goodsnum = (TextView) itemView.findViewById(R.id.tv_goodsnum);
            tv_goodsmoney = (TextView) itemView.findViewById(R.id.tv_goodsmoney);
            tv_renmoney = (TextView) itemView.findViewById(R.id.tv_renmoney);
            rl_img = (RelativeLayout) itemView.findViewById(R.id.rl_img);
            iv_yushou = (ImageView) itemView.findViewById(R.id.iv_yushou);
            iv_black = (ImageView) itemView.findViewById(R.id.iv_black);
            iv_shoppingcar = (ImageView) itemView.findViewById(R.id.iv_shoppingcar);
            iv_new = (ImageView) itemView.findViewById(R.id.iv_new);
            tv_moneyType = (TextView) itemView.findViewById(R.id.tv_moneyType);
            iv_isGN = (ImageView) itemView.findViewById(R.id.iv_isGN);
        }
    }

    /**
     * Activity used for Glide, the window size, dialogs, toasts and starting LoginActivity.
     */
    private Activity mActivity;
    /**
     * Each map is one product keyed by strings such as goodsname, img, goodsnum and goodsrenmoney;
     * the caller's list is kept by reference, so addMoreList appends to that same list.
     */
    private ArrayList<HashMap<String, String>> goodsList;

    /**
     * userId and login_state are null when the keys were never saved; login_state must equal
     * "true" before any cart request is sent.
     */
    private String userId, url, login_state;
    /**
     * Created lazily by initProgressDialog and reused for every cart request; each response branch
     * dismisses it.
     */
    private Dialog loadbar;

    /**
     * When true, a successful add reads and increments the static
     * NewGoodsDetailsActivity.tv_carNum.
     */
    private boolean isAdd;//加入购物车成功后是否更新购物车数量


    /*logo*/
    private final String advance_mark, cash_mark, outStock, selfSupport;
    private final String exemptionIcon, newIcon, bSSuperscript, zYSuperscript;
    /*logo*/

    private View mHeaderView;

    /**
     * isAdd decides whether a successful cart add also updates the cart count on the details
     * screen.
     */
    public CommodityDetailsListViewAdapter(ArrayList<HashMap<String, String>> goodsList, Activity activity, boolean isAdd) {
        this.goodsList = goodsList;
        this.isAdd = isAdd;
        mActivity = activity;
        //取出保存的 usrId
        SharedPreferences sharedata = mActivity.getSharedPreferences("data", Context.MODE_PRIVATE);
        // getString returns null when no user id has been stored yet.
        userId = sharedata.getString("userId", null);

        login_state = sharedata.getString("login_state", null);


        // Badge settings default to an empty string when absent; being final, they keep the values
        // read here.
        advance_mark = sharedata.getString("advance_mark", "");
        cash_mark = sharedata.getString("cash_mark", "");
        outStock = sharedata.getString("outStock", "");
        selfSupport = sharedata.getString("selfSupport", "");
        exemptionIcon = sharedata.getString("exemptionIcon", "");
        newIcon = sharedata.getString("newIcon", "");
        bSSuperscript = sharedata.getString("bSSuperscript", "");
        zYSuperscript = sharedata.getString("zYSuperscript", "");
    }

    /**
     * pos is already an index into goodsList, with the header offset removed.
     */
    public interface OnItemClickListener {
        public void onItemClick(int pos);
    }

    private OnItemClickListener mListener;

    /**
     * Set this before rows are bound, because the row click listener is attached only in
     * onBindViewHolder and only when mListener is non-null.
     */
    public void setOnItemClickListener(OnItemClickListener li) {
        mListener = li;
    }

    /**
     * A header shifts all product positions by one and adds one to getItemCount; no notify call is
     * made here, so set it before the list is first laid out.
     */
    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
    }

    public View getHeaderView() {
        return mHeaderView;
    }


    @Override
    public int getItemViewType(int position) {
        // Without a header every position is a product row.
        if (mHeaderView == null) {
            return TYPE_NORMAL;
        }
        if (position == 0) {
            return TYPE_HEADER;
        }

        return TYPE_NORMAL;
    }


    /**
     * Appends a page of products. Null or empty input is ignored, and notifyDataSetChanged rebinds
     * every row.
     */
    public void addMoreList(ArrayList<HashMap<String, String>> datas) {
        if (datas == null || datas.isEmpty()) return;
        goodsList.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header type wraps the single shared mHeaderView; product rows inflate
        // commodity_list_item without attaching it, since RecyclerView adds the view itself.
        if (mHeaderView != null && viewType == TYPE_HEADER) return new Holder(mHeaderView);
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.commodity_list_item, parent, false);
        return new Holder(layout);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pots) {
        // The header row has no product data to bind.
        if (getItemViewType(pots) == TYPE_HEADER) return;
        final Holder viewholder = (Holder) holder;
        // Turns the layout position into a goodsList index, e.g. layout position 3 with a header
        // maps to goodsList.get(2).
        final int pos = getRealPosition(holder);

        if (goodsList == null) return;

        //获取屏幕的宽高
        //动态设置商品图片的宽高
        DisplayMetrics metric = new DisplayMetrics();
        // Screen width is read on every bind so the grid cell size follows the current window.
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;     // 屏幕宽度（像素）
        // Two columns: each image square is half the screen width minus 16 px, e.g. a 1080 px
        // screen gives 540 - 16 = 524, so each square is 524 x 524 px.
        int imgwight = (width / 2) - 16;   // 商品图片实际宽度


        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(imgwight, imgwight);
        viewholder.rl_img.setLayoutParams(params);

        //用Glide来请求图片
        String path = NetworkConnectionsUtils.HEADER + goodsList.get(pos).get("img");
        //图片请求网络
        Glide.with(mActivity).load(path).error(R.mipmap.location_image_logo)
                .skipMemoryCache(false)//true禁用Glide的内存缓存功能
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(viewholder.iv_goodsimg);//保存的是原始数据


        //中间角标
        String url = "" + NetworkConnectionsUtils.HEADER + goodsList.get(pos).get("cornerMark");
        // Each badge URL is HEADER plus a map value; a missing key turns into the text "null"
        // through string concatenation.
        Glide.with(mActivity).load(url).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(viewholder.iv_isGN);
        //左上角标
        String url2 = "" + NetworkConnectionsUtils.HEADER + goodsList.get(pos).get("leftCorner");
        Glide.with(mActivity).load(url2).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(viewholder.iv_yushou);

        //商品是否有货状态
        if ("y".equals(goodsList.get(pos).get("goodblack"))) {
            // Only the exact value "y" shows the in-stock marker; null or any other value hides it
            // with GONE.
            viewholder.iv_black.setVisibility(View.VISIBLE);
            viewholder.tv_moneyType.setText("¥ ");
        } else {
            viewholder.iv_black.setVisibility(View.GONE);
            viewholder.tv_moneyType.setText("¥ ");
        }

        // iv_new is always made visible and filled from distribution_mark, whatever that value is.
        viewholder.iv_new.setVisibility(View.VISIBLE);
        String url3 = "" + NetworkConnectionsUtils.HEADER + goodsList.get(pos).get("distribution_mark");
        Glide.with(mActivity).load(url3).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(viewholder.iv_new);


        //商品是否是特价商品 fpid//==1200291
        if ("1200291".equals(goodsList.get(pos).get("fpid"))) {
            // For this fpid the price moves into tv_moneyType as "¥ " plus goodsrenmoney, and
            // tv_goodsmoney is hidden but keeps its space.
            viewholder.tv_goodsmoney.setVisibility(View.INVISIBLE);
            viewholder.tv_moneyType.setText("¥ " + goodsList.get(pos).get("goodsrenmoney"));
        }


        //商品名称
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
                || goodsList.get(pos).get("goodsname").contains("9")) {
            // Names with at least one ASCII letter or digit have a 32-char limit; longer ones keep
            // the first 24 and last 9 chars around "...", e.g. a 40-char name becomes 24 + 3 + 9 =
            // 36 chars.
            if (goodsList.get(pos).get("goodsname").length() > 32) {
                String string = goodsList.get(pos).get("goodsname").substring(0, 24) + "..." + goodsList.get(pos).get("goodsname").substring(goodsList.get(pos).get("goodsname").length() - 9);
                viewholder.tv_goodsname.setText(string);
            } else {
                viewholder.tv_goodsname.setText(goodsList.get(pos).get("goodsname"));
            }

        } else {
            // Names with no ASCII letter or digit have a 22-char limit; a 30-char name keeps the
            // first 12 and last 9 chars, giving 12 + 3 + 9 = 24 chars.
            if (goodsList.get(pos).get("goodsname").length() > 22) {
                String string = goodsList.get(pos).get("goodsname").substring(0, 12) + "..." + goodsList.get(pos).get("goodsname").substring(goodsList.get(pos).get("goodsname").length() - 9);
                viewholder.tv_goodsname.setText(string);
            } else {
                viewholder.tv_goodsname.setText(goodsList.get(pos).get("goodsname"));
            }
        }
        //商品编号
        if (!("").equals(goodsList.get(pos).get("erpPrdNo")) && !("null").equals(goodsList.get(pos).get("erpPrdNo")) && goodsList.get(pos).get("erpPrdNo") != null) {
            // The number is shown in brackets only when it is non-null, non-empty and not the
            // literal text "null"; otherwise INVISIBLE hides it but keeps the row height.
            viewholder.tv_goodsnum.setVisibility(View.VISIBLE);
            String number = "[" + goodsList.get(pos).get("erpPrdNo") + "]";
            viewholder.tv_goodsnum.setText(number);
        } else {
            viewholder.tv_goodsnum.setVisibility(View.INVISIBLE);
        }

        //商品价格
        viewholder.tv_goodsmoney.setText(goodsList.get(pos).get("goodsrenmoney"));
        //商品市场价
        viewholder.tv_renmoney.setText(goodsList.get(pos).get("goodsmoney"));
        //商品详情页面点击加入购物车
        viewholder.iv_shoppingcar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // login_state was captured when the adapter was built; any value other than
                // "true", including null, opens LoginActivity instead of posting.
                if ("true".equals(login_state)) {
                    // pos is captured at bind time, so the click adds the product that was bound
                    // to this row.
                    String goods_num = goodsList.get(pos).get("goodsnum");
                    addShopCar(goods_num);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(mActivity, LoginActivity.class);
                    mActivity.startActivity(intent);
                }
            }
        });
        // The click reports the same goodsList index computed above.
        if (mListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemClick(pos);
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        if (goodsList != null) {
            // With a header, n products give n + 1 rows, e.g. 10 products give 11.
            return mHeaderView == null ? goodsList.size() : goodsList.size() + 1;
        } else return 1;
    }

    public int getRealPosition(RecyclerView.ViewHolder holder) {
        // Uses getLayoutPosition, so the index follows the current layout; both binding and clicks
        // depend on this offset.
        int position = holder.getLayoutPosition();

        return mHeaderView == null ? position : position - 1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // The span lookup is installed only when the adapter is attached, so the GridLayoutManager
        // must be set on the RecyclerView before setAdapter.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The header spans every column, and each product takes a single cell.
                    return getItemViewType(position) == TYPE_HEADER ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }


    /**
     * 购物车参数  xdebug_session_start(调试)	18873
     * val	本次选中的商品id
     * id id
     */
    public void addShopCar(String str) {
        // The dialog is shown before the asynchronous post; each callback path dismisses it and
        // shows a Toast.
        initProgressDialog();
        OkHttpUtils.post()
                .url(NetworkConnectionsUtils.addShopCar)
                .addParams("XDEBUG_SESSION_START", "18873")
                .addParams("val", str)
                .addParams("id", userId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // Network failure: close the dialog and show a generic network error.
                        loadbar.dismiss();
                        Toast.makeText(mActivity, "网络异常！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                // Expects JSON with a boolean "result" and a string "message"; a
                                // missing key throws JSONException, which is handled below as a
                                // server error.
                                JSONObject obj = new JSONObject(response);
                                boolean add = obj.getBoolean("result");
                                String msg = obj.getString("message");

                                if (add) {
                                    loadbar.dismiss();
                                    Toast.makeText(mActivity, "加入购物车成功！", Toast.LENGTH_SHORT).show();
                                    if (isAdd) {
                                        // The count is parsed from the text now shown in the
                                        // static tv_carNum, e.g. "3" becomes 4, so that view must
                                        // exist whenever isAdd is true.
                                        int n = Integer.valueOf(NewGoodsDetailsActivity.tv_carNum.getText().toString().trim());
                                        int numSum = n + 1;//原有的+1
                                        //scale 动画
                                        AnimationSet animationSet = new AnimationSet(true);
                                        // Scales from 1.5x down to normal size around the view's
                                        // center, taking 400 ms.
                                        ScaleAnimation scaleAnimation = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f,
                                                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                        scaleAnimation.setDuration(400);
                                        //添加到集合中
                                        animationSet.addAnimation(scaleAnimation);
                                        NewGoodsDetailsActivity.tv_carNum.startAnimation(animationSet);
                                        // Made visible because the count view may have been hidden
                                        // while the cart was empty.
                                        NewGoodsDetailsActivity.tv_carNum.setVisibility(View.VISIBLE);
                                        NewGoodsDetailsActivity.tv_carNum.setText(String.valueOf(numSum));
                                    }
                                } else {
                                    // The server refused the add, so its own message is shown.
                                    loadbar.dismiss();
                                    Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                // A malformed body or missing key is treated as a server error.
                                loadbar.dismiss();
                                e.printStackTrace();
                                Toast.makeText(mActivity, "服务器异常！", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            // A null body is treated the same as malformed JSON.
                            loadbar.dismiss();
                            Toast.makeText(mActivity, "服务器异常！", Toast.LENGTH_SHORT).show();
                        }
                    }


                });


    }

    /**
     * 加载动画
     */
    public void initProgressDialog() {
        // The dialog is built once with anim_load as its content and reused; outside touches don't
        // close it, so the request callbacks are what dismiss it.
        if (loadbar == null) {
            loadbar = new Dialog(mActivity, R.style.load_dialog);
            loadbar.setCanceledOnTouchOutside(false);
            View v = mActivity.getLayoutInflater().inflate(R.layout.anim_load, null);
            loadbar.setContentView(v);
            loadbar.show();
        } else {
            loadbar.show();
        }
    }
}
