/*
 * Fetches the notice list when the screen is created and shows it in a ListView, or shows an
 * empty-state layout when there are no notices. getDataForWeb shows a reusable loading dialog and
 * sends the request through MyJsonParsersUtils.okHttpMethod. Every callback path dismisses that
 * dialog, either after filling the list or before showing an error toast. Each notice becomes a
 * map of display strings, and its link has the user id read at creation appended.
 */
package com.branenex.globaldadapro.globaldadapro.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.branenex.globaldadapro.globaldadapro.R;
import com.branenex.globaldadapro.globaldadapro.adapter.home.HomeMessageAdapter;
import com.branenex.globaldadapro.globaldadapro.base.BaseActivity;
import com.branenex.globaldadapro.globaldadapro.utils.MyJsonParsersUtils;
import com.branenex.globaldadapro.globaldadapro.utils.NetworkConnectionsUtils;
import com.branenex.globaldadapro.globaldadapro.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeMessageActivity extends BaseActivity{


    private ImageView iv_back;

    /**
     * Read once in onCreate, not on resume, and appended to every notice link.
     */
    private String userId;

    private ListView lv_message;
    private LinearLayout ll_noList;

    private HashMap<String, String> messageMap;//消息通知
    /**
     * Created once with the activity and only ever appended to; each successful response wraps it
     * in a new adapter.
     */
    private ArrayList<HashMap<String, String>> messageList=new ArrayList<>();//消息列表数据
    private HomeMessageAdapter messageAdapter;

    /**
     * Created by initProgressDialog on first use and reused for later requests.
     */
    private Dialog loadbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homemessage);
        StatusBarUtil.initWindow(HomeMessageActivity.this,Color.parseColor("#ffffff"),false);
        SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
        userId= sharedata.getString("userId",null);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lv_message=(ListView) findViewById(R.id.lv_message);
        ll_noList=(LinearLayout)findViewById(R.id.ll_noList);

        initData();
    }


    public void initData() {
        getDataForWeb();
    }



    public void getDataForWeb(){
        initProgressDialog();

        // The callbacks below do their own dismissing, so every exit path must close loadbar.
        MyJsonParsersUtils.okHttpMethod("yes", NetworkConnectionsUtils.getMessageData, null, HomeMessageActivity.this, new MyJsonParsersUtils.MyOkHttpCallback() {
            @Override
            public void onMyError(Call call, Exception e) {
                loadbar.dismiss();
                Toast.makeText(HomeMessageActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onMyResponse(String response) {
                // Only null is rejected here; an empty string makes the JSONObject constructor
                // throw, which lands in the catch.
                if (response!=null){

                    try {
                        JSONObject obj=new JSONObject(response);

                        // getJSONArray throws when notice is absent, which takes the server-error
                        // path.
                        JSONArray notice=obj.getJSONArray("notice");
                        // An empty array shows the no-data layout and hides the list, and no
                        // adapter is set.
                        if (notice.length()==0){
                            ll_noList.setVisibility(View.VISIBLE);
                            lv_message.setVisibility(View.GONE);
                        }else {
                            ll_noList.setVisibility(View.GONE);
                            lv_message.setVisibility(View.VISIBLE);
                            for (int i=0;i<notice.length();i++){
                                JSONObject objnotice=notice.getJSONObject(i);
                                messageMap=new HashMap<>();
                                messageMap.put("time",objnotice.getString("created_time"));
                                // Example: a url_site ending in ?id=7 with userId 42 is stored
                                // ending in ?id=7&user_id=42.
                                messageMap.put("url",objnotice.getString("url_site")+"&user_id="+userId);
                                messageMap.put("img",NetworkConnectionsUtils.HEADER+objnotice.getString("notice_img"));
                                messageMap.put("title",objnotice.getString("notice_title"));
                                // isGradient and rgb are put only when present and not JSON null,
                                // so a map may lack either key.
                                if (!objnotice.isNull("isGradient")){
                                    messageMap.put("isGradient",objnotice.getString("isGradient"));
                                }
                                if (!objnotice.isNull("rgb")){
                                    messageMap.put("rgb",objnotice.getString("rgb"));
                                }

                                messageList.add(messageMap);
                            }

                            // A key missing from any notice throws before this line, which leaves
                            // the earlier notices in messageList with no adapter set.
                            messageAdapter=new HomeMessageAdapter(messageList,HomeMessageActivity.this);
                            lv_message.setAdapter(messageAdapter);
                        }
                        loadbar.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        loadbar.dismiss();
                        Toast.makeText(HomeMessageActivity.this,"服务器异常！",Toast.LENGTH_SHORT).show();
                    }
                }else {
                    loadbar.dismiss();
                    Toast.makeText(HomeMessageActivity.this,"服务器异常！",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void initProgressDialog() {
        // Built on first use; later calls show the same dialog again.
        if (loadbar == null) {
            loadbar = new Dialog(this, R.style.load_dialog);
            // Touches outside the dialog do not close it, so only the request callbacks dismiss
            // it.
            loadbar.setCanceledOnTouchOutside(false);
            View v = this.getLayoutInflater().inflate(R.layout.anim_load, null);
            loadbar.setContentView(v);
            loadbar.show();
        } else {
            loadbar.show();
        }
    }

}
