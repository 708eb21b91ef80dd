/*
 * Shows a product's reviews in a RecyclerView, with an optional header view at adapter position 0
 * that shifts every review row down by one. Each bound row shows the reviewer's avatar, name, star
 * rating, text, time, thumbs-up count and a grid of review photos. Tapping a photo opens
 * PhotoviewActivity on that image. Tapping thumbs-up while logged in posts to the server through
 * sendZanNum, whose response is passed to ModifyZanInterface to update the count and state. When
 * not logged in, the tap opens LoginActivity instead.
 */
package com.branenex.globaldadapro.globaldadapro.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.branenex.globaldadapro.globaldadapro.R;
import com.branenex.globaldadapro.globaldadapro.activity.LoginActivity;
import com.branenex.globaldadapro.globaldadapro.activity.PhotoviewActivity;
import com.branenex.globaldadapro.globaldadapro.utils.MyGridView;
import com.branenex.globaldadapro.globaldadapro.utils.NetworkConnectionsUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsEvaluateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Each map is one review, read by keys such as "isThumbUp", "userimg", "username", "zannum",
     * "stars", "content", "time" and "evaluateid". An index into this list is the adapter position
     * minus one whenever a header is set.
     */
    private ArrayList<HashMap<String, String>> evaluateList;
    /**
     * 查看评论图片的请求码
     */
    private final int PIC_VIEW_CODE = 2016;
    /**
     * Photo URL lists keyed by a review's "evaluateid" value; the same list feeds both the row's
     * photo grid and the photo viewer.
     */
    public HashMap<String, ArrayList<String>> evaluateImg;
    private Activity mActivity;
    private ModifyZanInterface modifyZanInterface;
    /**
     * Both values are read once from the "data" preferences in the constructor, so a login made
     * later is not seen by this adapter instance.
     */
    private String userId;
    private final String login_state;

    private MyGridViewCommodityAdapter myGridViewCommodityAdapter;
    private boolean isZan;

    /**
     * 当Item被点击时的回调函数
     */
    private RecommendedForYouAdapter.OnItemClickListener mListener;

    /**
     * The listener is attached only while binding, so rows bound before this call get no item
     * click until they are bound again.
     */
    public void setOnItemClickListener(RecommendedForYouAdapter.OnItemClickListener li) {
        this.mListener = li;
    }

    public View getHeaderView() {
        return mHeaderView;
    }
    private View mHeaderView;

    /**
     * getItemCount, getItemViewType and getRealPosition all read mHeaderView, so the insert
     * notification at position 0 keeps the counts consistent with the shifted rows.
     */
    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        notifyItemInserted(0);
    }

    /**
     * 更新点赞数量和状态的回调函数
     * @param modifyZanInterface
     */
    public void setModifyZanInterface(ModifyZanInterface modifyZanInterface) {
        this.modifyZanInterface = modifyZanInterface;
    }

    public GoodsEvaluateAdapter(ArrayList<HashMap<String, String>> evaluateList, HashMap<String,ArrayList<String>> evaluateImg, Activity activity) {
        this.evaluateList = evaluateList;
        this.evaluateImg = evaluateImg;
        this.mActivity = activity;
        SharedPreferences sharedata = mActivity.getSharedPreferences("data", Context.MODE_PRIVATE);
        userId = sharedata.getString("userId", null);
        login_state = sharedata.getString("login_state", null);
    }

    /**
     * Redraws every row; addMoreList instead notifies only the appended range.
     */
    public void addDatas(ArrayList<HashMap<String, String>> datas) {
        evaluateList.addAll(datas);//添加数据
        notifyDataSetChanged();//刷新界面
    }

    @Override
    public int getItemViewType(int position) {
        // With no header, every position, including 0, is a review row.
        if (mHeaderView == null)
            return TYPE_NORMAL;
        if (position == 0) {
            return TYPE_HEADER;
        } else
            return TYPE_NORMAL;
    }

    public static final int TYPE_HEADER = 0;//头部view
    public static final int TYPE_NORMAL = 1;//正常
    /**
     * 创建ViewHolder
     * 当有headerview时，注意position的位置
     */

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The Holder constructor still looks up the review views inside the header view, but
        // header positions return early in onBindViewHolder, so those fields are never used.
        if (mHeaderView != null && viewType == TYPE_HEADER) {
            return new Holder(mHeaderView);
        }
        View layout = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.goods_evaluate_item, parent, false);
        return new Holder(layout);
    }

    /**
     * 需要将position和holder中的控件绑定
     * 当有headerview时，注意position的位置
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // The header carries no review data to bind.
        if (getItemViewType(position) == TYPE_HEADER) {
            return;
        }

        // Uses the layout position corrected for the header, e.g. layout position 3 with a header
        // maps to list index 2. pos is captured by the click listeners below.
        final int pos = getRealPosition(holder);

        //判断点赞样式
        if ("true".equals(evaluateList.get(pos).get("isThumbUp"))) {
            // The icon resource is chosen from the review's own "isThumbUp" string; any value
            // other than "true", including null, shows the second icon.
            isZan = true;
            ((Holder) holder).iv_zanNum.setBackgroundResource(R.mipmap.praise);
        } else {
            isZan = false;
            ((Holder) holder).iv_zanNum.setBackgroundResource(R.mipmap.praise_h);
        }

        Glide.with(mActivity)
                .load(evaluateList.get(pos).get("userimg"))
                .error(R.mipmap.location_image_logo)
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(((Holder) holder).iv_userimg);
        ((Holder) holder).tv_name.setText(evaluateList.get(pos).get("username")); //账户名
        ((Holder) holder).tv_zanNum.setText(evaluateList.get(pos).get("zannum")); //点赞数
        ((Holder) holder).rb_pingjia.setRating(Integer.valueOf(evaluateList.get(pos).get("stars"))); //星级数
        ((Holder) holder).tv_content.setText(evaluateList.get(pos).get("content")); //评价内容
        ((Holder) holder).tv_time.setText(evaluateList.get(pos).get("time")); //评论时间


        ((Holder) holder).ll_zanNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a login_state of exactly "true" sends the request; any other value, null
                // included, opens the login screen.
                if ("true".equals(login_state)) {
                    //发送至服务器数据 点赞操作
                    sendZanNum(pos, evaluateList.get(pos).get("evaluateid"));
                } else {
                    Intent intent = new Intent();
                    intent.setClass(mActivity, LoginActivity.class);
                    mActivity.startActivity(intent);
                }

            }
        });

        //评论图片
        ((Holder) holder).mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // This position is the tapped photo's index inside the grid, not the review's
                // position. It is sent with the review's full URL list so the viewer can open on
                // that photo.
                Intent intent = new Intent();
                intent.setClass(mActivity, PhotoviewActivity.class);
                intent.putExtra(PHOTO_POSITION, position);
                intent.putStringArrayListExtra("url", evaluateImg.get(evaluateList.get(pos).get("evaluateid")));
                mActivity.startActivityForResult(intent, PIC_VIEW_CODE);
            }
        });
        // A new grid adapter is built on every bind because a recycled holder may now show a
        // different review's photos.
        myGridViewCommodityAdapter = new MyGridViewCommodityAdapter(evaluateImg.get(evaluateList.get(pos).get("evaluateid")), mActivity);
        ((Holder) holder).mGridview.setAdapter(myGridViewCommodityAdapter);
        if (holder instanceof Holder) { // 自定义的ViewHolder
            if (mListener != null) { // 设置了回调接口
                ((Holder) holder).itemView.
                        setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Reports the data index captured at bind time, not the adapter
                                // position.
                                mListener.onItemClick(pos);
                            }
                        });
            }
        }

    }

    /**
     * 因为有了HeadView，所以各种position和Holder id的关联都要修改
     * @param holder
     * @return
     */
    public int getRealPosition(RecyclerView.ViewHolder holder) {
        // Returns -1 if called for the header, since the header sits at layout position 0.
        int position = holder.getLayoutPosition();
        return mHeaderView == null ? position : position - 1;
    }

    @Override
    public int getItemCount() {
        // With a header, 5 reviews give a count of 6.
        return mHeaderView == null ? evaluateList.size() : evaluateList.size()+1;

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // In a grid, the header takes the whole row and each review one column, e.g.
                    // span count 2 gives the header 2 and each review 1.
                    return getItemViewType(position) == TYPE_HEADER ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    class Holder extends RecyclerView.ViewHolder {
        //用户图片
        public ImageView iv_userimg;
        //用户昵称
        public TextView tv_name;
        //点赞数量
        public TextView tv_zanNum;
        //评价星级
        public RatingBar rb_pingjia;
        //评论内容
        public TextView tv_content;
        //评论图片
        public MyGridView mGridview;
        //评论时间
        public TextView tv_time;
        //点赞总布局
        public LinearLayout ll_zanNum;
        //点赞图片
        public ImageView iv_zanNum;

        /**
         * Looks up every review view by id; a layout that lacks an id leaves that field null.
         */
        public Holder(View itemView) {
            super(itemView);
            iv_userimg = (ImageView) itemView.findViewById(R.id.iv_userimg);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_zanNum = (TextView) itemView.findViewById(R.id.tv_zanNum);
            rb_pingjia = (RatingBar) itemView.findViewById(R.id.rb_pingjia);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            mGridview = (MyGridView) itemView.findViewById(R.id.mGridview);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            ll_zanNum = (LinearLayout) itemView.findViewById(R.id.ll_zanNum);
            iv_zanNum = (ImageView) itemView.findViewById(R.id.iv_zanNum);
        }


    }

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }

    /**
     * Receives "true" or "false", the review's list index and the new count as a string. The
     * adapter does not change evaluateList itself, so the implementer must update the map and
     * refresh the view for the change to show.
     */
    public interface ModifyZanInterface {
        void doThumbsUp(String thumbsUp, int position, String zanNum);
    }

    public static final String PHOTO_POSITION = "photo_position";


    /**
     * 加载更多
     * @param list
     */
    public void addMoreList(ArrayList<HashMap<String, String>> list) {
        if (list == null || list.isEmpty()) return;
        evaluateList.addAll(list);
        // Starts from the adapter position of the first new item, e.g. header plus 5 reviews,
        // adding 3: the count becomes 9, so the range starts at 6 with length 3.
        notifyItemRangeInserted(getItemCount() - list.size(), list.size());
    }


    /**
     * position is the review's index in evaluateList, used to read its current "zannum". review_id
     * is sent with the stored userId, and the server's reply decides whether this was a like or an
     * unlike.
     */
    public void sendZanNum(final int position,String review_id) {

        OkHttpUtils.post()
                .url(NetworkConnectionsUtils.thumbUp)
                .addParams("user_id", userId)
                .addParams("review_id", review_id)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(mActivity, "网络异常！", Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            JSONObject obj = null;
                            try {
                                obj = new JSONObject(response);
                                String result = obj.getString("result");
                                // The new count is derived from the list's current "zannum": with
                                // "5", result "0" passes "false" and "4", and result "1" passes
                                // "true" and "6". modifyZanInterface must be set before a reply
                                // arrives.
                                if ("0".equals(result)) {
                                    //如果点赞状态是未点赞  则赞数-1   同时弹出提示  取消点赞成功
                                    modifyZanInterface.doThumbsUp("false", position, String.valueOf(Integer.valueOf(evaluateList.get(position).get("zannum")) - 1));
                                    Toast.makeText(mActivity, "取消点赞成功！", Toast.LENGTH_SHORT).show();
                                } else if ("1".equals(result)) {
                                    //同上
                                    modifyZanInterface.doThumbsUp("true", position, String.valueOf(Integer.valueOf(evaluateList.get(position).get("zannum")) + 1));
                                    Toast.makeText(mActivity, "点赞成功！", Toast.LENGTH_SHORT).show();
                                } else {
                                    // Any other result shows the server's "msg". A reply without
                                    // "msg" throws JSONException, which is caught below and shown
                                    // as a server error.
                                    String msg = obj.getString("msg");
                                    Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                // Covers unparsable JSON and a missing "result" or "msg" field
                                // alike.
                                e.printStackTrace();
                                Toast.makeText(mActivity, "服务器异常！", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // A null body is reported with the same message as a parse failure.
                            Toast.makeText(mActivity, "服务器异常！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 加载Progress
     */
    private Dialog loadbar;

    public void initProgressDialog() {

        // The dialog is built once on first use and reused; every call shows it, and outside
        // touches do not dismiss it.
        if (loadbar == null) {
            //新建一个Dialog用于显示加载ui
            loadbar = new Dialog(mActivity,R.style.load_dialog);
            loadbar.setCanceledOnTouchOutside(false);
            //加载布局
            View v = mActivity.getLayoutInflater().inflate(R.layout.anim_load, null);

            loadbar.setContentView(v);
            loadbar.show();
        }else {
            loadbar.show();
        }
    }
}
