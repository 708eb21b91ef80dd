/*
 * Shows a two-column, page-by-page grid of goods for a keyword, category or brand search, with a
 * header of narrowing chips, a brand bar or banner, and a side filter panel. onCreate finds the
 * views and wires the listeners. onResume reloads page 1 of the results and the filter data each
 * time the page comes to the front. Each listener changes shared query fields (text, textId,
 * catIduse, brandIduse, brand_id, selectType and currtepage) and then calls getDataForWeb, which
 * builds the request again from those fields. getScreenData fills the lists shown by
 * initPopupWindow, and its answer also sets catIduse and brandIduse, which later result requests
 * read.
 */
package com.branenex.globaldadapro.globaldadapro.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.analytics.android.api.BrowseEvent;
import cn.jiguang.analytics.android.api.JAnalyticsInterface;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.branenex.globaldadapro.globaldadapro.R;
import com.branenex.globaldadapro.globaldadapro.adapter.search.SearchResuleAdapter;
import com.branenex.globaldadapro.globaldadapro.adapter.search.SearchResultGridViewAdapter;
import com.branenex.globaldadapro.globaldadapro.adapter.search.SearchScreenGridViewAdapter;
import com.branenex.globaldadapro.globaldadapro.base.BaseActivity;
import com.branenex.globaldadapro.globaldadapro.utils.DensityUtils;
import com.branenex.globaldadapro.globaldadapro.utils.JpushRegisterUtils;
import com.branenex.globaldadapro.globaldadapro.utils.MyGridView;
import com.branenex.globaldadapro.globaldadapro.utils.MyJsonParsersUtils;
import com.branenex.globaldadapro.globaldadapro.utils.NetworkConnectionsUtils;
import com.branenex.globaldadapro.globaldadapro.utils.ScrollGridLayoutManager;
import com.branenex.globaldadapro.globaldadapro.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索结果页面
 */

public class SearchResultActivity extends BaseActivity {

    /**
     * Brand search bar in the header; each page-1 answer shows or hides it, based on type and on
     * whether the answer carries brands.
     */
    private RelativeLayout rl_searchbrand;
    private EditText et_searchtext;
    private TextView tv_search;
    private ImageView iv_brand;
    private TextView tv_title;
    private ImageView iv_back;
    private String userId;
    private String login_state;
    private HorizontalScrollView sv_search;
    private FrameLayout fl_search;
    private FrameLayout fl_brand_museum;
    private LinearLayout rl_ss;
    private RelativeLayout rl_1;
    private RelativeLayout rl_2;
    private ImageView iv_1;
    private ImageView iv_2;
    private ImageView iv_dis;
    private TextView tv_screen;
    private TextView tv_comprehensive;
    private RelativeLayout rl_price;
    private TextView tv_price;
    private ImageView iv_price;
    private TextView tv_goods_stock;
    private TextView tv_goods_booking;
    private View view_comprehensive;
    private View view_price;
    private View view_goods_stock;
    private View view_goods_booking;
    private TextView tv_text1;
    private TextView tv_text2;
    private MyGridView myGridView;
    private RecyclerView can_content_view;
    private LinearLayout ll_noList;
    /**
     * texts, catIdList and brandIdList are rebuilt together on every page-1 answer and always have
     * the same length, so one grid position indexes all three.
     */
    private ArrayList<String> texts;
    private ArrayList<String> catIdList;
    private ArrayList<String> brandIdList;
    private SearchResultGridViewAdapter gridViewAdapter;
    /**
     * Set from the "down" array of a page-1 answer, where the last entry wins; search-within-brand
     * and the brand banner use it to build textId as brandId + ",b".
     */
    private String brandId;
    /**
     * List handed to the adapter on page 1; later pages are added through the adapter's
     * addMoreList, not to this field.
     */
    private ArrayList<HashMap<String, String>> goodsList;
    /**
     * downlist and floorlist feed the two grids of the filter panel; each map holds "name" plus
     * either "bid" or "cid".
     */
    private ArrayList<HashMap<String, String>> downlist;
    private HashMap<String, String> downmap;
    /**
     * Array from the last filter-data answer; set to null when a filter entry is picked, which
     * changes how the next answer updates brandIduse and catIduse.
     */
    private JSONArray down;
    private ArrayList<HashMap<String, String>> floorlist;
    private HashMap<String, String> floormap;
    private JSONArray floor;
    private HashMap<String, String> goodsmap;
    private SearchResuleAdapter commodityDetailsListViewAdapter;
    /**
     * Intent extra: "sou" shows the search bar and chips instead of the title, and "nosoug" hides
     * both the brand bar and the banner.
     */
    private String type;
    private String text;
    /**
     * Either empty or "<id>,b" for a brand or "<id>,c" for a category; getDataForWeb and
     * getScreenData split it on the comma, so it must not be null when they run.
     */
    private String textId;
    /**
     * "" means default order, "market_price" sends order_type plus send_num, and "is_presell"
     * sends is_presell instead of order_type.
     */
    private String selectType = "";
    /**
     * Flips between "1" and "2" on each price-tab tap and is sent as send_num; it is not reset by
     * the other tabs, so the toggle carries on from where it was.
     */
    private String selectNumP = "1";
    /**
     * "2" for the stock tab and "1" for the booking tab, sent as the is_presell value.
     */
    private String selectNumS = "1";
    private PopupWindow popupWindow;
    private MyGridView mygv_jichu;
    private MyGridView mygv_dizhuang;
    private SearchScreenGridViewAdapter searchScreenGridViewAdapter;
    private RelativeLayout ll_list;
    /**
     * The first search text from the intent, kept as it is while text changes, and passed to the
     * result adapter and to the goods detail page.
     */
    private String keywords;
    private String brandName;
    private Dialog loadbar;
    /**
     * catIduse and brandIduse hold the other half of a brand/category pair between requests, so
     * narrowing by one keeps the other.
     */
    private String catIduse;
    private String brandIduse;
    private String searchtype;
    /**
     * Intent brand; while it is non-empty, a category search sends it as bid. It is cleared when a
     * filter entry is picked. getStringExtra can leave it null, so readers check for null as well
     * as empty.
     */
    private String brand_id = "";
    private View topView;
    /**
     * Tick count from runnable, sent as the last argument of the browse event in onPause.
     */
    private int i = 0;
    private int TIME = 1000;// 计时器时间
    /**
     * True between onResume and onPause of any instance, because it is static.
     */
    public static boolean isForeground = false;
    /**
     * Seconds since the epoch, taken when a results answer is parsed and sent with the search to
     * the adapter and the detail page.
     */
    private long timeStamp;
    private ScrollGridLayoutManager mLinearLayoutManager;
    /**
     * One-based page of the next or current results request; every change of the query resets it
     * to 1 before calling getDataForWeb.
     */
    private int currtepage = 1;
    /** True while a results request is pending, and after an empty later page until page 1 loads again. */
    private boolean isLoadingMore = false;
    /**
     * lastPosition and lastOffset are saved when the scroll state changes and are applied again by
     * scrollToPosition in onResume.
     */
    private int lastPosition;
    private int lastOffset;

