/*
 * Lists goods that are waiting to be reviewed in a ListView, reusing row views through a
 * tag-stored holder. Each row shows the image, name and price, and has two click targets. A tap on
 * the row opens the goods details screen with the item's sn. The review button opens the review
 * screen with the item's order_sn and sn.
 */
package com.branenex.globaldadapro.globaldadapro.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.branenex.globaldadapro.globaldadapro.R;
import com.branenex.globaldadapro.globaldadapro.activity.NewEvaluationGoodsActivity;
import com.branenex.globaldadapro.globaldadapro.activity.NewGoodsDetailsActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 待评价的 mListview适配器
 * 
 */

public class NewEvaluatedGoodsAdapter extends BaseAdapter {
	private ArrayList<HashMap<String, String>> goodsList;
	private Activity mActivity;

	public NewEvaluatedGoodsAdapter(Activity activity,ArrayList<HashMap<String, String>> goodsList) {
		this.goodsList = goodsList;
		this.mActivity = activity;
	}

	@Override
	public int getCount() {
		return goodsList.size();
	}

	@Override
	public Object getItem(int i) {
		return goodsList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mActivity, R.layout.evaluated_goods_item, null);
			
			holder.iv_img = (ImageView) convertView
					.findViewById(R.id.iv_img);
			holder.tv_goodsname = (TextView) convertView
					.findViewById(R.id.tv_goodsname);
			holder.tv_money = (TextView) convertView
					.findViewById(R.id.tv_money);
			holder.tv_xiaoshu = (TextView) convertView
					.findViewById(R.id.tv_xiaoshu);
			holder.iv_button = (ImageView) convertView
					.findViewById(R.id.iv_button);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Listeners are attached again on every call, so a recycled row always points at its
		// current position and never at the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mActivity, NewGoodsDetailsActivity.class);
				intent.putExtra("goodsSn", goodsList.get(position).get("sn"));
				mActivity.startActivity(intent);
			}
		});
		
		//加载商品图标
		Glide.with(mActivity)
				.load(goodsList.get(position).get("goodImg"))
				.error(R.mipmap.location_image_logo)
				.skipMemoryCache(false)
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.into(holder.iv_img);//加载要显示的图标
		//商品名字
		holder.tv_goodsname.setText(goodsList.get(position).get("goodName"));
		//商品价格
		String[] arragent = goodsList.get(position).get("goodPrice").split("\\.");
		// The price is split at the dot, so "8.9" shows "8" and ".9", and "8" shows "8" and ".00".
		if (arragent.length > 1) {
			holder.tv_money.setText(arragent[0]);
			holder.tv_xiaoshu.setText("." + arragent[1]);
		} else {
			holder.tv_money.setText(arragent[0]);
			holder.tv_xiaoshu.setText(".00");
		}
		//点击评价
		holder.iv_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both extras come from the same row map, so each map must contain both order_sn
				// and sn.
				Intent intent = new Intent();
				intent.setClass(mActivity, NewEvaluationGoodsActivity.class);
				intent.putExtra("orderid", goodsList.get(position).get("order_sn"));
				intent.putExtra("specSn", goodsList.get(position).get("sn"));
				mActivity.startActivity(intent);
			}
		});
		
		return convertView;
	}

	class ViewHolder {
		public ImageView iv_img;
		public TextView tv_goodsname;
		public TextView tv_money;
		public TextView tv_xiaoshu;
		public ImageView iv_button;
	}
}
