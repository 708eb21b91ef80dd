/*
 * Loads the brand list from the server and shows it two ways: as a grid of logos and as an
 * alphabetical list with a letter side bar. Each response fills three parallel lists (ids, logo
 * URLs, names) and a name-to-id map, then builds both adapters from them. A button swaps which of
 * the two views is visible. Tapping a grid cell logs an analytics event and opens
 * SearchResultActivity for that brand.
 */
package com.branenex.globaldadapro.globaldadapro.fragment;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.analytics.android.api.CountEvent;
import cn.jiguang.analytics.android.api.JAnalyticsInterface;

import com.branenex.globaldadapro.globaldadapro.R;
import com.branenex.globaldadapro.globaldadapro.activity.SearchResultActivity;
import com.branenex.globaldadapro.globaldadapro.adapter.classify.BrandItemAdapter;
import com.branenex.globaldadapro.globaldadapro.base.BaseDiscoverFragment;
import com.branenex.globaldadapro.globaldadapro.utils.IsRegularUtils;
import com.branenex.globaldadapro.globaldadapro.utils.LettersAdapter;
import com.branenex.globaldadapro.globaldadapro.utils.LettersModel;
import com.branenex.globaldadapro.globaldadapro.utils.LettersSorting;
import com.branenex.globaldadapro.globaldadapro.utils.LettersView;
import com.branenex.globaldadapro.globaldadapro.utils.MyJsonParsersUtils;
import com.branenex.globaldadapro.globaldadapro.utils.MyLettersListView;
import com.branenex.globaldadapro.globaldadapro.utils.NetworkConnectionsUtils;
import com.branenex.globaldadapro.globaldadapro.utils.Trans2PinYin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrandFragment extends BaseDiscoverFragment implements
		LettersView.OnLettersListViewListener {

	private LettersAdapter adapter;
	private ArrayList<LettersModel> mList;
	private MyLettersListView mListView;
	private TextView tvToast;
	private LettersView mLettersView;
	private GridView rl_brand;
	private BrandItemAdapter mAdapter;
	/**
	 * Parallel to img and brandname: index i in all three describes the same brand, in server
	 * order.
	 */
	private ArrayList<String> idlist = new ArrayList<String>();
	private RelativeLayout rl_btn;
	private TextView tv_btn;
	private RelativeLayout rl_AZ;
	/**
	 * Keyed by brand name, so two brands with the same name keep only the last id seen.
	 */
	private HashMap<String, String> idmap = new HashMap<String, String>();
	private ArrayList<String> img = new ArrayList<String>();
	private ArrayList<String> brandname = new ArrayList<String>();

	@Override
	public View initView() {
		View view = View.inflate(mActivity, R.layout.fragment_brand, null);
		rl_brand = (GridView) view.findViewById(R.id.rl_brand);
		rl_brand.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				CountEvent cEvent = new CountEvent("品牌");
				// arg2 is the grid position, which indexes the parallel lists because
				// BrandItemAdapter is built from the same img and brandname lists in the same
				// order.
				cEvent.addKeyValue("bid",idlist.get(arg2)).addKeyValue("brand_name",
						brandname.get(arg2));
				JAnalyticsInterface.onEvent(mActivity,
		        cEvent);
				
				Intent intent = new Intent();
				intent.setClass(mActivity, SearchResultActivity.class);
				intent.putExtra("text", brandname.get(arg2));
				// The id is sent with a ",b" suffix, e.g. brand id "12" becomes "12,b".
				intent.putExtra("textId", idlist.get(arg2)+",b");
				intent.putExtra("type", "nosou");
				mActivity.startActivity(intent);
			}
		});
		rl_btn = (RelativeLayout) view.findViewById(R.id.rl_btn);
		tv_btn = (TextView) view.findViewById(R.id.tv_btn);
		rl_AZ = (RelativeLayout) view.findViewById(R.id.rl_AZ);
		mListView = (MyLettersListView) view.findViewById(R.id.mListView);
		tvToast = (TextView) view.findViewById(R.id.tvToast);
		mLettersView = (LettersView) view.findViewById(R.id.mLettersView);
		mLettersView.setmTextView(tvToast);
		mLettersView.setOnLettersListViewListener(this);
		rl_btn.setAlpha(0.6f);
		rl_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current mode is read from the button's own text: "A-Z" means the grid is
				// showing, so the click shows the A-Z list and relabels the button; any other text
				// leaves the views unchanged.
				if (tv_btn.getText().toString().equals("A-Z")) {
					rl_brand.setVisibility(View.GONE);
					rl_AZ.setVisibility(View.VISIBLE);
					tv_btn.setText("热门");
				} else if (tv_btn.getText().toString().equals("热门")) {
					rl_brand.setVisibility(View.VISIBLE);
					rl_AZ.setVisibility(View.GONE);
					tv_btn.setText("A-Z");
				}
			}
		});
		// The request starts while the view is being built; both adapters are set only when the
		// response arrives, so the grid and list stay empty until then.
		getDataForWeb();
		return view;
	}

	/**
	 * Each name's section letter is the upper-cased first character of its pinyin; a digit there
	 * is filed under "#". For example, a name whose pinyin starts with "n" gets "N", and "3M" gets
	 * "#". An empty pinyin makes substring throw, which the catch in onMyResponse turns into the
	 * server-error toast.
	 */
	private ArrayList<LettersModel> parsingData() {
		ArrayList<LettersModel> listModel = new ArrayList<LettersModel>();
		Log.i("", " strName.length:" + brandname.size());
		for (int i = 0; i < brandname.size(); i++) {
			LettersModel model = new LettersModel();
			String pinyin = Trans2PinYin.trans2PinYin(brandname.get(i));
			String letter = pinyin.substring(0, 1).toUpperCase();
			// 判断letter是否为数字
			if (!IsRegularUtils.isNumNo(letter)) {
				model.setName(brandname.get(i));
				Log.i("", brandname.get(i));
				Log.i("'", "pinyin:" + pinyin);
				Log.i("", "letter:" + letter);
				model.setLetter(letter);
			} else {
				model.setName(brandname.get(i));
				model.setLetter("#");
			}
			listModel.add(model);
		}
		return listModel;
	}

	@Override
	public void onLettersListener(String letter) {
		// Before the first response arrives there is no adapter, so side-bar touches do nothing.
		if (adapter != null) {
			int position = adapter.getPositionForSection(letter.charAt(0));
			mListView.setSelection(position);
		}
	}

	public void getDataForWeb() {
		MyJsonParsersUtils.okHttpMethod("no", NetworkConnectionsUtils.getbrand, null,
				mActivity, new MyJsonParsersUtils.MyOkHttpCallback() {
					@Override
					public void onMyError(Call call, Exception e) {
						Toast.makeText(mActivity, "网络异常！", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onMyResponse(String result) {
						// A null result is reported with the same toast as a parse failure.
						if (result != null) {
							try {
								JSONArray arrobj = new JSONArray(result);
								// Clearing first keeps a repeated load from appending duplicates
								// to the parallel lists.
								if (brandname.size() > 0) {
									brandname.clear();
									idlist.clear();
									img.clear();
								}
								for (int i = 0; i < arrobj.length(); i++) {
									JSONObject obj = arrobj.getJSONObject(i);
									idlist.add(obj.getString("brand_id"));
									// The logo field is a path and is prefixed with HEADER to form
									// the URL.
									img.add(NetworkConnectionsUtils.HEADER+ obj.getString("brand_logo"));
									brandname.add(obj.getString("brand_name"));
									idmap.put(obj.getString("brand_name"),
											obj.getString("brand_id"));
								}
								mList = parsingData();
								// Sorted after the letters are assigned, so the list order follows
								// LettersSorting, not the server order used by the grid.
								Collections.sort(mList, new LettersSorting());
								adapter = new LettersAdapter(mActivity, mList, idmap);
								mListView.setAdapter(adapter);
								mAdapter = new BrandItemAdapter(img, brandname, mActivity);
								rl_brand.setAdapter(mAdapter);
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(mActivity, "服务器异常！", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(mActivity, "服务器异常！", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

}
