/*
 * Shows the carrier, waybill number and tracking history of one order. onCreate reads the user id
 * from the "data" preferences and the "orderSn" extra, wires the back, call-service and copy
 * buttons, then posts both ids to the wuliu endpoint once. The response fills the carrier and
 * number text straight away and, when returnCode is "1130", turns the "shipInfo" array into time
 * and text rows for NewLogisticsQueryAdapter in a MyListView; other codes show the server's "msg".
 * The waybill number is kept in a field so the copy icon and the number text can both put it on
 * the clipboard.
 */
package com.branenex.globaldadapro.globaldadapro.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.branenex.globaldadapro.globaldadapro.R;
import com.branenex.globaldadapro.globaldadapro.adapter.NewLogisticsQueryAdapter;
import com.branenex.globaldadapro.globaldadapro.base.BaseActivity;
import com.branenex.globaldadapro.globaldadapro.fragment.home.NewHomeFragment;
import com.branenex.globaldadapro.globaldadapro.utils.MyListView;
import com.branenex.globaldadapro.globaldadapro.utils.NetworkConnectionsUtils;
import com.branenex.globaldadapro.globaldadapro.utils.StatusBarUtil;
import com.branenex.globaldadapro.globaldadapro.utils.granter.PermissionListener;
import com.branenex.globaldadapro.globaldadapro.utils.granter.PermissionsUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单快递查询
 * */
public class NewLogisticsQueryActivity extends BaseActivity {

    private ImageView iv_back,iv_service;
    private TextView tv_logistics_company,tv_logistics_num;
    private MyListView mListView;
    private NewLogisticsQueryAdapter mAdapter;
    private String userId = "";
    private String orderKuaidi = "";//物流公司名称
    private String orderSn = "";//订单编号
    /**
     * Created once in onCreate and only appended to; the request runs once per onCreate, so it
     * holds the rows of one response.
     */
    private ArrayList<HashMap<String, String>> kuaidiList;
    private HashMap<String, String> kuaidiMap;
    private Dialog loadbar;
    private ImageView iv_copy;//复制编号
    /**
     * Set from the response; both copy listeners read it at click time, so they copy whatever the
     * last response held.
     */
    private String shipNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.initWindow(this, Color.parseColor("#ffffff"), false);
        setContentView(R.layout.activity_new_logistics_query);
        kuaidiList = new ArrayList<>();

        SharedPreferences userInfo = getSharedPreferences("data", Context.MODE_PRIVATE);
        // Null when no user id has been saved; it is sent as "user_id" as is.
        userId = userInfo.getString("userId", null);

