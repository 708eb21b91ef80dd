/*
 * Binds a list of courier entries, each a string map, to rows of the kuaidi_item layout. Each row
 * shows the map's "name" value.
 */
package com.branenex.globaldadapro.globaldadapro.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branenex.globaldadapro.globaldadapro.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择快递公司弹窗的列表：每行显示一家快递公司的名称（"name"）。
 * 结算接口没有返回 ship_type 时列表为 null，此时没有行。
 */
public class KuaidiAdapter extends BaseAdapter {

    /**
     * Kept by reference, so callers that refill this list must call notifyDataSetChanged.
     */
    private ArrayList<HashMap<String, String>> kuaidi;
    private Activity mActivity;

    public KuaidiAdapter(ArrayList<HashMap<String, String>> kuaidi, Activity activity) {
        this.kuaidi = kuaidi;
        this.mActivity = activity;
    }

    @Override
    public int getCount() {
        // The null check makes a missing list show zero rows. With zero rows the ListView never
        // calls getItem or getView, so those two methods only run when a list is present.
        return kuaidi == null ? 0 : kuaidi.size();
    }

    @Override
    public Object getItem(int i) {
        return kuaidi.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mActivity, R.layout.kuaidi_item, null);
            holder.tv_kuaidiName = (TextView) convertView.findViewById(R.id.tv_kuaidiName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A map without a "name" key gives null, and TextView shows null as empty text.
        holder.tv_kuaidiName.setText(kuaidi.get(position).get("name"));
        return convertView;
    }

    class ViewHolder {
        public TextView tv_kuaidiName;
    }
}
