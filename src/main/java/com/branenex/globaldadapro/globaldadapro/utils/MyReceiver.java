/*
 * Receives push-service broadcasts and routes them by action string. Custom messages go to
 * processCustomMessage, which forwards them inside the app only while one of the listed screens
 * has its static isForeground flag set. Opened notifications go to openNotification, which parses
 * a JSON extra and starts a web page or a goods screen. Registration, notification-received and
 * connection actions only read their extra value. The isForeground fields are owned by those
 * screens, so forwarding depends on the screens setting and clearing them.
 */
package com.branenex.globaldadapro.globaldadapro.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.branenex.globaldadapro.globaldadapro.activity.NewGoodsDetailsActivity;
import com.branenex.globaldadapro.globaldadapro.activity.MyCollectionActivity;
import com.branenex.globaldadapro.globaldadapro.activity.NewOrderManagementActivity;
import com.branenex.globaldadapro.globaldadapro.activity.NewSettlementActivity;
import com.branenex.globaldadapro.globaldadapro.activity.NewOrderDetailsActivity;
import com.branenex.globaldadapro.globaldadapro.activity.SearchResultActivity;
import com.branenex.globaldadapro.globaldadapro.activity.webview.CurrencyWebViewActivity;
import com.branenex.globaldadapro.globaldadapro.fragment.MeFragment;
import com.branenex.globaldadapro.globaldadapro.fragment.NewShopcarFragment;
import com.branenex.globaldadapro.globaldadapro.fragment.home.NewHomeFragment;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JIGUANG-Example";

	@Override
	public void onReceive(Context context, Intent intent) {
		// If the intent carries no extras, getExtras returns null and the first bundle access
		// throws; the catch below ends handling with no effect.
		try {
			Bundle bundle = intent.getExtras();
			if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
				String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
			} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {

				// Custom messages raise no notification here; they reach the app only through the
				// local broadcast in getMessage.
				processCustomMessage(context, bundle);
			} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
				int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
			} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {

				// Tapping a notification lands here, and where the app goes depends only on the
				// JSON in its EXTRA string.
				openNotification(context, bundle);

			} else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
			} else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
				boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
			}
		}catch (Exception e){}
	}

	private void openNotification(Context context, Bundle bundle){


		// A null or malformed EXTRA makes the JSONObject constructor throw, and the catch returns
		// before any screen is started.
		String EXTRA = bundle.getString("cn.jpush.android.EXTRA");
		String myValue="";
		String url="";
		String sn="";
		String titlename="";
		String rgb="";
		String isGradient = "";


		try {
			JSONObject extrasJson = new JSONObject(EXTRA);
			// optString never returns null, so keys absent from the JSON leave these fields as
			// empty strings rather than nulls.
			myValue = extrasJson.optString("type");
			url = extrasJson.optString("url");
			sn = extrasJson.optString("sn");
			titlename = extrasJson.optString("titlename");
			rgb = extrasJson.optString("rgb");
			isGradient = extrasJson.optString("isGradient");

		} catch (Exception e) {
			return;
		}




		// Only the type values H5 and goods navigate; any other type, or none, makes the tap do
		// nothing.
		if ("H5".equals(myValue)){
			// Both values of isGradient build the same intent: CurrencyWebViewActivity with url,
			// title and rgb extras.
			if ("1".equals(isGradient)){
				Intent it = new Intent();
				it.setClass(context, CurrencyWebViewActivity.class);
				it.putExtra("url", url);
				it.putExtra("title", titlename);
				it.putExtra("rgb", rgb);
				// NEW_TASK is needed because this context belongs to a receiver, not an Activity,
				// and starting an activity from a non-Activity context requires the flag.
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(it);
			}else{
				Intent it = new Intent(context, CurrencyWebViewActivity.class);
				it.putExtra("url", url);
				it.putExtra("title", titlename);
				it.putExtra("rgb", rgb);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(it);
			}
		}else if ("goods".equals(myValue)){
			// The push's sn field is passed on under the key goodsSn.
			Intent it = new Intent(context, NewGoodsDetailsActivity.class);
			it.putExtra("goodsSn",sn);
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(it);
		}

	}
	
	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		// Each key is read with the getter that matches its stored type: the notification id as
		// int, the connection flag as boolean, EXTRA as one line per JSON key, and all others as
		// String.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else if (key.equals("cn.jpush.android.EXTRA")) {
				// An empty or absent EXTRA adds no line, and a JSON parse failure also adds
				// nothing for that key.
				if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
					continue;
				}
				try {
					JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
					Iterator<String> it =  json.keys();

					while (it.hasNext()) {
						String myKey = it.next();
						sb.append("\nkey:" + key + ", value: [" +
								myKey + " - " +json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
				}

			} else {
				// getString on a value that is not a String returns null, so such keys print as
				// value:null.
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
	
	//仅在相关页面处于前台时转发自定义消息
	private void processCustomMessage(Context context, Bundle bundle) {


		// The chain stops at the first true flag, so each broadcast is forwarded at most once; if
		// no flag is set, the message is dropped.
		if(NewHomeFragment.isForeground == true){
			getMessage(context,bundle);
		}else if (NewShopcarFragment.isForeground == true){
			getMessage(context,bundle);
		} else if(MeFragment.isForeground == true){
			getMessage(context,bundle);
		} else if (CurrencyWebViewActivity.isForeground == true){
			getMessage(context,bundle);
		} else if (CurrencyWebViewActivity.isForeground == true){
			getMessage(context,bundle);
		} else if (NewOrderManagementActivity.isForeground == true){
			getMessage(context,bundle);
		} else if (NewOrderDetailsActivity.isForeground == true){
			getMessage(context,bundle);
		} else if (MyCollectionActivity.isForeground == true){
			getMessage(context,bundle);
		} else if (NewSettlementActivity.isForeground == true){
			getMessage(context,bundle);
		} else if (SearchResultActivity.isForeground == true){
			getMessage(context,bundle);
		}


	}


	public void getMessage(Context context,Bundle bundle){
		// The message text is always put in the intent, even when null; extras is attached only
		// when it parses as a JSON object with at least one key.
		String messge = bundle.getString("cn.jpush.android.MESSAGE");
		String extras = bundle.getString("cn.jpush.android.EXTRA");
		Intent msgIntent = new Intent("com.branenex.globaldadapro.globaldadapro.MESSAGE_RECEIVED_ACTION");
		msgIntent.putExtra("message", messge);
		if (!ExampleUtil.isEmpty(extras)) {
			try {
				JSONObject extraJson = new JSONObject(extras);
				if (extraJson.length() > 0) {
					msgIntent.putExtra("extras", extras);
				}
			} catch (JSONException e) {

			}

		}
		// Only receivers registered with LocalBroadcastManager for this action inside the same
		// process get the message.
		LocalBroadcastManager.getInstance(context).sendBroadcast(msgIntent);
	}
}
