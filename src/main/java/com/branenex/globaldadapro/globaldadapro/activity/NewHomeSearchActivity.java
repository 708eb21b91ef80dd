/*
 * Drives the home search screen: it shows history, hot-search and frequently used category tags
 * fetched from the server, and swaps them for a live suggestion list while the user types.
 * onCreate wires the views, reads userId and login_state from the "data" preferences, and starts
 * two one-off downloads that fill searchArrNum and the searchArr/searchArrId pair. onResume
 * refetches the tag panels through getDataForWeb each time the screen comes back. As the text
 * changes, input accepted by IsRegularUtils.isNumNo is filtered locally against searchArrNum.
 * Other text goes to getSearchMohu, which matches keys of a cached "searchJson" preference and
 * falls back to the nogetsearchmohu request when nothing matches. Typed searches and most tag taps
 * start SearchResultActivity with the text, textId and type extras.
 */
package com.branenex.globaldadapro.globaldadapro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.branenex.globaldadapro.globaldadapro.R;
import com.branenex.globaldadapro.globaldadapro.activity.webview.CurrencyWebViewActivity;
import com.branenex.globaldadapro.globaldadapro.adapter.search.HistoryListviewAdapter;
import com.branenex.globaldadapro.globaldadapro.adapter.search.MohuSearchListviewAdapter;
import com.branenex.globaldadapro.globaldadapro.base.BaseActivity;
import com.branenex.globaldadapro.globaldadapro.fragment.home.NewHomeFragment;
import com.branenex.globaldadapro.globaldadapro.utils.IsRegularUtils;
import com.branenex.globaldadapro.globaldadapro.utils.MyListView;
import com.branenex.globaldadapro.globaldadapro.utils.NetworkConnectionsUtils;
import com.branenex.globaldadapro.globaldadapro.utils.StatusBarUtil;
import com.branenex.globaldadapro.globaldadapro.utils.ZFlowLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页的搜索界面
 */
public class NewHomeSearchActivity extends BaseActivity {
    private TextView tv_search;
    private EditText et_searchtext;
    private ImageView iv_textdel;
    private ImageView iv_back;

    private TextView tv_history;
    private TextView tv_noHistory;
    private ZFlowLayout zf_history;
    private ArrayList<String> mHistoryLabelsList;//历史搜索记录
    private ArrayList<HashMap<String, String>> mHotLabelsList;//热搜
    /**
     * Scratch map for getDataForWeb. A new map is created for each hot entry because
     * mHotLabelsList keeps a reference to every map it is given, so reusing one map would make all
     * entries identical.
     */
    private HashMap<String, String> mHotLabelsMap;//热搜
    private ArrayList<HashMap<String, String>> mClassifyLabelsList;//常用分类
    private HashMap<String, String> mClassifyLabelsMap;//常用分类
    private ZFlowLayout zf_hot;
    private ZFlowLayout zf_classify;

    /**
     * Only the exact string "true" counts as logged in; any other value, including null, starts
     * the screen in the empty-history state.
     */
    private String login_state;
    private String userId;

    private ImageView iv_search_delete;
    private LinearLayout ll_result, ll_search;
    private ScrollView scrollView;

    /**
     * Initial query taken from the launching intent's "text" extra; null or empty leaves the box
     * showing only the hint.
     */
    private String text;

    private HistoryListviewAdapter historyListviewAdapter;
    private MohuSearchListviewAdapter mohuSearchListviewAdapter;
    private MyListView lv_result;
    private TextView tv_result;
    /**
     * Item numbers appended once by getNumDataForWeb. The text watcher filters this list by
     * substring when the typed text passes IsRegularUtils.isNumNo. It starts empty, so typing
     * before the download returns yields an empty result list.
     */
    private ArrayList<String> searchArrNum = new ArrayList<>();
    /**
     * Filtered result for number-like input. It is cleared and refilled on every text change, then
     * handed to a new HistoryListviewAdapter.
     */
    private ArrayList<String> searchListNum = new ArrayList<>();
    /**
     * getSearchMohu and nogetsearchmohu replace mohuList, mohuStr and mohuStrId with fresh lists
     * on each pass before giving them to MohuSearchListviewAdapter, so an adapter never sees a
     * list being rebuilt.
     */
    private ArrayList<HashMap<String, String>> mohuList;
    private ArrayList<String> mohuStr;
    private ArrayList<String> mohuStrId;
    /**
     * Brand names followed by category names from getMohuDataForWeb. searchArrId receives the
     * matching id at the same index, with ",b" appended for brands and ",c" for categories,
     * because each name and id are added as a pair.
     */
    private ArrayList<String> searchArr = new ArrayList<>();
    private ArrayList<String> searchArrId = new ArrayList<>();
    /**
     * Scratch map, recreated for every suggestion row for the same reason as mHotLabelsMap.
     */
    private HashMap<String, String> mohuMap;

