/*
 * Shows the texts of a cart prompt popup, one row per string in the caller's list. Rows are
 * recycled through the tag-held ViewHolder, and each bind simply sets that row's text.
 */
package com.branenex.globaldadapro.globaldadapro.adapter.shopingcar;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branenex.globaldadapro.globaldadapro.R;

import java.util.ArrayList;

/**
 * 购物车提示弹窗的列表适配器
 * One row per message text (cart tips, refused goods).
 */
public class ShopcarPromptDialogAdapter extends BaseAdapter {
	private ArrayList<String> mTextList;
	private Activity mActivity;

	public ShopcarPromptDialogAdapter(ArrayList<String> textList, Activity activity) {
		this.mTextList = textList;
		this.mActivity = activity;
	}

	@Override
	public int getCount() {
		return mTextList.size();
	}

	@Override
	public Object getItem(int i) {
		return mTextList.get(i);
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
			convertView = View.inflate(mActivity, R.layout.shopcar_prompt_dialog_item, null);
			holder.tv_text = (TextView) convertView.findViewById(R.id.tv_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The text is set on every bind, since a recycled row still holds the message of another
		// position.
		holder.tv_text.setText(mTextList.get(position));
		return convertView;
	}

	class ViewHolder {
		public TextView tv_text;
	}
}
