/*
 * Loads the material images of one goods item into a grid and opens a full-screen viewer when an
 * image is tapped. initView reads goodsSn from the arguments, sets the tap handler and requests
 * the image list once. The response fills imgPath with full URLs and installs a
 * MaterialItemAdapter. The tap handler reads imgPath when tapped, so the viewer gets the latest
 * list together with the tapped position.
 */
package com.branenex.globaldadapro.globaldadapro.fragment.goodsdetail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.branenex.globaldadapro.globaldadapro.R;
import com.branenex.globaldadapro.globaldadapro.activity.PhotoviewActivity;
import com.branenex.globaldadapro.globaldadapro.adapter.MaterialItemAdapter;
import com.branenex.globaldadapro.globaldadapro.base.BaseDiscoverFragment;
import com.branenex.globaldadapro.globaldadapro.utils.MyGridView;
import com.branenex.globaldadapro.globaldadapro.utils.NetworkConnectionsUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情的素材图片
 */
public class GoodsImgsFragment extends BaseDiscoverFragment {

    private String userId;
    private String goodsSn;
    private MyGridView gv_gaterial;
    private MaterialItemAdapter materialItemAdapter;
    private ArrayList<String> imgPath;

    @Override
    public View initView() {
        View view = View.inflate(getActivity(), R.layout.fragment_goods_goodsimgs, null);
        Bundle bundle = getArguments();
        userId = bundle.getString("userId");
        goodsSn = bundle.getString("goodsSn");
        gv_gaterial = (MyGridView)view.findViewById(R.id.gv_gaterial);
        gv_gaterial.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), PhotoviewActivity.class);
                // Passes the tapped index under the public PHOTO_POSITION key, along with every
                // URL, so the viewer can start at the chosen image.
                intent.putExtra(PHOTO_POSITION, i);
                intent.putStringArrayListExtra("url",imgPath);
                // Request code 2016 identifies this launch when a result comes back.
                startActivityForResult(intent,PIC_VIEW_CODE);
            }
        });
        // The list loads once per view creation; onResume below adds nothing beyond the superclass
        // call.
        getDataForWeb();
        return view;
    }

    public static final String PHOTO_POSITION = "photo_position";
    private final int PIC_VIEW_CODE = 2016;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        gv_gaterial = null;
        materialItemAdapter = null;
        imgPath = null;
    }

    public void getDataForWeb(){
        OkHttpUtils.post().url(NetworkConnectionsUtils.getMaterialLibrary).addParams("goods_sn",goodsSn).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // The page may be left before the answer comes; onDestroy has then released the views.
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(),"网络异常！",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                if (getActivity() == null) {
                    return;
                }
                if(response != null){
                    try {
                        JSONObject obj = new JSONObject(response);
                        JSONArray jsonArray = obj.getJSONArray("fileContent");
                        // imgPath is replaced before the length check. An empty fileContent
                        // therefore leaves an empty list, while the grid keeps any earlier adapter
                        // or stays without one.
                        imgPath = new ArrayList<>();
                        if(jsonArray.length()>0){
                            for(int i = 0;i<jsonArray.length();i++){
                                JSONObject abtain = jsonArray.getJSONObject(i);
                                String file_path = abtain.getString("file_path");
                                // HEADER is prefixed so each relative file_path becomes a full URL
                                // that both the grid and the viewer can load.
                                imgPath.add(NetworkConnectionsUtils.HEADER+file_path);
                            }
                            materialItemAdapter = new MaterialItemAdapter(imgPath,getActivity());
                            gv_gaterial.setAdapter(materialItemAdapter);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(),"服务器异常！",Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(getActivity(),"服务器异常！",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
