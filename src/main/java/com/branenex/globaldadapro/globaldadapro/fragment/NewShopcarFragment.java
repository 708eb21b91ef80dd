/*
 * Shows a shopping cart grouped by store, with a paged two-column recommendation grid below it,
 * and keeps the bottom totals bar and upgrade-cost banner in step with ticked items. initView
 * wires views and buttons; initDatas fetches the cart and rebuilds groups plus the children map
 * keyed by store id, then initEvents attaches the expandable adapter, whose check, count and
 * delete callbacks land back here. Each callback recomputes subtotals into shared double fields,
 * writes them onto the StoreInfo as formatted strings and hands the remaining upgrade amount to
 * calculate. The cart layout appears only once getDataForWeb installs it as the recycler adapter's
 * header.
 */
package com.branenex.globaldadapro.globaldadapro.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.analytics.android.api.JAnalyticsInterface;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.branenex.globaldadapro.globaldadapro.R;
import com.branenex.globaldadapro.globaldadapro.activity.NewGoodsDetailsActivity;
import com.branenex.globaldadapro.globaldadapro.activity.MainActivity;
import com.branenex.globaldadapro.globaldadapro.activity.NewSettlementActivity;
import com.branenex.globaldadapro.globaldadapro.adapter.RecommendedForYouAdapter;
import com.branenex.globaldadapro.globaldadapro.adapter.shopingcar.NewExpandableListAdapter;
import com.branenex.globaldadapro.globaldadapro.adapter.shopingcar.ShopcarPromptDialogAdapter;
import com.branenex.globaldadapro.globaldadapro.base.BaseDiscoverFragment;
import com.branenex.globaldadapro.globaldadapro.utils.GoodsInfo;
import com.branenex.globaldadapro.globaldadapro.utils.IListener;
import com.branenex.globaldadapro.globaldadapro.utils.JpushRegisterUtils;
import com.branenex.globaldadapro.globaldadapro.utils.ListenerManager;
import com.branenex.globaldadapro.globaldadapro.utils.MyJsonParsersUtils;
import com.branenex.globaldadapro.globaldadapro.utils.MyJsonParsersUtils.MyOkHttpCallback;
import com.branenex.globaldadapro.globaldadapro.utils.MyListView;
import com.branenex.globaldadapro.globaldadapro.utils.NetworkConnectionsUtils;
import com.branenex.globaldadapro.globaldadapro.utils.ScrollGridLayoutManager;
import com.branenex.globaldadapro.globaldadapro.utils.SpaceItemDecoration;
import com.branenex.globaldadapro.globaldadapro.utils.StoreInfo;
import com.branenex.globaldadapro.globaldadapro.utils.SwipeExpandableListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the adapter's check, count-change and group-edit callback target, as the
 * pull-to-refresh listener, and as an IListener whose notifyAllActivity reloads everything and
 * jumps back to the top.
 */
public class NewShopcarFragment extends BaseDiscoverFragment implements NewExpandableListAdapter.CheckInterface, NewExpandableListAdapter.ModifyCountInterface, NewExpandableListAdapter.GroupEdtorListener, SwipeRefreshLayout.OnRefreshListener,IListener {
	/**
	 * Status bar colour as an "r,g,b" string from preferences; initView splits it into rgbarr and
	 * needs three integer parts, otherwise Integer.valueOf throws.
	 */
	private String statusBarColor;
	private String[] rgbarr;
	
	/**
	 * Static, so the double-tap window of exitBy2Click is shared by every instance of this
	 * fragment; the timer task clears it after two seconds.
	 */
	private static Boolean isExit = false;
	private CheckBox cb_select;
	private TextView tv_allmoney, tv_finish, tv_all, tv_modfiy, tv_title,tv_sumWight;
	private LinearLayout ll_allmoney, ll_noList;
	private RelativeLayout rl_move, rl_select, rl_finish, rl_czzmoney, rl_btn, rl_list;
	/**
	 * Public static banner labels; each initView overwrites them with the views of the newest
	 * instance, and initDatas, calculate, doDelete, childDelete and editTextModify write text into
	 * them.
	 */
	public static TextView tv_moneyleft, tv_czzmoney, tv_moneyright;
	/**
	 * 0 while the bottom bar is in checkout mode and 1 in edit mode; only the tv_modfiy click
	 * handler flips it. Other code tests the tv_modfiy label text instead, so the flag and the
	 * label must change together.
	 */
	private int flag = 0;
	private NewExpandableListAdapter selva;
	private Context context;
	/**
	 * Totals over ticked items that are neither isQue nor isXia; calculate and editTextModify zero
	 * and rebuild them on each pass, and totalCount gates the checkout, delete and move buttons.
	 */
	private double totalPrice = 0.00;// 购买的商品总价
	private double agentTotalPrice = 0.00;// 代理总价格
	private double sumWight=0.0;// 总重量
	private double sumTaxation=0.0;// 总税费
	private int totalCount = 0;// 购买的商品总数量
	/**
	 * Subtotal, weightSubtotal and agentSubtotal are scratch accumulators that each callback
	 * reuses for one group (in doIncrease and doDecrease, for all groups) before values are
	 * formatted onto a StoreInfo.
	 */
	private double Subtotal = 0.00;
	private double weightSubtotal = 0.0;
	private double agentSubtotal = 0.00;
	/**
	 * Set by calculate and editTextModify when the remaining upgrade amount is at most zero; while
	 * true the bottom total shows the agent-price sum instead of the regular price sum.
	 */
	public static boolean isGou = false;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * agentmoney keeps the last amount handed to calculate. upgradeCost holds the server's
	 * upgrade_cost and is parsed with Double.valueOf on every banner update, so it must be numeric
	 * before any check or count callback fires.
	 */
	private String userId, agentmoney, gLImg, glhw, upgradeCost;
	private boolean isChoose, user_level, isBooking;
	/**
	 * Built once by initProgressDialog and reused by collect, deletes and getstocknum, which
	 * dismiss it when their request ends.
	 */
	private Dialog loadbar;
	private ArrayList<String> tipList;
	/**
	 * Rebuilt on each checkout, delete or move click; every entry is one HashMap that later
	 * becomes part of a request string through toString.
	 */
	private ArrayList<HashMap<String, String>> goodslist, goodsnumlist, delgoodslist, collectgoodslist;
	private HashMap<String, String> goodsnummap, goodsmap, delgoodsmap,
			collectgoodsmap;
	/**
	 * promptText is the last tip list already shown, compared with the next one so identical tips
	 * pop up only once; isActivity "1" from the arguments shows the back arrow.
	 */
	private String promptText, isActivity = "0";
	private SwipeExpandableListView expandableListView;
	private ImageView iv_glImg, iv_back;
	private RecyclerView can_content_view;
	private ScrollGridLayoutManager mLinearLayoutManager;
	private RecommendedForYouAdapter mAdapter;
	/**
	 * Rows of the recommendation grid; replaced when page 1 loads and read by the item click
	 * handler to get "goodsnum".
	 */
	private ArrayList<HashMap<String, String>> goodsList;
	private View view;
	/**
	 * Flipped on every scroll event that reaches the load-more zone, so a page request goes out
	 * only on the events where it was false.
	 */
	private boolean isLoadingMore;
	/**
	 * Page number for the recommendation request; refrsh resets it to 1 and the scroll listener
	 * increments it.
	 */
	private int currtepage = 1;
	private String advance_limit,cash_limit;
	/**
	 * One slot per group, 1 when expanded.
	 */
	int[] isExpand;
	// 填充数据源
	private List<StoreInfo> groups = new ArrayList<StoreInfo>();
	/**
	 * Goods lists keyed by StoreInfo id. The loops that walk groups and their goods use
	 * children.get(id) without a null check, so each id in groups needs an entry here.
	 */
	private Map<String, List<GoodsInfo>> children = new HashMap<String, List<GoodsInfo>>();
	/**
	 * Scratch values for the item being parsed in initDatas; getGoodsInfo reads them, so they must
	 * be set for that item before it is called.
	 */
	private String limitNum = "";
	private boolean islimit = false, isQue = false, isXia = false;

	/**
	 * Raised in onResume and lowered in onPause; being public static, it can be read without an
	 * instance.
	 */
	public static boolean isForeground = false;
	/**
	 * Set together with isQue and isXia from the item status in initDatas and passed into each
	 * GoodsInfo.
	 */
	private boolean isyu = false;

