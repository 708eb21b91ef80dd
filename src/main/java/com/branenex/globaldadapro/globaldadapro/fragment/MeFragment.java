/*
 * Builds the user-centre tab in two steps. initView inflates the layout and wires each row to the
 * activity it opens. getDataForWeb fetches the user summary, parses it with Gson into UserInfoBean
 * and writes it into the views found in initView. The fetch runs on every onResume and every time
 * the hidden tab is shown again. The static isForeground flag is true between onResume and
 * onPause. Order badges are filled by matching each entry of orderStatus against the per-status
 * counts in the response.
 */
package com.branenex.globaldadapro.globaldadapro.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branenex.globaldadapro.globaldadapro.R;
import com.branenex.globaldadapro.globaldadapro.activity.AddressManagementActivity;
import com.branenex.globaldadapro.globaldadapro.activity.AgencyManagementActivity;
import com.branenex.globaldadapro.globaldadapro.activity.AttestationActivity;
import com.branenex.globaldadapro.globaldadapro.activity.HomeMessageActivity;
import com.branenex.globaldadapro.globaldadapro.activity.MailBoxActivity;
import com.branenex.globaldadapro.globaldadapro.activity.MaterialLibraryActivity;
import com.branenex.globaldadapro.globaldadapro.activity.MyCollectionActivity;
import com.branenex.globaldadapro.globaldadapro.activity.NewOrderManagementActivity;
import com.branenex.globaldadapro.globaldadapro.activity.OrderManagementActivity;
import com.branenex.globaldadapro.globaldadapro.activity.PhoneActivity;
import com.branenex.globaldadapro.globaldadapro.base.BaseDiscoverFragment;
import com.branenex.globaldadapro.globaldadapro.utils.JpushRegisterUtils;
import com.branenex.globaldadapro.globaldadapro.utils.MyJsonParsersUtils;
import com.branenex.globaldadapro.globaldadapro.utils.NetworkConnectionsUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import okhttp3.Call;

/**
 * 我的
 * Shows the user summary of getUserInfo (parsed into UserInfoBean): name, head image, order count
 * per status, unread notices, agency figures and the service phone, and links to the user-center
 * screens. Reloaded whenever the tab is resumed or shown again.
 */
public class MeFragment extends BaseDiscoverFragment {
    //标识是否在前台运行
    public static boolean isForeground = false;
    private ImageView iv_head;
    private TextView tv_name;
    private TextView tv_account;
    private TextView tv_noticeNum;
    /**
     * Parallel to orderStatus: tv_orderNums[i] shows the count for orderStatus[i], so both arrays
     * must keep the same order and length.
     */
    private TextView[] tv_orderNums;
    private TextView tv_perMonthTarget;
    private TextView tv_userCurPrice;
    private TextView tv_difCruPrice;
    private TextView tv_tel;
    /**
     * Order statuses of the four order entries, in the order of tv_orderNums: 待发货, 待收货, 待评价,
     * 已完成.
     */
    private final String[] orderStatus = {"2", "3", "4", "5"};