        Intent intent = getIntent();
        orderKuaidi = intent.getStringExtra("kuaidi");
        orderSn = intent.getStringExtra("orderSn");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                finish();
            }
        });
        iv_service= (ImageView) findViewById(R.id.iv_service);
        iv_service.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Read from a static field of NewHomeFragment at click time, so it holds whatever
                // value that field has at that moment.
                String tv_service_tel = NewHomeFragment.tel;
                // An empty or null number makes the click do nothing.
                if ("".equals(tv_service_tel) || tv_service_tel == null) {
                }else {
                    // With CALL_PHONE already granted the dialer opens at once; otherwise
                    // permission is requested and the granted callback opens it.
                    if (PermissionsUtil.hasPermission(NewLogisticsQueryActivity.this,new String[]{Manifest.permission.CALL_PHONE})){
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tv_service_tel));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        NewLogisticsQueryActivity.this.startActivity(intent);
                    }else {
                        PermissionsUtil.requestPermission(NewLogisticsQueryActivity.this, new PermissionListener() {
                            @Override
                            public void permissionGranted(@NonNull String[] permissions) {
                                // Reads NewHomeFragment.tel again because the grant arrives later,
                                // in a separate callback.
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + NewHomeFragment.tel));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                NewLogisticsQueryActivity.this.startActivity(intent);

                            }
                            @Override
                            public void permissionDenied(@NonNull String[] permissions) {
                                Toast.makeText(NewLogisticsQueryActivity.this, "有必要权限未授权！", Toast.LENGTH_SHORT).show();
                            }
                        },new String[]{Manifest.permission.CALL_PHONE} );
                    }
                }
            }
        });
        tv_logistics_company = (TextView) findViewById(R.id.tv_logistics_company);//快递公司
        tv_logistics_num = (TextView) findViewById(R.id.tv_logistics_num);//快递单号

        iv_copy= (ImageView) findViewById(R.id.iv_copy);//复制快递编号
        iv_copy.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Passes the current shipNum field, not a value captured when the listener was set
                // up.
                copyText(shipNum);
            }
        });

        tv_logistics_num.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                copyText(shipNum);
            }
        });
        mListView = (MyListView) findViewById(R.id.mListView);
        // Called only from onCreate, so the tracking data loads once per activity instance.
        getDataForWeb();
    }

 /**
 * 从后台获取数据
 * */

 public void getDataForWeb() {
     // Shows loadbar first so that every callback below can dismiss it.
     initProgressDialog();
     OkHttpUtils.post().url(NetworkConnectionsUtils.wuliu).addParams("user_id", userId).addParams("order_sn",orderSn).build().execute(new StringCallback() {
         @Override
         public void onError(Call call, Exception e) {
             loadbar.dismiss();
             Toast.makeText(NewLogisticsQueryActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
         }

         @Override
         public void onResponse(String response) {
             if (response != null) {
                 try {
                     // Dismissed before parsing so the spinner closes whether or not the JSON
                     // parses.
                     loadbar.dismiss();
                     JSONObject obj = new JSONObject(response);
                     String returnCode=obj.getString("returnCode");
                     // "shipNum" is read before returnCode is checked. A response without it has
                     // an empty number, and an error code still shows the server's "msg".
                     shipNum=obj.optString("shipNum");
                     // isNull is true for a missing key and for a JSON null, so either case hides
                     // the carrier line.
                     if(!obj.isNull("ship_name")){
                         tv_logistics_company.setVisibility(View.VISIBLE);
                         String ship_name=obj.getString("ship_name");
                         tv_logistics_company.setText("承运公司："+ship_name);
                     }else{
                         tv_logistics_company.setVisibility(View.GONE);
                     }
                     // With an empty shipNum this still shows the label followed by nothing.
                     tv_logistics_num.setText("货运单号："+shipNum);
                     // Only "1130" counts as success; e.g.
                     // {"returnCode":"1130","shipNum":"A1","shipInfo":[{"ftime":"t","context":"c"}]}
                     // yields one row with time "t" and address "c".
                     if("1130".equals(returnCode)){
                         // A missing or null "shipInfo" skips the loop, but an adapter is still
                         // installed over the list; a non-array value makes getJSONArray throw
                         // into the catch.
                         if(!obj.isNull("shipInfo")&&obj.getJSONArray("shipInfo")!=null){
                             JSONArray shipInfoarr = obj.getJSONArray("shipInfo");
                             if (shipInfoarr.length() > 0) {
                                 for (int i = 0; i < shipInfoarr.length(); i++) {
                                     JSONObject objshipInfo = shipInfoarr.getJSONObject(i);
                                     kuaidiMap = new HashMap<String, String>();
                                     // Each row maps "ftime" to "time" and "context" to "address",
                                     // the keys handed to NewLogisticsQueryAdapter.
                                     kuaidiMap.put("time", objshipInfo.getString("ftime"));
                                     kuaidiMap.put("address", objshipInfo.getString("context"));
                                     kuaidiList.add(kuaidiMap);
                                 }
                             }
                         }
                         // The adapter takes the list first and the context second.
                         mAdapter = new NewLogisticsQueryAdapter(kuaidiList, NewLogisticsQueryActivity.this);
                         mListView.setAdapter(mAdapter);
                     }else{
                         // getString throws when "msg" is absent, so such a reply is reported by
                         // the catch as a server error.
                         Toast.makeText(NewLogisticsQueryActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                     }
                 } catch (JSONException e) {
                     loadbar.dismiss();
                     e.printStackTrace();
                     Toast.makeText(NewLogisticsQueryActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                 }
             } else {
                 loadbar.dismiss();
                 Toast.makeText(NewLogisticsQueryActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
             }
         }
     });
 }

    public void initProgressDialog() {
        // Builds the dialog once; later calls only show the existing instance.
        if (loadbar == null) {
            loadbar = new Dialog(this, R.style.load_dialog);
            loadbar.setCanceledOnTouchOutside(false);
            View v = this.getLayoutInflater().inflate(R.layout.anim_load, null);
            loadbar.setContentView(v);
            loadbar.show();
        } else {
            loadbar.show();
        }
    }

    //复制文字到剪贴板
    public void copyText(String shipNum){
        // 得到剪贴板管理器
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Replaces the clipboard content with the given number, then confirms with a toast.
        cm.setText(shipNum);
        Toast.makeText(NewLogisticsQueryActivity.this, "已复制到剪切板！", Toast.LENGTH_SHORT).show();
    }
}
