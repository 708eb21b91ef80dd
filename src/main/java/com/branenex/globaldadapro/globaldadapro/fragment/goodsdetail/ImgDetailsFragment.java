/*
 * Shows a vertical list of product detail images passed in through the fragment arguments under
 * "imagedetails". initView reads the list and attaches an adapter only when the list has entries,
 * and onDestroy drops the references.
 */
package com.branenex.globaldadapro.globaldadapro.fragment.goodsdetail;

import android.os.Bundle;
import android.view.View;

import com.branenex.globaldadapro.globaldadapro.R;
import com.branenex.globaldadapro.globaldadapro.adapter.MyListviewCommodityAdapter;
import com.branenex.globaldadapro.globaldadapro.base.BaseDiscoverFragment;
import com.branenex.globaldadapro.globaldadapro.utils.GoodsDetailsListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 商品图片详情的界面
 */

public class ImgDetailsFragment extends BaseDiscoverFragment{
    private ArrayList<HashMap<String, String>> imagedetails;
    private GoodsDetailsListView mylistview;
    private MyListviewCommodityAdapter myListviewCommodityAdapter;
    private String userId;

    @Override
    public View initView() {
        View view = View.inflate(mActivity, R.layout.fragment_goods_imgdetails, null);
        Bundle bundle=getArguments();
        userId = bundle.getString("userId");
        // Unchecked cast: the caller must store an ArrayList of String-to-String HashMaps under
        // this key, or a ClassCastException follows.
        imagedetails = (ArrayList<HashMap<String, String>>) bundle.getSerializable("imagedetails");
        mylistview= (GoodsDetailsListView) view.findViewById(R.id.mylistview);
        // A null or empty list sets no adapter, so the list stays blank.
        if (imagedetails != null && imagedetails.size() > 0) {
            myListviewCommodityAdapter = new MyListviewCommodityAdapter(imagedetails,getActivity());
            mylistview.setAdapter(myListviewCommodityAdapter);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        imagedetails=null;
        mylistview=null;
        myListviewCommodityAdapter=null;
    }
}
