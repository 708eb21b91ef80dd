/*
 * Lists the payment methods on the settlement page, one row per SettmentPayModeBean. getView
 * reuses recycled rows through the tag-held ViewHolder. On every bind it loads the icon from the
 * server, fills the name and description, and mirrors the bean's checked flag. Which method is
 * selected lives in the beans, so the caller changes isChecked and refreshes the adapter.
 */
package com.branenex.globaldadapro.globaldadapro.adapter.settlement;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.branenex.globaldadapro.globaldadapro.R;
import com.branenex.globaldadapro.globaldadapro.activity.bean.SettmentPayModeBean;
import com.branenex.globaldadapro.globaldadapro.utils.NetworkConnectionsUtils;

import java.util.ArrayList;

/**
 * 结算页选择支付方式的列表适配器：每行一种支付方式（图标、名称、说明、是否选中）。
 * 行的点击由调用方的 setOnItemClickListener 处理，这里的 CheckBox 只显示状态。
 * 接口没有返回 payment 时列表为 null，此时没有行。
 */
public class PayModeAdapter extends BaseAdapter {

    private ArrayList<SettmentPayModeBean> payModeList;
    private Activity mActivity;

    public PayModeAdapter(ArrayList<SettmentPayModeBean> payModeList, Activity activity) {
        this.payModeList = payModeList;
        this.mActivity = activity;
    }

    @Override
    public int getCount() {
        return payModeList == null ? 0 : payModeList.size();
    }

    @Override
    public Object getItem(int i) {
        // getItem does not check for null; it is only reached for positions that getCount
        // reported.
        return payModeList.get(i);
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
            convertView = View.inflate(mActivity, R.layout.settlement_paymode_item, null);
            holder.iv_payIcon = (ImageView) convertView.findViewById(R.id.iv_payIcon);
            holder.tv_payName = (TextView) convertView.findViewById(R.id.tv_payName);
            holder.tv_payDesc = (TextView) convertView.findViewById(R.id.tv_payDesc);
            holder.cb_pay = (CheckBox) convertView.findViewById(R.id.cb_pay);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The bean is looked up on every bind because a recycled row may have shown a different
        // method before.
        SettmentPayModeBean bean = payModeList.get(position);
        //支付方式图标
        Glide.with(mActivity).load(NetworkConnectionsUtils.HEADER + bean.getPay_icon()).error(R.mipmap.location_image_logo).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.iv_payIcon);
        holder.tv_payName.setText(bean.getPay_name());
        holder.tv_payDesc.setText(bean.getPay_desc());
        // The checked state has to be set on every bind, or a recycled row would keep the tick of
        // the method it showed before.
        holder.cb_pay.setChecked(bean.isChecked());
        return convertView;
    }

    class ViewHolder {
        public ImageView iv_payIcon;
        public TextView tv_payName;
        public TextView tv_payDesc;
        public CheckBox cb_pay;
    }
}
