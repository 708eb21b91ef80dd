/*
 * Builds the right-hand category pane. Each RecyclerView row takes its name from nameList and the
 * child list at the same index in childList, which the inner ChildAdapter shows in a MyGridView. A
 * tap on a grid cell starts SearchResultActivity with type "nosou", passing that child's "str" as
 * the search text and its "id" plus ",c" as textId. The rows and grid cells share one Activity,
 * used for inflating, for Glide loading and for starting the search screen.
 */
package com.branenex.globaldadapro.globaldadapro.adapter.classify;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.branenex.globaldadapro.globaldadapro.R;
import com.branenex.globaldadapro.globaldadapro.activity.SearchResultActivity;
import com.branenex.globaldadapro.globaldadapro.utils.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 分类页右侧：每行是一个二级分类的名称，下面是它的三级分类表格（图片和名称）。
 * 点击三级分类打开该分类的搜索结果
 */
public class ClassifyRirhtAdapter extends RecyclerView.Adapter<ClassifyRirhtAdapter.Holder> {
    private ArrayList<String> nameList;
    /**
     * childList.get(i) holds the grid entries shown under nameList.get(i), and each entry map is
     * read for "img", "str" and "id".
     */
    private ArrayList<ArrayList<HashMap<String, String>>> childList;
    private Activity mActivity;

    public ClassifyRirhtAdapter(ArrayList<String> nameList, ArrayList<String> idList,
                                ArrayList<ArrayList<HashMap<String, String>>> childList, Activity activity) {
        this.nameList = nameList;
        this.childList = childList;
        this.mActivity = activity;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.classify_right_item, parent, false);
        return new Holder(layout);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.tv_name.setText(nameList.get(position));
        // Declared final so the anonymous click listener below can read the list that belongs to
        // this row.
        final ArrayList<HashMap<String, String>> child = childList.get(position);
        // A new ChildAdapter is set on every bind, so a recycled row never keeps the grid of the
        // row it showed before.
        holder.gv_child.setAdapter(new ChildAdapter(child));
        holder.gv_child.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent();
                intent.setClass(mActivity, SearchResultActivity.class);
                intent.putExtra("text", child.get(i).get("str"));
                // The id gets a ",c" suffix. MohuSearchListviewAdapter builds the same kind of
                // value for categories and uses ",b" for brands.
                intent.putExtra("textId", child.get(i).get("id") + ",c");
                intent.putExtra("type", "nosou");
                mActivity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // childList may be null or longer than nameList, so rows are counted by the names.
        return nameList.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        public TextView tv_name;
        public MyGridView gv_child;

        public Holder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            gv_child = (MyGridView) itemView.findViewById(R.id.gv_child);
        }
    }

    /**
     * 三级分类表格的适配器，map带"img"、"str"、"id"
     */
    class ChildAdapter extends BaseAdapter {
        private ArrayList<HashMap<String, String>> child;

        ChildAdapter(ArrayList<HashMap<String, String>> child) {
            this.child = child;
        }

        @Override
        public int getCount() {
            // The number of grid cells equals the number of child maps, so an empty list gives an
            // empty grid.
            return child.size();
        }

        @Override
        public Object getItem(int i) {
            return child.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ChildHolder holder;
            // A cell is inflated only when the grid offers no recycled view, and the ChildHolder
            // in the tag spares later findViewById calls.
            if (convertView == null) {
                holder = new ChildHolder();
                convertView = View.inflate(mActivity, R.layout.classify_right_child_item, null);
                holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }
            // Uses the same Glide setup as the brand grid: a fallback mipmap on error and disk
            // caching of the source image.
            Glide.with(mActivity).load(child.get(position).get("img"))
                    .error(R.mipmap.location_image_logo)
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.iv_img);
            holder.tv_name.setText(child.get(position).get("str"));
            return convertView;
        }
    }

    class ChildHolder {
        public ImageView iv_img;
        public TextView tv_name;
    }
}
