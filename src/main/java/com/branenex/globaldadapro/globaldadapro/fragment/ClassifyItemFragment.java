/*
 * Builds a two-pane category screen: a left menu of top-level categories, a right list of their
 * sub-categories, and two promotional banners that open CurrencyWebViewActivity. initView reads
 * the stored user id, wires both banner clicks, then starts two independent requests whose answers
 * may arrive in either order. When the top-level list arrives, the first entry's children are
 * fetched at once, and each later menu tap fetches the tapped entry's children and swaps in a new
 * right-hand adapter. Banner fields stay null until their response arrives, so a tap before then
 * fails the URL check and does nothing.
 */
package com.branenex.globaldadapro.globaldadapro.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.branenex.globaldadapro.globaldadapro.R;
import com.branenex.globaldadapro.globaldadapro.activity.webview.CurrencyWebViewActivity;
import com.branenex.globaldadapro.globaldadapro.adapter.classify.ClassifyItemAdapter;
import com.branenex.globaldadapro.globaldadapro.adapter.classify.ClassifyRirhtAdapter;
import com.branenex.globaldadapro.globaldadapro.base.BaseDiscoverFragment;
import com.branenex.globaldadapro.globaldadapro.utils.MyJsonParsersUtils;
import com.branenex.globaldadapro.globaldadapro.utils.NetworkConnectionsUtils;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类界面
 */
