/*
 * Drives the shopping cart's expandable list: each group is a store from groups, and its children
 * are the goods that children holds under that store's id. Row views only display state. Check
 * taps set the flag on the bean and report through CheckInterface. Quantity changes and deletes go
 * to the server first, through changeNum and deleteGoods, and only on success call
 * ModifyCountInterface so the fragment can update its data. Edit mode is tracked per store id in
 * editGroups and toggled by the store's edit label, and GroupEdtorListener is told so the list can
 * be redrawn.
 */
package com.branenex.globaldadapro.globaldadapro.adapter.shopingcar;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.branenex.globaldadapro.globaldadapro.R;
import com.branenex.globaldadapro.globaldadapro.activity.NewGoodsDetailsActivity;
import com.branenex.globaldadapro.globaldadapro.fragment.NewShopcarFragment;
import com.branenex.globaldadapro.globaldadapro.utils.GoodsInfo;
import com.branenex.globaldadapro.globaldadapro.utils.MyJsonParsersUtils;
import com.branenex.globaldadapro.globaldadapro.utils.MyJsonParsersUtils.MyOkHttpCallback;
import com.branenex.globaldadapro.globaldadapro.utils.NetworkConnectionsUtils;
import com.branenex.globaldadapro.globaldadapro.utils.StoreInfo;
import com.branenex.globaldadapro.globaldadapro.utils.SwipeExpandableListView;
import com.branenex.globaldadapro.globaldadapro.utils.SwipeItemLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车列表适配器
 * Groups are the stores, children their goods. The lists are the fragment's own (it changes them
 * in place). Check boxes, quantity changes and the swipe delete report back through the
 * interfaces below; quantity changes and deletes are first sent to the server.
 */
public class NewExpandableListAdapter extends BaseExpandableListAdapter {
	/**
	 * The order of this list defines the group positions; each store's id is the key into
	 * children.
	 */
	private List<StoreInfo> groups;
	/**
	 * Every store id in groups needs an entry here, because the child count and the children
	 * themselves are looked up by that id.
	 */
	private Map<String, List<GoodsInfo>> children;
	private Activity mActivity;
	private CheckInterface checkInterface;
	private ModifyCountInterface modifyCountInterface;
	private GroupEdtorListener mListener;
	/**
	 * Ids of the stores in edit mode; their goods show the quantity controls.
	 */
	private Set<String> editGroups = new HashSet<String>();

	public NewExpandableListAdapter(List<StoreInfo> groups, Map<String, List<GoodsInfo>> children, Activity activity, SwipeExpandableListView listView) {
		this.groups = groups;
		this.children = children;
		this.mActivity = activity;
	}

	public void setCheckInterface(CheckInterface checkInterface) {
		this.checkInterface = checkInterface;
	}

	public void setModifyCountInterface(ModifyCountInterface modifyCountInterface) {
		this.modifyCountInterface = modifyCountInterface;
	}