    /**
     * Set to the newest instance in onCreate so other screens can reach this activity through a
     * static field; cleared when that instance is destroyed.
     */
    public static Activity mSearchActivity = null;


    /**
     * Runs in a fixed order: views and listeners first, then the text watcher, and the two
     * downloads last. Their callbacks only append to searchArr, searchArrId and searchArrNum. The
     * tag panels are not fetched here; onResume, which follows onCreate, does that.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_homesearch);
        //状态栏颜色
        StatusBarUtil.initWindow(this, Color.parseColor("#ffffff"), false);
        mSearchActivity = this;
        // Both values stay null until something stores them; a null userId
        // is sent as an empty user_id.
        SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
        userId = sharedata.getString("userId", null);
        login_state = sharedata.getString("login_state", null);
        // Null when the launcher sets no "text" extra; the check below handles both null and
        // empty.
        text = getIntent().getStringExtra("text");

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        et_searchtext = (EditText) findViewById(R.id.et_searchtext);
        iv_textdel = (ImageView) findViewById(R.id.iv_textdel);
        tv_search = (TextView) findViewById(R.id.tv_search);
        // The hint doubles as the fallback query, because an empty box submits the hint text. It
        // is read from NewHomeFragment.keywords once, at creation.
        et_searchtext.setHint(NewHomeFragment.keywords);//从首页搜索框传递关键字
        // Setting the text here fires no watcher, because the TextWatcher is attached further
        // down. A prefilled query therefore keeps the tag panels visible on start instead of
        // opening the suggestion list.
        if (!"".equals(text) && text != null) {
            et_searchtext.setText(text);
            //把光标移动到最后面
            et_searchtext.setSelection(text.length());
            et_searchtext.setSelection(text.length());
        }
        // Submits the trimmed box text or, when the box is blank, the trimmed hint. Type "sou"
        // with an empty textId marks a free-text search. Only a typed query is cleared afterwards;
        // that setText("") runs afterTextChanged with length 0, which switches back to the tag
        // panels.
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (et_searchtext.getText().toString().trim().equals("")) {
                    Intent intent = new Intent();
                    intent.setClass(NewHomeSearchActivity.this, SearchResultActivity.class);
                    intent.putExtra("text", et_searchtext.getHint().toString().trim());
                    intent.putExtra("textId", "");
                    intent.putExtra("type", "sou");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(NewHomeSearchActivity.this, SearchResultActivity.class);
                    intent.putExtra("text", et_searchtext.getText().toString().trim());
                    intent.putExtra("textId", "");
                    intent.putExtra("type", "sou");
                    startActivity(intent);
                    //跳转后清空搜索框
                    et_searchtext.setText("");
                }
            }
        });

        // Clearing the box goes through the watcher, which hides the suggestion list and shows the
        // tag panels again.
        iv_textdel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_searchtext.setText("");
            }
        });
        // Uses the same submit rules as tv_search. Returning true consumes the action; any other
        // action id returns false so the default editor handling still runs.
        et_searchtext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                InputMethodManager inputMethodManager = (InputMethodManager) et_searchtext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden before the action id is checked, so every editor action
                // closes it, including ones that submit nothing.
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (et_searchtext.getText().toString().trim().equals("")) {
                        Intent intent = new Intent();
                        intent.setClass(NewHomeSearchActivity.this, SearchResultActivity.class);
                        intent.putExtra("text", et_searchtext.getHint().toString().trim());
                        intent.putExtra("textId", "");
                        intent.putExtra("type", "sou");
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(NewHomeSearchActivity.this, SearchResultActivity.class);
                        intent.putExtra("text", et_searchtext.getText().toString().trim());
                        intent.putExtra("textId", "");
                        intent.putExtra("type", "sou");
                        startActivity(intent);
                        //跳转后清空搜索框
                        et_searchtext.setText("");
                    }
                    return true;
                }
                // Covers IME_NULL, which keyboards send for a plain Enter key, with the same
                // blank-box fallback to the hint.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {

                    if (et_searchtext.getText().toString().trim().equals("")) {
                        Intent intent = new Intent();
                        intent.setClass(NewHomeSearchActivity.this, SearchResultActivity.class);
                        intent.putExtra("text", et_searchtext.getHint().toString().trim());
                        intent.putExtra("textId", "");
                        intent.putExtra("type", "sou");
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(NewHomeSearchActivity.this, SearchResultActivity.class);
                        intent.putExtra("text", et_searchtext.getText().toString().trim());
                        intent.putExtra("textId", "");
                        intent.putExtra("type", "sou");
                        startActivity(intent);
                        //跳转后清空搜索框
                        et_searchtext.setText("");
                    }
                    return true;
                }
                return false;
            }
        });

        //初始化历史记录、热搜、常用分类的视图
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        ll_search = (LinearLayout) findViewById(R.id.ll_search);
        tv_history = (TextView) findViewById(R.id.tv_history);
        tv_noHistory = (TextView) findViewById(R.id.tv_noHistory);
        zf_history = (ZFlowLayout) findViewById(R.id.zf_history);
        iv_search_delete = (ImageView) findViewById(R.id.iv_search_delete);
        iv_search_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initDelHistoryPopWindow();
            }
        });
        // Sets the initial history visibility from the stored login flag. getDataForWeb overrides
        // it later from the server's "now" array, whatever the login state.
        if ("true".equals(login_state)) {
            iv_search_delete.setVisibility(View.VISIBLE);
            tv_noHistory.setVisibility(View.GONE);
            zf_history.setVisibility(View.VISIBLE);
        } else {
            iv_search_delete.setVisibility(View.GONE);
            tv_noHistory.setVisibility(View.VISIBLE);
            zf_history.setVisibility(View.GONE);
        }
        zf_hot = (ZFlowLayout) findViewById(R.id.zf_hot);
        zf_classify = (ZFlowLayout) findViewById(R.id.zf_classify);


        ll_result = (LinearLayout) findViewById(R.id.ll_result);
        tv_result = (TextView) findViewById(R.id.tv_result);
        lv_result = (MyListView) findViewById(R.id.lv_result);
        /******监听搜索框************/
        et_searchtext.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Uses the raw length, so text made only of spaces still opens the result list,
                // while edit is trimmed to an empty string.
                if (s.length() > 0) {
                    String edit = et_searchtext.getText().toString().trim();
                    ll_result.setVisibility(View.VISIBLE);
                    ll_search.setVisibility(View.GONE);

                    // 简单判断是否是数字
                    if (IsRegularUtils.isNumNo(edit)) {
                        searchListNum.clear();
                        if (searchArrNum.size() != 0) {
                            for (int i = 0; i < searchArrNum.size(); i++) {
                                if (searchArrNum.get(i).contains(edit)) {
                                    searchListNum.add(searchArrNum.get(i));
                                }
                            }
                        }
                        // A new adapter is built on every keystroke over the same searchListNum
                        // instance, with null as its second argument.
                        historyListviewAdapter = new HistoryListviewAdapter(searchListNum, null, NewHomeSearchActivity.this);
                        lv_result.setAdapter(historyListviewAdapter);

                    } else {
                        // Non-numeric text goes to getSearchMohu. That method may fill the list at
                        // once from preferences, or start a request whose answer arrives later.
                        getSearchMohu(edit);
                    }

                }