public class ClassifyItemFragment extends BaseDiscoverFragment {
	private int[] img ={R.mipmap.hzp_icon,R.mipmap.xs_icon,R.mipmap.baby_icon} ;
	private int[] img_light = {R.mipmap.hzp_icon_light,R.mipmap.xs_icon_light,R.mipmap.baby_icon_light};
	private String[] text =new String[]{"化妆品","香水","婴幼儿"};
	private RecyclerView rv_menu,rv_right;
	private ClassifyItemAdapter classifyItemAdapter;
	private ClassifyRirhtAdapter classifyRirhtAdapter;
	private Dialog loadbar;
	/**
	 * Scratch reference for parsing; each loop pass makes a new map, so entries in oneclassfiylist
	 * never share one instance.
	 */
	private HashMap<String,String> oneclassfiymap;
	/**
	 * Parallel to listid: index i holds the name and id of the same second-level category; both
	 * are emptied and refilled on every second-level response.
	 */
	private ArrayList<String> list = new ArrayList<String>();
	private ArrayList<String> listid = new ArrayList<String>();
	private HashMap<String,String> twoclassfiymap;
	private ArrayList<HashMap<String,String>> twoclassfiylist;
	private ArrayList<HashMap<String,String>> oneclassfiylist = new ArrayList<HashMap<String,String>>();
	/**
	 * Outer index matches list and listid; each inner list holds that category's children as maps
	 * with the keys img, str and id.
	 */
	private ArrayList<ArrayList<HashMap<String,String>>> twolist;
	private ArrayList<String> listStr;
	private ArrayList<String> listimg;
	private ImageView iv_black,iv_new;
	/**
	 * Banner data filled by getImgForWeb and read by the click handlers in initView.
	 */
	public String blackFridayTitle,blarkFridayUrl;
	private String userId, newGoodsH5, newGoodsTitle, newshare, newshareTitle, newshareIcon, newshareSubhead, newisGradient,
			blackshareTitle,blackshareurl,blackshareIcon,blackshareSubhead,bisGradient,newrgb,brgb;
	@Override
	public View initView() {
		View view =View.inflate(mActivity, R.layout.fragment_classfityitem, null);
		//获取用户ID
		SharedPreferences userInfo = mActivity.getSharedPreferences("data", Context.MODE_PRIVATE);
		// With no stored id this is null, and the string concatenations below then append the text
		// null.
		userId = userInfo.getString("userId",null);
		rv_menu = (RecyclerView) view.findViewById(R.id.rv_menu);
		iv_new = (ImageView) view.findViewById(R.id.iv_new);
		iv_black = (ImageView) view.findViewById(R.id.iv_black);
		rv_right = (RecyclerView) view.findViewById(R.id.rv_right);
		/**
		 * 设置RecyclerView的样式：单列表格布局Grid
		 */
		rv_menu.setLayoutManager(new GridLayoutManager(mActivity,1));
		rv_right.setLayoutManager(new GridLayoutManager(mActivity,1));
		iv_new.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// "1" and any other value, including null before the banner data has arrived,
				// open CurrencyWebViewActivity.
				if ("1".equals(newisGradient)){
					// The empty-string and "null" checks are null-safe, so testing for null last
					// cannot throw; a JSON null read as text gives "null", which is why that
					// string is rejected too.
					if (!"".equals(newGoodsH5) && !"null".equals(newGoodsH5) && newGoodsH5 != null){
						Intent intent = new Intent();
						intent.setClass(mActivity, CurrencyWebViewActivity.class);
						// H5 is joined with "&", so it is expected to carry a query already, e.g.
						// "page?id=5" with user "42" becomes "page?id=5&user_id=42".
						intent.putExtra("url", newGoodsH5 + "&user_id=" + userId);
						intent.putExtra("title", newGoodsTitle);
						intent.putExtra("shareUrl",newshare);
						intent.putExtra("shareTitle",newshareTitle);
						intent.putExtra("shareimageurl",newshareIcon);
						intent.putExtra("sharedescribe",newshareSubhead);
						intent.putExtra("rgb",newrgb);
						startActivity(intent);
					}
				}else {
					if (!"".equals(newGoodsH5) && !"null".equals(newGoodsH5) && newGoodsH5 != null){
						Intent intent = new Intent();
						intent.setClass(mActivity, CurrencyWebViewActivity.class);
						intent.putExtra("url", newGoodsH5 + "&user_id=" + userId);
						intent.putExtra("title", newGoodsTitle);
						intent.putExtra("shareUrl",newshare);
						intent.putExtra("shareTitle",newshareTitle);
						intent.putExtra("shareimageurl",newshareIcon);
						intent.putExtra("sharedescribe",newshareSubhead);
						intent.putExtra("rgb",newrgb);
						startActivity(intent);
					}
				}
			}
		});
		iv_black.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("1".equals(bisGradient)){
					if (!"".equals(blarkFridayUrl) && !"null".equals(blarkFridayUrl) && blarkFridayUrl != null){
						Intent intent = new Intent();
						intent.setClass(mActivity, CurrencyWebViewActivity.class);
						// Unlike the new-user banner, this URL is passed without the user id.
						intent.putExtra("url", blarkFridayUrl);
						intent.putExtra("title", blackFridayTitle);
						intent.putExtra("shareUrl",blackshareurl);
						intent.putExtra("shareTitle",blackshareTitle);
						intent.putExtra("shareimageurl",blackshareIcon);
						intent.putExtra("sharedescribe",blackshareSubhead);
						intent.putExtra("rgb",brgb);
						startActivity(intent);
					}
				}else {
					if (!"".equals(blarkFridayUrl) && !"null".equals(blarkFridayUrl) && blarkFridayUrl != null){
						Intent intent = new Intent();
						intent.setClass(mActivity, CurrencyWebViewActivity.class);
						intent.putExtra("url", blarkFridayUrl);
						intent.putExtra("title", blackFridayTitle);
						intent.putExtra("shareUrl",blackshareurl);
						intent.putExtra("shareTitle",blackshareTitle);
						intent.putExtra("shareimageurl",blackshareIcon);
						intent.putExtra("sharedescribe",blackshareSubhead);
						intent.putExtra("rgb",brgb);
						startActivity(intent);
					}
				}
			}
		});
		//从服务器获取一级分类列表
		getOneDataforWeb();
		//从服务器获取新人黑五图
		getImgForWeb();
		return view;
	}
	/**
	 * 从服务器获取新人黑五图
	 */
	public void getImgForWeb() {
		MyJsonParsersUtils.okHttpMethod("no", NetworkConnectionsUtils.getNewOrBlackImg, null, mActivity, new MyJsonParsersUtils.MyOkHttpCallback() {
			@Override
			public void onMyError(Call call, Exception e) {
				Toast.makeText(mActivity,"网络异常！",Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onMyResponse(String response) {
				// A null body is ignored here without a toast, so both banners keep their layout
				// visibility.
				if (response !=null){
					try {
						JSONObject obj  = new JSONObject(response);
						// isNull is true for a missing key and for a JSON null alike, so either
						// hides the banner.
						if (!obj.isNull("new")){
							String newimg = obj.getString("new");
							if (!"".equals(newimg) && !"null".equals(newimg) && newimg != null){
								iv_new.setVisibility(View.VISIBLE);
								// The server sends a relative path that HEADER turns into a full
								// URL; a failed load shows the logo placeholder instead of leaving
								// the view blank.
								Glide.with(mActivity)
										.load(NetworkConnectionsUtils.HEADER +newimg)
										.error(R.mipmap.location_image_logo)
										.skipMemoryCache(false)
										.diskCacheStrategy(DiskCacheStrategy.SOURCE)
										.into(iv_new);
							}else {
								iv_new.setVisibility(View.GONE);
							}
						}else {
							iv_new.setVisibility(View.GONE);
						}
						if (!obj.isNull("black")){
							String blackimg = obj.getString("black");
							if (!"".equals(blackimg) && !"null".equals(blackimg) && blackimg != null){
								iv_black.setVisibility(View.VISIBLE);
								Glide.with(mActivity)
										.load(NetworkConnectionsUtils.HEADER +blackimg)
										.error(R.mipmap.location_image_logo)
										.skipMemoryCache(false)
										.diskCacheStrategy(DiskCacheStrategy.SOURCE)
										.into(iv_black);
							}else {
								iv_black.setVisibility(View.GONE);
							}
						}else {
							iv_black.setVisibility(View.GONE);
						}
						// getString and getJSONObject throw when a key is missing, so a partial
						// object stops mid-way: fields already assigned, such as H5 and title,
						// keep their new values while the share fields keep their old ones.
						if (!obj.isNull("newGoods")){
							JSONObject newGoods = obj.getJSONObject("newGoods");
							newGoodsH5= newGoods.getString("H5");
							newGoodsTitle = newGoods.getString("title");
							JSONObject objnewShare = newGoods.getJSONObject("newShare");
							// The user id is appended here at parse time, so a later change of
							// user is not reflected until this request runs again.
							newshare = objnewShare.getString("share") + "&user_id=" + userId;
							newshareIcon = objnewShare.getString("shareIcon");
							newshareTitle = objnewShare.getString("shareTitle");
							newshareSubhead = objnewShare.getString("shareSubhead");
							// isGradient and rgb are optional; when absent the value from an
							// earlier response, or null, stays in place.
							if (!objnewShare.isNull("isGradient")){
								newisGradient = objnewShare.getString("isGradient");
							}
							if (!objnewShare.isNull("rgb")){
								newrgb = objnewShare.getString("rgb");
							}
						}
						if (!obj.isNull("bfGoods")){
							JSONObject bfGoods = obj.getJSONObject("bfGoods");
							blarkFridayUrl= bfGoods.getString("H5") ;
							blackFridayTitle = bfGoods.getString("title") ;
							JSONObject bfShare = bfGoods.getJSONObject("bfShare");
							blackshareurl = bfShare.getString("share");
							blackshareIcon = bfShare.getString("shareIcon");
							blackshareTitle = bfShare.getString("shareTitle");
							blackshareSubhead = bfShare.getString("shareSubhead");
							if (!bfShare.isNull("isGradient")){
								bisGradient = bfShare.getString("isGradient");
							}
							if (!bfShare.isNull("rgb")){
								brgb = bfShare.getString("rgb");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(mActivity,"服务器异常！",Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * 从服务器获取一级分类列表
	 */
	public void getOneDataforWeb(){
		MyJsonParsersUtils.okHttpMethod("no",NetworkConnectionsUtils.classfiyDataOne,null,mActivity,new MyJsonParsersUtils.MyOkHttpCallback(){
			@Override
			public void onMyError(Call call, Exception e) {
				Toast.makeText(mActivity,"网络异常！",Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onMyResponse(String response) {
				if (response !=null ){
					try {
						JSONArray array = new JSONArray(response);
						// A rebuilt view asks again; the list keeps only this answer.
						oneclassfiylist.clear();
						for (int i = 0; i < array.length(); i++) {
							JSONObject arrayobj = array.getJSONObject(i);
							oneclassfiymap = new HashMap<>();
							oneclassfiymap.put("img", NetworkConnectionsUtils.HEADER + arrayobj.getString("cat_logo"));
							oneclassfiymap.put("name", arrayobj.getString("cat_name"));
							oneclassfiymap.put("id", arrayobj.getString("cat_id"));
							oneclassfiylist.add(oneclassfiymap);
						}
						// An empty array triggers no second-level request, so the right pane keeps
						// whatever it showed before.
						if (oneclassfiylist.size() > 0) {
							getTwoDataforWeb(oneclassfiylist.get(0).get("id"));
						}
						// The adapter receives this same list instance, so the positions it
						// reports index straight into oneclassfiylist.
						classifyItemAdapter = new ClassifyItemAdapter(oneclassfiylist,mActivity);
						rv_menu.setAdapter(classifyItemAdapter);
						classifyItemAdapter.setOnItemClickListener(new ClassifyItemAdapter.OnItemClickListener() {
							@Override
							public void onItemClick(int position) {
								// Each tap starts a fresh request; rapid taps can return out of
								// order, and the last answer to arrive decides what the right pane
								// shows.
								getTwoDataforWeb(oneclassfiylist.get(position).get("id"));
							}
						});
					}  catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(mActivity,"服务器异常！",Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(mActivity,"服务器异常！",Toast.LENGTH_SHORT).show();
				}
			}
		});
	}


	/**
	 * 从服务器获取二级分类
	 */
	public void getTwoDataforWeb(String id) {
		// The dialog is shown before the request, and each callback path below dismisses it:
		// network error, parsed data, JSON failure and null body.
		initProgressDialog();
		HashMap<String,String> paramsMap = new HashMap<String, String>();
		paramsMap.put("parents",id);
		MyJsonParsersUtils.okHttpMethod("no", NetworkConnectionsUtils.classfiyDataTwo, paramsMap, mActivity, new MyJsonParsersUtils.MyOkHttpCallback() {
			@Override
			public void onMyError(Call call, Exception e) {
				loadbar.dismiss();
				Toast.makeText(mActivity,"网络异常！",Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onMyResponse(String response) {
				if (response !=null ){
					try {
						// Clearing happens before parsing, so a JSONException partway through
						// leaves partial names in list while the previous adapter stays attached.
						if (list.size() > 0){
							list.clear();
						}
						listid.clear();
						// A body of the text null yields empty name and id lists; twolist is
						// rebuilt only when an array is parsed.
						if (!response.equals("null")){
							JSONArray array = new JSONArray(response);
							twolist = new ArrayList<>();
							for (int i = 0; i < array.length(); i++) {
								twoclassfiylist  = new ArrayList<>();
								JSONObject arrobj = array.getJSONObject(i);
								list.add(arrobj.getString("cat_name"));
								listid.add(arrobj.getString("cat_id"));
								// A missing child array throws JSONException and ends in the catch
								// below.
								JSONArray childarr = arrobj.getJSONArray("child");
								for (int j = 0; j < childarr.length(); j++) {
									JSONObject childobj = childarr.getJSONObject(j);
									twoclassfiymap = new HashMap<>();
									twoclassfiymap.put("img",NetworkConnectionsUtils.HEADER +childobj.getString("cat_logo"));
									twoclassfiymap.put("str",childobj.getString("cat_name"));
									twoclassfiymap.put("id",childobj.getString("cat_id"));
									twoclassfiylist.add(twoclassfiymap);
								}
								twolist.add(twoclassfiylist);
							}
						}
						// A new adapter per response replaces the old one instead of notifying it,
						// so scroll position in the right pane resets.
						classifyRirhtAdapter = new ClassifyRirhtAdapter(list, listid, twolist, mActivity);
						rv_right.setAdapter(classifyRirhtAdapter);
						loadbar.dismiss();
					} catch (JSONException e) {
						loadbar.dismiss();
						e.printStackTrace();
						Toast.makeText(mActivity,"服务器异常！",Toast.LENGTH_SHORT).show();
					}
				}else {
					loadbar.dismiss();
					Toast.makeText(mActivity,"服务器异常！",Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * The dialog is built once on first use and reused for every later request; touching outside
	 * it does not close it.
	 */
	public void initProgressDialog() {
		if (loadbar == null) {
			loadbar = new Dialog(mActivity, R.style.load_dialog);
			loadbar.setCanceledOnTouchOutside(false);
			View v = mActivity.getLayoutInflater().inflate(R.layout.anim_load, null);
			loadbar.setContentView(v);
			loadbar.show();
		}else {
			loadbar.show();
		}
	}
}