	/**
	 * Builds both layouts and wires every button once. The cart layout is inflated separately and
	 * attached as the recycler header only when page 1 of recommendations arrives; the returned
	 * view holds the title bar, bottom bar and recycler.
	 */
	@Override
	public View initView() {
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		SharedPreferences sharedata = mActivity.getSharedPreferences("data", Context.MODE_PRIVATE);
		userId = sharedata.getString("userId", null);
		gLImg = sharedata.getString("gLImg", "");
		glhw = sharedata.getString("glhw", "");
		statusBarColor = sharedata.getString("topColor", "255,67,97");
		// Without arguments the back arrow stays hidden; with arguments lacking the key, getString
		// gives null and "1".equals(null) also hides it.
		Bundle bundle = getArguments();
		if(bundle!=null){
			isActivity = bundle.getString("isActivity");
		}else{
			isActivity = "0";
		}
		View rvView = View.inflate(mActivity, R.layout.fragment_shopcar_rv, null);
		rgbarr = statusBarColor.split(",");
		RelativeLayout rl_index = (RelativeLayout) rvView.findViewById(R.id.rl_index);
		// Title bar background from the saved colour at full opacity, e.g. "255,67,97" gives
		// argb(255, 255, 67, 97).
		rl_index.setBackgroundColor(Color.argb(255, Integer.valueOf(rgbarr[0]), Integer.valueOf(rgbarr[1]), Integer.valueOf(rgbarr[2])));
		// A tap on the title bar goes through exitBy2Click: one tap swaps the title for two
		// seconds, and a second tap inside that time reloads and scrolls to the top.
		rl_index.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				exitBy2Click();
			}
		});
		iv_back = (ImageView) rvView.findViewById(R.id.iv_back);
        // Finishes the host activity; the arrow is visible only when isActivity is "1".
        iv_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        if("1".equals(isActivity)){
        	iv_back.setVisibility(View.VISIBLE);
        } else {
        	iv_back.setVisibility(View.GONE);
        }
		tv_title = (TextView) rvView.findViewById(R.id.tv_title);
		rl_czzmoney = (RelativeLayout) rvView.findViewById(R.id.rl_czzmoney);
		tv_czzmoney = (TextView) rvView.findViewById(R.id.tv_czzmoney);
		tv_moneyleft = (TextView) rvView.findViewById(R.id.tv_moneyleft);
		tv_moneyright = (TextView) rvView.findViewById(R.id.tv_moneyright);
		rl_btn = (RelativeLayout) rvView.findViewById(R.id.rl_btn);
		rl_select = (RelativeLayout) rvView.findViewById(R.id.rl_select);
		cb_select = (CheckBox) rvView.findViewById(R.id.cb_select);
		ll_allmoney = (LinearLayout) rvView.findViewById(R.id.ll_allmoney);
		tv_allmoney = (TextView) rvView.findViewById(R.id.tv_allmoney);
		rl_move = (RelativeLayout) rvView.findViewById(R.id.rl_move);
		rl_finish = (RelativeLayout) rvView.findViewById(R.id.rl_finish);
		tv_finish = (TextView) rvView.findViewById(R.id.tv_finish);
		tv_modfiy = (TextView) rvView.findViewById(R.id.tv_modfiy);
		tv_all = (TextView) rvView.findViewById(R.id.tv_all);
		tv_sumWight = (TextView) rvView.findViewById(R.id.tv_sumWight);

		// Banner drawn at 80% opacity.
		rl_czzmoney.setAlpha(0.8f);
		swipeRefreshLayout = (SwipeRefreshLayout) rvView.findViewById(R.id.swipeRefreshLayout);
		// With scaling on, the spinner starts 50 px above the top edge and comes to rest 100 px
		// down.
		swipeRefreshLayout.setProgressViewOffset(true, -50, 100);
		swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#1c1c1c"), Color.parseColor("#707070"));
		swipeRefreshLayout.setOnRefreshListener(this);

		can_content_view = (RecyclerView) rvView.findViewById(R.id.can_content_view);
		// Two-column grid; SpaceItemDecoration then adds spacing of 16 with its flag set.
		mLinearLayoutManager = new ScrollGridLayoutManager(mActivity, 2);
		can_content_view.setLayoutManager(mLinearLayoutManager);
		can_content_view.addItemDecoration(new SpaceItemDecoration(16, true));

		// An empty listener makes the banner clickable, so taps on it stop there instead of
		// reaching views underneath.
		rl_czzmoney.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		((SimpleItemAnimator) can_content_view.getItemAnimator()).setSupportsChangeAnimations(false);
		// Load-more trigger: fires when the last visible position is within five of the item count
		// while scrolling down. E.g. 20 items, last visible 15, dy 8: isLoadingMore is false, so
		// page 2 is requested and the flag becomes true; the next such event only flips it back to
		// false.
		can_content_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				int lastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();
				int totalItemCount = mLinearLayoutManager.getItemCount();
				if ((lastVisibleItem >= totalItemCount - 5) && (dy > 0)) {
					if (!isLoadingMore) {
						currtepage = currtepage + 1;
						 getDataForWeb();
					}
					isLoadingMore = !isLoadingMore;
				}
			}
		});

		// Cart layout; getDataForWeb sets it as the adapter header on page 1, so the cart list is
		// not on screen until that request is parsed.
		view = View.inflate(mActivity, R.layout.new_fragment_shopcar, null);

		// Registered here and again in onHiddenChanged when shown; unregistered there when hidden.
		ListenerManager.getInstance().registerListtener(this);

		iv_glImg = (ImageView) view.findViewById(R.id.iv_glImg);
		// The saved image path is appended to NetworkConnectionsUtils.HEADER; a failed load shows
		// the local logo.
		Glide.with(mActivity).load(NetworkConnectionsUtils.HEADER + gLImg).error(R.mipmap.location_image_logo)
				.skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iv_glImg);
		DisplayMetrics metric = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		int height = metric.heightPixels; // 屏幕高度（像素）
		// Height is the saved ratio glhw times the screen width, e.g. width 1080 px and glhw "0.5"
		// give 540 px; the image sits below fl_list with 40 px top and bottom margins.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,
				(int) (width * Double.valueOf(glhw)));
		params.addRule(RelativeLayout.BELOW, R.id.fl_list);
		params.setMargins(0, 40, 0, 40);
		iv_glImg.setLayoutParams(params);

		ll_noList = (LinearLayout) view.findViewById(R.id.ll_noList);
		rl_list = (RelativeLayout) view.findViewById(R.id.rl_list);
		expandableListView = (SwipeExpandableListView) view.findViewById(R.id.expandableListView);
		// The row, the checkbox and the label share one toggle. doCheckAll reads cb_select, so the
		// checkbox is set first.
		rl_select.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (cb_select.isChecked()) {
					isChoose = false;
					cb_select.setChecked(false);
				} else {
					isChoose = true;
					cb_select.setChecked(true);
				}
				doCheckAll();
			}
		});
		// A CheckBox toggles itself before its click listener runs, so this branch only copies the
		// new state into isChoose; the row and label handlers must invert it by hand instead.
		cb_select.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!cb_select.isChecked()) {
					isChoose = false;
					cb_select.setChecked(false);
				} else {
					isChoose = true;
					cb_select.setChecked(true);
				}
				doCheckAll();
			}
		});
		tv_all.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cb_select.isChecked()) {
					isChoose = false;
					cb_select.setChecked(false);
				} else {
					isChoose = true;
					cb_select.setChecked(true);
				}
				doCheckAll();
			}
		});
		// Switches the bottom bar between checkout and edit mode. Entering edit hides the totals,
		// shows the move button and turns the finish button into a red delete; leaving edit
		// restores them and reloads through refrsh, which also clears every tick.
		tv_modfiy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (flag == 0) {
					ll_allmoney.setVisibility(View.INVISIBLE);
					rl_move.setVisibility(View.VISIBLE);
					tv_finish.setText("删除");
					tv_modfiy.setText("完成");
					rl_finish.setBackgroundColor(Color.parseColor("#bf242a"));
				} else if (flag == 1) {
					ll_allmoney.setVisibility(View.VISIBLE);
					rl_move.setVisibility(View.GONE);
					tv_finish.setText("结算(" + totalCount + ")");
					tv_modfiy.setText("编辑");
					rl_finish.setBackgroundColor(Color.parseColor("#1c1c1c"));
					refrsh();
				}
				// Alternates between 0 and 1 on each click.
				flag = (flag + 1) % 2;
			}
		});
		// Acts on the tv_modfiy label: "编辑" means checkout, "完成" means delete. Both need
		// totalCount above zero, which holds only after calculate or editTextModify has counted a
		// ticked available item.
		rl_finish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (totalCount == 0) {
					Toast.makeText(context, "请选择商品", Toast.LENGTH_LONG).show();
				} else {
					if ("编辑".equals(tv_modfiy.getText().toString())) {
						// Collects each ticked item that is neither isQue nor isXia as a map of
						// spec_sn (from getSn), status, store_id, price and num; each group's own
						// tick is first overwritten with the select-all state.
						goodslist = new ArrayList<HashMap<String, String>>();
						goodsnumlist = new ArrayList<HashMap<String, String>>();
						for (int i = 0; i < groups.size(); i++) {
							groups.get(i).setChoosed(cb_select.isChecked());
							StoreInfo group = groups.get(i);
							List<GoodsInfo> childs = children.get(group.getId());
							for (int j = 0; j < childs.size(); j++) {
								if (childs.get(j).isChoosed() && !childs.get(j).isQue() && !childs.get(j).isXia()) {
									goodsnummap = new HashMap<String, String>();
									goodsnummap.put("spec_sn", childs.get(j).getSn());
									goodsnummap.put("status", childs.get(j).getStatus());
									goodsnummap.put("store_id", childs.get(j).getStoreId());
									goodsnummap.put("price", childs.get(j).getPrice());
									goodsnummap.put("num", childs.get(j).getCount());
									goodsnumlist.add(goodsnummap);
								}
							}
						}
						// A non-empty list goes through the stock check in getstocknum; an empty
						// one opens settlement directly.
						if (goodsnumlist != null) {
							if (goodsnumlist.size() != 0) {
								getstocknum(goodsnumlist);
							} else {
								intent(goodsnumlist);
							}
						}
					} else if ("完成".equals(tv_modfiy.getText().toString())) {
						// Delete entries take spec_sn from getSpecSn, not getSn as checkout does,
						// plus status.
						delgoodslist = new ArrayList<HashMap<String, String>>();
						for (int i = 0; i < groups.size(); i++) {
							groups.get(i).setChoosed(cb_select.isChecked());
							StoreInfo group = groups.get(i);
							List<GoodsInfo> childs = children.get(group.getId());
							for (GoodsInfo goodsInfo : childs) {
								if (goodsInfo.isChoosed() && !goodsInfo.isQue() && !goodsInfo.isXia()) {
									delgoodsmap = new HashMap<String, String>();
									delgoodsmap.put("spec_sn", goodsInfo.getSpecSn());
									delgoodsmap.put("status", goodsInfo.getStatus());
									delgoodslist.add(delgoodsmap);
								}
							}
						}
						// The request body is the list's toString with '=' turned into ':', e.g.
						// [{spec_sn=A1, status=2}] becomes [{spec_sn:A1, status:2}]; key order
						// follows HashMap iteration and values are unquoted.
						deletes(delgoodslist.toString().replace("=", ":"));
					}
				}
			}
		});
		// Sends the spec_sn of every ticked available item to collect in the same toString form;
		// the cart is not reloaded afterwards.
		rl_move.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (totalCount == 0) {
					Toast.makeText(context, "请选择商品", Toast.LENGTH_LONG).show();
				} else {
					collectgoodslist = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < groups.size(); i++) {
						groups.get(i).setChoosed(cb_select.isChecked());
						StoreInfo group = groups.get(i);
						List<GoodsInfo> childs = children.get(group.getId());
						for (GoodsInfo goodsInfo : childs) {
							if (goodsInfo.isChoosed() && !goodsInfo.isQue() && !goodsInfo.isXia()) {
								collectgoodsmap = new HashMap<String, String>();
								collectgoodsmap.put("spec_sn", goodsInfo.getSpecSn());
								collectgoodslist.add(collectgoodsmap);
							}
						}
					}
					collect(collectgoodslist.toString().replace("=", ":"));
				}
			}
		});
		// Empty listener that only makes the bar clickable, so taps stop there.
		rl_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// Null removes the built-in expand arrow from group rows.
		expandableListView.setGroupIndicator(null);
		// Only recommendations are requested here; the cart itself is fetched by onResume and the
		// other reset paths.
		getDataForWeb();// 获取猜你喜欢商品
		return rvView;
	}

	/**
	 * Must run after groups and children are rebuilt, as initDatas does. isExpand is resized to
	 * the group count and kept in step by the expand and collapse listeners, which re-measure the
	 * list each time. Group clicks are consumed by returning true, so a store row cannot be
	 * collapsed by tapping; the final loop expands all groups, firing the expand listener for
	 * each.
	 */
	private void initEvents() {
		isExpand = new int[groups.size()];
		for (int i = 0; i < groups.size(); i++) {
			isExpand[i] = 0;
		}
		expandableListView.setOnGroupExpandListener(new OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				isExpand[groupPosition] = 1;
				setListHeight(expandableListView, selva);
			}
		});
		expandableListView.setOnGroupCollapseListener(new OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
				isExpand[groupPosition] = 0;
				setListHeight(expandableListView, selva);
			}
		});
		// Created before the expand loop, so the listeners' setListHeight calls see the new
		// adapter through the selva field.
		selva = new NewExpandableListAdapter(groups, children, mActivity, expandableListView);
		selva.setCheckInterface(this);
		selva.setModifyCountInterface(this);
		selva.setmListener(this);
		expandableListView.setAdapter(selva);
		expandableListView.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
		for (int i = 0; i < selva.getGroupCount(); i++) {
			expandableListView.expandGroup(i);
		}
	}

	/**
	 * Resets every total and tick and refetches the cart. The group loop below acts on whatever
	 * groups hold at that moment; the initDatas response handler clears and rebuilds them on its
	 * own.
	 */
	@Override
	public void onResume() {
		super.onResume();
		isForeground = true;
		JpushRegisterUtils.registerMessageReceiver(mActivity);
		// The analytics page started here is ended by onPageEnd in onPause.
		JAnalyticsInterface.onPageStart(mActivity, "购物车");
		if(mAdapter!=null){
			mAdapter.notifyDataSetChanged();
		}
		totalPrice = 0.00;
		agentTotalPrice = 0.00;
		sumWight=0.0;
		totalCount = 0;
		Subtotal = 0.00;
		agentSubtotal = 0.00;
		weightSubtotal = 0.0;
		context = mActivity;
		isGou = false;
		cb_select.setChecked(false);
		this.initDatas();
		sendForWeb();
		tv_allmoney.setText("0");
		tv_sumWight.setVisibility(View.GONE);
		if ("编辑".equals(tv_modfiy.getText().toString())) {
			tv_finish.setText("结算(0)");
		} else if ("完成".equals(tv_modfiy.getText().toString())) {
			tv_finish.setText("删除");
		}
		if (groups != null && groups.size() > 0) {
			for (int i = 0; i < groups.size(); i++) {
				groups.get(i).setChoosed(cb_select.isChecked());
				StoreInfo group = groups.get(i);
				group.setSubtotal("0");
				group.setAgentSubtotal("0");
				group.setWeightSubtotal("0");
			}
		}
		setCartNum();
		// With type "0" calculate only zeroes the totals and stores "2800" in agentmoney; no label
		// is updated.
		calculate("2800", "0");
	}

	@Override
	public void onPause() {
		isForeground = false;
		super.onPause();
		JAnalyticsInterface.onPageEnd(mActivity, "购物车");
	}

	/**
	 * Fires when the fragment is shown or hidden by a transaction rather than resumed: hiding
	 * unregisters from ListenerManager, and showing repeats the reset part of onResume and
	 * registers again.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			ListenerManager.getInstance().unRegisterListener(this);
		} else {
			totalPrice = 0.00;
			agentTotalPrice = 0.00;
			sumWight=0.0;
			totalCount = 0;
			Subtotal = 0.00;
			agentSubtotal = 0.00;
			weightSubtotal = 0.0;
			context = mActivity;
			isGou = false;
			cb_select.setChecked(false);
			this.initDatas();
			sendForWeb();
			tv_allmoney.setText("0");
			tv_sumWight.setVisibility(View.GONE);
			if ("编辑".equals(tv_modfiy.getText().toString())) {
				tv_finish.setText("结算(0)");
			} else if ("完成".equals(tv_modfiy.getText().toString())) {
				tv_finish.setText("删除");
			}
			if (groups != null && groups.size() > 0) {
				for (int i = 0; i < groups.size(); i++) {
					groups.get(i).setChoosed(cb_select.isChecked());
					StoreInfo group = groups.get(i);
					group.setSubtotal("0");
					group.setAgentSubtotal("0");
					group.setWeightSubtotal("0");
				}
			}
			setCartNum();
			calculate("2800", "0");
			ListenerManager.getInstance().registerListtener(this);
		}
	}

	/**
	 * Built with the default constructor, so it runs on the looper of the thread that constructs
	 * the fragment; exitBy2Click's Timer posts message 200 here so the title is restored off the
	 * timer thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				tv_title.setText("购物车");
				break;
			}
		}
	};

	/**
	 * Counts units of every item that is neither isQue nor isXia, ticked or not, e.g. counts "2"
	 * and "3" give 5. The label shows that number only when totalPrice is nonzero, otherwise
	 * "结算(0)", and reads "删除" in edit mode. It also overwrites each group's tick with the
	 * select-all state.
	 */
	private void setCartNum() {
		int count = 0;
		for (int i = 0; i < groups.size(); i++) {
			groups.get(i).setChoosed(cb_select.isChecked());
			StoreInfo group = groups.get(i);
			List<GoodsInfo> childs = children.get(group.getId());
			for (GoodsInfo goodsInfo : childs) {
				if (!goodsInfo.isQue() && !goodsInfo.isXia()) {
					count += Integer.valueOf(goodsInfo.getCount());
				}
			}
		}
		if ("完成".equals(tv_modfiy.getText().toString())) {
			tv_finish.setText("删除");
		} else {
			if (totalPrice == 0.00) {
				tv_finish.setText("结算(0)");
			} else {
				tv_finish.setText("结算(" + count + ")");
			}
		}
	}

	/**
	 * Fetches the cart and rebuilds all cart state from the response. promptText is read first so
	 * incoming tips can be compared against what was last shown.
	 */
	private void initDatas() {
		SharedPreferences sharedata = mActivity.getSharedPreferences("data", Context.MODE_PRIVATE);
		promptText = sharedata.getString("promptText", "");
		MyJsonParsersUtils.okHttpMethod("yes", NetworkConnectionsUtils.getCart, null, mActivity,
				new MyOkHttpCallback() {
					@Override
					public void onMyError(Call call, Exception e) {
						swipeRefreshLayout.setRefreshing(false);
						Toast.makeText(mActivity, "网络异常！", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onMyResponse(String response) {
						if (response != null) {
							try {
								String total_num;
								JSONObject obj = new JSONObject(response);
								// Both collections are emptied before parsing; a JSONException
								// partway through leaves them partly filled.
								groups.clear();
								children.clear();
								user_level = obj.getBoolean("user_level");
								String advance_server = obj.getString("advance_server");
								upgradeCost = obj.getString("upgrade_cost");
								JSONObject objcart = obj.getJSONObject("cart");
								JSONArray arrsupplier = objcart.getJSONArray("store");
								// The literal string "null" and an empty value both count as zero.
								if (!"null".equals(objcart.getString("total_num"))
										&& !"".equals(objcart.getString("total_num"))
										&& objcart.getString("total_num") != null) {
									total_num = objcart.getString("total_num");
								} else {
									total_num = "0";
								}
								// The badge is a static view on MainActivity and is skipped while
								// null. Over 99 shows "99+", 10 to 99 wrap content with 6 px side
								// padding, 1 to 9 a fixed 35 by 35 box without padding; e.g. 120
								// gives "99+", 12 gives "12".
								if (MainActivity.tv_shopcarnum != null) {
									if ("0".equals(total_num)) {
										MainActivity.tv_shopcarnum.setVisibility(View.GONE);
									} else {
										MainActivity.tv_shopcarnum.setVisibility(View.VISIBLE);
										if (Integer.valueOf(total_num) > 99) {
											FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) MainActivity.tv_shopcarnum
													.getLayoutParams();
											linearParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
											linearParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
											MainActivity.tv_shopcarnum.setPadding(6, 0, 6, 0);
											MainActivity.tv_shopcarnum.setLayoutParams(linearParams);
											MainActivity.tv_shopcarnum.setText("99+");
										} else if (Integer.valueOf(total_num) > 9) {
											FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) MainActivity.tv_shopcarnum
													.getLayoutParams();
											linearParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
											linearParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
											MainActivity.tv_shopcarnum.setPadding(6, 0, 6, 0);
											MainActivity.tv_shopcarnum.setLayoutParams(linearParams);
											MainActivity.tv_shopcarnum.setText(total_num);
										} else {
											FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) MainActivity.tv_shopcarnum
													.getLayoutParams();
											linearParams.width = 35;
											linearParams.height = 35;
											MainActivity.tv_shopcarnum.setPadding(0, 0, 0, 0);
											MainActivity.tv_shopcarnum.setLayoutParams(linearParams);
											MainActivity.tv_shopcarnum.setText(total_num);
										}
									}
								}
								// Tips are shown only when their toString differs from promptText,
								// which is then saved, so the same tip list pops up once across
								// visits.
								tipList = new ArrayList<String>();
								if (!obj.isNull("tip")) {
									JSONArray tiparr = obj.getJSONArray("tip");
									for (int i = 0; i < tiparr.length(); i++) {
										tipList.add(tiparr.getString(i));
									}
								}
								if (tipList.size() > 0) {
									String tipsStr = tipList.toString();
									if (!promptText.equals(tipsStr)) {
										SharedPreferences sharedata = mActivity.getSharedPreferences("data", Context.MODE_PRIVATE);
										Editor editor = sharedata.edit();
										editor.putString("promptText", tipList.toString());
										editor.commit();
										initPopWindow(tipList);
									}
								}
								// user_level true hides the banner; otherwise it shows the full
								// upgrade_cost as the shortfall.
								if (user_level) {
									rl_czzmoney.setVisibility(View.GONE);
								} else {
									rl_czzmoney.setVisibility(View.VISIBLE);
									tv_moneyleft.setText("还差");
									tv_czzmoney.setText("¥" + upgradeCost);
									tv_moneyright.setText("元（黑卡价）可立即享受黑卡价，并恢复黑卡买手！");
								}
								// Each store becomes a StoreInfo, and its items go into three
								// lists so that ordinary items come first, then isQue items, then
								// isXia items.
								if (arrsupplier.length() > 0) {
									ll_noList.setVisibility(View.GONE);
									rl_list.setVisibility(View.VISIBLE);
									for (int i = 0; i < arrsupplier.length(); i++) {
										JSONObject objsupplier = arrsupplier.getJSONObject(i);
										groups.add(new StoreInfo(objsupplier.getString("isGN"), objsupplier
												.getString("supp"), objsupplier.getString("name"), advance_server, "0",objsupplier.getString("desc")));
										List<GoodsInfo> products = new ArrayList<GoodsInfo>();
										List<GoodsInfo> queproducts = new ArrayList<GoodsInfo>();
										List<GoodsInfo> xiaproducts = new ArrayList<GoodsInfo>();
										JSONArray arritem = objsupplier.getJSONArray("item");
										if (arritem.length() > 0) {
											for (int j = 0; j < arritem.length(); j++) {
												JSONObject objitem = arritem.getJSONObject(j);
												// Status "-1" sets isXia, "0" isQue, "1" isyu, and
												// "2" clears all three; any other value leaves the
												// flags as the previous item set them, since they
												// are fields.
												String status = objitem.getString("status");
												if ("-1".equals(status)) {
													isXia = true;
													isyu = false;
													isQue = false;
												} else if ("0".equals(status)) {
													isXia = false;
													isyu = false;
													isQue = true;
												} else if ("1".equals(status)) {
													isXia = false;
													isyu = true;
													isQue = false;
												} else if ("2".equals(status)) {
													isXia = false;
													isyu = false;
													isQue = false;
												}
												// A missing limit_num or "0" means no limit.
												if (!objitem.isNull("limit_num")) {
													if ("0".equals(objitem.getString("limit_num"))) {
														islimit = false;
														limitNum = "";
													} else {
														islimit = true;
														limitNum = objitem.getString("limit_num");
													}
												} else {
													islimit = false;
													limitNum = "";
												}
												// Only "1" counts as booking; a missing key means
												// false.
												if (!objitem.isNull("is_booking")) {
													isBooking = "1".equals(objitem.getString("is_booking"));
												} else {
													isBooking = false;
												}
												// A missing or blank tax_single reaches GoodsInfo as
												// "0", in each of the three branches.
												if (isXia) {
													if (!objitem.isNull("tax_single")) {
														String tax_single = objitem.getString("tax_single");
														if (!"".equals(tax_single) && tax_single != null) {
															getGoodsInfo(xiaproducts, objitem, tax_single);
														} else {
															getGoodsInfo(xiaproducts, objitem, "0");
														}
													}else{
														getGoodsInfo(xiaproducts, objitem, "0");
													}
												} else if (isQue) {
													if (!objitem.isNull("tax_single")) {
														String tax_single = objitem.getString("tax_single");
														if (!"".equals(tax_single) && tax_single != null) {
															getGoodsInfo(queproducts, objitem, tax_single);
														} else {
															getGoodsInfo(queproducts, objitem, "0");
														}
													}else{
														getGoodsInfo(queproducts, objitem, "0");
													}
												} else {
													if (!objitem.isNull("tax_single")) {
														String tax_single = objitem.getString("tax_single");
														if (!"".equals(tax_single) && tax_single != null) {
															getGoodsInfo(products, objitem, tax_single);
														} else {
															getGoodsInfo(products, objitem, "0");
														}
													}else{
														getGoodsInfo(products, objitem, "0");
													}
												}
											}
										}
										products.addAll(queproducts);
										products.addAll(xiaproducts);
										children.put(groups.get(i).getId(), products);
									}
									// The adapter is rebuilt only when at least one store came
									// back; an empty cart just shows ll_noList.
									initEvents();
								} else {
									ll_noList.setVisibility(View.VISIBLE);
									rl_list.setVisibility(View.GONE);
								}
								// Each path of the response handler stops the pull-to-refresh
								// spinner.
								swipeRefreshLayout.setRefreshing(false);
							} catch (JSONException e) {
								swipeRefreshLayout.setRefreshing(false);
								e.printStackTrace();
								Toast.makeText(mActivity, "服务器异常！", Toast.LENGTH_SHORT).show();
							}
						} else {
							swipeRefreshLayout.setRefreshing(false);
							Toast.makeText(mActivity, "服务器异常！", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Builds one GoodsInfo from the item JSON plus the current scratch fields islimit, limitNum,
	 * isQue, isXia, isyu and isBooking. A missing key raises JSONException, caught here, so that
	 * item is dropped and the rest still parse. spec_img is prefixed with
	 * NetworkConnectionsUtils.HEADER.
	 */
	public void getGoodsInfo(List<GoodsInfo> products, JSONObject objitem, String tax_single) {
		try {
			products.add(
					new GoodsInfo(objitem.getString("goods_id"), objitem.getString("goods_name"), objitem.getString("goods_sn"),
							objitem.getString("spec_sn"), objitem.getString("erpPrdNo"),
							objitem.getString("price"), objitem.getString("spec_price"),
							objitem.getString("agent_price"), objitem.getString("num"),
							NetworkConnectionsUtils.HEADER + objitem.getString("spec_img"),
							objitem.getString("stock_num"), islimit, limitNum, isQue, isXia, isyu, objitem.getString("status"),
							objitem.getString("store_id"), objitem.getString("rec_id"), isBooking, objitem.getString("isOnAct"), objitem.getString("spec_weight"), objitem.getString("distribution_mark"), tax_single));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the loading dialog and posts the checked string to the shoucahgn endpoint; each
	 * response branch dismisses the dialog, and the server message is toasted when result is
	 * false.
	 */
	private void collect(String checked) {
		initProgressDialog();
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("checked", checked);
		MyJsonParsersUtils.okHttpMethod("yes", NetworkConnectionsUtils.shoucahgn, paramsMap, mActivity,
				new MyOkHttpCallback() {
					@Override
					public void onMyError(Call call, Exception e) {
						loadbar.dismiss();
						Toast.makeText(mActivity, "网络异常！", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onMyResponse(String response) {
						if (response != null) {
							try {
								JSONObject obj = new JSONObject(response);
								boolean result = obj.getBoolean("result");
								if (result) {
									Toast.makeText(mActivity, "移入收藏成功 !", Toast.LENGTH_SHORT).show();
								} else {
									// 网络数据错误
									String message = obj.getString("message");
									Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
								}
								loadbar.dismiss();
							} catch (JSONException e) {
								e.printStackTrace();
								loadbar.dismiss();
								Toast.makeText(mActivity, "服务器异常！", Toast.LENGTH_SHORT).show();
							}
						} else {
							loadbar.dismiss();
							Toast.makeText(mActivity, "服务器异常！", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * On success it reloads the whole screen through refrsh instead of editing groups locally.
	 */
	private void deletes(String s) {
		initProgressDialog();
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("checked", s);
		MyJsonParsersUtils.okHttpMethod("yes", NetworkConnectionsUtils.shanchuan, paramsMap, mActivity,
				new MyOkHttpCallback() {
					@Override
					public void onMyError(Call call, Exception e) {
						loadbar.dismiss();
						Toast.makeText(mActivity, "网络异常！", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onMyResponse(String response) {
						if (response != null) {
							try {
								JSONObject obj = new JSONObject(response);
								boolean result = obj.getBoolean("result");
								if (result) {
									Toast.makeText(mActivity, "删除成功 !", Toast.LENGTH_SHORT).show();
									refrsh();
								} else {
									// 网络数据错误
									String message = obj.getString("message");
									Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
								}
								loadbar.dismiss();
							} catch (JSONException e) {
								e.printStackTrace();
								loadbar.dismiss();
								Toast.makeText(mActivity, "服务器异常！", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(mActivity, "服务器异常！", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Posts the item code as "val" without a loading dialog; on success refrsh reloads the cart.
	 */
	public void outStock(String goodsn) {
		// 加入预定
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("val", goodsn);
		MyJsonParsersUtils.okHttpMethod("yes", NetworkConnectionsUtils.outStock, paramsMap, mActivity,
				new MyOkHttpCallback() {
					@Override
					public void onMyError(Call call, Exception e) {
						Toast.makeText(mActivity, "网络异常！", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onMyResponse(String response) {
						if (response != null) {
							try {
								JSONObject obj = new JSONObject(response);
								boolean result = obj.getBoolean("result");
								if (result) {
									refrsh();
									Toast.makeText(mActivity, "已添加到预定商品！", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(mActivity, "添加失败！", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(mActivity, "服务器异常！", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(mActivity, "服务器异常！", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Asks the server to check stock for the list, sent in the same toString form as a delete. On
	 * result true, or false with an empty message array, it rebuilds the list from the current
	 * ticks rather than the argument and opens settlement; otherwise it shows the non-blank
	 * messages in the prompt dialog and stays on the cart.
	 */
	public void getstocknum(final ArrayList<HashMap<String, String>> list) {
		String str = list.toString().replace("=", ":");
		initProgressDialog();
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("checked", str);
		MyJsonParsersUtils.okHttpMethod("yes", NetworkConnectionsUtils.getstocknum, paramsMap, mActivity,
				new MyOkHttpCallback() {
					@Override
					public void onMyError(Call call, Exception e) {
						loadbar.dismiss();
						Toast.makeText(mActivity, "网络异常！", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onMyResponse(String response) {
						if (response != null) {
							try {
								JSONObject obj = new JSONObject(response);
								boolean result = obj.getBoolean("result");
								if (result) {
									goodslist = new ArrayList<HashMap<String, String>>();
									goodsnumlist = new ArrayList<HashMap<String, String>>();
									for (int i = 0; i < groups.size(); i++) {
										groups.get(i).setChoosed(cb_select.isChecked());
										StoreInfo group = groups.get(i);
										List<GoodsInfo> childs = children.get(group.getId());
										for (int j = 0; j < childs.size(); j++) {
											if (childs.get(j).isChoosed() && !childs.get(j).isQue()
													&& !childs.get(j).isXia()) {
												goodsnummap = new HashMap<String, String>();
												goodsnummap.put("spec_sn", childs.get(j).getSn());
												goodsnummap.put("status", childs.get(j).getStatus());
												goodsnummap.put("store_id", childs.get(j).getStoreId());
												goodsnummap.put("price", childs.get(j).getPrice());
												goodsnummap.put("num", childs.get(j).getCount());
												goodsnumlist.add(goodsnummap);
											}
										}
									}
									intent(goodsnumlist);
								} else {
									// message must be a JSON array here; any other type throws and
									// ends in the server-error toast.
									JSONArray messages = obj.getJSONArray("message");
									if(messages.length()==0){
										goodslist = new ArrayList<HashMap<String, String>>();
										goodsnumlist = new ArrayList<HashMap<String, String>>();
										for (int i = 0; i < groups.size(); i++) {
											groups.get(i).setChoosed(cb_select.isChecked());
											StoreInfo group = groups.get(i);
											List<GoodsInfo> childs = children.get(group.getId());
											for (int j = 0; j < childs.size(); j++) {
												if (childs.get(j).isChoosed() && !childs.get(j).isQue()
														&& !childs.get(j).isXia()) {
													goodsnummap = new HashMap<String, String>();
													goodsnummap.put("spec_sn", childs.get(j).getSn());
													goodsnummap.put("status", childs.get(j).getStatus());
													goodsnummap.put("store_id", childs.get(j).getStoreId());
													goodsnummap.put("price", childs.get(j).getPrice());
													goodsnummap.put("num", childs.get(j).getCount());
													goodsnumlist.add(goodsnummap);
												}
											}
										}
										intent(goodsnumlist);
									}else{
										ArrayList<String> text = new ArrayList<String>();
										for (int i = 0; i < messages.length(); i++) {
											if (!"".equals(messages.getString(i))) {
												text.add(messages.getString(i));
											}
										}
										initPopWindow(text);
									}
								}
								loadbar.dismiss();
							} catch (JSONException e) {
								loadbar.dismiss();
								e.printStackTrace();
								Toast.makeText(mActivity, "服务器异常！", Toast.LENGTH_SHORT).show();
							}
						} else {
							loadbar.dismiss();
							Toast.makeText(mActivity, "服务器异常！", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	public void sendForWeb() {
	}

	/**
	 * Makes a new dialog per call listing the strings; its only button dismisses it.
	 */
	public void initPopWindow(ArrayList<String> arr) {
		final Dialog dialog = new Dialog(mActivity, R.style.load_dialog);
		View view = View.inflate(mActivity, R.layout.shappingcar_prompt_dialog, null);
		dialog.setContentView(view);
		MyListView mListView = (MyListView) view.findViewById(R.id.mListView);
		TextView tv_goshopcar = (TextView) view.findViewById(R.id.tv_goshopcar);
		ShopcarPromptDialogAdapter shopcarPromptDialogAdapter = new ShopcarPromptDialogAdapter(arr, mActivity);
		mListView.setAdapter(shopcarPromptDialogAdapter);
		tv_goshopcar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Same single-button dialog, showing one line of text.
	 */
	public void initxiangouPopWindow(String text) {
		final Dialog dialog = new Dialog(mActivity, R.style.load_dialog);
		View view = View.inflate(mActivity, R.layout.shappingcar_xiangou_dialog, null);
		dialog.setContentView(view);
		TextView tv_text = (TextView) view.findViewById(R.id.tv_text);
		TextView tv_goshopcar = (TextView) view.findViewById(R.id.tv_goshopcar);
		tv_text.setText(text);
		tv_goshopcar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Stock-shortage dialog. The view with id tv_del_cancel is labelled "是" and calls outStock for
	 * goodsn; tv_del is labelled "否" and only closes.
	 */
	public void initxianZhuanYuPopWindow(String stockNum, final String goodsn) {
		final Dialog dialog = new Dialog(mActivity, R.style.load_dialog);
		View view = View.inflate(mActivity, R.layout.payfinish_dialog, null);
		dialog.setContentView(view);
		TextView tv_del_cancel = (TextView) view.findViewById(R.id.tv_del_cancel);
		TextView tv_del = (TextView) view.findViewById(R.id.tv_del);
		TextView title = (TextView) view.findViewById(R.id.title);
		TextView message = (TextView) view.findViewById(R.id.message);
		title.setText("该商品库存不足(库存数" + stockNum + ")");
		message.setText("可继续添加到预订商品是否继续添加");
		tv_del.setText("否");
		tv_del_cancel.setText("是");
		tv_del_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				outStock(goodsn);
			}
		});
		tv_del.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Settlement gets the list's raw toString in the "goodsList" extra, so unlike request bodies
	 * it keeps '=' separators, e.g. [{num=2, price=9.9}].
	 */
	public void intent(final ArrayList<HashMap<String, String>> goodsnumlist) {
		Intent intetner = new Intent(getContext(), NewSettlementActivity.class);
		intetner.putExtra("goodsList", goodsnumlist.toString());
		startActivity(intetner);
	}

	/**
	 * Removes ticked available items locally, then drops groups left empty; their entries stay in
	 * children. Subtotals are reset before the removal, the list is redrawn and re-measured, and
	 * the banner is recomputed from the agent prices of remaining ticked items, e.g. upgradeCost
	 * "500" with 320 ticked gives "还差 ¥180.00".
	 */
	protected void doDelete() {
		List<StoreInfo> toBeDeleteGroups = new ArrayList<StoreInfo>();
		for (int i = 0; i < groups.size(); i++) {
			StoreInfo group = groups.get(i);

			List<GoodsInfo> toBeDeleteProducts = new ArrayList<GoodsInfo>();
			List<GoodsInfo> childs = children.get(group.getId());
			for (int j = 0; j < childs.size(); j++) {
				if (childs.get(j).isChoosed() && !childs.get(j).isQue() && !childs.get(j).isXia()) {
					toBeDeleteProducts.add(childs.get(j));
				}
			}
			childs.removeAll(toBeDeleteProducts);
			if (childs.size() <= 0) {
				toBeDeleteGroups.add(group);
			}
		}

		if (groups != null && groups.size() > 0) {
			for (int i = 0; i < groups.size(); i++) {
				groups.get(i).setChoosed(cb_select.isChecked());
				StoreInfo group = groups.get(i);
				group.setSubtotal("0");
				group.setAgentSubtotal("0");
				group.setWeightSubtotal("0");
			}
		}
		groups.removeAll(toBeDeleteGroups);
		setCartNum();
		selva.notifyDataSetChanged();
		setListHeight(expandableListView, selva);

		double sumSubtotal = 0.0;
		for (int i = 0; i < groups.size(); i++) {
			StoreInfo sumgroup = groups.get(i);
			List<GoodsInfo> sumchilds = children.get(sumgroup.getId());
			for (int j = 0; j < sumchilds.size(); j++) {
				if (sumchilds.get(j).isChoosed()) {
					sumSubtotal += Double.valueOf(sumchilds.get(j).getAgent_price()) * Double.valueOf(sumchilds.get(j).getCount());
				}
			}
		}
		// Formatting to two decimals first means a shortfall under 0.005 becomes 0.00 and counts
		// as reached.
		DecimalFormat df22 = new DecimalFormat("######0.00");
		String str1 = String.valueOf(df22.format(Double.valueOf(upgradeCost) - sumSubtotal));
		if (Double.valueOf(str1) <= 0) {
			tv_moneyleft.setText("已达到");
			tv_czzmoney.setText("¥" + upgradeCost);
			tv_moneyright.setText("（黑卡价）可立即享受黑卡价，并恢复黑卡买手！");
		} else {
			DecimalFormat df13 = new DecimalFormat("######0.00");
			String agentmoneystr = String.valueOf(df13.format(Double.valueOf(str1)));
			tv_moneyleft.setText("还差");
			tv_czzmoney.setText("¥" + agentmoneystr);
			tv_moneyright.setText("（黑卡价）可立即享受黑卡价，并恢复黑卡买手！");
		}
	}

	/**
	 * 增加
	 */
	@Override
	public void doIncrease(int groupPosition, int childPosition, View showCountView, String isadd) {
		// With a null isadd the count goes up by one here and on screen; otherwise the stored
		// count is taken as is and only totals are recomputed. The fields sum ticked available
		// items across all groups, the locals do the same for this group, and the shortfall is
		// clamped at "0", e.g. upgradeCost "1000" with 850 ticked gives "150.00", with 1200 gives
		// "0".
		StoreInfo group = groups.get(groupPosition);
		List<GoodsInfo> childs = children.get(group.getId());
		GoodsInfo product = (GoodsInfo) selva.getChild(groupPosition, childPosition);

		if (isadd == null) {
			int currentCount = Integer.valueOf(product.getCount());
			currentCount++;
			product.setCount(String.valueOf(currentCount));
			((TextView) showCountView).setText(currentCount + "");
		}

		Subtotal = 0.00;
		agentSubtotal = 0.00;
		weightSubtotal = 0.0;
		double childSubtotal = 0.0, childAgentSubtotal = 0.0, childWeightSubtotal = 0.0;
		for (int i = 0; i < groups.size(); i++) {
			StoreInfo sumgroup = groups.get(i);
			List<GoodsInfo> sumchilds = children.get(sumgroup.getId());
			for (int j = 0; j < sumchilds.size(); j++) {
				if (sumchilds.get(j).isChoosed() && !sumchilds.get(j).isQue() && !sumchilds.get(j).isXia()) {
					Subtotal += Double.valueOf(sumchilds.get(j).getPrice()) * Double.valueOf(sumchilds.get(j).getCount());
					agentSubtotal += Double.valueOf(sumchilds.get(j).getAgent_price()) * Double.valueOf(sumchilds.get(j).getCount());
					weightSubtotal += Double.valueOf(sumchilds.get(j).getSpec_weight()) * Double.valueOf(sumchilds.get(j).getCount());
				}
			}
		}

		for (int i = 0; i < childs.size(); i++) {
			if (!childs.get(i).isQue() && !childs.get(i).isXia() && childs.get(i).isChoosed()) {
				childSubtotal += Double.valueOf(childs.get(i).getPrice()) * Double.valueOf(childs.get(i).getCount());
				childAgentSubtotal += Double.valueOf(childs.get(i).getAgent_price()) * Double.valueOf(childs.get(i).getCount());
				childWeightSubtotal += Double.valueOf(childs.get(i).getSpec_weight()) * Double.valueOf(childs.get(i).getCount());
			}
		}

		// Money subtotals keep two decimals and weight four, e.g. a spec_weight of 0.125 at count
		// 3 is stored as "0.3750".
		DecimalFormat df = new DecimalFormat("######0.00");
		String Subtotalstr = String.valueOf(df.format(childSubtotal));
		DecimalFormat df1 = new DecimalFormat("######0.00");
		String agentSubtotalstr = String.valueOf(df1.format(childAgentSubtotal));
		DecimalFormat df3 = new DecimalFormat("######0.0000");
		String childWeightSubtotalstr = String.valueOf(df3.format(childWeightSubtotal));
		group.setSubtotal(Subtotalstr);
		group.setAgentSubtotal(agentSubtotalstr);
		group.setWeightSubtotal(childWeightSubtotalstr);
		DecimalFormat df2 = new DecimalFormat("######0.00");
		String str;
		if (Double.valueOf(upgradeCost) - agentSubtotal > 0) {
			str = String.valueOf(df2.format(Double.valueOf(upgradeCost) - agentSubtotal));
		} else {
			str = "0";
		}
		calculate(str, "1");
		selva.notifyDataSetChanged();
	}

	/**
	 * 减少
	 */
	@Override
	public void doDecrease(int groupPosition, int childPosition, View showCountView, String isadd) {
		// Mirrors doIncrease, but a count of 1 returns at once, so this path never takes a count
		// below 1 and skips the recompute when it refuses.
		StoreInfo group = groups.get(groupPosition);
		List<GoodsInfo> childs = children.get(group.getId());
		GoodsInfo product = (GoodsInfo) selva.getChild(groupPosition, childPosition);

		if (isadd == null) {
			int currentCount = Integer.valueOf(product.getCount());
			if (currentCount == 1) {
				return;
			}
			currentCount--;
			product.setCount(String.valueOf(currentCount));
			((TextView) showCountView).setText(currentCount + "");
		}
		Subtotal = 0.00;
		agentSubtotal = 0.00;
		weightSubtotal = 0.0;
		double childSubtotal = 0.0, childAgentSubtotal = 0.0, childWeightSubtotal = 0.0;
		for (int i = 0; i < groups.size(); i++) {
			StoreInfo sumgroup = groups.get(i);
			List<GoodsInfo> sumchilds = children.get(sumgroup.getId());
			for (int j = 0; j < sumchilds.size(); j++) {
				if (sumchilds.get(j).isChoosed() && !sumchilds.get(j).isQue() && !sumchilds.get(j).isXia()) {
					Subtotal += Double.valueOf(sumchilds.get(j).getPrice()) * Double.valueOf(sumchilds.get(j).getCount());
					agentSubtotal += Double.valueOf(sumchilds.get(j).getAgent_price()) * Double.valueOf(sumchilds.get(j).getCount());
					weightSubtotal += Double.valueOf(sumchilds.get(j).getSpec_weight()) * Double.valueOf(sumchilds.get(j).getCount());
				}
			}
		}
		for (int i = 0; i < childs.size(); i++) {
			if (!childs.get(i).isQue() && !childs.get(i).isXia() && childs.get(i).isChoosed()) {
				childSubtotal += Double.valueOf(childs.get(i).getPrice()) * Double.valueOf(childs.get(i).getCount());
				childAgentSubtotal += Double.valueOf(childs.get(i).getAgent_price()) * Double.valueOf(childs.get(i).getCount());
				childWeightSubtotal += Double.valueOf(childs.get(i).getSpec_weight()) * Double.valueOf(childs.get(i).getCount());
			}
		}

		DecimalFormat df = new DecimalFormat("######0.00");
		String Subtotalstr = String.valueOf(df.format(childSubtotal));
		DecimalFormat df1 = new DecimalFormat("######0.00");
		String agentSubtotalstr = String.valueOf(df1.format(childAgentSubtotal));
		DecimalFormat df3 = new DecimalFormat("######0.0000");
		String childWeightSubtotalstr = String.valueOf(df3.format(childWeightSubtotal));
		group.setSubtotal(Subtotalstr);
		group.setAgentSubtotal(agentSubtotalstr);
		group.setWeightSubtotal(childWeightSubtotalstr);
		DecimalFormat df2 = new DecimalFormat("######0.00");
		String str;
		if (Double.valueOf(upgradeCost) - agentSubtotal > 0) {
			str = String.valueOf(df2.format(Double.valueOf(upgradeCost) - agentSubtotal));
		} else {
			str = "0";
		}
		calculate(str, "1");
		selva.notifyDataSetChanged();
	}

	/**
	 * Removes one item and drops the store once it is empty, resetting isExpand to zeros for the
	 * new size. calculate first gets upgradeCost minus the removed item's agentPrice, before
	 * subtotals are recomputed; the banner text is then rewritten at the end from the remaining
	 * ticked items, while isGou keeps calculate's value. Resetting the adapter and expanding every
	 * group rebuilds the rows and refills isExpand through the expand listener.
	 */
	@Override
	public void childDelete(int groupPosition, int childPosition, String agentPrice) {
		children.get(groups.get(groupPosition).getId()).remove(childPosition);
		StoreInfo group = groups.get(groupPosition);
		List<GoodsInfo> childs = children.get(group.getId());
		if (childs.size() == 0) {
			groups.remove(groupPosition);
			isExpand = new int[groups.size()];
		}

		DecimalFormat df = new DecimalFormat("######0.00");
		String str;
		if (Double.valueOf(upgradeCost) - Double.valueOf(agentPrice) > 0) {
			str = String
					.valueOf(df.format(Double.valueOf(upgradeCost) - Double.valueOf(agentPrice)));
		} else {
			str = "0";
		}

		// Only the money subtotals are reset here; the loop below rewrites all three for every
		// group anyway.
		if (groups != null && groups.size() > 0) {
			for (int i = 0; i < groups.size(); i++) {
				groups.get(i).setChoosed(cb_select.isChecked());
				StoreInfo group1 = groups.get(i);
				group1.setSubtotal("0");
				group1.setAgentSubtotal("0");
			}
		}

		calculate(str, "1");
		for (int j = 0; j < groups.size(); j++) {
			StoreInfo group1 = groups.get(j);
			List<GoodsInfo> childs1 = children.get(group1.getId());
			// Zeroed per group, so after the loop these fields hold only the last group's values.
			Subtotal = 0.00;
			agentSubtotal = 0.00;
			weightSubtotal = 0.0;
			for (int i = 0; i < childs1.size(); i++) {
				if (!childs1.get(i).isQue() && !childs1.get(i).isXia() && childs1.get(i).isChoosed()) {
					Subtotal += Double.valueOf(childs1.get(i).getPrice()) * Double.valueOf(childs1.get(i).getCount());
					agentSubtotal += Double.valueOf(childs1.get(i).getAgent_price()) * Double.valueOf(childs1.get(i).getCount());
					weightSubtotal += Double.valueOf(childs1.get(i).getSpec_weight()) * Double.valueOf(childs1.get(i).getCount());
				}
			}
			DecimalFormat df2 = new DecimalFormat("######0.00");
			String subtotalstr = String.valueOf(df2.format(Subtotal));

			DecimalFormat df12 = new DecimalFormat("######0.00");
			String agentSubtotalstr = String.valueOf(df12.format(agentSubtotal));

			DecimalFormat df3 = new DecimalFormat("######0.0000");
			String weightSubtotalstr = String.valueOf(df3.format(weightSubtotal));
			group1.setSubtotal(subtotalstr);
			group1.setAgentSubtotal(agentSubtotalstr);
			group1.setWeightSubtotal(weightSubtotalstr);
		}
		selva.notifyDataSetChanged();
		expandableListView.setAdapter(selva);
		for (int i = 0; i < selva.getGroupCount(); i++) {
			expandableListView.expandGroup(i);
		}
		setListHeight(expandableListView, selva);

		double sumSubtotal = 0.0;
		for (int i = 0; i < groups.size(); i++) {
			StoreInfo sumgroup = groups.get(i);
			List<GoodsInfo> sumchilds = children.get(sumgroup.getId());
			for (int j = 0; j < sumchilds.size(); j++) {
				if (sumchilds.get(j).isChoosed()) {
					sumSubtotal += Double.valueOf(sumchilds.get(j).getAgent_price()) * Double.valueOf(sumchilds.get(j).getCount());
				}
			}
		}
		DecimalFormat df22 = new DecimalFormat("######0.00");
		String str1 = String.valueOf(df22.format(Double.valueOf(upgradeCost) - sumSubtotal));
		if (Double.valueOf(str1) <= 0) {
			tv_moneyleft.setText("已达到");
			tv_czzmoney.setText("¥" + upgradeCost);
			tv_moneyright.setText("（黑卡价）可立即享受黑卡价，并恢复黑卡买手！");
		} else {
			DecimalFormat df13 = new DecimalFormat("######0.00");
			String agentmoneystr = String.valueOf(df13.format(Double.valueOf(str1)));
			tv_moneyleft.setText("还差");
			tv_czzmoney.setText("¥" + agentmoneystr);
			tv_moneyright.setText("（黑卡价）可立即享受黑卡价，并恢复黑卡买手！");
		}
	}

	/**
	 * Runs after a count is typed in. Recomputes this group's subtotals and all totals, then
	 * updates the finish label, banner, isGou, bottom total and tax line itself instead of calling
	 * calculate, so display changes must be made in both places. The banner sum here counts every
	 * ticked item, isQue and isXia ones included.
	 */
	@Override
	public void editTextModify(int groupPosition, int childPosition) {
		StoreInfo group1 = groups.get(groupPosition);
		List<GoodsInfo> childs = children.get(group1.getId());
		totalCount = 0;
		totalPrice = 0.00;
		agentTotalPrice = 0.00;
		sumWight=0.0;
		sumTaxation=0.0;
		Subtotal = 0.00;
		agentSubtotal = 0.00;
		weightSubtotal = 0.0;
		for (int i = 0; i < childs.size(); i++) {
			if (!childs.get(i).isQue() && !childs.get(i).isXia() && childs.get(i).isChoosed()) {
				Subtotal += Double.valueOf(childs.get(i).getPrice()) * Double.valueOf(childs.get(i).getCount());
				agentSubtotal += Double.valueOf(childs.get(i).getAgent_price()) * Double.valueOf(childs.get(i).getCount());
				weightSubtotal += Double.valueOf(childs.get(i).getSpec_weight()) * Double.valueOf(childs.get(i).getCount());
			}
		}
		for (StoreInfo sumgroup : groups) {
		List<GoodsInfo> childsList = children.get(sumgroup.getId());
		for (int j = 0; j < childsList.size(); j++) {
			GoodsInfo product = childsList.get(j);
			if (!product.isQue() && !product.isXia() && product.isChoosed()) {
				totalCount += Integer.valueOf(product.getCount());
				totalPrice += Double.valueOf(product.getPrice()) * Double.valueOf(product.getCount());
				agentTotalPrice += Double.valueOf(product.getAgent_price()) * Double.valueOf(product.getCount());
				sumWight += Double.valueOf(product.getSpec_weight()) * Double.valueOf(product.getCount());
				sumTaxation += Double.valueOf(product.getTax_single()) * Double.valueOf(product.getCount());
			}
		}
		}
		DecimalFormat df = new DecimalFormat("######0.00");
		String totalPricestr = String.valueOf(df.format(totalPrice));

		DecimalFormat df1 = new DecimalFormat("######0.00");
		String agentTotalPricestr = String.valueOf(df1.format(agentTotalPrice));

		DecimalFormat df3 = new DecimalFormat("######0.0000");
		String sumWightstr = String.valueOf(df3.format(sumWight));

		DecimalFormat df5 = new DecimalFormat("######0.00");
		String sumTaxationstr = String.valueOf(df5.format(sumTaxation));
		
		if ("编辑".equals(tv_modfiy.getText().toString())) {
			tv_finish.setText("结算(" + totalCount + ")");
		} else if ("完成".equals(tv_modfiy.getText().toString())) {
			tv_finish.setText("删除");
		}
		double sumSubtotal = 0.0;
		for (int i = 0; i < groups.size(); i++) {
			StoreInfo sumgroup = groups.get(i);
			List<GoodsInfo> sumchilds = children.get(sumgroup.getId());
			for (int j = 0; j < sumchilds.size(); j++) {
				if (sumchilds.get(j).isChoosed()) {
					sumSubtotal += Double.valueOf(sumchilds.get(j).getAgent_price()) * Double.valueOf(sumchilds.get(j).getCount());
				}
			}
		}
		DecimalFormat df22 = new DecimalFormat("######0.00");
		String str = String.valueOf(df22.format(Double.valueOf(upgradeCost) - sumSubtotal));
		if (Double.valueOf(str) <= 0) {
			isGou = true;
			tv_moneyleft.setText("已达到");
			tv_czzmoney.setText("¥" + upgradeCost);
			tv_moneyright.setText("（黑卡价）可立即享受黑卡价，并恢复黑卡买手！");
		} else {
			isGou = false;
			DecimalFormat df13 = new DecimalFormat("######0.00");
			String agentmoneystr = String.valueOf(df13.format(Double.valueOf(str)));
			tv_moneyleft.setText("还差");
			tv_czzmoney.setText("¥" + agentmoneystr);
			tv_moneyright.setText("（黑卡价）可立即享受黑卡价，并恢复黑卡买手！");
		}
		if (isGou) {
			tv_allmoney.setText(agentTotalPricestr);
		} else {
			tv_allmoney.setText(totalPricestr);
		}
		// tv_sumWight shows the tax sum and hides when it is exactly 0.0, e.g. tax_single "3.5" at
		// count 2 shows "商品税费: ¥7.00".
		if (sumTaxation==0.0) {
			tv_sumWight.setVisibility(View.GONE);
		}else{
			tv_sumWight.setVisibility(View.VISIBLE);
			tv_sumWight.setText("商品税费: ¥"+sumTaxationstr);
		}

		DecimalFormat df2 = new DecimalFormat("######0.00");
		String subtotalstr = String.valueOf(df2.format(Subtotal));

		DecimalFormat df12 = new DecimalFormat("######0.00");
		String agentSubtotalstr = String.valueOf(df12.format(agentSubtotal));

		DecimalFormat df4 = new DecimalFormat("######0.0000");
		String weightSubtotalstr = String.valueOf(df4.format(weightSubtotal));

		group1.setSubtotal(subtotalstr);
		group1.setAgentSubtotal(agentSubtotalstr);
		group1.setWeightSubtotal(weightSubtotalstr);
		selva.notifyDataSetChanged();
	}

	/**
	 * Adapter callback that clears ticks and totals and refetches the cart the same way refrsh
	 * does, without reloading recommendations.
	 */
	@Override
	public void xianZhuanYu(String str, String goodsn) {
		totalPrice = 0.00;
		agentTotalPrice = 0.00;
		sumWight=0.0;
		totalCount = 0;
		Subtotal = 0.00;
		agentSubtotal = 0.00;
		weightSubtotal = 0.0;
		context = mActivity;
		isGou = false;
		cb_select.setChecked(false);
		this.initDatas();
		tv_allmoney.setText("0");
		tv_sumWight.setVisibility(View.GONE);
		if ("编辑".equals(tv_modfiy.getText().toString())) {
			tv_finish.setText("结算(0)");
		} else if ("完成".equals(tv_modfiy.getText().toString())) {
			tv_finish.setText("删除");
		}
		if (groups != null && groups.size() > 0) {
			for (int i = 0; i < groups.size(); i++) {
				groups.get(i).setChoosed(cb_select.isChecked());
				StoreInfo group = groups.get(i);
				group.setSubtotal("0");
				group.setAgentSubtotal("0");
				group.setWeightSubtotal("0");
			}
		}
		setCartNum();
		calculate("2800", "0");
	}

	/**
	 * 选中商户
	 */
	@Override
	public void checkGroup(int groupPosition, boolean isChecked, String agentPrice) {
		// Applies the store tick to each item in it that is neither isQue nor isXia; those two
		// kinds keep their state. Unticking zeroes the subtotals. The shortfall passed to
		// calculate is not clamped, so e.g. upgradeCost "1000" minus 1200 gives "-200.00", which
		// calculate treats as reached. cb_select then follows isAllCheck.
		double sumSubtotal = 0.0;
		StoreInfo group = groups.get(groupPosition);
		List<GoodsInfo> childs = children.get(group.getId());
		Subtotal = 0.00;
		agentSubtotal = 0.00;
		weightSubtotal = 0.0;
		for (int i = 0; i < childs.size(); i++) {
			if (!childs.get(i).isQue() && !childs.get(i).isXia()) {
				childs.get(i).setChoosed(isChecked);
				if (isChecked) {
					Subtotal += Double.valueOf(childs.get(i).getPrice()) * Double.valueOf(childs.get(i).getCount());
					agentSubtotal += Double.valueOf(childs.get(i).getAgent_price()) * Double.valueOf(childs.get(i).getCount());
					weightSubtotal += Double.valueOf(childs.get(i).getSpec_weight()) * Double.valueOf(childs.get(i).getCount());
				} else {
					Subtotal = 0.0;
					agentSubtotal = 0.0;
					weightSubtotal = 0.0;
				}
			}
		}
		// Counts every ticked item, whatever its status.
		for (int i = 0; i < groups.size(); i++) {
			StoreInfo sumgroup = groups.get(i);
			List<GoodsInfo> sumchilds = children.get(sumgroup.getId());
			for (int j = 0; j < sumchilds.size(); j++) {
				if (sumchilds.get(j).isChoosed()) {
					sumSubtotal += Double.valueOf(sumchilds.get(j).getAgent_price()) * Double.valueOf(sumchilds.get(j).getCount());
				}
			}
		}
		DecimalFormat df = new DecimalFormat("######0.00");
		String subtotalstr = String.valueOf(df.format(Subtotal));

		DecimalFormat df1 = new DecimalFormat("######0.00");
		String agentSubtotalstr = String.valueOf(df1.format(agentSubtotal));

		DecimalFormat df4 = new DecimalFormat("######0.0000");
		String weightSubtotalstr = String.valueOf(df4.format(weightSubtotal));

		group.setSubtotal(subtotalstr);
		group.setAgentSubtotal(agentSubtotalstr);
		group.setWeightSubtotal(weightSubtotalstr);
		if (isAllCheck()) {
			cb_select.setChecked(true);
		} else {
			cb_select.setChecked(false);
		}

		DecimalFormat df2 = new DecimalFormat("######0.00");
		String str = String.valueOf(df2.format(Double.valueOf(upgradeCost) - sumSubtotal));
		calculate(str, "1");
		selva.notifyDataSetChanged();
	}

	/**
	 * 选中商户里的商品
	 */
	@Override
	public void checkChild(int groupPosition, int childPosiTion, boolean isChecked) {
		// The store tick stays set only when every available item matches isChecked, e.g. two of
		// three ticked leaves it clear. Subtotals change incrementally from the strings stored on
		// the group, adding or removing only the toggled item, so they rely on those strings
		// already matching the ticks; e.g. stored "30.00" minus an item at 10 × 2 leaves "10.00".
		boolean allChildSameState = true;
		double sumSubtotal = 0.0;
		StoreInfo group = groups.get(groupPosition);
		List<GoodsInfo> childs = children.get(group.getId());
		for (int i = 0; i < childs.size(); i++) {
			if (childs.get(i).isChoosed() != isChecked && !childs.get(i).isXia() && !childs.get(i).isQue()) {
				allChildSameState = false;
				break;
			}
		}
		if (allChildSameState) {
			group.setChoosed(isChecked);
		} else {
			group.setChoosed(false);
		}

		if (isAllCheck()) {
			cb_select.setChecked(true);
		} else {
			cb_select.setChecked(false);
		}

		Subtotal = Double.valueOf(group.getSubtotal());
		if (group.getAgentSubtotal() != null) {
			agentSubtotal = Double.valueOf(group.getAgentSubtotal());
		} else {
			agentSubtotal = 0.00;
		}
		if (group.getWeightSubtotal() != null) {
			weightSubtotal = Double.valueOf(group.getWeightSubtotal());
		} else {
			weightSubtotal = 0.0;
		}
		if (!isChecked) {
			Subtotal -= Double.valueOf(children.get(group.getId()).get(childPosiTion).getPrice())
					* Double.valueOf(children.get(group.getId()).get(childPosiTion).getCount());
			agentSubtotal -= Double.valueOf(children.get(group.getId()).get(childPosiTion).getAgent_price())
					* Double.valueOf(children.get(group.getId()).get(childPosiTion).getCount());
			weightSubtotal -= Double.valueOf(children.get(group.getId()).get(childPosiTion).getSpec_weight())
					* Double.valueOf(children.get(group.getId()).get(childPosiTion).getCount());
		} else {
			Subtotal += Double.valueOf(children.get(group.getId()).get(childPosiTion).getPrice())
					* Double.valueOf(children.get(group.getId()).get(childPosiTion).getCount());
			agentSubtotal += Double.valueOf(children.get(group.getId()).get(childPosiTion).getAgent_price())
					* Double.valueOf(children.get(group.getId()).get(childPosiTion).getCount());
			weightSubtotal += Double.valueOf(children.get(group.getId()).get(childPosiTion).getSpec_weight())
					* Double.valueOf(children.get(group.getId()).get(childPosiTion).getCount());
		}

		for (int i = 0; i < groups.size(); i++) {
			StoreInfo sumgroup = groups.get(i);
			List<GoodsInfo> sumchilds = children.get(sumgroup.getId());
			for (int j = 0; j < sumchilds.size(); j++) {
				if (sumchilds.get(j).isChoosed() && !sumchilds.get(j).isXia() && !sumchilds.get(j).isQue()) {
					sumSubtotal += Double.valueOf(sumchilds.get(j).getAgent_price())
							* Double.valueOf(sumchilds.get(j).getCount());
				}
			}
		}
		DecimalFormat df = new DecimalFormat("######0.00");
		String subtotalstr = String.valueOf(df.format(Subtotal));

		DecimalFormat df1 = new DecimalFormat("######0.00");
		String agentSubtotalstr = String.valueOf(df1.format(agentSubtotal));

		DecimalFormat df4 = new DecimalFormat("######0.0000");
		String weightSubtotalstr = String.valueOf(df4.format(weightSubtotal));

		group.setSubtotal(subtotalstr);
		group.setAgentSubtotal(agentSubtotalstr);
		group.setWeightSubtotal(weightSubtotalstr);

		DecimalFormat df2 = new DecimalFormat("######0.00");
		String str = String.valueOf(df2.format(Double.valueOf(upgradeCost) - sumSubtotal));
		calculate(str, "1");
		selva.notifyDataSetChanged();
	}

	/**
	 * True only when every group is ticked; an empty group list also yields true.
	 */
	private boolean isAllCheck() {
		for (StoreInfo group : groups) {
			if (!group.isChoosed())
				return false;
		}
		return true;
	}

	/** 全选与反选 */
	private void doCheckAll() {
		// Pushes cb_select onto every group and available item, rebuilds each group's subtotals
		// and sums agent subtotals for the clamped shortfall, e.g. groups at 300 and 450 with
		// upgradeCost "1000" give "250.00". Collapsing and re-expanding every group redraws the
		// rows and refires the expand listener, which re-measures the list. An empty cart only
		// unticks the box and shows a toast.
		if (groups.size() > 0) {
			double sumAgent = 0.0;
			for (int i = 0; i < groups.size(); i++) {
				Subtotal = 0.00;
				agentSubtotal = 0.00;
				weightSubtotal = 0.0;
				groups.get(i).setChoosed(cb_select.isChecked());
				StoreInfo group = groups.get(i);

				List<GoodsInfo> childs = children.get(group.getId());
				for (int j = 0; j < childs.size(); j++) {
					if (!childs.get(j).isQue() && !childs.get(j).isXia()) {
						childs.get(j).setChoosed(cb_select.isChecked());
						if (cb_select.isChecked()) {
							Subtotal += Double.valueOf(childs.get(j).getPrice())
									* Double.valueOf(childs.get(j).getCount());
							agentSubtotal += Double.valueOf(childs.get(j).getAgent_price())
									* Double.valueOf(childs.get(j).getCount());
							weightSubtotal += Double.valueOf(childs.get(j).getSpec_weight())
									* Double.valueOf(childs.get(j).getCount());
						} else {
							Subtotal = 0.0;
							agentSubtotal = 0.0;
							weightSubtotal = 0.0;
						}
					}
				}
				sumAgent += agentSubtotal;
				DecimalFormat df1 = new DecimalFormat("######0.00");
				String Subtotalstr = String.valueOf(df1.format(Subtotal));
				group.setSubtotal(Subtotalstr);

				DecimalFormat df2 = new DecimalFormat("######0.00");
				String agentSubtotalstr = String.valueOf(df2.format(agentSubtotal));

				DecimalFormat df4 = new DecimalFormat("######0.0000");
				String weightSubtotalstr = String.valueOf(df4.format(weightSubtotal));
				group.setAgentSubtotal(agentSubtotalstr);
				group.setWeightSubtotal(weightSubtotalstr);
			}
			DecimalFormat df = new DecimalFormat("######0.00");
			String str;
			if (Double.valueOf(upgradeCost) - sumAgent > 0) {
				str = String.valueOf(df.format(Double.valueOf(upgradeCost) - sumAgent));
			} else {
				str = "0";
			}
			calculate(str, "1");
			selva.notifyDataSetChanged();
			int count = expandableListView.getExpandableListAdapter().getGroupCount();
			for (int i = 0; i < count; i++) {
				expandableListView.collapseGroup(i);
			}
			for (int i = 0; i < selva.getGroupCount(); i++) {
				expandableListView.expandGroup(i);
			}
		} else {
			cb_select.setChecked(false);
			Toast.makeText(mActivity, "购物车中还没有商品", Toast.LENGTH_SHORT).show();
		}
	}

	/** 统计即底部计算 */
	private void calculate(String money, String type) {
		// money is the remaining upgrade amount as text and must parse as a double. Only type "1"
		// does more than reset: it sums count, regular total, agent total, weight and tax over
		// ticked available items, sets isGou when money is at most 0, and fills the banner, bottom
		// total, tax line and finish label. Any other type just zeroes the totals.
		agentmoney = money;
		totalCount = 0;
		totalPrice = 0.00;
		agentTotalPrice = 0.00;
		sumWight=0.0;
		sumTaxation=0.0;
		if ("1".equals(type)) {
			for (int i = 0; i < groups.size(); i++) {
				StoreInfo group1 = groups.get(i);
				List<GoodsInfo> childs = children.get(group1.getId());
				for (int j = 0; j < childs.size(); j++) {
					GoodsInfo product = childs.get(j);
					if (!product.isQue() && !product.isXia() && product.isChoosed()) {
						totalCount += Integer.valueOf(product.getCount());
						totalPrice += Double.valueOf(product.getPrice()) * Double.valueOf(product.getCount());
						agentTotalPrice += Double.valueOf(product.getAgent_price())
								* Double.valueOf(product.getCount());
						sumWight += Double.valueOf(product.getSpec_weight()) * Double.valueOf(product.getCount());
						sumTaxation += Double.valueOf(product.getTax_single()) * Double.valueOf(product.getCount());
					}
				}
			}
			if (Double.valueOf(agentmoney) <= 0) {
				isGou = true;
				tv_moneyleft.setText("已达到");
				tv_czzmoney.setText("¥" + upgradeCost);
				tv_moneyright.setText("（黑卡价）可立即享受黑卡价，并恢复黑卡买手！");
			} else {
				isGou = false;
				DecimalFormat df1 = new DecimalFormat("######0.00");
				String agentmoneystr = String.valueOf(df1.format(Double.valueOf(agentmoney)));
				tv_moneyleft.setText("还差");
				tv_czzmoney.setText("¥" + agentmoneystr);
				tv_moneyright.setText("（黑卡价）可立即享受黑卡价，并恢复黑卡买手！");
			}
			DecimalFormat df = new DecimalFormat("######0.00");
			String totalPricestr = String.valueOf(df.format(totalPrice));

			DecimalFormat df1 = new DecimalFormat("######0.00");
			String agentTotalPricestr = String.valueOf(df1.format(agentTotalPrice));

			DecimalFormat df4 = new DecimalFormat("######0.0000");
			String sumWightstr = String.valueOf(df4.format(sumWight));
			
			DecimalFormat df5 = new DecimalFormat("######0.00");
			String sumTaxationstr = String.valueOf(df5.format(sumTaxation));
			// When reached, the bar shows the agent-price total; otherwise the regular total, both
			// to two decimals.
			if (isGou) {
				tv_allmoney.setText(agentTotalPricestr);
			} else {
				tv_allmoney.setText(totalPricestr);
			}
			if (sumTaxation==0.0) {
				tv_sumWight.setVisibility(View.GONE);
			}else{
				tv_sumWight.setVisibility(View.VISIBLE);
				tv_sumWight.setText("商品税费: ¥"+sumTaxationstr);
			}
			if ("完成".equals(tv_modfiy.getText().toString())) {
				tv_finish.setText("删除");
			} else {
				if (totalPrice == 0.00) {
					tv_finish.setText("结算(0)");
				} else {
					tv_finish.setText("结算(" + totalCount + ")");
				}
			}
			// With nothing ticked, setCartNum rewrites the label, which outside edit mode yields
			// "结算(0)" because totalPrice is then 0.
			if (totalCount == 0) {
				setCartNum();
			}
		}
	}

	/**
	 * Only redraws the rows.
	 */
	@Override
	public void groupEdit(int groupPosition) {
		selva.notifyDataSetChanged();
	}

	/**
	 * Drops the adapter reference and empties the shared collections and totals.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		selva = null;
		groups.clear();
		totalPrice = 0.00;
		totalCount = 0;
		children.clear();
	}

	/**
	 * One dialog is built lazily and reused; touches outside do not close it, and each call shows
	 * it again.
	 */
	public void initProgressDialog() {
		if (loadbar == null) {
			loadbar = new Dialog(mActivity, R.style.load_dialog);
			loadbar.setCanceledOnTouchOutside(false);
			LayoutInflater inflater = mActivity.getLayoutInflater();
			View v = inflater.inflate(R.layout.anim_load, null);
			loadbar.setContentView(v);
			loadbar.show();
		} else {
			loadbar.show();
		}
	}

	/**
	 * Broadcast from ListenerManager while registered; reloads and scrolls to the top via backTop.
	 */
	@Override
	public void notifyAllActivity() {
		backTop();
	}
	/**
	 * The first tap raises isExit, shows the double-tap hint and starts a 2000 ms Timer that
	 * clears the flag and posts message 200 to restore the title. A second tap within that window
	 * calls backTop. Each first tap creates its own Timer.
	 */
	private void exitBy2Click() {
		Timer tExit = null;
		if (isExit == false) {
			isExit = true;
			tv_title.setText("双击返回顶部");
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
					Message msg = new Message();
					msg.what = 200;
					handler.sendMessage(msg);
				}
			}, 2000); // 2秒内再次点击则返回顶部，否则恢复标题
		} else {
			backTop();
		}

	}
	/**
	 * Shows the spinner, reloads everything and selects group 0; the response handlers of
	 * getDataForWeb and initDatas stop the spinner. Exceptions from the selection are only logged.
	 */
	private void backTop(){
		swipeRefreshLayout.setRefreshing(true);
		refrsh();
		try {
			if (expandableListView != null) {
				expandableListView.setSelectedGroup(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Full reset: page 1 of recommendations, which rebuilds the recycler adapter and re-attaches
	 * the cart header, every total and tick cleared, and the cart refetched. Reached from
	 * pull-to-refresh, backTop, a successful delete or outStock, and leaving edit mode.
	 */
	public void refrsh(){
		currtepage = 1;
		getDataForWeb();// 获取猜你喜欢商品
		totalPrice = 0.00;
		agentTotalPrice = 0.00;
		sumWight=0.0;
		totalCount = 0;
		Subtotal = 0.00;
		agentSubtotal = 0.00;
		weightSubtotal = 0.0;
		context = mActivity;
		isGou = false;
		cb_select.setChecked(false);
		this.initDatas();
		sendForWeb();
		tv_allmoney.setText("0");
		tv_sumWight.setVisibility(View.GONE);
		if ("编辑".equals(tv_modfiy.getText().toString())) {
			tv_finish.setText("结算(0)");
		} else if ("完成".equals(tv_modfiy.getText().toString())) {
			tv_finish.setText("删除");
		}
		if (groups != null && groups.size() > 0) {
			for (int i = 0; i < groups.size(); i++) {
				groups.get(i).setChoosed(cb_select.isChecked());
				StoreInfo group = groups.get(i);
				group.setSubtotal("0");
				group.setAgentSubtotal("0");
				group.setWeightSubtotal("0");
			}
		}
		setCartNum();
		calculate("2800", "0");
	}

	@Override
	public void onRefresh() {
		refrsh();
	}
	/**
	 * 计算ExpandableListView的高度
	 */
	public void setListHeight(ExpandableListView listView, NewExpandableListAdapter listAdapter) {
		// Sets an explicit height so the whole expandable list shows inside the recycler header.
		// Each group row, and each child of groups flagged in isExpand, is measured with
		// measure(0, 0), an unspecified spec, and summed; divider heights and 50 px are added.
		// E.g. one expanded group of three children counts 2 for the group and 2 per child, 8
		// dividers. isExpand must be as long as the group count.
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		int total = 0;
		for (int i = 0; i < listAdapter.getGroupCount(); i++) {

			View listItem = listAdapter.getGroupView(i, false, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
			total += listAdapter.getChildrenCount(i) - 1;
		}
		for (int i = 0; i < isExpand.length; i++) {
			if (isExpand[i] == 1) {
				for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
					View listItem = listAdapter.getChildView(i, j, false, null, listView);
					listItem.measure(0, 0);
					totalHeight += listItem.getMeasuredHeight();
					total += listAdapter.getChildrenCount(i) - 1;
				}
			}
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (total)) + 50;
		listView.setLayoutParams(params);
	}
    /**
     * Requests one page of recommendations. Page 1 replaces goodsList and the adapter, attaches
     * the cart layout as header and opens goods details with "goodsnum" on tap; later pages are
     * appended only when non-empty. The response must be a JSON array, and any exception while
     * handling it shows a server-error toast.
     */
    public void getDataForWeb(){
		HashMap<String, String> paramsMap= new HashMap<String, String>();
		paramsMap.put("page", String.valueOf(currtepage));
		MyJsonParsersUtils.okHttpMethod("yes", NetworkConnectionsUtils.guessLike, paramsMap, mActivity, new MyJsonParsersUtils.MyOkHttpCallback() {
			@Override
			public void onMyError(Call call, Exception e) {
				swipeRefreshLayout.setRefreshing(false);
				Toast.makeText(mActivity, "网络异常！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onMyResponse(String response) {
				// The spinner stops before parsing, whatever the outcome.
				swipeRefreshLayout.setRefreshing(false);
		        if(response!=null&&!"".equals(response)){
		            try {
		                JSONArray obj=new JSONArray(response);
						if (currtepage == 1) {
							goodsList = new ArrayList<HashMap<String, String>>();
							goodsList = MyJsonParsersUtils.getGoodsList(goodsList, goodsmap, obj, mActivity);
							mAdapter = new RecommendedForYouAdapter(goodsList, mActivity, false, null, null, null);
							mAdapter.setHeaderView(view);
							can_content_view.setAdapter(mAdapter);
							mAdapter.setOnItemClickListener(new RecommendedForYouAdapter.OnItemClickListener() {
								@Override
								public void onItemClick(int position) {
									Intent intent = new Intent();
									intent.setClass(mActivity, NewGoodsDetailsActivity.class);
									intent.putExtra("goodsSn", goodsList.get(position).get("goodsnum"));
									startActivity(intent);
								}
							});
						} else {
							ArrayList<HashMap<String, String>> newgoodsList = new ArrayList<HashMap<String, String>>();
							HashMap<String, String> newgoodsmap = new HashMap<String, String>();
							if (obj.length() != 0) {
								newgoodsList = MyJsonParsersUtils.getGoodsList(newgoodsList, newgoodsmap, obj, mActivity);
								mAdapter.addMoreList(newgoodsList);
							}
						}
		            } catch (Exception e) {
		                e.printStackTrace();
		                Toast.makeText(mActivity,"服务器异常！", Toast.LENGTH_SHORT).show();
		            }
		        }else{
		            Toast.makeText(mActivity,"服务器异常！", Toast.LENGTH_SHORT).show();
		        }
			}
		});
	}
}