	public void setmListener(GroupEdtorListener mListener) {
		this.mListener = mListener;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// With an empty goods list, the store's header shows and no rows follow it.
		return children.get(groups.get(groupPosition).getId()).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groups.get(groupPosition).getId()).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		final GroupViewHolder gholder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.shopcar_group_item, parent, false);
			gholder = new GroupViewHolder();
			gholder.cb_group = (CheckBox) convertView.findViewById(R.id.cb_group);
			gholder.tv_store_name = (TextView) convertView.findViewById(R.id.tv_store_name);
			gholder.tv_store_edit = (TextView) convertView.findViewById(R.id.tv_store_edit);
			gholder.tv_freeShipping = (TextView) convertView.findViewById(R.id.tv_freeShipping);
			gholder.tv_subtotal = (TextView) convertView.findViewById(R.id.tv_subtotal);
			convertView.setTag(gholder);
		} else {
			gholder = (GroupViewHolder) convertView.getTag();
		}
		// The group is read again on every bind because convertView may have shown another store
		// before.
		final StoreInfo group = groups.get(groupPosition);
		gholder.tv_store_name.setText(group.getName());
		gholder.tv_freeShipping.setText(group.getFreeShipping());
		gholder.cb_group.setChecked(group.isChoosed());
		// The store total follows the footer: agent prices once the upgrade amount is reached.
		String subtotal = NewShopcarFragment.isGou ? group.getAgentSubtotal() : group.getSubtotal();
		// A missing subtotal shows as "小计: ¥0" rather than "小计: ¥null".
		if (subtotal == null) {
			subtotal = "0";
		}
		gholder.tv_subtotal.setText("小计: ¥" + subtotal);
		// The label shows "完成" while the store is in edit mode and "编辑" otherwise; the same set
		// decides whether its goods rows show the quantity controls.
		gholder.tv_store_edit.setText(editGroups.contains(group.getId()) ? "完成" : "编辑");
		gholder.cb_group.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// By the time onClick runs, the CheckBox has already toggled itself, so isChecked
				// is the new state. The store's flag is set from it before the fragment is told.
				boolean isChecked = ((CheckBox) v).isChecked();
				group.setChoosed(isChecked);
				checkInterface.checkGroup(groupPosition, isChecked, group.getAgentSubtotal());
			}
		});
		gholder.tv_store_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the set changes here. The header label and the goods rows show the new mode
				// once getGroupView and getChildView run again, which the adapter itself does not
				// trigger.
				if (editGroups.contains(group.getId())) {
					editGroups.remove(group.getId());
				} else {
					editGroups.add(group.getId());
				}
				mListener.groupEdit(groupPosition);
			}
		});
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		final ChildViewHolder cholder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.shopcar_child_item, parent, false);
			cholder = new ChildViewHolder();
			cholder.swipe_layout = (SwipeItemLayout) convertView.findViewById(R.id.swipe_layout);
			cholder.ll_goods = (LinearLayout) convertView.findViewById(R.id.ll_goods);
			cholder.cb_child = (CheckBox) convertView.findViewById(R.id.cb_child);
			cholder.iv_goods = (ImageView) convertView.findViewById(R.id.iv_goods);
			cholder.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_goods_name);
			cholder.tv_mark = (TextView) convertView.findViewById(R.id.tv_mark);
			cholder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			cholder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			cholder.ll_edit = (LinearLayout) convertView.findViewById(R.id.ll_edit);
			cholder.tv_reduce = (TextView) convertView.findViewById(R.id.tv_reduce);
			cholder.et_num = (EditText) convertView.findViewById(R.id.et_num);
			cholder.tv_add = (TextView) convertView.findViewById(R.id.tv_add);
			cholder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
			convertView.setTag(cholder);
		} else {
			cholder = (ChildViewHolder) convertView.getTag();
		}
		final StoreInfo group = groups.get(groupPosition);
		final GoodsInfo goods = (GoodsInfo) getChild(groupPosition, childPosition);
		// A recycled row may still be swiped open.
		cholder.swipe_layout.scrollTo(0, 0);

		// Off-shelf and out-of-stock goods cannot be chosen.
		if (goods.isXia() || goods.isQue()) {
			cholder.cb_child.setVisibility(View.INVISIBLE);
		} else {
			cholder.cb_child.setVisibility(View.VISIBLE);
		}
		// The checked state is set even when the box is hidden, so a recycled row never carries
		// over another line's tick.
		cholder.cb_child.setChecked(goods.isChoosed());
		Glide.with(mActivity).load(goods.getGoodsImg()).error(R.mipmap.location_image_logo)
				.skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(cholder.iv_goods);
		cholder.tv_goods_name.setText(goods.getName());
		// The tags combine in a fixed order. For example, a booking line limited to 3 shows "预订
		// 限购3件", and an off-shelf line limited to 2 shows "已下架 限购2件", because booking is skipped
		// for off-shelf goods.
		String mark = "";
		if (goods.isXia()) {
			mark = "已下架";
		} else if (goods.isQue()) {
			mark = "缺货";
		} else if (goods.isyu()) {
			mark = "预约";
		}
		if (goods.isBooking() && !goods.isXia()) {
			mark = "".equals(mark) ? "预订" : mark + " 预订";
		}
		if (goods.islimit()) {
			mark = "".equals(mark) ? "限购" + goods.getLimitNum() + "件" : mark + " 限购" + goods.getLimitNum() + "件";
		}
		if ("".equals(mark)) {
			cholder.tv_mark.setVisibility(View.GONE);
		} else {
			cholder.tv_mark.setVisibility(View.VISIBLE);
			cholder.tv_mark.setText(mark);
		}
		// The price shown follows NewShopcarFragment.isGou, as the store subtotal does: the agent
		// price when it is set, the normal price otherwise.
		cholder.tv_price.setText("¥" + (NewShopcarFragment.isGou ? goods.getAgent_price() : goods.getPrice()));
		cholder.tv_num.setText("x" + goods.getCount());
		// The count is a string, so it goes into the EditText as text; both the "x" label and the
		// edit box are refreshed on every bind.
		cholder.et_num.setText(goods.getCount());
		if (editGroups.contains(group.getId())) {
			cholder.ll_edit.setVisibility(View.VISIBLE);
			cholder.tv_num.setVisibility(View.GONE);
		} else {
			cholder.ll_edit.setVisibility(View.GONE);
			cholder.tv_num.setVisibility(View.VISIBLE);
		}

		// The listeners are replaced on every bind because each one captures this bind's positions
		// and beans, and the views are recycled across lines.
		cholder.cb_child.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isChecked = ((CheckBox) v).isChecked();
				goods.setChoosed(isChecked);
				checkInterface.checkChild(groupPosition, childPosition, isChecked);
			}
		});
		// Opened from the cart, the details page's cart button just goes back here.
		cholder.ll_goods.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mActivity, NewGoodsDetailsActivity.class);
				intent.putExtra("goodsSn", goods.getSpecSn());
				intent.putExtra("istype", "shopping");
				mActivity.startActivity(intent);
			}
		});
		cholder.tv_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The count is parsed from the bean's string each time, so the request is based on
				// the bean's current count.
				int count = Integer.valueOf(goods.getCount());
				// The server is asked for count + 1 first. Only when it accepts does the fragment
				// add one and show it in et_num. onFail is null, so a refusal leaves the displayed
				// count untouched.
				changeNum(goods, count + 1, new Runnable() {
					@Override
					public void run() {
						modifyCountInterface.doIncrease(groupPosition, childPosition, cholder.et_num, null);
					}
				}, null);
			}
		});
		cholder.tv_reduce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int count = Integer.valueOf(goods.getCount());
				// The quantity never goes below 1 through the minus button: at 1 the tap is
				// ignored and no request is sent.
				if (count <= 1) {
					return;
				}
				changeNum(goods, count - 1, new Runnable() {
					@Override
					public void run() {
						modifyCountInterface.doDecrease(groupPosition, childPosition, cholder.et_num, null);
					}
				}, null);
			}
		});
		// A typed quantity is sent when the keyboard's done key is pressed; an invalid one puts the
		// old quantity back.
		cholder.et_num.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false for other editor actions leaves them to the default handling;
				// done is consumed in every case below.
				if (actionId != EditorInfo.IME_ACTION_DONE) {
					return false;
				}
				final String oldCount = goods.getCount();
				final String text = v.getText().toString().trim();
				int num;
				try {
					// Text that is not a number becomes 0, so it is treated like any other
					// quantity below 1.
					num = Integer.valueOf(text);
				} catch (NumberFormatException e) {
					num = 0;
				}
				// For example, "0", "-2" or "abc" puts the old count back in the box, and no
				// request is sent.
				if (num < 1) {
					v.setText(oldCount);
					return true;
				}
				// The check compares text, not numbers. Retyping "5" over "5" sends nothing, while
				// "05" over "5" sends 5 to the server.
				if (text.equals(oldCount)) {
					return true;
				}
				final TextView countView = v;
				final int newCount = num;
				changeNum(goods, newCount, new Runnable() {
					@Override
					public void run() {
						// The bean takes the new count only after the server accepts it;
						// editTextModify then sees the updated line.
						goods.setCount(String.valueOf(newCount));
						modifyCountInterface.editTextModify(groupPosition, childPosition);
					}
				}, new Runnable() {
					@Override
					public void run() {
						// On refusal or error the box shows the bean's count again, so the screen
						// never shows an unsaved quantity.
						countView.setText(oldCount);
					}
				});
				return true;
			}
		});
		cholder.tv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteGoods(groupPosition, childPosition, goods, cholder.swipe_layout);
			}
		});
		return convertView;
	}

	/**
	 * Sends the new quantity of one cart line (api/cart.php?act=change_num). onSuccess runs when
	 * the server accepts it, onFail (may be null) when it refuses or cannot be reached. A refusal
	 * over the purchase limit shows the limit notice, one over the stock offers to book the goods.
	 */
	private void changeNum(final GoodsInfo goods, final int num, final Runnable onSuccess, final Runnable onFail) {
		// The line is identified by its rec_id, and num is the full new quantity, not a
		// difference.
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("rec_id", goods.getRec_id());
		paramsMap.put("num", String.valueOf(num));
		MyJsonParsersUtils.okHttpMethod("yes", NetworkConnectionsUtils.reduce, paramsMap, mActivity,
				new MyOkHttpCallback() {
					@Override
					public void onMyError(Call call, Exception e) {
						// The failure callback runs before the toast, so the restored count is
						// already in place when the message appears.
						if (onFail != null) {
							onFail.run();
						}
						Toast.makeText(mActivity, "网络异常！", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onMyResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							// A reply without a boolean "result", or one that is not JSON, throws
							// JSONException and takes the catch branch below.
							if (obj.getBoolean("result")) {
								onSuccess.run();
							} else {
								if (onFail != null) {
									onFail.run();
								}
								// The limit check comes before the stock check. With a limit of 5,
								// a stock of 10 and num 6, the limit notice opens. With no limit,
								// a stock of 3 and num 4, the booking offer opens. Any other
								// refusal just shows the server's message.
								if (goods.islimit() && num > Integer.valueOf(goods.getLimitNum())) {
									modifyCountInterface.initxiangouPopWindow(obj.getString("message"));
								} else if (num > Integer.valueOf(goods.getKuNum())) {
									modifyCountInterface.initxianZhuanYuPopWindow(goods.getKuNum(), goods.getSpecSn());
								} else {
									Toast.makeText(mActivity, obj.getString("message"), Toast.LENGTH_SHORT).show();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (onFail != null) {
								onFail.run();
							}
							Toast.makeText(mActivity, "服务器异常！", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Deletes one cart line on the server (api/cart.php?act=del_goods), then lets the fragment
	 * drop it from the list. agentPrice is the agent total of the goods still chosen.
	 */
	private void deleteGoods(final int groupPosition, final int childPosition, final GoodsInfo goods, final SwipeItemLayout swipeLayout) {
		// The request sends a list holding one map with spec_sn and status for this line.
		ArrayList<HashMap<String, String>> delgoodslist = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> delgoodsmap = new HashMap<String, String>();
		delgoodsmap.put("spec_sn", goods.getSpecSn());
		delgoodsmap.put("status", goods.getStatus());
		delgoodslist.add(delgoodsmap);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		// The list's toString with "=" swapped for ":" gives text such as [{spec_sn:X, status:Y}].
		// The key order follows HashMap iteration, and any "=" inside a value is swapped as well.
		paramsMap.put("checked", delgoodslist.toString().replace("=", ":"));
		MyJsonParsersUtils.okHttpMethod("yes", NetworkConnectionsUtils.shanchuan, paramsMap, mActivity,
				new MyOkHttpCallback() {
					@Override
					public void onMyError(Call call, Exception e) {
						Toast.makeText(mActivity, "网络异常！", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onMyResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							if (obj.getBoolean("result")) {
								// The row's swipe layout is closed before the fragment removes the
								// line, so the view is not left scrolled open.
								swipeLayout.scrollTo(0, 0);
								// The deleted line is skipped by reference, as are lines not
								// chosen, out of stock or off shelf. For example, chosen lines at
								// agent price 10.50 × 2 and 3.00 × 1 give 24.0, formatted as
								// "24.00".
								double agentSum = 0.0;
								for (StoreInfo store : groups) {
									for (GoodsInfo g : children.get(store.getId())) {
										if (g != goods && g.isChoosed() && !g.isQue() && !g.isXia()) {
											agentSum += Double.valueOf(g.getAgent_price()) * Double.valueOf(g.getCount());
										}
									}
								}
								// The pattern always gives two decimals and at least one integer
								// digit, so a total of zero becomes "0.00".
								String agentPrice = new DecimalFormat("######0.00").format(agentSum);
								Toast.makeText(mActivity, "删除成功 !", Toast.LENGTH_SHORT).show();
								// childDelete runs after the total is worked out, while the line
								// is still in the lists, so the positions passed still point at
								// it.
								modifyCountInterface.childDelete(groupPosition, childPosition, agentPrice);
							} else {
								Toast.makeText(mActivity, obj.getString("message"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(mActivity, "服务器异常！", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Caches the group row's views in its tag so recycled headers skip findViewById.
	 */
	class GroupViewHolder {
		CheckBox cb_group;
		TextView tv_store_name;
		TextView tv_store_edit;
		TextView tv_freeShipping;
		TextView tv_subtotal;
	}

	/**
	 * Holds every view of one goods row, including the swipe layout whose delete button sits under
	 * the row.
	 */
	class ChildViewHolder {
		SwipeItemLayout swipe_layout;
		LinearLayout ll_goods;
		CheckBox cb_child;
		ImageView iv_goods;
		TextView tv_goods_name;
		TextView tv_mark;
		TextView tv_price;
		TextView tv_num;
		LinearLayout ll_edit;
		TextView tv_reduce;
		EditText et_num;
		TextView tv_add;
		TextView tv_delete;
	}

	/**
	 * 复选框接口
	 */
	public interface CheckInterface {
		/**
		 * 组选框状态改变触发的事件 (the store's own flag is already set)
		 */
		void checkGroup(int groupPosition, boolean isChecked, String agentPrice);

		/**
		 * 子选框状态改变时触发的事件 (the line's own flag is already set)
		 */
		void checkChild(int groupPosition, int childPosition, boolean isChecked);
	}

	/**
	 * 改变数量的接口
	 */
	public interface ModifyCountInterface {
		/**
		 * 增加操作; isadd null: the fragment adds one and shows it in showCountView
		 */
		void doIncrease(int groupPosition, int childPosition, View showCountView, String isadd);

		/**
		 * 删减操作; isadd null: the fragment takes one off and shows it in showCountView
		 */
		void doDecrease(int groupPosition, int childPosition, View showCountView, String isadd);

		/**
		 * 删除子item; the fragment removes the line (and an emptied store)
		 */
		void childDelete(int groupPosition, int childPosition, String agentPrice);

		/**
		 * 输入框修改数量; the line already holds the new quantity
		 */
		void editTextModify(int groupPosition, int childPosition);

		/**
		 * 限购转预订
		 */
		void xianZhuanYu(String str, String goodsn);

		/**
		 * 限购提示: the server's refusal text
		 */
		void initxiangouPopWindow(String text);

		/**
		 * 库存不足: offers to add the goods to booking (api/cart.php?act=out_stock), then reloads
		 */
		void initxianZhuanYuPopWindow(String stockNum, String goodsn);
	}

	/**
	 * 店铺编辑的接口
	 */
	public interface GroupEdtorListener {
		/**
		 * Called after the store's id has already been added to or removed from editGroups; the
		 * position is the store's index in groups.
		 */
		void groupEdit(int groupPosition);
	}
}
