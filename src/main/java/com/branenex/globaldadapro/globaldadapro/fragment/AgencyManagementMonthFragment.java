/*
 * Shows an agent's daily earnings for the current month. initView inflates the layout and
 * immediately starts the request. The response callback writes the month total into tv_total and
 * either fills lv_price through a SimpleAdapter or shows the empty view. Network errors and any
 * parse failure end in a toast. The endpoint and total label are fields, so the same flow can
 * serve another period.
 */
package com.branenex.globaldadapro.globaldadapro.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.branenex.globaldadapro.globaldadapro.R;
import com.branenex.globaldadapro.globaldadapro.base.BaseDiscoverFragment;
import com.branenex.globaldadapro.globaldadapro.utils.MyJsonParsersUtils;
import com.branenex.globaldadapro.globaldadapro.utils.NetworkConnectionsUtils;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 代理管理 按天: one row per day of the current month (getUserDayPrice).
 * Reply {"totalPrice":"...","priceList":[{"date":"...","price":"..."}]}, user_id from the "data"
 * preferences.
 */
public class AgencyManagementMonthFragment extends BaseDiscoverFragment {
    private TextView tv_total;
    private ListView lv_price;
    private LinearLayout ll_noList;
    /**
     * These two are protected, so a subclass can point at another endpoint with another label and
     * keep the same parsing and layout.
     */
    protected String url = NetworkConnectionsUtils.getVipMonthData;
    protected String totalLabel = "本月合计：¥ ";

    @Override
    public View initView() {
        View view = View.inflate(mActivity, R.layout.fragment_agency_management, null);
        tv_total = (TextView) view.findViewById(R.id.tv_total);
        lv_price = (ListView) view.findViewById(R.id.lv_price);
        ll_noList = (LinearLayout) view.findViewById(R.id.ll_noList);
        // The request is started here, after the views are found, so the callback always has
        // tv_total, lv_price and ll_noList to write to.
        getDataForWeb();
        return view;
    }

    public void getDataForWeb() {
        // No parameters are sent; the first argument "yes" is passed as it stands.
        MyJsonParsersUtils.okHttpMethod("yes", url, null, mActivity, new MyJsonParsersUtils.MyOkHttpCallback() {
            @Override
            public void onMyError(Call call, Exception e) {
                Toast.makeText(mActivity, "网络异常！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onMyResponse(String response) {
                // A null response is reported like a parse failure, with the same toast.
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        // The total is written before the list is parsed. If "priceList" is then
                        // missing, the new total stays on screen while the list keeps its old
                        // state.
                        tv_total.setText(totalLabel + obj.getString("totalPrice"));
                        JSONArray priceList = obj.getJSONArray("priceList");
                        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                        for (int i = 0; i < priceList.length(); i++) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("date", priceList.getJSONObject(i).getString("date"));
                            // The symbol is added here, so a price "12.50" shows as "¥ 12.50".
                            map.put("price", "¥ " + priceList.getJSONObject(i).getString("price"));
                            list.add(map);
                        }
                        // An empty priceList hides the list and shows ll_noList; otherwise the two
                        // are swapped the other way.
                        if (list.size() > 0) {
                            ll_noList.setVisibility(View.GONE);
                            lv_price.setVisibility(View.VISIBLE);
                            // The SimpleAdapter maps "date" to tv_date and "price" to tv_price,
                            // and a new adapter replaces the old one on every load.
                            lv_price.setAdapter(new SimpleAdapter(mActivity, list, R.layout.agency_price_item,
                                    new String[]{"date", "price"}, new int[]{R.id.tv_date, R.id.tv_price}));
                        } else {
                            ll_noList.setVisibility(View.VISIBLE);
                            lv_price.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        // Catching Exception covers both JSON errors and anything else thrown
                        // while filling the views.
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