    @Override
    public View initView() {
        View view = View.inflate(mActivity, R.layout.fragment_me, null);
        iv_head = (ImageView) view.findViewById(R.id.iv_head);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_account = (TextView) view.findViewById(R.id.tv_account);
        tv_noticeNum = (TextView) view.findViewById(R.id.tv_noticeNum);
        tv_orderNums = new TextView[]{(TextView) view.findViewById(R.id.tv_orderNum2), (TextView) view.findViewById(R.id.tv_orderNum3),
                (TextView) view.findViewById(R.id.tv_orderNum4), (TextView) view.findViewById(R.id.tv_orderNum5)};
        tv_perMonthTarget = (TextView) view.findViewById(R.id.tv_perMonthTarget);
        tv_userCurPrice = (TextView) view.findViewById(R.id.tv_userCurPrice);
        tv_difCruPrice = (TextView) view.findViewById(R.id.tv_difCruPrice);
        tv_tel = (TextView) view.findViewById(R.id.tv_tel);

        // Row ids follow the order of orderStatus, and the loop indexes both arrays with the same
        // i. An extra id here without a matching status would throw
        // ArrayIndexOutOfBoundsException.
        int[] orderIds = {R.id.ll_order2, R.id.ll_order3, R.id.ll_order4, R.id.ll_order5};
        for (int i = 0; i < orderIds.length; i++) {
            // A final copy is made per iteration, so each anonymous listener captures its own
            // status rather than the loop counter.
            final String type = orderStatus[i];
            view.findViewById(orderIds[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // Per-status rows open NewOrderManagementActivity, while the all-orders row
                    // below opens OrderManagementActivity.
                    intent.setClass(mActivity, NewOrderManagementActivity.class);
                    intent.putExtra("orderType", type);
                    startActivity(intent);
                }
            });
        }
        // 全部订单: an empty orderType lists orders of every status.
        view.findViewById(R.id.ll_allOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mActivity, OrderManagementActivity.class);
                intent.putExtra("orderType", "");
                startActivity(intent);
            }
        });
        // Eight plain entries, each started with no extras.
        setEntry(view, R.id.ll_message, HomeMessageActivity.class);
        setEntry(view, R.id.ll_collection, MyCollectionActivity.class);
        setEntry(view, R.id.ll_address, AddressManagementActivity.class);
        setEntry(view, R.id.ll_agency, AgencyManagementActivity.class);
        setEntry(view, R.id.ll_realName, AttestationActivity.class);
        setEntry(view, R.id.ll_phone, PhoneActivity.class);
        setEntry(view, R.id.ll_email, MailBoxActivity.class);
        setEntry(view, R.id.ll_material, MaterialLibraryActivity.class);
        return view;
    }

    /**
     * A tap on the entry starts the screen with no extras.
     */
    private void setEntry(View view, int id, final Class<?> cls) {
        // Each entry id must be a LinearLayout in fragment_me, because this cast throws
        // ClassCastException for any other view type.
        LinearLayout entry = (LinearLayout) view.findViewById(id);
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mActivity, cls);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is keyed by the activity, so calling it on every resume still leaves one
        // receiver per activity.
        isForeground = true;
        JpushRegisterUtils.registerMessageReceiver(mActivity);
        // Runs on every resume, so returning to this tab from any started activity refreshes the
        // counts and amounts.
        getDataForWeb();
    }

    @Override
    public void onPause() {
        // The flag is cleared before super.onPause, so it is already false while the pause is
        // carried out.
        isForeground = false;
        super.onPause();
    }

    /**
     * MainActivity hides and shows the tabs, so showing the tab again reloads here.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding the tab sends no request; only becoming visible does.
        if (!hidden) {
            getDataForWeb();
        }
    }

    /**
     * 获取个人信息
     */
    public void getDataForWeb() {
        // No request parameters are sent, and the response is parsed as one JSON object shaped
        // like UserInfoBean.
        MyJsonParsersUtils.okHttpMethod("yes", NetworkConnectionsUtils.geren, null, mActivity, new MyJsonParsersUtils.MyOkHttpCallback() {
            @Override
            public void onMyError(Call call, Exception e) {
                Toast.makeText(mActivity, "网络异常！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onMyResponse(String response) {
                // A null response is treated as a server failure; network failures arrive in
                // onMyError instead.
                if (response != null) {
                    // Gson matches JSON keys to the bean's field names. Keys the bean lacks are
                    // ignored, and fields with no key stay null.
                    UserInfoBean userInfoBean = new Gson().fromJson(response, UserInfoBean.class);
                    tv_name.setText(userInfoBean.userInfo.user_real_name);
                    tv_account.setText(userInfoBean.userInfo.user_name);
                    // head_img is relative to the server.
                    Glide.with(mActivity)
                            .load(NetworkConnectionsUtils.HEADER + userInfoBean.userInfo.head_img)
                            .error(R.mipmap.location_image_logo)
                            .into(iv_head);
                    // noticeNum follows the same badge rule as the order counts: missing, empty or
                    // "0" hides it.
                    setBadge(tv_noticeNum, userInfoBean.noticeNum);
                    // For each tracked status the count starts at "0", and the last matching list
                    // entry wins. Example: a list holding only {order_status "3", totalNum "7"}
                    // shows 7 on tv_orderNums[1] and hides the other three badges. Statuses
                    // outside orderStatus are ignored.
                    for (int i = 0; i < orderStatus.length; i++) {
                        String totalNum = "0";
                        if (userInfoBean.userOrderStatusNum != null) {
                            for (UserInfoBean.UserOrderStatusNums statusNum : userInfoBean.userOrderStatusNum) {
                                if (orderStatus[i].equals(statusNum.order_status)) {
                                    totalNum = statusNum.totalNum;
                                }
                            }
                        }
                        setBadge(tv_orderNums[i], totalNum);
                    }
                    // The three amounts and the phone number are shown exactly as the server sends
                    // them, with no formatting.
                    tv_perMonthTarget.setText(userInfoBean.perMonthTarget);
                    tv_userCurPrice.setText(userInfoBean.userCurPrice);
                    tv_difCruPrice.setText(userInfoBean.difCruPrice);
                    tv_tel.setText(userInfoBean.tel);
                } else {
                    Toast.makeText(mActivity, "服务器异常！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * A count of "0" (or none) hides the badge; above 99 it shows "99+".
     */
    private void setBadge(TextView badge, String num) {
        // Example: null or "0" hides the badge, "42" shows 42, and "150" parses to 150, which is
        // above 99, so it shows 99+.
        if (num == null || "".equals(num) || "0".equals(num)) {
            badge.setVisibility(View.GONE);
        } else {
            badge.setVisibility(View.VISIBLE);
            badge.setText(Integer.valueOf(num) > 99 ? "99+" : num);
        }
    }
}
