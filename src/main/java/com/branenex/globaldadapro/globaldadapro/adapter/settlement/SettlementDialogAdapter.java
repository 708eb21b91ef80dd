/*
 * Lists rows of three text columns in a dialog: the left column is a name taken from provinceName
 * by position, and the center and right columns are the first two strings of the list mapped to
 * that name in provinceMap. Row 0 is drawn as a header, bold at size 13 with the top line shown,
 * and every other row in normal weight at size 11 with the top line gone. Row views are recycled
 * through a ViewHolder kept in each row's tag.
 */
package com.branenex.globaldadapro.globaldadapro.adapter.settlement;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branenex.globaldadapro.globaldadapro.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SettlementDialogAdapter extends BaseAdapter {

    private Activity mActivity;
    private ArrayList<String> provinceName;
    private HashMap<String, ArrayList<String>> provinceMap;

    public SettlementDialogAdapter(HashMap<String, ArrayList<String>> provinceMap, ArrayList<String> provinceName, Activity activity) {
        this.provinceMap = provinceMap;
        this.provinceName = provinceName;
        mActivity = activity;

    }

    @Override
    public int getCount() {
        // The row count comes from the map, while getView reads names from provinceName by
        // position, so provinceName needs at least as many entries as the map has keys.
        return provinceMap.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the string list for the name at index i, or null when provinceMap has no such
        // key.
        return provinceMap.get(provinceName.get(i));
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        ViewHolder holder = null;

        // A new row is inflated and its child views are looked up once; a recycled row gets them
        // back from its tag.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = View.inflate(mActivity,
                    R.layout.settlement_dialog_listview_item, null);

            holder.view_top = convertView.findViewById(R.id.view_top);
            holder.view_bottom = convertView.findViewById(R.id.view_bottom);

            holder.tv_left = (TextView) convertView
                    .findViewById(R.id.tv_left);

            holder.tv_center = (TextView) convertView.findViewById(R.id.tv_center);
            holder.tv_right = (TextView) convertView.findViewById(R.id.tv_right);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both branches set visibility, typeface and size, because a recycled row may have been
        // styled for the other case; the header view reused at position 3 would otherwise stay
        // bold with its top line shown.
        if (position == 0) {
            holder.view_top.setVisibility(View.VISIBLE);
            holder.view_bottom.setVisibility(View.VISIBLE);
            holder.tv_left.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            holder.tv_center.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            holder.tv_right.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            holder.tv_left.setTextSize(13);
            holder.tv_center.setTextSize(13);
            holder.tv_right.setTextSize(13);
        } else {
            holder.view_bottom.setVisibility(View.VISIBLE);
            holder.view_top.setVisibility(View.GONE);
            holder.tv_left.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            holder.tv_center.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            holder.tv_right.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            holder.tv_left.setTextSize(11);
            holder.tv_center.setTextSize(11);
            holder.tv_right.setTextSize(11);
        }

        holder.tv_left.setText(provinceName.get(position));
        // Each mapped list must hold at least two strings; index 0 fills the center column and
        // index 1 the right one.
        holder.tv_center.setText(provinceMap.get(provinceName.get(position)).get(0));
        holder.tv_right.setText(provinceMap.get(provinceName.get(position)).get(1));

        return convertView;
    }

    class ViewHolder {
        public View view_top;
        public TextView tv_left;
        public TextView tv_center;
        public TextView tv_right;
        public View view_bottom;
    }


}