    /**
     * Created while the activity is being built, so it posts to the thread that builds the
     * activity.
     */
    Handler jHandler = new Handler();
    // 计时器：每隔TIME毫秒计数一次
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Reposts before counting, so a later failure in the body does not stop the ticks.
                jHandler.postDelayed(this, TIME);
                i++;
                System.out.println("do..." + i);
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("exception...");
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchresult);
        StatusBarUtil.initWindow(SearchResultActivity.this, Color.parseColor("#ffffff"), false);

        // Keeps the keyboard closed when the page opens, even though the header holds an EditText.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The header is inflated on its own and set as the adapter's header on each page-1 answer,
        // so its views (search bar, chips grid, brand logo, banner) must be looked up through
        // topView and not through findViewById.
        topView = View.inflate(this, R.layout.searchresult_top, null);

        //获取用户数据
        SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
        // Read here but not used elsewhere in this class; missing keys give null.
        userId = sharedata.getString("userId", null);
        login_state = sharedata.getString("login_state", null);

        // Any of these extras may be null if the caller did not set it.
        Intent intent = getIntent();
        text = intent.getStringExtra("text");
        textId = intent.getStringExtra("textId");
        type = intent.getStringExtra("type");
        searchtype = intent.getStringExtra("searchtype");
        brand_id = intent.getStringExtra("brand_id");

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        rl_searchbrand = (RelativeLayout) topView.findViewById(R.id.rl_searchbrand);
        et_searchtext = (EditText) topView.findViewById(R.id.et_searchtext);
        tv_search = (TextView) topView.findViewById(R.id.tv_search);
        tv_title = (TextView) findViewById(R.id.tv_title);
        // Keeps the first text apart from text, which later searches overwrite.
        keywords = text;
        tv_title.setText(text);
        sv_search = (HorizontalScrollView) findViewById(R.id.sv_search);
        fl_search = (FrameLayout) findViewById(R.id.fl_search);
        rl_ss = (LinearLayout) findViewById(R.id.rl_ss);
        rl_1 = (RelativeLayout) findViewById(R.id.rl_1);
        rl_2 = (RelativeLayout) findViewById(R.id.rl_2);
        tv_text1 = (TextView) findViewById(R.id.tv_text1);
        tv_text1.setText(text);
        tv_text2 = (TextView) findViewById(R.id.tv_text2);
        view_comprehensive = findViewById(R.id.view_comprehensive);
        view_price = findViewById(R.id.view_price);
        view_goods_stock = findViewById(R.id.view_goods_stock);
        view_goods_booking = findViewById(R.id.view_goods_booking);
        can_content_view = (RecyclerView) findViewById(R.id.can_content_view);
        ll_noList = (LinearLayout) findViewById(R.id.ll_noList);
        ll_list = (RelativeLayout) findViewById(R.id.ll_list);

        // Two items per row.
        mLinearLayoutManager = new ScrollGridLayoutManager(this, 2);
        can_content_view.setLayoutManager(mLinearLayoutManager);
        //关闭item变化动画，避免刷新闪烁
        ((SimpleItemAnimator) can_content_view.getItemAnimator()).setSupportsChangeAnimations(false);
        can_content_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Records the top row's position and offset whenever a scroll starts, settles or
                // is dragged.
                if (recyclerView.getLayoutManager() != null) {
                    getPositionAndOffset();
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 获取最后一个可见的itemPosition
                int lastItemPosition = mLinearLayoutManager.findLastVisibleItemPosition();
                int itemCount = mLinearLayoutManager.getItemCount();

                // 向下滚动且滑到倒数第五个item时，就开始加载更多
                if (lastItemPosition >= itemCount - 5 && dy > 0) {
                    // Allows only one request at a time; after an empty later page the flag stays
                    // set, so scrolling asks for nothing more.
                    if (!isLoadingMore) {
                        // 加载更多功能的代码
                        currtepage++;
                        getDataForWeb();
                    }
                }
            }
        });

        iv_1 = (ImageView) findViewById(R.id.iv_1);
        iv_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the first chip only; the query does not change.
                rl_1.setVisibility(View.GONE);
            }
        });
        iv_2 = (ImageView) findViewById(R.id.iv_2);
        iv_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removing the second chip goes back to a search on the first chip's text with no
                // brand or category, then reloads page 1 and the filter data.
                rl_2.setVisibility(View.GONE);
                myGridView.setVisibility(View.VISIBLE);
                text = tv_text1.getText().toString();
                textId = "";
                catIduse = "";
                brandIduse = "";
                // goodsList is null until the first page-1 answer arrives.
                if (goodsList != null) {
                    goodsList.clear();
                }
                currtepage = 1;
                getDataForWeb();
                getScreenData();
            }
        });
        rl_ss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes any open search page before opening a new one, so only one stays on the
                // stack; this result page then finishes.
                if (NewHomeSearchActivity.mSearchActivity != null) {
                    NewHomeSearchActivity.mSearchActivity.finish();
                }
                Intent intent = new Intent();
                intent.setClass(SearchResultActivity.this, NewHomeSearchActivity.class);
                intent.putExtra("text", tv_text1.getText().toString());
                startActivity(intent);
                finish();
            }
        });
        tv_screen = (TextView) findViewById(R.id.tv_screen);
        tv_screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the panel from the lists of the last filter-data answer.
                initPopupWindow();
            }
        });
        tv_comprehensive = (TextView) findViewById(R.id.tv_comprehensive);
        rl_price = (RelativeLayout) findViewById(R.id.rl_price);
        tv_price = (TextView) findViewById(R.id.tv_price);
        iv_price = (ImageView) findViewById(R.id.iv_price);
        tv_goods_stock = (TextView) findViewById(R.id.tv_goods_stock);
        tv_goods_booking = (TextView) findViewById(R.id.tv_goods_booking);
        tv_comprehensive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty selectType sends no order parameters; selectNumP keeps its value for
                // the next price tap.
                selectType = "";
                currtepage = 1;
                tv_comprehensive.setTextColor(Color.parseColor("#505050"));
                tv_price.setTextColor(Color.parseColor("#a7a7a7"));
                tv_goods_stock.setTextColor(Color.parseColor("#a7a7a7"));
                tv_goods_booking.setTextColor(Color.parseColor("#a7a7a7"));
                iv_price.setBackgroundResource(R.mipmap.price_icon);
                view_comprehensive.setVisibility(View.VISIBLE);
                view_price.setVisibility(View.INVISIBLE);
                view_goods_stock.setVisibility(View.INVISIBLE);
                view_goods_booking.setVisibility(View.INVISIBLE);
                getDataForWeb();
            }
        });
        rl_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectType = "market_price";
                // Example: the first tap changes selectNumP from "1" to "2" and shows the high
                // icon; the next tap changes it back to "1" with the low icon. The value is sent
                // as send_num.
                if (selectNumP.equals("1")) {
                    selectNumP = "2";
                    iv_price.setBackgroundResource(R.mipmap.price_h_icon);
                } else {
                    selectNumP = "1";
                    iv_price.setBackgroundResource(R.mipmap.price_l_icon);
                }
                currtepage = 1;
                tv_comprehensive.setTextColor(Color.parseColor("#a7a7a7"));
                tv_price.setTextColor(Color.parseColor("#505050"));
                tv_goods_stock.setTextColor(Color.parseColor("#a7a7a7"));
                tv_goods_booking.setTextColor(Color.parseColor("#a7a7a7"));
                view_comprehensive.setVisibility(View.INVISIBLE);
                view_price.setVisibility(View.VISIBLE);
                view_goods_stock.setVisibility(View.INVISIBLE);
                view_goods_booking.setVisibility(View.INVISIBLE);
                getDataForWeb();
            }
        });
        tv_goods_stock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stock and booking tabs share the is_presell key and differ only in
                // selectNumS.
                selectType = "is_presell";
                selectNumS = "2";
                currtepage = 1;
                tv_comprehensive.setTextColor(Color.parseColor("#a7a7a7"));
                tv_price.setTextColor(Color.parseColor("#a7a7a7"));
                tv_goods_stock.setTextColor(Color.parseColor("#505050"));
                tv_goods_booking.setTextColor(Color.parseColor("#a7a7a7"));
                iv_price.setBackgroundResource(R.mipmap.price_icon);
                view_comprehensive.setVisibility(View.INVISIBLE);
                view_price.setVisibility(View.INVISIBLE);
                view_goods_stock.setVisibility(View.VISIBLE);
                view_goods_booking.setVisibility(View.INVISIBLE);
                getDataForWeb();
            }
        });
        tv_goods_booking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectType = "is_presell";
                selectNumS = "1";
                currtepage = 1;
                tv_comprehensive.setTextColor(Color.parseColor("#a7a7a7"));
                tv_price.setTextColor(Color.parseColor("#a7a7a7"));
                tv_goods_booking.setTextColor(Color.parseColor("#505050"));
                tv_goods_stock.setTextColor(Color.parseColor("#a7a7a7"));
                iv_price.setBackgroundResource(R.mipmap.price_icon);
                view_comprehensive.setVisibility(View.INVISIBLE);
                view_price.setVisibility(View.INVISIBLE);
                view_goods_stock.setVisibility(View.INVISIBLE);
                view_goods_booking.setVisibility(View.VISIBLE);
                getDataForWeb();
            }
        });
        iv_brand = (ImageView) topView.findViewById(R.id.iv_brand);
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Searches inside the current brand. An empty entry searches the whole brand with
                // an empty keyword and shows the chips again; a non-empty entry hides the chips.
                // Both clear catIduse, so only bid is sent.
                if (et_searchtext.getText().toString().trim().equals("")) {
                    rl_2.setVisibility(View.VISIBLE);
                    tv_text2.setText(et_searchtext.getText().toString().trim());
                    myGridView.setVisibility(View.VISIBLE);
                    textId = brandId + ",b";
                    catIduse = "";
                    text = "";
                    currtepage = 1;
                    getDataForWeb();
                    et_searchtext.setText("");
                } else {
                    rl_2.setVisibility(View.VISIBLE);
                    tv_text2.setText(et_searchtext.getText().toString().trim());
                    myGridView.setVisibility(View.GONE);
                    textId = brandId + ",b";
                    catIduse = "";
                    text = et_searchtext.getText().toString().trim();
                    currtepage = 1;
                    getDataForWeb();
                    et_searchtext.setText("");
                }
            }
        });
        et_searchtext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                //隐藏软键盘
                InputMethodManager imm = (InputMethodManager) et_searchtext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                // The search action returns here, so the next block runs only for IME_NULL.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (et_searchtext.getText().toString().trim().equals("")) {
                        rl_2.setVisibility(View.VISIBLE);
                        tv_text2.setText(et_searchtext.getText().toString().trim());
                        myGridView.setVisibility(View.VISIBLE);
                        textId = brandId + ",b";
                        catIduse = "";
                        text = "";
                        currtepage = 1;
                        getDataForWeb();
                        et_searchtext.setText("");
                    } else {
                        rl_2.setVisibility(View.VISIBLE);
                        tv_text2.setText(et_searchtext.getText().toString().trim());
                        myGridView.setVisibility(View.GONE);
                        textId = brandId + ",b";
                        catIduse = "";
                        text = et_searchtext.getText().toString().trim();
                        currtepage = 1;
                        getDataForWeb();
                        et_searchtext.setText("");
                    }
                    return true;
                }
                // The same search as the button; the non-empty branch here leaves the chips grid's
                // visibility as it is.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_NULL) {
                    if (et_searchtext.getText().toString().trim().equals("")) {
                        rl_2.setVisibility(View.VISIBLE);
                        tv_text2.setText(et_searchtext.getText().toString().trim());
                        myGridView.setVisibility(View.VISIBLE);
                        textId = brandId + ",b";
                        catIduse = "";
                        text = "";
                        currtepage = 1;
                        getDataForWeb();
                        et_searchtext.setText("");
                    } else {
                        rl_2.setVisibility(View.VISIBLE);
                        tv_text2.setText(et_searchtext.getText().toString().trim());
                        textId = brandId + ",b";
                        catIduse = "";
                        text = et_searchtext.getText().toString().trim();
                        currtepage = 1;
                        getDataForWeb();
                        et_searchtext.setText("");
                    }
                    return true;
                }
                // Returning false lets the default handling take other actions.
                return false;
            }
        });

        // Filled from the "floor" array of each page-1 answer.
        myGridView = (MyGridView) topView.findViewById(R.id.myGridView);
        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                rl_2.setVisibility(View.VISIBLE);
                // position indexes texts, and catIdList and brandIdList alongside it: the entry's
                // id is in catIdList for a category, otherwise in brandIdList.
                tv_text2.setText(texts.get(position));
                myGridView.setVisibility(View.GONE);
                text = texts.get(position);
                // Example: if entry 2 of the chips has cat_id "12", then textId becomes "12,c" and
                // the next request sends cid=12.
                if (catIdList.get(position) != null) {
                    textId = catIdList.get(position) + ",c";
                } else {
                    textId = brandIdList.get(position) + ",b";
                }
                currtepage = 1;
                getDataForWeb();
            }
        });

        // Shown only for "sou" pages whose answer carries brands.
        fl_brand_museum = (FrameLayout) topView.findViewById(R.id.fl_brand_museum);
        fl_brand_museum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Opens another instance of this page for the same text and brand with type "nosou",
                // which shows the title instead of the search bar.
                intent.setClass(SearchResultActivity.this, SearchResultActivity.class);
                intent.putExtra("text", text);
                intent.putExtra("textId", brandId + ",b");
                intent.putExtra("type", "nosou");
                startActivity(intent);
            }
        });

        // Pages other than "sou" show the title and clear text, so their requests rest on textId
        // with an empty keyword.
        if ("sou".equals(type)) {
            tv_title.setVisibility(View.GONE);
            sv_search.setVisibility(View.VISIBLE);
            myGridView.setVisibility(View.VISIBLE);
        } else {
            tv_title.setVisibility(View.VISIBLE);
            sv_search.setVisibility(View.GONE);
            text = "";
        }

    }

    @Override
    protected void onResume() {
        // Set before super.onResume so the flag is already true while the base class resumes.
        isForeground = true;
        super.onResume();
        // Registers the message receiver and starts the analytics page timer, which onPause ends.
        JpushRegisterUtils.registerMessageReceiver(this);
        JAnalyticsInterface.onPageStart(getApplicationContext(), "搜索");
        // Every return to this page, including from a goods detail page, starts over at page 1
        // with fresh filter data.
        currtepage = 1;
        getDataForWeb();
        getScreenData();
        // Runs right after the requests are sent, so it acts on the list as it is before their
        // answers arrive.
        scrollToPosition();
    }

    /**
     * The local topView hides the header field; here it is the first attached child of the list.
     */
    private void getPositionAndOffset() {
        ScrollGridLayoutManager layoutManager = (ScrollGridLayoutManager) can_content_view.getLayoutManager();
        //获取可视的第一个view
        View topView = layoutManager.getChildAt(0);
        if (topView != null) {
            //获取与该view的顶部的偏移量
            lastOffset = topView.getTop();
            //得到该View的数组位置
            lastPosition = layoutManager.getPosition(topView);
        }
    }

    private void scrollToPosition() {
        // lastPosition starts at 0, so before any scroll this restores the top of the list.
        if (can_content_view.getLayoutManager() != null && lastPosition >= 0) {
            ScrollGridLayoutManager layoutManager = (ScrollGridLayoutManager) can_content_view.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(lastPosition, lastOffset);
        }
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
        JAnalyticsInterface.onPageEnd(getApplicationContext(), "搜索");

        // textId is the event id, text the name and i the tick count; a null textId or the literal
        // string "null" is sent as an empty id.
        BrowseEvent bEvent;
        if (textId != null && !"null".equals(textId)) {
            bEvent = new BrowseEvent(textId, text, "搜索", i);
        } else {
            bEvent = new BrowseEvent("", text, "搜索", i);
        }
        JAnalyticsInterface.onEvent(getApplicationContext(), bEvent);
    }

    /**
     * 筛选
     */
    protected void initPopupWindow() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupWindowView = inflater.inflate(R.layout.pop_shop_select, null);
        // A new focusable panel 296dp wide is made on each call, and its height follows its
        // content.
        popupWindow = new PopupWindow(popupWindowView, DensityUtils.dp2px(getApplicationContext(), 296), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setAnimationStyle(R.style.AnimationRightFade);   //自定义动画样式
        // A new copy of the page layout, used only as the anchor for showAtLocation.
        View rootView = getLayoutInflater().inflate(R.layout.activity_searchresult, null);  //拿到父布局
        // Gravity.RIGHT with zero offsets puts the panel at the right edge.
        popupWindow.showAtLocation(rootView, Gravity.RIGHT, 0, 0);
        // Dims the page to 0.8 alpha while the panel is open; the dismiss listener sets it back to
        // 1.
        backgroundAlpha(0.8f);          //设置屏幕透明度
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            //在dismiss中恢复透明度
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        iv_dis = (ImageView) popupWindowView.findViewById(R.id.iv_dis);
        iv_dis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        mygv_jichu = (MyGridView) popupWindowView.findViewById(R.id.mygv_jichu);
        // Brands and categories of the answer's "down" array; an entry with no "bid" is taken as a
        // category.
        mygv_jichu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Clearing brand_id stops the intent brand from overriding bid; type "sou" makes
                // the next page-1 answer lay out the header as a search page.
                brand_id = "";
                currtepage = 1;
                rl_2.setVisibility(View.VISIBLE);
                tv_text2.setText(downlist.get(i).get("name"));
                myGridView.setVisibility(View.GONE);
                tv_title.setText(downlist.get(i).get("name"));
                popupWindow.dismiss();
                if (downlist.get(i).get("bid") == null) {
                    textId = downlist.get(i).get("cid") + ",c";
                } else {
                    textId = downlist.get(i).get("bid") + ",b";
                }
                text = downlist.get(i).get("name");
                type = "sou";
                // Set to null so the next filter-data answer applies its first-load rules to
                // brandIduse and catIduse.
                down = null;
                floor = null;
                // The results request is sent first, so it uses the catIduse and brandIduse left
                // by the previous filter-data answer.
                getDataForWeb();
                getScreenData();
            }
        });
        mygv_dizhuang = (MyGridView) popupWindowView.findViewById(R.id.mygv_dizhuang);
        // Entries of the answer's "floor" array; here an entry with no "cid" is taken as a brand.
        mygv_dizhuang.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                brand_id = "";
                currtepage = 1;
                rl_2.setVisibility(View.VISIBLE);
                tv_text2.setText(floorlist.get(i).get("name"));
                myGridView.setVisibility(View.GONE);
                tv_title.setText(floorlist.get(i).get("name"));
                popupWindow.dismiss();
                if (floorlist.get(i).get("cid") == null) {
                    textId = floorlist.get(i).get("bid") + ",b";
                } else {
                    textId = floorlist.get(i).get("cid") + ",c";
                }
                text = floorlist.get(i).get("name");
                type = "sou";
                down = null;
                floor = null;
                getDataForWeb();
                getScreenData();
            }
        });
        // If getScreenData has not answered yet, these lists are null and the grid gets no
        // adapter.
        if (downlist != null) {
            searchScreenGridViewAdapter = new SearchScreenGridViewAdapter(downlist, this);
            mygv_jichu.setAdapter(searchScreenGridViewAdapter);
        }
        if (floorlist != null) {
            searchScreenGridViewAdapter = new SearchScreenGridViewAdapter(floorlist, this);
            mygv_dizhuang.setAdapter(searchScreenGridViewAdapter);
        }
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // 1.0 is fully opaque; lower values let what lies behind the window show through.
        lp.alpha = bgAlpha;  //0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * 获取搜索结果
     */
    public void getDataForWeb() {
        // The answer is handled as the page asked for, whatever currtepage is by then.
        final int page = currtepage;
        isLoadingMore = true;
        // Built again on each call from the shared fields, so those fields must be set before the
        // call.
        HashMap<String, String> paramsMap = new HashMap<String, String>();

        if (!textId.equals("")) {
            // Example: "15,b" splits into ["15", "b"]; any other shape adds no bid or cid.
            String[] arrstr = textId.split(",");
            if (arrstr.length == 2) {
                if ("b".equals(arrstr[1])) {

                    // Example: textId "15,b" with catIduse "7" sends bid=15 and cid=7, and
                    // brandIduse becomes "15".
                    brandIduse = arrstr[0];

                    paramsMap.put("bid", arrstr[0]);
                    if (!"".equals(catIduse) && catIduse != null) {
                        paramsMap.put("cid", catIduse);
                    }
                } else if ("c".equals(arrstr[1])) {

                    // The intent brand takes priority over the remembered brand. Example: "7,c"
                    // with an empty brand_id and brandIduse "15" sends bid=15 and cid=7, and
                    // catIduse becomes "7".
                    if (!"".equals(brand_id) && brand_id != null) {
                        paramsMap.put("bid", brand_id);
                    } else {
                        catIduse = arrstr[0];
                        if (!"".equals(brandIduse) && brandIduse != null) {
                            paramsMap.put("bid", brandIduse);
                        }
                    }

                    paramsMap.put("cid", arrstr[0]);
                }
            }
        }

        // Sorting and presale keys are mutually exclusive, because selectType holds only one of
        // them.
        if (!selectType.equals("")) {
            if (selectType.equals("is_presell")) {
                paramsMap.put("is_presell", selectNumS);
            } else {
                paramsMap.put("order_type", selectType);
                if (selectType.equals("market_price")) {
                    paramsMap.put("send_num", selectNumP);
                }
            }
        }

        paramsMap.put("page", String.valueOf(page));

        // A "goods" search sends the whole textId string as the keyword; other searches send text.
        if ("goods".equals(searchtype)) {
            paramsMap.put("keywords", textId);//关键词
        } else {
            paramsMap.put("keywords", text);//关键词
        }

        MyJsonParsersUtils.okHttpMethod("yes", NetworkConnectionsUtils.searchResult, paramsMap, this, new MyJsonParsersUtils.MyOkHttpCallback() {
            @Override
            public void onMyError(Call call, Exception e) {
                isLoadingMore = false;
                // A later page that failed is asked for again by the next scroll.
                if (page > 1 && page == currtepage) {
                    currtepage--;
                }
                Toast.makeText(SearchResultActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onMyResponse(String response) {
                // Cleared before the checks below; an empty later page sets it again.
                isLoadingMore = false;
                // A later page asked for before the list went back to page 1 belongs to the old list.
                if (page > currtepage) {
                    return;
                }
                // An empty or null body is ignored without a message.
                if (response != null && !"".equals(response)) {
                    try {
                        timeStamp = System.currentTimeMillis() / 1000;
                        JSONObject obj = new JSONObject(response);
                        // A missing "goods", or on page 1 a missing "floor" or "down", throws
                        // JSONException, which the catch below turns into the server-error toast.
                        JSONArray goods = obj.getJSONArray("goods");
                        // Page 1 rebuilds everything: chip lists, brand bar, banner, the goods
                        // list and a new adapter.
                        if (page == 1) {
                            JSONArray arrGrid = obj.getJSONArray("floor");
                            JSONArray arrBrand = obj.getJSONArray("down");
                            texts = new ArrayList<String>();
                            catIdList = new ArrayList<String>();
                            brandIdList = new ArrayList<String>();
                            goodsList = new ArrayList<HashMap<String, String>>();
                            // Each floor entry is either a category (cat_id present) or a brand.
                            // texts keeps both kinds in response order, and the id lists run
                            // alongside it, with null where the entry is of the other kind.
                            if (arrGrid.length() != 0) {
                                for (int i = 0; i < arrGrid.length(); i++) {
                                    JSONObject objArrGrid = arrGrid.getJSONObject(i);
                                    if (!objArrGrid.isNull("cat_id")) {
                                        catIdList.add(objArrGrid.getString("cat_id"));
                                        brandIdList.add(null);
                                        texts.add(objArrGrid.getString("cat_name"));
                                    } else {
                                        catIdList.add(null);
                                        brandIdList.add(objArrGrid.getString("brand_id"));
                                        texts.add(objArrGrid.getString("brand_name"));
                                    }
                                }
                                gridViewAdapter = new SearchResultGridViewAdapter(texts, SearchResultActivity.this);
                                myGridView.setAdapter(gridViewAdapter);
                            } else {
                                // With no chips the grid is hidden; it is not shown again until a
                                // listener makes it visible.
                                myGridView.setVisibility(View.GONE);
                            }
                            // Layout by type. With no brands, the bar is hidden for "sou" and
                            // "nosoug" and shown otherwise, and the banner is hidden. With brands,
                            // "sou" shows the banner, "nosoug" hides both, and any other type
                            // shows the bar.
                            if (arrBrand.length() == 0) {
                                if ("sou".equals(type)) {
                                    rl_searchbrand.setVisibility(View.GONE);
                                } else if ("nosoug".equals(type)) {
                                    rl_searchbrand.setVisibility(View.GONE);
                                } else {
                                    rl_searchbrand.setVisibility(View.VISIBLE);
                                }

                                fl_brand_museum.setVisibility(View.GONE);
                            } else {
                                if ("sou".equals(type)) {
                                    rl_searchbrand.setVisibility(View.GONE);
                                    fl_brand_museum.setVisibility(View.VISIBLE);
                                } else if ("nosoug".equals(type)) {
                                    rl_searchbrand.setVisibility(View.GONE);
                                    fl_brand_museum.setVisibility(View.GONE);
                                } else {
                                    rl_searchbrand.setVisibility(View.VISIBLE);
                                    fl_brand_museum.setVisibility(View.GONE);
                                }
                                // Each brand loads its logo into the same iv_brand and overwrites
                                // brandName and brandId, so the last entry wins.
                                for (int i = 0; i < arrBrand.length(); i++) {
                                    JSONObject objArrBrand = arrBrand.getJSONObject(i);
                                    if (!objArrBrand.isNull("brand_logo")) {
                                        // The logo path from the answer is joined to
                                        // NetworkConnectionsUtils.HEADER to make the URL.
                                        String brandImgPath = NetworkConnectionsUtils.HEADER + objArrBrand.getString("brand_logo");

                                        Glide.with(SearchResultActivity.this)
                                                .load(brandImgPath)
                                                .error(R.mipmap.location_image_logo)
                                                .skipMemoryCache(false)
                                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                                .into(iv_brand);
                                    }
                                    brandName = objArrBrand.getString("brand_name");
                                    brandId = objArrBrand.getString("brand_id");
                                }
                            }
                            if (goods.length() > 0) {
                                ll_noList.setVisibility(View.GONE);
                                ll_list.setVisibility(View.VISIBLE);
                                // Parses the goods array into maps; goodsmap is passed in as a
                                // working map.
                                goodsList = MyJsonParsersUtils.getGoodsList(goodsList, goodsmap, goods, SearchResultActivity.this);
                                commodityDetailsListViewAdapter = new SearchResuleAdapter(goodsList, SearchResultActivity.this, false,keywords,
                                        String.valueOf(timeStamp),paramsMap.toString());
                                // The header goes on each new adapter, so the chips and the search
                                // bar scroll with the goods.
                                commodityDetailsListViewAdapter.setHeaderView(topView);
                                can_content_view.setAdapter(commodityDetailsListViewAdapter);
                                commodityDetailsListViewAdapter.setOnItemClickListener(new SearchResuleAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(int position) {
                                        Intent intent = new Intent();
                                        intent.setClass(SearchResultActivity.this, NewGoodsDetailsActivity.class);
                                        // The detail page gets the goods number, the first
                                        // keyword, the search time and the request parameters as
                                        // text.
                                        intent.putExtra("goodsSn", goodsList.get(position).get("goodsnum"));
                                        intent.putExtra("keywords", keywords);
                                        intent.putExtra("search_time", timeStamp);
                                        intent.putExtra("condition", paramsMap.toString());
                                        startActivity(intent);
                                    }
                                });
                            } else {
                                // The empty layout replaces the list container; the old adapter is
                                // not replaced.
                                ll_noList.setVisibility(View.VISIBLE);
                                ll_list.setVisibility(View.GONE);
                            }
                        } else {
                            // A later page with no goods leaves the list as it is, and no more pages
                            // are asked for until page 1 loads again.
                            ArrayList<HashMap<String, String>> newgoodsList = new ArrayList<HashMap<String, String>>();
                            HashMap<String, String> newgoodsmap = new HashMap<String, String>();
                            // An empty page keeps the flag set, so onScrolled stops asking; a
                            // non-empty one leaves it cleared for the next page.
                            isLoadingMore = goods.length() == 0;
                            if (goods.length() != 0) {
                                newgoodsList = MyJsonParsersUtils.getGoodsList(newgoodsList, newgoodsmap, goods, SearchResultActivity.this);
                                // Adds to the adapter made by the last page-1 answer.
                                commodityDetailsListViewAdapter.addMoreList(newgoodsList);
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(SearchResultActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * 专门为筛选数据服务
     */
    public void getScreenData() {
        // Sends only the brand or category from textId and the keyword; paging and sorting are not
        // part of this request.
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        if (!textId.equals("")) {
            String[] arrstr = textId.split(",");
            if (arrstr.length == 2) {
                if ("b".equals(arrstr[1])) {
                    paramsMap.put("bid", arrstr[0]);
                } else if ("c".equals(arrstr[1])) {
                    paramsMap.put("cid", arrstr[0]);
                }
            }
        }
        paramsMap.put("keywords", text);
        MyJsonParsersUtils.okHttpMethod("yes", NetworkConnectionsUtils.getScreenData, paramsMap, this, new MyJsonParsersUtils.MyOkHttpCallback() {
            @Override
            public void onMyError(Call call, Exception e) {
                Toast.makeText(SearchResultActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onMyResponse(String response) {

                // A null body shows the toast; an empty body makes the JSONObject constructor
                // throw, and the catch below logs it with no toast.
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        // Both lists are replaced on every answer, so a panel opened later shows
                        // the latest data.
                        downlist = new ArrayList<HashMap<String, String>>();
                        floorlist = new ArrayList<HashMap<String, String>>();
                        if (!obj.isNull("down")) {
                            down = obj.getJSONArray("down");
                            if (down.length() > 0) {
                                for (int i = 0; i < down.length(); i++) {
                                    JSONObject objdown = down.getJSONObject(i);
                                    if (!objdown.isNull("brand_name")) {
                                        downmap = new HashMap<String, String>();
                                        downmap.put("name", objdown.getString("brand_name"));
                                        downmap.put("bid", objdown.getString("brand_id"));
                                        downlist.add(downmap);
                                        // down is parsed before floor, so floor here still comes
                                        // from the previous answer, or is null after a pick. A
                                        // floor with other than one entry lets each brand
                                        // overwrite brandIduse; a null floor does so only while
                                        // textId is empty. Example: after picking a filter entry,
                                        // floor is null and textId is set, so brandIduse keeps its
                                        // value.
                                        if (floor != null) {
                                            if (floor.length() != 1) {
                                                brandIduse = objdown.getString("brand_id");
                                            }
                                        } else {
                                            if ("".equals(textId)) {
                                                brandIduse = objdown.getString("brand_id");
                                            }

                                        }
                                    } else {
                                        downmap = new HashMap<String, String>();
                                        if (!objdown.isNull("cat_name")) {
                                            downmap.put("name", objdown.getString("cat_name"));
                                        }
                                        if (!objdown.isNull("cat_id")) {
                                            downmap.put("cid", objdown.getString("cat_id"));
                                            // Categories in "down" always overwrite catIduse, so
                                            // the last one wins.
                                            catIduse = objdown.getString("cat_id");
                                        }
                                        downlist.add(downmap);
                                    }
                                }
                            }
                        }
                        if (!obj.isNull("floor")) {
                            floor = obj.getJSONArray("floor");
                            if (floor.length() > 0) {
                                for (int i = 0; i < floor.length(); i++) {
                                    JSONObject objfloor = floor.getJSONObject(i);
                                    if (!objfloor.isNull("cat_name")) {
                                        floormap = new HashMap<String, String>();
                                        floormap.put("name", objfloor.getString("cat_name"));
                                        floormap.put("cid", objfloor.getString("cat_id"));
                                        floorlist.add(floormap);
                                        // This rule mirrors the one for down; down may already be
                                        // the array of this answer. Example: a "down" with one
                                        // entry stops the categories here from changing catIduse.
                                        if (down != null) {
                                            if (down.length() != 1) {
                                                catIduse = objfloor.getString("cat_id");
                                            }
                                        } else {
                                            if ("".equals(textId)) {
                                                catIduse = objfloor.getString("cat_id");
                                            }
                                        }
                                    } else {
                                        floormap = new HashMap<String, String>();
                                        if (!objfloor.isNull("brand_name")) {
                                            floormap.put("name", objfloor.getString("brand_name"));
                                        }
                                        if (!objfloor.isNull("brand_id")) {
                                            floormap.put("bid", objfloor.getString("brand_id"));
                                            // Brands in "floor" always overwrite brandIduse, so
                                            // the last one wins.
                                            brandIduse = objfloor.getString("brand_id");
                                        }
                                        floorlist.add(floormap);
                                    }
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(SearchResultActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    /**
     * 初始化progressdialog
     */
    public void initProgressDialog() {
        // The dialog is built once and then reused; touches outside do not close it, and every
        // call shows it again.
        if (loadbar == null) {
            loadbar = new Dialog(this, R.style.load_dialog);
            loadbar.setCanceledOnTouchOutside(false);
            View v = getLayoutInflater().inflate(R.layout.anim_load, null);
            loadbar.setContentView(v);
            loadbar.show();
        } else {
            loadbar.show();
        }
    }

}
