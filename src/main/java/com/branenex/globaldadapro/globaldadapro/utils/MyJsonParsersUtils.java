/*
 * Two helpers for server calls: okHttpMethod posts form parameters and hands the reply to a
 * MyOkHttpCallback, and getGoodsList turns a JSON array of products into string maps with fixed
 * keys and defaults. Exceptions from response handling and from list parsing are caught, and a
 * 服务器异常 toast is shown on the given Activity instead of propagating them.
 */
package com.branenex.globaldadapro.globaldadapro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyJsonParsersUtils {

	public interface MyOkHttpCallback {
		void onMyError(Call call, Exception e);  

		void onMyResponse(String response);
	}
	
	public static void okHttpMethod(String type,final String url, HashMap<String, String> paramsMap, final Activity activity, final MyOkHttpCallback myOkHttpCallback) {
		// The Activity is needed up front for the data preferences file, which supplies the stored
		// userId.
		SharedPreferences perference = activity.getSharedPreferences("data", Context.MODE_PRIVATE);
		String userId = perference.getString("userId", null);
		//创建okHttpClient对象
		OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
				.connectTimeout( 10, TimeUnit.SECONDS)
				//设置读取超时时间
				.readTimeout( 10, TimeUnit.SECONDS)
				.build();
		new OkHttpUtils(mOkHttpClient);
		PostFormBuilder builder = OkHttpUtils.post();
		builder.url(url);
		// Unless type is exactly no, a user_id field is always sent, as an empty string when no
		// user is stored; a null type also adds it.
		if(!"no".equals(type)){
			if(userId == null){
				builder.addParams("user_id","");
			}else{
				builder.addParams("user_id",userId);
			}
		}
		// Caller parameters are added after user_id, in the map's iteration order.
		if(paramsMap != null && paramsMap.size() > 0) {
			Set<String> set = paramsMap.keySet();
			Iterator<String> iter = set.iterator();
			while (iter.hasNext()) {
				String key = iter.next().toString();
				String value = paramsMap.get(key);
				builder.addParams(key,value);
			}
		}
		builder.build()
				.execute(new StringCallback() {
					// Network errors go straight to onMyError; no toast is shown for them.
					@Override
					public void onError(Call call, Exception e) {
						myOkHttpCallback.onMyError(call, e);
					}


					@Override
					public void onResponse(String response) {
						// Exceptions from the caller's onMyResponse, such as JSON parsing
						// failures, are caught here and turned into a toast.
						try {
							myOkHttpCallback.onMyResponse(response);
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(activity, "服务器异常！", Toast.LENGTH_SHORT).show();
						}}
				});

	}

	/**
	 * Appends one map per array element to goodsList and returns that same list; isNull treats a
	 * missing key and a JSON null alike, so each key falls back through the alternatives below and
	 * ends at a default.
	 */
	public static ArrayList<HashMap<String, String>> getGoodsList(ArrayList<HashMap<String, String>> goodsList,HashMap<String, String> goodsmap,JSONArray goodsListArr, Activity activity){
		try {
			for (int i = 0; i < goodsListArr.length(); i++) {
				JSONObject objgoods = goodsListArr.getJSONObject(i);
				HashMap<String, String> goodsmap1 = new HashMap<String, String>();
				// Spec-level fields win over goods-level ones here and for the number and dollar
				// price, because each spec key is tested first.
				if (!objgoods.isNull("spec_img")) {
					goodsmap1.put("img", objgoods.getString("spec_img"));
				} else if(!objgoods.isNull("goods_img")) {
					goodsmap1.put("img", objgoods.getString("goods_img"));
				}else{
					goodsmap1.put("img", "");
				}
				if (!objgoods.isNull("goods_name")) {
					goodsmap1.put("goodsname", objgoods.getString("goods_name"));
				}else{
					goodsmap1.put("goodsname", "");
				}
				if (!objgoods.isNull("spec_sn")) {
					goodsmap1.put("goodsnum", objgoods.getString("spec_sn"));
				}else if (!objgoods.isNull("goods_sn")) {
					goodsmap1.put("goodsnum", objgoods.getString("goods_sn"));
				}else{
					goodsmap1.put("goodsnum", "");
				}
				// Example: spec_price 12.5 gives goodsmoney ($ 12.5); with neither key present,
				// goodsmoney is empty.
				if (!objgoods.isNull("spec_price")) {
					goodsmap1.put("goodsmoney", "(" + "$ "
							+ objgoods.getString("spec_price") + ")");
				} else if(!objgoods.isNull("dollar")) {
					goodsmap1.put("goodsmoney", "(" + "$ "
							+ objgoods.getString("dollar") + ")");
				}else{
					goodsmap1.put("goodsmoney", "");
				}
				if (!objgoods.isNull("rmbPrice")) {
					goodsmap1.put("goodsrenmoney",
							objgoods.getString("rmbPrice"));
				} else if(!objgoods.isNull("market_price")) {
					goodsmap1.put("goodsrenmoney",
							objgoods.getString("market_price"));
				}else{
					goodsmap1.put("goodsrenmoney",
							"");
				}
				if(!objgoods.isNull("is_booking")){
					goodsmap1.put("is_booking", objgoods.getString("is_booking"));
				}else{
					goodsmap1.put("is_booking", "0");
				}
				if(!objgoods.isNull("erpPrdNo")){
					goodsmap1.put("erpPrdNo", objgoods.getString("erpPrdNo"));
				}else{
					goodsmap1.put("erpPrdNo","");
				}

				if(!objgoods.isNull("distribution_mark")){
					goodsmap1.put("distribution_mark", objgoods.getString("distribution_mark"));
				}else{
					goodsmap1.put("distribution_mark","");
				}
				if(!objgoods.isNull("leftCorner")){
					goodsmap1.put("leftCorner", objgoods.getString("leftCorner"));
				}else{
					goodsmap1.put("leftCorner","");
				}
				if(!objgoods.isNull("leftSecond")){
					goodsmap1.put("leftSecond", objgoods.getString("leftSecond"));
				}else{
					goodsmap1.put("leftSecond","");
				}
				if(!objgoods.isNull("cornerMark")){
					goodsmap1.put("cornerMark", objgoods.getString("cornerMark"));
				}else{
					goodsmap1.put("cornerMark","");
				}
				//新品标识
				if (!objgoods.isNull("is_new")) {
					// goodnew is new only for the exact string new; any other value, or none,
					// gives nonew.
					if("new".equals(objgoods.getString("is_new"))){
                        goodsmap1.put("goodnew", "new");
                    }else{
                        goodsmap1.put("goodnew", "nonew");
                    }
				}else {
                    goodsmap1.put("goodnew", "nonew");
                }
				//stock_num
				if (!objgoods.isNull("stock_num")) {
					goodsmap1.put("stock_num", objgoods.getString("stock_num"));
				}else{
					goodsmap1.put("stock_num","0");
				}

				//disTrend
				if(!objgoods.isNull("disTrend")) {
					JSONObject disTrendObj = objgoods.getJSONObject("disTrend");
					if (!disTrendObj.isNull("background")) {
						goodsmap1.put("priceTrendBg", disTrendObj.getString("background"));
						// getString throws when discount is missing; the outer catch then stops
						// the loop, keeping maps already added and dropping the rest.
						goodsmap1.put("priceTrendText", disTrendObj.getString("discount"));
						if(!disTrendObj.isNull("font")){
							if(!"".equals(disTrendObj.getString("font"))) {
								goodsmap1.put("priceTrendTextColor", disTrendObj.getString("font"));
							}else{
								// An empty or absent font falls back to 255,255,255.
								goodsmap1.put("priceTrendTextColor", "255,255,255");
							}
						}else{
							goodsmap1.put("priceTrendTextColor", "255,255,255");
						}
					} else {
						goodsmap1.put("priceTrendBg", "");
					}
				}else{
					goodsmap1.put("priceTrendBg", "");
				}
				goodsList.add(goodsmap1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(activity, "服务器异常！", Toast.LENGTH_SHORT).show();
		}
		return  goodsList;
	}
}
