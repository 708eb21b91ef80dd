/*
 * Backs the left-hand menu RecyclerView, where each row shows the "name" and "img" from its map
 * and exactly one row, the one at selectPosition, is drawn selected. A tap stores the new position
 * in selectPosition and rebinds every row so the old highlight clears. It then reports the
 * position to the registered OnItemClickListener.
 */
package com.branenex.globaldadapro.globaldadapro.adapter.classify;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.branenex.globaldadapro.globaldadapro.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 分类页左侧一级分类菜单。每项的map带"img"、"name"、"id"；被点中的一项显示为选中状态，
 * 第一项一开始就是选中的（它的二级分类在进入页面时就加载）
 */
public class ClassifyItemAdapter extends RecyclerView.Adapter<ClassifyItemAdapter.Holder> {
    private ArrayList<HashMap<String, String>> list;
    private Activity mActivity;
    /**
     * Index of the highlighted row. It starts at 0 and changes only when a row is tapped.
     */
    private int selectPosition = 0;

    public ClassifyItemAdapter(ArrayList<HashMap<String, String>> list, Activity activity) {
        this.list = list;
        this.mActivity = activity;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener li) {
        mListener = li;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.classify_item, parent, false);
        return new Holder(layout);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        holder.tv_name.setText(list.get(position).get("name"));
        Glide.with(mActivity).load(list.get(position).get("img"))
                .error(R.mipmap.location_image_logo)
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(holder.iv_img);
        // Set on every bind, to true or false, because a recycled item view would otherwise keep
        // the selected state of the row it showed before.
        holder.itemView.setSelected(position == selectPosition);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getLayoutPosition gives the row's position in the current layout at the moment
                // of the tap, not the position it had when it was bound.
                int pos = holder.getLayoutPosition();
                selectPosition = pos;
                // Rebinds all rows so that both the previously selected row and the new one redraw
                // their selected state.
                notifyDataSetChanged();
                // The listener is read at click time because the fragment sets it after setAdapter.
                if (mListener != null) {
                    mListener.onItemClick(pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        public ImageView iv_img;
        public TextView tv_name;

        public Holder(View itemView) {
            super(itemView);
            iv_img = (ImageView) itemView.findViewById(R.id.iv_img);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }
}