                if (s.length() == 0) {
                    ll_result.setVisibility(View.GONE);
                    ll_search.setVisibility(View.VISIBLE);
                }
            }
        });


        // Both downloads run once per creation and only append; unlike getDataForWeb, returning to
        // the screen does not repeat them.
        getMohuDataForWeb();
        getNumDataForWeb();

    }

    /**
     * Called after onCreate and again on each return to the screen, so history, hot and category
     * tags are refetched every time the activity comes to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getDataForWeb();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the instance that still owns the static field clears it. An instance created in the
        // meantime keeps its own reference.
        if (mSearchActivity == this) {
            mSearchActivity = null;
        }
    }

    /**
     * 初始化历史记录
     */
    private void initHistoryLabel() {
        // Tags are rebuilt from scratch, so repeated refreshes from onResume don't stack duplicate
        // views.
        zf_history.removeAllViews();
        zf_history.setHorizontalSpace(20);
        // The vertical gap is given in dp through an explicit unit, while setHorizontalSpace
        // receives a bare number.
        zf_history.setVerticalSpace(12, TypedValue.COMPLEX_UNIT_DIP);
        for (int i = 0; i < mHistoryLabelsList.size(); i++) {
            final TextView textView = new TextView(this);
            // The tag holds the list index, which the click handler uses to look the keyword up
            // again. mHistoryLabelsList is read at click time, so it must still hold that index
            // when the tag is tapped.
            textView.setTag(i);
            // Single-argument setTextSize is in sp, whereas setPadding takes raw pixels, so the
            // padding does not scale with screen density.
            textView.setTextSize(13);
            textView.setText(mHistoryLabelsList.get(i));
            textView.setPadding(15, 9, 15, 9);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.parseColor("#666666"));
            textView.setBackgroundResource(R.drawable.shape_text_evaluate);
            zf_history.addView(textView);

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(NewHomeSearchActivity.this, SearchResultActivity.class);
                    intent.putExtra("text", mHistoryLabelsList.get((Integer) textView.getTag()));
                    intent.putExtra("textId", "");
                    intent.putExtra("type", "sou");
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * 初始化热搜
     */
    private void initHotLabel() {
        // Same rebuild-from-scratch layout as the history tags; each entry's map decides its
        // label, style and tap action.
        zf_hot.removeAllViews();
        zf_hot.setHorizontalSpace(20);
        zf_hot.setVerticalSpace(12, TypedValue.COMPLEX_UNIT_DIP);
        for (int i = 0; i < mHotLabelsList.size(); i++) {

            final TextView textView = new TextView(this);
            textView.setTag(i);
            textView.setTextSize(13);
            textView.setText(mHotLabelsList.get(i).get("keywords"));
            textView.setPadding(15, 9, 15, 9);
            textView.setGravity(Gravity.CENTER);
            // An is_bold of "1" gives the red text and background, and "0" the grey pair. Any
            // other value, or a missing one, leaves the TextView's default colour and no
            // background.
            String is_bold = mHotLabelsList.get(i).get("is_bold");
            if ("1".equals(is_bold)) {
                textView.setTextColor(Color.parseColor("#c93b1b"));
                textView.setBackgroundResource(R.drawable.shape_text_evaluate_red);
            } else if ("0".equals(is_bold)) {
                textView.setTextColor(Color.parseColor("#666666"));
                textView.setBackgroundResource(R.drawable.shape_text_evaluate);
            }
            zf_hot.addView(textView);

            // Dispatches on the entry's type. Keywords run a free-text search, goods open
            // NewGoodsDetailsActivity with the stored sn, and H5 opens CurrencyWebViewActivity.
            // Category and brand run a "nosou" search whose textId is the id with ",c" or ",b"
            // appended. Any other type does nothing.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String type = mHotLabelsList.get((Integer) textView.getTag()).get("type");
                    if ("keywords".equals(type)) {
                        Intent intent = new Intent();
                        intent.setClass(NewHomeSearchActivity.this, SearchResultActivity.class);
                        intent.putExtra("text", mHotLabelsList.get((Integer) textView.getTag()).get("keywords"));
                        intent.putExtra("textId", "");
                        intent.putExtra("type", "sou");
                        startActivity(intent);
                    } else if ("goods".equals(type)) {
                        Intent intent = new Intent();
                        intent.setClass(NewHomeSearchActivity.this, NewGoodsDetailsActivity.class);
                        intent.putExtra("goodsSn", mHotLabelsList.get((Integer) textView.getTag()).get("sn"));
                        startActivity(intent);
                    } else if ("H5".equals(type)) {
                        Intent intent = new Intent();
                        intent.setClass(NewHomeSearchActivity.this, CurrencyWebViewActivity.class);
                        // userId is appended to the stored url as an extra query parameter with a
                        // leading "&".
                        intent.putExtra("url", mHotLabelsList.get((Integer) textView.getTag()).get("url") + "&user_id=" + userId);
                        intent.putExtra("title", mHotLabelsList.get((Integer) textView.getTag()).get("title"));
                        // The share fields and rgb are put in the map only when the response
                        // carried them, so otherwise these extras are null.
                        intent.putExtra("shareUrl", mHotLabelsList.get((Integer) textView.getTag()).get("shareUrl"));
                        intent.putExtra("shareTitle", mHotLabelsList.get((Integer) textView.getTag()).get("shareTitle"));
                        intent.putExtra("shareimageurl", mHotLabelsList.get((Integer) textView.getTag()).get("shareIcon"));
                        intent.putExtra("sharedescribe", mHotLabelsList.get((Integer) textView.getTag()).get("shareScribe"));
                        intent.putExtra("rgb", mHotLabelsList.get((Integer) textView.getTag()).get("rgb"));
                        startActivity(intent);
                    } else if ("category".equals(type)) {
                        Intent intent = new Intent();
                        intent.setClass(NewHomeSearchActivity.this, SearchResultActivity.class);
                        intent.putExtra("text", mHotLabelsList.get((Integer) textView.getTag()).get("keywords"));
                        // Example: a category entry whose id is "57" is sent as textId "57,c" with
                        // type "nosou".
                        intent.putExtra("textId", mHotLabelsList.get((Integer) textView.getTag()).get("id") + ",c");
                        intent.putExtra("type", "nosou");
                        startActivity(intent);
                    } else if ("brand".equals(type)) {
                        Intent intent = new Intent();
                        intent.setClass(NewHomeSearchActivity.this, SearchResultActivity.class);
                        intent.putExtra("text", mHotLabelsList.get((Integer) textView.getTag()).get("keywords"));
                        intent.putExtra("textId", mHotLabelsList.get((Integer) textView.getTag()).get("id") + ",b");
                        intent.putExtra("type", "nosou");
                        startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * 初始化常用分类
     */
    private void initClassifyLabel() {
        // Mirrors initHotLabel's layout, with a narrower horizontal gap and rounded backgrounds
        // for the two is_bold styles.
        zf_classify.removeAllViews();
        zf_classify.setHorizontalSpace(15);
        zf_classify.setVerticalSpace(12, TypedValue.COMPLEX_UNIT_DIP);
        for (int i = 0; i < mClassifyLabelsList.size(); i++) {
            final TextView textView = new TextView(this);
            textView.setTag(i);
            textView.setTextSize(13);
            textView.setText(mClassifyLabelsList.get(i).get("keywords"));
            textView.setPadding(15, 9, 15, 9);
            textView.setGravity(Gravity.CENTER);
            String is_bold = mClassifyLabelsList.get(i).get("is_bold");
            if ("1".equals(is_bold)) {
                textView.setTextColor(Color.parseColor("#c93b1b"));
                textView.setBackgroundResource(R.drawable.bg_search_text_yuan_red);
            } else if ("0".equals(is_bold)) {
                textView.setTextColor(Color.parseColor("#666666"));
                textView.setBackgroundResource(R.drawable.bg_search_text_yuan);
            }
            zf_classify.addView(textView);

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(NewHomeSearchActivity.this, SearchResultActivity.class);
                    // Sends the unsplit searchKeywords, not the two-line display text.
                    intent.putExtra("text", mClassifyLabelsList.get((Integer) textView.getTag()).get("searchKeywords"));
                    // The id comes from the entry's "cid", so these taps always carry a category
                    // textId while type stays "sou".
                    intent.putExtra("textId", mClassifyLabelsList.get((Integer) textView.getTag()).get("id") + ",c");
                    intent.putExtra("type", "sou");
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * 删除历史
     */
    public void initDelHistoryPopWindow() {
        // Confirmation dialog; touching outside it does not close it. Confirm dismisses the dialog
        // first and then sends the delete request, whose answer updates the history panel.
        final Dialog dialog = new Dialog(this, R.style.load_dialog);
        View view = View.inflate(this, R.layout.del_history_dialog, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tv_sure = (TextView) view.findViewById(R.id.tv_sure);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                delHistory();
            }
        });
        dialog.show();
    }


    /**
     * 历史记录、热搜数据
     */
    public void getDataForWeb() {
        // One request returns three arrays, "now", "hotNew" and "used", which are parsed in that
        // order. An empty user_id is sent when no userId is stored.
        PostFormBuilder builder = OkHttpUtils.post().url(NetworkConnectionsUtils.hotSearch);

        if (userId == null) {
            builder.addParams("user_id", "");
        } else {
            builder.addParams("user_id", userId);
        }
        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(NewHomeSearchActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                // Each panel is rebuilt as soon as its array is parsed. If a later key is missing,
                // the JSONException lands in the catch below with a server-error toast, and the
                // panels not yet rebuilt keep their previous tags.
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        /**历史**/
                        JSONArray nowArr = obj.getJSONArray("now");
                        // A new list replaces the previous one, so a history tag already on screen
                        // keeps reading valid indices until initHistoryLabel replaces the views.
                        mHistoryLabelsList = new ArrayList<String>();
                        // Non-empty history shows the tags regardless of login_state. An empty
                        // array hides them and the delete icon, and skips initHistoryLabel, so old
                        // tag views stay hidden rather than removed.
                        if (nowArr.length() > 0) {
                            iv_search_delete.setVisibility(View.VISIBLE);
                            tv_noHistory.setVisibility(View.GONE);
                            zf_history.setVisibility(View.VISIBLE);
                            for (int i = 0; i < nowArr.length(); i++) {
                                JSONObject nowObj = nowArr.getJSONObject(i);
                                mHistoryLabelsList.add(nowObj.getString("keyword"));
                            }
                            initHistoryLabel();
                        } else {
                            iv_search_delete.setVisibility(View.GONE);
                            tv_noHistory.setVisibility(View.VISIBLE);
                            zf_history.setVisibility(View.GONE);
                        }

                        /**热搜**/
                        JSONArray hotArr = obj.getJSONArray("hotNew");
                        mHotLabelsList = new ArrayList<HashMap<String, String>>();
                        for (int i = 0; i < hotArr.length(); i++) {
                            JSONObject hotObj = hotArr.getJSONObject(i);
                            // Every entry gets type and is_bold, while the other keys depend on
                            // the type and match exactly what initHotLabel reads for that type on
                            // tap.
                            mHotLabelsMap = new HashMap<>();
                            String type = hotObj.getString("type");
                            mHotLabelsMap.put("type", type);
                            if ("keywords".equals(type)) {
                                mHotLabelsMap.put("keywords", hotObj.getString("keywords"));
                            } else if ("goods".equals(type)) {
                                mHotLabelsMap.put("keywords", hotObj.getString("keywords"));
                                // spec_sn wins when it is present and not JSON null. Otherwise
                                // goods_sn is used, and a missing goods_sn throws, ending the
                                // whole parse.
                                if (!hotObj.isNull("spec_sn")) {
                                    mHotLabelsMap.put("sn", hotObj.getString("spec_sn"));
                                } else {
                                    mHotLabelsMap.put("sn", hotObj.getString("goods_sn"));
                                }
                            } else if ("H5".equals(type)) {
                                mHotLabelsMap.put("keywords", hotObj.getString("keywords"));
                                mHotLabelsMap.put("url", hotObj.getString("url"));
                                // The web view title is the entry's keyword text.
                                mHotLabelsMap.put("title", hotObj.getString("keywords"));

                                // Share data is stored only if both the outer "share" object and
                                // its own "share" field are non-null; shareSubhead is kept under
                                // the key shareScribe.
                                if (!hotObj.isNull("share")) {
                                    JSONObject shareObj = hotObj.getJSONObject("share");
                                    if (!shareObj.isNull("share")) {
                                        mHotLabelsMap.put("shareUrl", shareObj.getString("share"));
                                        mHotLabelsMap.put("shareIcon", shareObj.getString("shareIcon"));
                                        mHotLabelsMap.put("shareTitle", shareObj.getString("shareTitle"));
                                        mHotLabelsMap.put("shareScribe", shareObj.getString("shareSubhead"));
                                    }
                                }
                                if (!hotObj.isNull("rgb")) {
                                    mHotLabelsMap.put("rgb", hotObj.getString("rgb"));
                                }
                            } else if ("category".equals(type)) {
                                mHotLabelsMap.put("keywords", hotObj.getString("keywords"));
                                mHotLabelsMap.put("id", hotObj.getString("cid"));
                            } else if ("brand".equals(type)) {
                                mHotLabelsMap.put("keywords", hotObj.getString("keywords"));
                                mHotLabelsMap.put("id", hotObj.getString("bid"));
                            }
                            mHotLabelsMap.put("is_bold", hotObj.getString("is_bold"));

                            mHotLabelsList.add(mHotLabelsMap);
                        }
                        initHotLabel();

                        JSONArray usedArr = obj.getJSONArray("used");
                        mClassifyLabelsList = new ArrayList<HashMap<String, String>>();
                        for (int i = 0; i < usedArr.length(); i++) {
                            JSONObject usedObj = usedArr.getJSONObject(i);
                            mClassifyLabelsMap = new HashMap<>();
                            String keywords = usedObj.getString("keywords");
                            // Inserts a line break after the second character for display.
                            // Example: a five-character name "abcde" shows as "ab" over "cde",
                            // while searchKeywords keeps "abcde" for the search. Names of one or
                            // two characters stay whole.
                            if (keywords.length() > 2) {
                                String keywords1 = keywords.substring(0, 2);
                                String keywords2 = keywords.substring(2);
                                keywords = keywords1 + "\n" + keywords2;
                            }
                            mClassifyLabelsMap.put("keywords", keywords);
                            mClassifyLabelsMap.put("searchKeywords", usedObj.getString("keywords"));
                            mClassifyLabelsMap.put("id", usedObj.getString("cid"));
                            mClassifyLabelsMap.put("is_bold", usedObj.getString("is_bold"));

                            mClassifyLabelsList.add(mClassifyLabelsMap);
                        }
                        initClassifyLabel();
                    } catch (Exception e) {
                        // Any failure, including a missing key in one entry, ends parsing here
                        // with a server-error toast; lists already replaced stay replaced.
                        e.printStackTrace();
                        Toast.makeText(NewHomeSearchActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(NewHomeSearchActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 删除历史记录
     */
    public void delHistory() {
        // Sends the same user_id rule as getDataForWeb.
        PostFormBuilder builder = OkHttpUtils.post().url(NetworkConnectionsUtils.delHistory);

        if (userId == null) {
            builder.addParams("user_id", "");
        } else {
            builder.addParams("user_id", userId);
        }
        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(NewHomeSearchActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                // Only the return code "1" counts as success. The local history list is then
                // emptied and the empty state shown without refetching; the server's list is
                // reloaded on the next onResume.
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String returnCode = obj.getString("return");
                        if ("1".equals(returnCode)) {
                            Toast.makeText(NewHomeSearchActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
                            mHistoryLabelsList.clear();
                            tv_noHistory.setVisibility(View.VISIBLE);
                            zf_history.setVisibility(View.GONE);
                            iv_search_delete.setVisibility(View.GONE);
                        } else {
                            Toast.makeText(NewHomeSearchActivity.this, "删除失败！", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(NewHomeSearchActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(NewHomeSearchActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 搜索品牌
     */
    public void getSearchMohu(String searchstr) {

        // Suggestions come from a JSON string stored under "searchJson" in the "data" preferences.
        // When it is absent, the method goes straight to the network fallback.
        SharedPreferences sharedata = this.getSharedPreferences("data", Context.MODE_PRIVATE);
        String response = sharedata.getString("searchJson", null);
        if (response != null) {
            try {
                // Expected shape: a "data" object whose keys are names and whose values are arrays
                // of objects carrying brand_id, brand_keywords and threeCatId.
                JSONObject objdata = (new JSONObject(response)).getJSONObject("data");
                mohuList = new ArrayList<HashMap<String, String>>();
                mohuStr = new ArrayList<String>();
                mohuStrId = new ArrayList<String>();
                Iterator<String> iterator = objdata.keys();//获取data JsonObject 的所有key地址
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    objdata.getString(key);
                    // Case-insensitive substring match of the query against each key. Example: the
                    // query "ni" matches the key "Nike", because "NIKE" contains "NI".
                    if (key.toUpperCase().indexOf(searchstr.toUpperCase()) != -1) {
                        //获取子对象的的三级品牌
                        if (objdata.getJSONArray(key).length() > 0) {
                            // mohuStr and mohuStrId stay index-aligned, because each key is added
                            // together with the brand_id of its first entry.
                            mohuStr.add(key);
                            mohuStrId.add(objdata.getJSONArray(key).getJSONObject(0).getString("brand_id"));
                        }

                        JSONArray arrbrand = objdata.getJSONArray(key);
                        for (int i = 0; i < arrbrand.length(); i++) {
                            JSONObject objbrand = arrbrand.getJSONObject(i);
                            mohuMap = new HashMap<>();
                            mohuMap.put("brand_id", objbrand.getString("brand_id"));
                            mohuMap.put("brand_keywords", objbrand.getString("brand_keywords"));
                            mohuMap.put("threeCatId", objbrand.getString("threeCatId"));
                            mohuList.add(mohuMap);
                        }

                    }
                }

                // The adapter receives an empty type string here, versus "goods" for the network
                // results.
                if (mohuStr.size() > 0) {
                    mohuSearchListviewAdapter = new MohuSearchListviewAdapter(mohuList, mohuStr, mohuStrId,
                            "", NewHomeSearchActivity.this);
                    lv_result.setAdapter(mohuSearchListviewAdapter);
                } else {
                    //调用模糊搜索货号接口
                    nogetsearchmohu(searchstr);
                }

            } catch (Exception e) {
                // A parse error is only logged. The list keeps its previous adapter, and no
                // network fallback is tried.
                e.printStackTrace();
            }
        } else {
            //调用模糊搜索货号接口
            nogetsearchmohu(searchstr);
        }

    }

    /**
     * 模糊搜索货号
     *
     * @param searchstr
     */
    public void nogetsearchmohu(final String searchstr) {
        // searchstr is final so the callback can compare it with the box's current text when the
        // answer arrives.
        OkHttpUtils.post().url(NetworkConnectionsUtils.nogetsearchmohu).addParams("keywords", searchstr).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(NewHomeSearchActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                // An answer for text the box no longer holds is dropped, so an older answer that
                // comes last cannot replace the list.
                if (!searchstr.equals(et_searchtext.getText().toString().trim())) {
                    return;
                }
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        // mohuStr and mohuStrId are passed empty. Each goods entry reuses the
                        // brand-path keys: goods_name is stored under brand_keywords and spec_sn
                        // under threeCatId, plus an extra cat_id.
                        mohuList = new ArrayList<HashMap<String, String>>();
                        mohuStr = new ArrayList<String>();
                        mohuStrId = new ArrayList<String>();
                        JSONArray goodsMsg = obj.getJSONArray("goodsMsg");
                        for (int i = 0; i < goodsMsg.length(); i++) {
                            JSONObject objgoodsMsg = goodsMsg.getJSONObject(i);
                            mohuMap = new HashMap<>();
                            mohuMap.put("brand_id", objgoodsMsg.getString("brand_id"));
                            mohuMap.put("brand_keywords", objgoodsMsg.getString("goods_name"));
                            mohuMap.put("threeCatId", objgoodsMsg.getString("spec_sn"));
                            mohuMap.put("cat_id", objgoodsMsg.getString("cat_id"));
                            mohuList.add(mohuMap);
                        }
                        mohuSearchListviewAdapter = new MohuSearchListviewAdapter(mohuList, mohuStr, mohuStrId,
                                "goods", NewHomeSearchActivity.this);
                        lv_result.setAdapter(mohuSearchListviewAdapter);

                    } catch (JSONException e) {
                        // Only JSONException is caught; the null-response branch below shows the
                        // server-error toast instead.
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(NewHomeSearchActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    // 首页货号
    public void getNumDataForWeb() {
        // The response is a bare JSON array, and each element's goods_sn is appended to
        // searchArrNum. A failure partway keeps the entries already read.
        OkHttpUtils.post().url(NetworkConnectionsUtils.mohuNumSearch).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(NewHomeSearchActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                if (response != null) {

                    try {

                        JSONArray goods_sn = new JSONArray(response);
                        if (goods_sn.length() != 0) {
                            for (int i = 0; i < goods_sn.length(); i++) {
                                JSONObject objbrand = goods_sn.getJSONObject(i);
                                searchArrNum.add(objbrand.getString("goods_sn"));
                            }
                        }
                    } catch (Exception e) {
                        // Parse errors are only logged here, without the toast the other requests
                        // show.
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(NewHomeSearchActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // 首页品牌
    public void getMohuDataForWeb() {
        // Expects an object with "brand" and "category" arrays. Both are read before either loop
        // runs, so a missing "category" key stops the method before any brand is added.
        OkHttpUtils.post().url(NetworkConnectionsUtils.mohuSearch).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(NewHomeSearchActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                if (response != null) {

                    try {

                        JSONObject obj = new JSONObject(response);
                        final JSONArray brand = obj.getJSONArray("brand");
                        JSONArray category = obj.getJSONArray("category");
                        if (brand.length() != 0) {
                            for (int i = 0; i < brand.length(); i++) {
                                JSONObject objbrand = brand.getJSONObject(i);
                                searchArr.add(objbrand.getString("brand_name"));
                                searchArrId.add(objbrand.getString("brand_id") + ",b");
                            }
                        }

                        // Categories follow the brands in the same two lists, so a name and its
                        // suffixed id are always added back to back.
                        if (category.length() != 0) {
                            for (int i = 0; i < category.length(); i++) {
                                JSONObject objcategory = category.getJSONObject(i);
                                searchArr.add(objcategory.getString("cat_name"));
                                searchArrId.add(objcategory.getString("cat_id") + ",c");
                            }
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(NewHomeSearchActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(NewHomeSearchActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
