/*
 * Runs an order checkout screen. onCreate reads the user id and price labels from the "data"
 * SharedPreferences and the cart string and address list from the launching Intent, then sends two
 * POST requests: one for per-store shipping fee tables and one for the order summary. The summary
 * reply fills the address block, the goods list grouped by store, the price, tax, discount and
 * remaining-amount rows, and the payment modes, with the first mode preselected. Submitting opens
 * a bottom popup to pick a mode. Its confirm button posts the order, and the reply either shows a
 * dialog (unavailable items, a pre-sale notice) or goes to pay(), which starts the Alipay SDK on a
 * worker thread or opens a payment WebView. Fields such as addressId, payCode, total_price,
 * weight_arr and alipayOrder are written by network callbacks and read by later steps, so
 * submitting depends on the summary reply having arrived.
 */
package com.branenex.globaldadapro.globaldadapro.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.analytics.android.api.JAnalyticsInterface;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.branenex.globaldadapro.globaldadapro.R;
import com.branenex.globaldadapro.globaldadapro.activity.bean.SettmentPayModeBean;
import com.branenex.globaldadapro.globaldadapro.activity.webview.PayWebViewActivity;
import com.branenex.globaldadapro.globaldadapro.adapter.NewSettlementKuItemAdapter;
import com.branenex.globaldadapro.globaldadapro.adapter.settlement.PayModeAdapter;
import com.branenex.globaldadapro.globaldadapro.adapter.settlement.SettlementPositionDialogAdapter;
import com.branenex.globaldadapro.globaldadapro.adapter.shopingcar.ShopcarPromptDialogAdapter;
import com.branenex.globaldadapro.globaldadapro.base.BaseActivity;
import com.branenex.globaldadapro.globaldadapro.utils.AddressIdUtils;
import com.branenex.globaldadapro.globaldadapro.utils.JpushRegisterUtils;
import com.branenex.globaldadapro.globaldadapro.utils.MyListView;
import com.branenex.globaldadapro.globaldadapro.utils.NetworkConnectionsUtils;
import com.branenex.globaldadapro.globaldadapro.utils.PayResult;
import com.branenex.globaldadapro.globaldadapro.utils.StatusBarUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewSettlementActivity extends BaseActivity {

	private ImageView iv_back;
	private LinearLayout ll_haveAddress;
	private LinearLayout ll_noHaveAddress;
	private LinearLayout ll_leaving_message;
	private RelativeLayout rl_address;
	private TextView tv_name;
	private TextView tv_phone;
	private ImageView iv_default;
	private TextView tv_address;
	private RelativeLayout rl_goodsInfo;
	private MyListView mylistview;
	private EditText et_leaving_message;
	private TextView tv_goodsNum;
	private TextView tv_goodsWeightAndGuoWeight;
	private ImageView iv_agent;
	private TextView tv_goodsPrice;
	private TextView tv_shipPrice;
	private RelativeLayout rl_favour;
	private TextView tv_favourPrice;
	private TextView tv_payMoney;
	private RelativeLayout rl_submission;
	/**
	 * Cart string from the Intent extra "goodsList". Each request that sends it first replaces
	 * every '=' with ':'. It is passed unchanged to the address screen.
	 */
	private String goodListStr = "";
	/**
	 * Read with a null default, so it stays null when the preference is missing. It is sent as
	 * user_id by the summary and order requests.
	 */
	private String userId = "";
	/**
	 * Only the first entry is read, for its "addressId" key, which getDataForWeb copies into
	 * AddressIdUtils.addressId before the summary request.
	 */
	private ArrayList<HashMap<String, String>> addressList;
	/**
	 * Scratch holders that getDataForWeb replaces for each goods item and each store while
	 * parsing; their last values are not read elsewhere.
	 */
	private HashMap<String, String> goodsmap;
	private ArrayList<HashMap<String, String>> goodsList;
	/**
	 * One inner list per store, each holding one map per goods item, in response order. It is
	 * cleared at the start of every summary reply so a refetch does not append a second copy.
	 */
	private ArrayList<ArrayList<HashMap<String, String>>> kulist = new ArrayList<ArrayList<HashMap<String, String>>>();
	/**
	 * Values read from the "data" preferences in onCreate, with empty-string defaults. Of these,
	 * agentName feeds the two agent labels.
	 */
	private String goldPrice = "";
	private String goldName = "";
	private String goldBuyer = "";
	private String agentPrice = "";
	private String agentName = "";
	private String agentBuyer = "";
	private RelativeLayout rl_surplusMoney;
	private TextView tv_surplusMoney;
	private TextView tv_agentText;
	private TextView tv_agentBuyerText;
	private RelativeLayout rl_taxation;
	private TextView tv_taxationPrice;
	private ImageView iv_taxation_ship;
	private ImageView iv_ship;
	private TextView tv_taxation_desc;
	/**
	 * Both are filled from the summary's tax_info object. tax_desc is the text of the tax dialog
	 * and stays null when tax_info is absent.
	 */
	private String tax_title;
	private String tax_desc;
	private int isFirst = 0;
	
	/**
	 * Static, so other classes can check it without an instance. It is true between onResume and
	 * onPause.
	 */
	public static boolean isForeground = false;
	/**
	 * Shipping tables built by getYunInfo. positionName lists store names in response order. At
	 * the same index, positionList and positionNameList each hold a one-key map from that store
	 * name to, respectively, its region-to-[first fee, extra fee] map and its ordered region-name
	 * list. weightList is scratch.
	 */
	private ArrayList<String> provinceNameList;
	private ArrayList<String> weightList;
	private HashMap<String, ArrayList<String>> provinceMap;
	private HashMap<String, HashMap<String, ArrayList<String>>> positionMap;
	private ArrayList<HashMap<String, HashMap<String, ArrayList<String>>>> positionList;
	private ArrayList<HashMap<String, ArrayList<String>>> positionNameList;
	private HashMap<String, ArrayList<String>> positionNameMap;
	private ArrayList<String> positionName;
	/**
	 * pay_code of the selected payment mode. It is set to the first mode by the summary reply,
	 * changed by mOnItemClickListener, and passed to createOrder.
	 */
	private String payCode = "";
	private PopupWindow payPhotoMenuWindow;
	/**
	 * Null until a summary reply contains a non-empty "payment" array. The pay popup's adapter and
	 * item listener both read it.
	 */
	private ArrayList<SettmentPayModeBean> payModeList;
	private SettmentPayModeBean settmentPayModeBean;
	private PayModeAdapter mAdapter;
	/**
	 * Both are copied as strings from the summary reply and sent back unchanged by updateRate.
	 */
	private String total_price = "";
	private String weight_arr = "";
	/**
	 * Set only by getAddressInfo. The submit button refuses to open the pay popup while it is null
	 * or empty.
	 */
	private String addressId = "";
	/**
	 * Used only by the pre-sale notice logic, to compare the saved "saleDate" with the current
	 * time.
	 */
	private Date submissionDate;
	private Date openDate;
	/**
	 * Created once by initProgressDialog and reused for every order submission.
	 */
	private Dialog loadbar;
	/**
	 * Static reference to the most recently created instance, set in onCreate, so other classes
	 * can reach this screen.
	 */
	public static Activity mActivity;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_settlement);
		StatusBarUtil.initWindow(this, Color.parseColor("#ffffff"), false);
		mActivity = this;
		// Every value below uses the same "data" preferences file that createOrder and the
		// pre-sale dialog read and write.
		SharedPreferences sharedata = getSharedPreferences("data", MODE_PRIVATE);
		userId = sharedata.getString("userId", null);
		goldPrice = sharedata.getString("goldPrice", "");
		goldName = sharedata.getString("goldName", "");
		goldBuyer =  sharedata.getString("goldBuyer", "");
		agentPrice = sharedata.getString("agentPrice", "");
		agentName = sharedata.getString("agentName", "");
		agentBuyer = sharedata.getString("agentBuyer", "");
		Intent intent = getIntent();
		// The extra must be present: getDataForWeb and createOrder call replace on this string
		// without a null check.
		goodListStr = intent.getStringExtra("goodsList");
		// May be null. getDataForWeb checks it before reading its first entry.
		addressList = (ArrayList<HashMap<String, String>>) intent.getSerializableExtra("addressList");
		
		iv_back = (ImageView) findViewById(R.id.iv_back);
		// The on-screen back icon uses the same give-up confirmation as the hardware back key in
		// onKeyDown.
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initFinishPopWindow();
			}
		});
		
		
		rl_address = (RelativeLayout) findViewById(R.id.rl_address);
		// Opens address management in "settlement" mode and forwards the cart string.
		rl_address.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(NewSettlementActivity.this, AddressManagementActivity.class);
				intent.putExtra("type", "settlement");
				intent.putExtra("goodsList", goodListStr);
				startActivity(intent);
			}
		});

		ll_noHaveAddress = (LinearLayout) findViewById(R.id.ll_noHaveAddress);
		ll_haveAddress = (LinearLayout) findViewById(R.id.ll_haveAddress);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		iv_default = (ImageView) findViewById(R.id.iv_default);
		tv_address = (TextView) findViewById(R.id.tv_address);

		rl_goodsInfo = (RelativeLayout) findViewById(R.id.rl_goodsInfo);
		mylistview = (MyListView) findViewById(R.id.mylistview);
		ll_leaving_message = (LinearLayout) findViewById(R.id.ll_leaving_message);
		et_leaving_message = (EditText) findViewById(R.id.et_leaving_message);
		// Tapping either the message row or the field itself turns on focusability, so the field
		// can take focus and raise the keyboard.
		ll_leaving_message.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				et_leaving_message.setFocusable(true);
				et_leaving_message.setFocusableInTouchMode(true);
			}
		});
		et_leaving_message.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				et_leaving_message.setFocusable(true);
				et_leaving_message.setFocusableInTouchMode(true);
			}
		});
		tv_goodsNum = (TextView) findViewById(R.id.tv_goodsNum);
		tv_goodsWeightAndGuoWeight = (TextView) findViewById(R.id.tv_goodsWeightAndGuoWeight);
		iv_agent = (ImageView) findViewById(R.id.iv_agent);
		tv_goodsPrice = (TextView) findViewById(R.id.tv_goodsPrice);
		tv_shipPrice = (TextView) findViewById(R.id.tv_shipPrice);
		iv_ship = (ImageView) findViewById(R.id.iv_ship);
		// Opens the per-store shipping fee table dialog, which is filled from the data getYunInfo
		// stored.
		iv_ship.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				initYunPopWindow();
			}
		});
		rl_taxation = (RelativeLayout) findViewById(R.id.rl_taxation);
		iv_taxation_ship = (ImageView) findViewById(R.id.iv_taxation_ship);
		tv_taxationPrice = (TextView) findViewById(R.id.tv_taxationPrice);
		// Opens the tax explanation dialog, which shows tax_desc from the last summary reply.
		iv_taxation_ship.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				initTaxationPopWindow();
			}
		});
		tv_taxation_desc = (TextView) findViewById(R.id.tv_taxation_desc);
		rl_favour = (RelativeLayout) findViewById(R.id.rl_favour);
		tv_favourPrice = (TextView) findViewById(R.id.tv_favourPrice);
		rl_surplusMoney = (RelativeLayout) findViewById(R.id.rl_surplusMoney);
		tv_surplusMoney = (TextView) findViewById(R.id.tv_surplusMoney);
		tv_agentText = (TextView) findViewById(R.id.tv_agentText);
		tv_agentBuyerText = (TextView) findViewById(R.id.tv_agentBuyerText);
		// With agentName missing from preferences it is the empty string, so only the surrounding
		// text shows.
		tv_agentText.setText("（"+agentName+"价）可恢复");
		tv_agentBuyerText.setText(agentName + "买手");
		tv_payMoney = (TextView) findViewById(R.id.tv_payMoney);
		rl_submission = (RelativeLayout) findViewById(R.id.rl_submission);
		rl_submission.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// addressId is only set from a non-null "address" object in the summary reply, so
				// without one the order cannot be submitted.
				if (addressId == null || "".equals(addressId)) {
					Toast.makeText(NewSettlementActivity.this, "还没有添加地址！", Toast.LENGTH_SHORT).show();
				} else {
					initPayPopupWindow();
				}
			}
		});
		// Both requests start at once. Their replies can arrive in either order, and neither
		// callback depends on the other.
		getYunInfo();
		getDataForWeb();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The analytics page start here is paired with onPageEnd in onPause under the same page
		// name, and the message receiver is registered again on every resume.
		isForeground = true;
		super.onResume();
		JAnalyticsInterface.onPageStart(getApplicationContext(),"结算中心");
		JpushRegisterUtils.registerMessageReceiver(this);
	}

	public void onPause() {
		// Clearing the flag before super.onPause keeps isForeground false for the rest of the
		// pause.
		isForeground = false;
		super.onPause();
		JAnalyticsInterface.onPageEnd(getApplicationContext(),"结算中心");
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each ACTION_DOWN, if the focused view is an EditText and the touch is outside it, the
		// soft keyboard is hidden, and the event is then dispatched normally. Other actions skip
		// the activity's default dispatch and go to the window, then to onTouchEvent if the window
		// does not consume them.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * Returns true only when v is an EditText and the touch point lies outside its window
	 * rectangle. Example: a field at left 0, top 300, 1080 by 120 px spans y 300 to 420, so a
	 * touch at y 500 returns true and one at y 350 returns false. The strict comparisons count
	 * points exactly on the border as outside.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		boolean isTouch = false;
		if (v != null && v instanceof EditText) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (!(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom)) {
				isTouch = true;
			} 
		}
		return isTouch;
	}
	
	/**
	 * Marks messages that carry an Alipay result string to mHandler.
	 */
	private static final int SDK_PAY_FLAG = 1;
	public static final String RSA_PUBLIC = "";
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Each status opens PayResultActivity with a one-letter type and the order from
			// alipayOrder: "9000" gives "S", "8000" gives "L", "6001" gives "Q", and any other
			// value gives "F". Only the "9000" branch also finishes this screen. The other
			// branches leave it in the back stack.
			case SDK_PAY_FLAG: {
				@SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((String) msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
					Toast.makeText(NewSettlementActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setClass(NewSettlementActivity.this,PayResultActivity.class);
					intent.putExtra("type", "S");
					intent.putExtra("order", alipayOrder);
					startActivity(intent);
					finish();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
					Intent intent = new Intent();
					intent.setClass(NewSettlementActivity.this,PayResultActivity.class);
					intent.putExtra("type", "L");
					intent.putExtra("order", alipayOrder);
					startActivity(intent);
				}  else if (TextUtils.equals(resultStatus, "6001")) {
					// 该笔订单真实的支付结果，需要依赖服务端的异步通知。
					Intent intent = new Intent();
					intent.setClass(NewSettlementActivity.this,PayResultActivity.class);
					intent.putExtra("type", "Q");
					intent.putExtra("order", alipayOrder);
					startActivity(intent);
				} else {
					// 支付失败
					Toast.makeText(NewSettlementActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setClass(NewSettlementActivity.this,PayResultActivity.class);
					intent.putExtra("type", "F");
					intent.putExtra("order", alipayOrder);
					startActivity(intent);
				}
				break;
			}
			default:
				break;
			}
		};
	};
	
	
	/**
	 * 获取页面数据
	 */
	public void getDataForWeb() {
		OkHttpClient client = new OkHttpClient.Builder()
				.connectTimeout(10, TimeUnit.SECONDS)
				.readTimeout(10,TimeUnit.SECONDS).build();
		OkHttpUtils okHttpUtils = new OkHttpUtils(client);
		PostFormBuilder builder = OkHttpUtils.post().url(NetworkConnectionsUtils.orderConfirm);
		// The cart string is sent with every '=' turned into ':'; for example "{12=3}" becomes
		// "{12:3}".
		builder.addParams("checked",goodListStr.replace("=",":")).addParams("user_id",userId);
		// The first address passed in the Intent overrides the shared static id. A non-empty
		// static id is then sent as address_id; otherwise the parameter is left out.
		if(addressList != null && addressList.size() > 0){
			AddressIdUtils.addressId = addressList.get(0).get("addressId");
		}
		if(AddressIdUtils.addressId != null && !"".equals(AddressIdUtils.addressId)){
			builder.addParams("address_id",AddressIdUtils.addressId);
		}
		builder.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(NewSettlementActivity.this, "网络异常！",Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				if (response != null) {
					JSONObject obj;
					try {
						obj = new JSONObject(response);
						// Clearing before parsing keeps a second reply from appending its stores
						// after the old ones.
						if (kulist != null) {
							kulist.clear();
						}
						// org.json getString throws when a key is missing. That jumps to the catch
						// below, which shows the server-error toast and leaves the remaining views
						// and fields unchanged.
						total_price = obj.getString("total_price");
						weight_arr = obj.getString("weight_arr");
						// getAddressInfo catches its own JSON errors, so a malformed address
						// object does not stop the rest of the parsing.
						getAddressInfo(obj);
						// A missing or null "store" hides both the address row and the goods block
						// instead of showing an empty list.
						if (obj.isNull("store")) {
							rl_address.setVisibility(View.GONE);
							rl_goodsInfo.setVisibility(View.GONE);
						}else {
							rl_address.setVisibility(View.VISIBLE);
							rl_goodsInfo.setVisibility(View.VISIBLE);
							JSONArray storeArr = obj.getJSONArray("store");
							// Each store becomes one inner list. Each goods map also repeats the
							// store's name and shipping_info, prefixes the image path with HEADER
							// and the price with "¥ ", sets refundNum to empty, and stores "" for
							// tax when tax_price is null.
							for (int i = 0; i < storeArr.length(); i++) {
								JSONObject storeObj = storeArr.getJSONObject(i);
								goodsList = new ArrayList<HashMap<String, String>>();
								String kuname = storeObj.getString("store_name");
								String postage = storeObj.getString("shipping_info");
								JSONArray goodsArr = storeObj.getJSONArray("goods");
								for (int j = 0; j < goodsArr.length(); j++) {
									JSONObject goodsObj = goodsArr.getJSONObject(j);
									goodsmap = new HashMap<String, String>();
									goodsmap.put("img",NetworkConnectionsUtils.HEADER + goodsObj.getString("spec_img"));
									goodsmap.put("goodname",goodsObj.getString("goods_name"));
									goodsmap.put("goodsnum",goodsObj.getString("num"));
									goodsmap.put("goodmoney","¥ " + goodsObj.getString("price"));
									goodsmap.put("kuname", kuname);
									goodsmap.put("postage", postage);
									goodsmap.put("spec_weight", goodsObj.getString("spec_weight"));
									goodsmap.put("refundNum","");
									if (!goodsObj.isNull("tax_price")) {
										goodsmap.put("tax", goodsObj.getString("tax_price"));
									}else {
										goodsmap.put("tax", "");
									}
									goodsList.add(goodsmap);
								}
								kulist.add(goodsList);
							}
							// A new adapter in "settlement" mode is attached on every reply, over
							// the freshly rebuilt kulist.
							NewSettlementKuItemAdapter settltmentOrdersAdapter = new NewSettlementKuItemAdapter("settlement",kulist,NewSettlementActivity.this);
							mylistview.setAdapter(settltmentOrdersAdapter);
						}
						
						
						tv_goodsNum.setText("共" + obj.getString("total_num") + "件" + " " +obj.getString("total_weight") + "kg");
						tv_goodsWeightAndGuoWeight.setText("(商品重量：" + obj.getString("goods_weight")+"kg；包材重量："+obj.getString("package_weight")+"kg" + " )");
						String priceIconUrl = obj.getString("price_icon");
						String goodsprice = obj.getString("total_goods_price");
						tv_goodsPrice.setText("¥ " +goodsprice);
						// The price icon path is prefixed with HEADER, and the bundled logo is
						// shown if loading fails.
						Glide.with(NewSettlementActivity.this)
								   .load(NetworkConnectionsUtils.HEADER + priceIconUrl)
								   .error(R.mipmap.location_image_logo)
								   .skipMemoryCache(false)
								   .diskCacheStrategy(DiskCacheStrategy.SOURCE)
								   .into(iv_agent);
						// The remaining-amount row shows only for a numeric need_price above zero.
						// For example, "12.5" shows "¥12.5", while "0" or a null value hides it. A
						// non-numeric value makes Double.valueOf throw, which the catch below
						// handles.
						if (obj.isNull("need_price")) {
							rl_surplusMoney.setVisibility(View.GONE);
						}else {
							String need_price = obj.getString("need_price");
							rl_surplusMoney.setVisibility(View.VISIBLE);
							if(Double.valueOf(need_price) <= 0){
								rl_surplusMoney.setVisibility(View.GONE);
							}else{
								rl_surplusMoney.setVisibility(View.VISIBLE);
								tv_surplusMoney.setText("¥" + need_price);
							}
						}
						
						tv_shipPrice.setText("+ ¥ " + obj.getString("total_ship_fee"));
						tv_payMoney.setText(obj.getString("total_pay"));
						// The tax row is hidden when total_tax is null or exactly the string "0".
						// Any other string is shown with a "+ ¥ " prefix. The detail line under it
						// shows only when tax_detail is non-null and non-empty.
						if(!obj.isNull("total_tax")){
							String total_tax = obj.getString("total_tax");
							if("0".equals(total_tax)){
								rl_taxation.setVisibility(View.GONE);
							}else{
								rl_taxation.setVisibility(View.VISIBLE);
								tv_taxationPrice.setText("+ ¥ " + total_tax);
								if(!obj.isNull("tax_detail")){
									if (!"".equals(obj.getString("tax_detail"))) {
										tv_taxation_desc.setVisibility(View.VISIBLE);
										tv_taxation_desc.setText(obj.getString("tax_detail"));
									}else {
										tv_taxation_desc.setVisibility(View.GONE);
									}
									
								}else {
									tv_taxation_desc.setVisibility(View.GONE);
								}
							}
						}else{
							rl_taxation.setVisibility(View.GONE);
						}
						
						// Stored for initTaxationPopWindow. When tax_info is absent, the values
						// from any earlier reply are kept.
						if (!obj.isNull("tax_info")) {
							JSONObject tax_info = obj.getJSONObject("tax_info");
							tax_title = tax_info.getString("tax_title");
							tax_desc = tax_info.getString("tax_desc");
						}
						
						// The discount row shows only when disFavour is non-null and non-empty,
						// and its value is shown with a "- ¥ " prefix.
						if (obj.isNull("disFavour")) {
							rl_favour.setVisibility(View.GONE);
						}else {
							if (obj.getString("disFavour") == null) {
								rl_favour.setVisibility(View.GONE);
							}else {
								String disFavour = obj.getString("disFavour");
								if ("".equals(disFavour)) {
									rl_favour.setVisibility(View.GONE);
								}else {
									rl_favour.setVisibility(View.VISIBLE);
									tv_favourPrice.setText("- ¥ " + obj.getString("disFavour"));
								}
								
							}
						}
						
						// The modes are rebuilt in response order with only the first checked, and
						// its pay_code becomes payCode. When "payment" is null or empty,
						// payModeList and payCode keep their earlier values (initially null and
						// "").
						if (!obj.isNull("payment")) {
							JSONArray paymentArr = obj.getJSONArray("payment");
							if (paymentArr.length() > 0 ) {
								payModeList = new ArrayList<SettmentPayModeBean>();
								for (int i = 0; i <paymentArr.length(); i++) {
									settmentPayModeBean = new SettmentPayModeBean();
									JSONObject paymentObj = paymentArr.getJSONObject(i);
									settmentPayModeBean.setPay_code(paymentObj.getString("pay_code"));
									settmentPayModeBean.setPay_name(paymentObj.getString("pay_name"));
									settmentPayModeBean.setPay_desc(paymentObj.getString("pay_desc"));
									settmentPayModeBean.setPay_icon(paymentObj.getString("pay_icon"));
									if (i == 0) {
										settmentPayModeBean.setChecked(true);
									}else {
										settmentPayModeBean.setChecked(false);
									}
									payModeList.add(settmentPayModeBean);
								}
								payCode = payModeList.get(0).getPay_code();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(NewSettlementActivity.this, "服务器异常！",Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(NewSettlementActivity.this, "服务器异常！",Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * 获取商品数据恢复价格
	 */
	public void updateRate() {
		// Recomputes shipping for the current addressId from the total_price and weight_arr saved
		// by the last summary reply, so it depends on getDataForWeb having succeeded first.
		OkHttpUtils.post().url(NetworkConnectionsUtils.updateRate)
		.addParams("address_id",addressId)
		.addParams("shipping_code","tiantian")
		.addParams("total_price",total_price)
		.addParams("weight",weight_arr)
		.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(NewSettlementActivity.this, "网络异常！",Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onResponse(String response) {
				if (response != null) {
					JSONObject obj;
					try {
						obj = new JSONObject(response);
						String ship_fee = obj.getString("total_ship_fee");
						// This local total_price hides the field, so the field keeps the value
						// from the summary reply. Here the ship fee is shown with a "¥ " prefix
						// and no "+".
						String total_price = obj.getString("total_pay");
						tv_shipPrice.setText("¥ " + ship_fee);
						tv_payMoney.setText(total_price);
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(NewSettlementActivity.this, "服务器异常！",Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(NewSettlementActivity.this, "服务器异常！",Toast.LENGTH_SHORT).show();	
				}
			}
		});
	}
	
	/**
	 * 获取邮费信息
	 */
	public void getYunInfo() {
		// Builds the shipping tables. Example: a store "A" with one feeArr entry {region "X",
		// priority "10", extra "5"} gives positionName ["A"]; its region list starts with a header
		// row and then "X"; and its fee map holds the header mapped to the two weight labels and
		// "X" mapped to ["10", "5"].
		OkHttpUtils.post().url(NetworkConnectionsUtils.getYunInfo).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(NewSettlementActivity.this, "网络异常！",Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				if (response != null) {
					JSONObject obj;
					try {
						obj = new JSONObject(response);
						JSONArray shipFeeArr = obj.getJSONArray("shipFee");
						// The outer lists are replaced wholesale on each reply rather than
						// appended to.
						positionList = new ArrayList<HashMap<String, HashMap<String, ArrayList<String>>>>();
						positionName = new ArrayList<String>();
						positionNameList = new ArrayList<HashMap<String, ArrayList<String>>>();
						// A store with an empty feeArr still adds its name and two empty maps,
						// which keeps positionName, positionList and positionNameList aligned by
						// index.
						for (int i = 0; i < shipFeeArr.length(); i++) {
							positionMap = new HashMap<String, HashMap<String,ArrayList<String>>>();
							JSONObject shipFeeObj = shipFeeArr.getJSONObject(i);
							String storeName = shipFeeObj.getString("storeName");
							positionName.add(storeName);
							JSONArray feeArr = shipFeeObj.getJSONArray("feeArr");
							provinceMap = new HashMap<String, ArrayList<String>>();
							positionNameMap = new HashMap<String, ArrayList<String>>();
							provinceNameList = new ArrayList<String>();
							for (int j = 0; j < feeArr.length(); j++) {
								// The header row is inserted once per store, before its first real
								// region, so it is always first in the region list.
								if (j == 0) {
									weightList = new ArrayList<String>();
									provinceNameList.add("省份");
									weightList.add("首重(1kg)");
									weightList.add("续重(+1kg)");
									provinceMap.put("省份", weightList);
								}
								weightList = new ArrayList<String>();
								JSONObject feeObj = feeArr.getJSONObject(j);
								String region = feeObj.getString("region");
								String priority = feeObj.getString("priority");
								String extra = feeObj.getString("extra");
								provinceNameList.add(region);
								weightList.add(priority);
								weightList.add(extra);
								provinceMap.put(region, weightList);
								// Repeating these puts on every pass writes the same key with the
								// same shared objects, so the maps end up holding the complete
								// per-store data.
								positionMap.put(storeName, provinceMap);
								positionNameMap.put(storeName,provinceNameList);
							}
							positionList.add(positionMap);
							positionNameList.add(positionNameMap);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(NewSettlementActivity.this, "服务器异常！",Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(NewSettlementActivity.this, "服务器异常！",Toast.LENGTH_SHORT).show();
				}
			}
		});

	}
	
	
	
	/**
	 * 获取提交订单数据
	 * @param payCode 
	 */
	private String alipayOrder;
	/**
	 * Shows the loading dialog, then posts the cart, the address if set, the user, the chosen pay
	 * code and the trimmed remark. Every branch of both callbacks dismisses loadbar.
	 */
	public void createOrder(final String payCode) {
		initProgressDialog();
		String goodstr = goodListStr.replace("=",":");
		String remark = et_leaving_message.getText().toString().trim();
		OkHttpClient client = new OkHttpClient.Builder()
				.connectTimeout(10, TimeUnit.SECONDS)
				.readTimeout(10,TimeUnit.SECONDS).build();
		OkHttpUtils okHttpUtils = new OkHttpUtils(client);
		PostFormBuilder builder = OkHttpUtils.post().url(NetworkConnectionsUtils.createOrder).addParams("checked",goodstr);
		if(addressId != null && !"".equals(addressId)){
			builder.addParams("address_id",addressId);
		}
		builder.addParams("shipping_code","tiantian").addParams("user_id",userId).addParams("pay_code",payCode);
		builder.addParams("remark",remark);
		builder.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				e.printStackTrace();
				loadbar.dismiss();
				Toast.makeText(NewSettlementActivity.this, "网络异常！",Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				if (response != null) {
					try {
						JSONObject obj = new JSONObject(response);
						// A non-null "result" means the order was not paid. If is_dead is present,
						// the user is sent to VipContinuePay. Otherwise the non-empty strings in
						// result.msg are listed in the unavailable-items dialog, which is skipped
						// only when msg is an empty array.
						if (!obj.isNull("result")) {
							if (!obj.isNull("is_dead")) {
								Intent intent = new Intent();
								intent.setClass(NewSettlementActivity.this,VipContinuePay.class);
								intent.putExtra("userId", userId);
								startActivity(intent);
							}else {
								JSONObject objresult = obj.getJSONObject("result");
								JSONArray spec_sn = objresult.getJSONArray("msg");
								if(spec_sn.length() > 0){
									ArrayList<String> text = new ArrayList<String>();
									for(int i = 0; i<spec_sn.length(); i++){
										if(!"".equals(spec_sn.getString(i))){
											text.add(spec_sn.getString(i));
										}
									}
									initPopWindow(text);
								}
							}
						}else {
							// A non-empty advanceMsg triggers the pre-sale notice unless the user
							// acknowledged it recently. A null or empty advanceMsg goes straight
							// to pay.
							if(!obj.isNull("advanceMsg")){
								String advanceMsg = obj.getString("advanceMsg");
								if (!"".equals(advanceMsg) && advanceMsg != null) {
									SharedPreferences sharedata= getSharedPreferences("data", MODE_PRIVATE);
									openDate = new Date(System.currentTimeMillis());
									SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									// With no saved "saleDate", the notice is shown. Otherwise the
									// elapsed time is split into whole days, hours and minutes.
									// Example: 184200000 ms gives 2 days, 3 hours and 10 minutes,
									// and since 2 is not above 7, payment starts directly. The
									// notice returns only after 8 or more whole days.
									String dstr = sharedata.getString("saleDate", null);
									if (dstr == null) {
										initPreSalegoodsPopWindow(obj,advanceMsg);
									}else {
										submissionDate = sdf.parse(dstr);
										long diff = openDate.getTime() - submissionDate.getTime();//这样得到的差值是毫秒级别
										long days = diff / (1000 * 60 * 60 * 24);
										long hours = (diff-days*(1000 * 60 * 60 * 24))/(1000* 60 * 60);
										long minutes = (diff-days*(1000 * 60 * 60 * 24)-hours*(1000* 60 * 60))/(1000* 60);
										System.out.println(""+days+"天"+hours+"小时"+minutes+"分");
										if (days > 7) {
											initPreSalegoodsPopWindow(obj,advanceMsg);
										}else {
											pay(obj);
										}
									}
								}else{
									pay(obj);
								}
				        	}else{
				        		pay(obj);
				        	}
						}
						// Runs after any dialog has been shown, so the progress dialog closes
						// while the notice or item list stays up.
						loadbar.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
						loadbar.dismiss();
						Toast.makeText(NewSettlementActivity.this, "服务器异常！",Toast.LENGTH_SHORT).show();
					}
				} else {
					loadbar.dismiss();
					Toast.makeText(NewSettlementActivity.this, "服务器异常！",Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * A non-null url_params starts the SDK payment. Otherwise a non-empty redirectUrl opens
	 * PayWebViewActivity with the url, requestId as orderId and type "1", then finishes. If
	 * neither key is present, nothing happens, and JSON errors are only printed.
	 */
	public void pay(JSONObject obj){
		try {
			if(!obj.isNull("url_params")){
				alipayOrder = obj.getString("order");
				final String orderInfo = obj.getString("url_params");
				aliPay(orderInfo);
			}else {
				if (!obj.isNull("redirectUrl")) {
					String htmlUrl = obj.getString("redirectUrl");
					if(!"".equals(htmlUrl) && htmlUrl != null){
						String requestId = obj.getString("requestId");
						Intent intent = new Intent();
						intent.setClass(NewSettlementActivity.this, PayWebViewActivity.class);
						intent.putExtra("url", htmlUrl);
						intent.putExtra("orderId", requestId);
						intent.putExtra("type", "1");
						startActivity(intent);
						finish();
					}else {
						Toast.makeText(NewSettlementActivity.this,"获取支付链接失败！", Toast.LENGTH_SHORT).show();
					}
					
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * PayTask.pay blocks until the payment UI returns, so it runs on a new thread. Its result
	 * string goes back to mHandler under SDK_PAY_FLAG.
	 */
	public void aliPay(final String orderInfo) {
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(NewSettlementActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(orderInfo, true);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	/**
	 * 获取地址信息
	 * @param obj
	 */
	public void getAddressInfo(JSONObject obj){
		try {
			if (!obj.isNull("address")) {
				JSONObject address = obj.getJSONObject("address");
				ll_noHaveAddress.setVisibility(View.GONE);
				ll_haveAddress.setVisibility(View.VISIBLE);
				tv_name.setText(address.getString("consignee"));
				tv_phone.setText(address.getString("mobile"));
				if ("1".equals(address.getString("is_default"))) {
					iv_default.setVisibility(View.VISIBLE);
				}else {
					iv_default.setVisibility(View.GONE);
				}
				addressId = address.getString("address_id");
				AddressIdUtils.addressId = addressId;
				tv_address.setText(address.getString("addr"));
			}else{
				ll_noHaveAddress.setVisibility(View.VISIBLE);
				ll_haveAddress.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(NewSettlementActivity.this, "服务器异常！",Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 支付宝框
	 */
	public void initPayPopupWindow() {
		// A new popup and adapter are built on every call, so each opening starts with an enabled
		// confirm button.
		final View popupWindowView = getLayoutInflater().inflate(R.layout.choosepay_pop,null);
		payPhotoMenuWindow = new PopupWindow(popupWindowView,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT, true);
		payPhotoMenuWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// 设置PopImageWindow的View
		payPhotoMenuWindow.setContentView(popupWindowView);
		// 设置PopImageWindow弹出窗体的宽
		payPhotoMenuWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		// 设置PopImageWindow弹出窗体的高
		payPhotoMenuWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		// 设置PopImageWindow弹出窗体可获取焦点
		payPhotoMenuWindow.setFocusable(true);
		// 设置PopImageWindow弹出动画
		payPhotoMenuWindow.setAnimationStyle(R.style.PopupWindowAnimation);
		// 在底部显示PopImageWindow
		payPhotoMenuWindow.showAtLocation(getLayoutInflater().inflate(R.layout.activity_settlement,null), Gravity.BOTTOM,0, 0);

		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		payPhotoMenuWindow.setBackgroundDrawable(dw);
		popupWindowView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Touches are consumed. Lifting a finger above the top of pop_layout dismisses
					// the popup. Example: with pop_layout's top at 900 px, a release at y 400
					// closes it, and one at y 1000 does not.
					int height = popupWindowView.findViewById(R.id.pop_layout).getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < height) {
							payPhotoMenuWindow.dismiss();
						}
					}
					return true;
				}
		});


		// Dims the activity to 0.8 alpha while the popup is open. The dismiss listener restores
		// full opacity however the popup closes.
		backgroundAlpha(0.8f);
		payPhotoMenuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {// 监听关闭事件
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
		ImageView iv_del = (ImageView) popupWindowView.findViewById(R.id.iv_del);
		iv_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				payPhotoMenuWindow.dismiss();
			}
		});
		MyListView lv_pay = (MyListView) popupWindowView.findViewById(R.id.lv_pay);
		// The adapter reads payModeList, which stays null until a summary reply has listed payment
		// modes.
		mAdapter = new PayModeAdapter(payModeList, this);
		lv_pay.setAdapter(mAdapter);
		lv_pay.setOnItemClickListener(mOnItemClickListener);
		final TextView tv_goPay = (TextView) popupWindowView.findViewById(R.id.tv_goPay);
		tv_goPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (payCode == null) {
					Toast.makeText(NewSettlementActivity.this, "请选择支付方式!",Toast.LENGTH_SHORT).show();
				}else {
					// The button is disabled before the request starts, so a second tap cannot
					// post the same order twice while this popup is still showing.
					tv_goPay.setEnabled(false);
					createOrder(payCode);
				}
				
				payPhotoMenuWindow.dismiss();
			}
		});
	}

	/**
	 * Keeps a single selection: every mode is unchecked, the tapped one is checked, and its code
	 * replaces payCode before the list redraws.
	 */
	private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			for (SettmentPayModeBean bean : payModeList) {
				bean.setChecked(false);
			}
			payModeList.get(position).setChecked(true);
			payCode = payModeList.get(position).getPay_code();
			mAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Sets the whole activity window's alpha: 1f is opaque and lower values let what is behind
	 * show through.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}
	
	/**
	 * 预售商品弹框
	 */
	public void initPreSalegoodsPopWindow(final JSONObject obj,String advanceMsg) {
		// The dialog cannot be dismissed by back or by touching outside, so the user must confirm,
		// which always continues to pay(obj).
		final Dialog dialog = new Dialog(this, R.style.load_dialog);
		View view = View.inflate(this, R.layout.haveyugoods_dialog, null);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setContentView(view);
		TextView message = (TextView) view.findViewById(R.id.message);
		message.setText(advanceMsg);
		RelativeLayout rl_choose = (RelativeLayout) view.findViewById(R.id.rl_choose);
		final CheckBox cb_select = (CheckBox) view.findViewById(R.id.cb_select);
		// The whole row toggles the checkbox, so tapping anywhere on it flips the choice.
		rl_choose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (cb_select.isChecked()) {
					cb_select.setChecked(false);
				}else {
					cb_select.setChecked(true);
				}
			}
		});
		TextView tv_know = (TextView) view.findViewById(R.id.tv_know);
		tv_know.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				SharedPreferences sharedata = getSharedPreferences("data", MODE_PRIVATE);
				SharedPreferences.Editor edit = sharedata.edit();
				DateFormat formatter;
				// When checked, the current time is saved. When not, the pattern has no letters,
				// so it formats to its own literal text, which createOrder parses as the epoch
				// start. That makes the day count far above 7, so the notice shows again next
				// time.
				if (cb_select.isChecked()) {
					formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				}else {
					formatter = new SimpleDateFormat("1970-01-01 00:00:00");
				}
				submissionDate = new Date(System.currentTimeMillis());
				edit.putString("saleDate",formatter.format(submissionDate));
				edit.commit();
				dialog.dismiss();
				pay(obj);
			}
		});
		dialog.show();
	}
	
	/***
	 * 运费弹框
	 */
	public void initYunPopWindow() {
		// Shows the tables from getYunInfo. If that reply has not arrived or failed, the adapter
		// is given null lists. Touching outside closes the dialog.
		final Dialog dialog = new Dialog(this, R.style.load_dialog);
		View view = View.inflate(this, R.layout.settlement_yunfei_dialog, null);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		ListView dialog_list = (ListView) view.findViewById(R.id.dialog_list);
		ImageView iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
		iv_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		SettlementPositionDialogAdapter positionDialogAdapter = new SettlementPositionDialogAdapter(positionList, positionName, positionNameList, this);
		dialog_list.setAdapter(positionDialogAdapter);
		dialog.show();
			
		
	}
	
	/**
	 * 税费弹框
	 */
	public void initTaxationPopWindow() {
		// Shows tax_desc from the last summary reply that contained tax_info. Tapping the bottom
		// container closes the dialog.
		final Dialog dialog = new Dialog(this, R.style.load_dialog);
		View view = View.inflate(this, R.layout.shappingcar_xiangou_dialog, null);
		dialog.setContentView(view);
		TextView tv_text = (TextView) view.findViewById(R.id.tv_text);
		LinearLayout youyong = (LinearLayout) view.findViewById(R.id.youyong);
		tv_text.setText(tax_desc);
		youyong.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * 购物车失效商品提示弹框
	 * 
	 * @param arr
	 */
	public void initPopWindow(ArrayList<String> arr) {
		// Lists the unavailable item messages. The button restarts the main screen on tab 2 and
		// closes this screen.
		final Dialog dialog = new Dialog(this, R.style.load_dialog);
		View view = View.inflate(this, R.layout.shappingcar_prompt_dialog, null);
		dialog.setContentView(view);
		MyListView mListView = (MyListView) view.findViewById(R.id.mListView);
		TextView tv_goshopcar = (TextView) view.findViewById(R.id.tv_goshopcar);
		tv_goshopcar.setText("返回到购物车");
		ShopcarPromptDialogAdapter shopcarPromptDialogAdapter = new ShopcarPromptDialogAdapter(arr, this);
		mListView.setAdapter(shopcarPromptDialogAdapter);
		tv_goshopcar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The old main screen, if any, is finished and a new one is opened on tab 2.
				if (MainActivity.mMainActivity != null) {
					MainActivity.mMainActivity.finish();
				}
				Intent intent = new Intent();
				intent.setClass(NewSettlementActivity.this, MainActivity.class);
				intent.putExtra("tab", 2);
				startActivity(intent);
				finish();
			}
		});
		dialog.show();
	}
	
	/**
	 * 放弃支付订单弹框
	 * 
	 */
	public void initFinishPopWindow() {
		// Tapping outside does not close the dialog. Confirming clears the static
		// AddressIdUtils.addressId, so the next checkout does not reuse this address, and then
		// finishes the screen.
		final Dialog dialog = new Dialog(this, R.style.load_dialog);
		View view = View.inflate(this, R.layout.settment_give_up_dialog, null);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		TextView tv_del_cancel = (TextView) view.findViewById(R.id.tv_del_cancel);
		TextView tv_del = (TextView) view.findViewById(R.id.tv_del);

		tv_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				AddressIdUtils.addressId = "";
				finish();
			}
		});

		tv_del_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	public void initProgressDialog(){
		// The dialog is built once on first use and only shown again afterwards, so every later
		// order submission reuses the same instance.
		if(loadbar == null){
			loadbar = new Dialog(this, R.style.load_dialog);
			loadbar.setCanceledOnTouchOutside(false);
			View v = getLayoutInflater().inflate(R.layout.anim_load, null);
			loadbar.setContentView(v);
			loadbar.show();
		}else{
			loadbar.show();
		}
		
	}
	
	//点击返回键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isBack = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			initFinishPopWindow();
			isBack = true;
		}
		return isBack;
	}
	
}
