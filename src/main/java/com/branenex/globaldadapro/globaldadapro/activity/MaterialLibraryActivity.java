/*
 * Fetches the images for one goods item, named by the goodsSn intent extra, and shows them in a
 * grid, or a no-content layout when there are none. getMaterialLibrary shows a reusable loading
 * dialog and posts goods_sn. On reply it builds imgPath by prefixing each file_path with
 * NetworkConnectionsUtils.HEADER and hands that list to a new MaterialItemAdapter. Tapping a cell
 * opens PhotoviewActivity with the same list and the tapped position, so grid positions and list
 * indexes must stay aligned. Each outcome the callbacks handle dismisses the dialog.
 */
package com.branenex.globaldadapro.globaldadapro.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.branenex.globaldadapro.globaldadapro.R;
import com.branenex.globaldadapro.globaldadapro.adapter.MaterialItemAdapter;
import com.branenex.globaldadapro.globaldadapro.base.BaseActivity;
import com.branenex.globaldadapro.globaldadapro.utils.NetworkConnectionsUtils;
import com.branenex.globaldadapro.globaldadapro.utils.StatusBarUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaterialLibraryActivity extends BaseActivity {
    private ImageView iv_back;
    private GridView gv_gaterial;
    private LinearLayout ll_noList;
    private MaterialItemAdapter materialItemAdapter;
    /**
     * Full image URLs in grid order; null until the first reply that parses, then replaced with a
     * fresh list on each such reply.
     */
    private ArrayList<String> imgPath;
    /**
     * Overwritten in onCreate by the goodsSn intent extra and sent to the server as goods_sn.
     */
    private String goodsSn = "";
    private String userId;
    /**
     * Created once by initProgressDialog and shown again on later loads.
     */
    private Dialog loadbar;
    private final int PIC_VIEW_CODE = 2016;
    /**
     * Intent extra key carrying the tapped grid position to PhotoviewActivity.
     */
    public static final String PHOTO_POSITION = "photo_position";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_library);
        StatusBarUtil.initWindow(this, Color.parseColor("#ffffff"), false);
        userId = getSharedPreferences("data", MODE_PRIVATE).getString("userId", null);
        goodsSn = getIntent().getStringExtra("goodsSn");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        gv_gaterial = (GridView) findViewById(R.id.gv_gaterial);
        gv_gaterial.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent();
                intent.setClass(MaterialLibraryActivity.this, PhotoviewActivity.class);
                // The tapped index plus the whole list let the viewer open at that image; position
                // matches an imgPath index because the adapter is built from that list.
                intent.putExtra(PHOTO_POSITION, position);
                intent.putStringArrayListExtra("url",imgPath);
                startActivityForResult(intent,PIC_VIEW_CODE);
            }
        });
        ll_noList = (LinearLayout) findViewById(R.id.ll_noList);
        // Sent at the end of onCreate, after every view the callbacks update has been looked up.
        getMaterialLibrary();
    }


    public void getMaterialLibrary() {
        initProgressDialog();
        OkHttpUtils
                .post()
                .url(NetworkConnectionsUtils.getMaterialLibrary)
                .addParams("goods_sn",goodsSn)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        loadbar.dismiss();
                        Toast.makeText(MaterialLibraryActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        if(response!=null){
                            try {
                                JSONObject obj=new JSONObject(response);
                                // getJSONArray throws if fileContent is missing or not an array,
                                // which leads to the server-error toast.
                                JSONArray fileContent=obj.getJSONArray("fileContent");
                                // A new list on each reply; for example, two entries in
                                // fileContent yield two URLs, each HEADER followed by that entry's
                                // file_path.
                                imgPath=new ArrayList<>();
                                // An empty array hides the grid and shows the no-list layout
                                // instead.
                                if (fileContent.length()>0){
                                    ll_noList.setVisibility(View.GONE);
                                    gv_gaterial.setVisibility(View.VISIBLE);
                                    for (int i = 0; i <fileContent.length() ; i++) {
                                        String file_path= fileContent.getJSONObject(i).getString("file_path");
                                        imgPath.add(NetworkConnectionsUtils.HEADER+file_path);
                                    }
                                    // A new adapter is built for every reply rather than updating
                                    // the old one.
                                    materialItemAdapter = new MaterialItemAdapter(imgPath, MaterialLibraryActivity.this);
                                    gv_gaterial.setAdapter(materialItemAdapter);
                                }else {
                                    ll_noList.setVisibility(View.VISIBLE);
                                    gv_gaterial.setVisibility(View.GONE);
                                }
                                // Dismissed only after the grid or the no-list layout has been
                                // updated.
                                loadbar.dismiss();
                            } catch (JSONException e) {
                                loadbar.dismiss();
                                e.printStackTrace();
                                Toast.makeText(MaterialLibraryActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            loadbar.dismiss();
                            Toast.makeText(MaterialLibraryActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    public void initProgressDialog() {
        // Builds the dialog only on first use; later calls show the same instance. Touches outside
        // it do not close it, so it stays up until a callback dismisses it.
        if (loadbar == null) {
            loadbar = new Dialog(this, R.style.load_dialog);
            loadbar.setCanceledOnTouchOutside(false);
            View v = getLayoutInflater().inflate(R.layout.anim_load, null);
            loadbar.setContentView(v);
            loadbar.show();
        }else{
            loadbar.show();
        }
    }
}
