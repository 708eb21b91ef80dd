/*
 * Robolectric tests drive the search input page and the search results page against StubServer.
 * They tap views, then check the intents that are sent and the goods numbers that the results list
 * binds. setUp resets the server state and the static NewHomeFragment.keywords, so each test
 * starts from the same data. Results pages are built through results(), which keeps their
 * controller in a field so a test can later replay coming back with pause, stop, restart and
 * resume. shown() reads every adapter position, not just the rows on screen, and its "[erpPrdNo]"
 * strings are compared with what codes() builds from the server's goods.
 */
package com.branenex.globaldadapro.globaldadapro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.branenex.globaldadapro.globaldadapro.activity.LoginActivity;
import com.branenex.globaldadapro.globaldadapro.activity.NewGoodsDetailsActivity;
import com.branenex.globaldadapro.globaldadapro.activity.NewHomeSearchActivity;
import com.branenex.globaldadapro.globaldadapro.activity.SearchResultActivity;
import com.branenex.globaldadapro.globaldadapro.activity.webview.CurrencyWebViewActivity;
import com.branenex.globaldadapro.globaldadapro.fragment.home.NewHomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search (gaps/03 J5-J17): the input page with history, hot and common labels, suggestions; the paged results. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Controller of the last page built by results(); the lifecycle steps in the paging, slip and
     * cart tests run on it. Pages opened through start() are not stored here.
     */
    private ActivityController<SearchResultActivity> results;

    @Before
    public void setUp() {
        // The server is brought up before its state is reset, and both happen before any activity
        // is built, so every screen's first requests see the reset data.
        Host.server();
        StubServer.reset();
        StubServer.state().ads.clear();
        NewHomeFragment.keywords = null;   // as in a fresh process: the home page sets it from the server
    }

    // ---- the input page ----

    @Test
    public void homeSearchSubmitsTheHintWhenBlankAndTheTypedTextOtherwise() {
        Activity search = homeSearch();
        EditText box = search.findViewById(R.id.et_searchtext);
        // homeSearch waited until NewHomeFragment.keywords matched the server's keywords, so this
        // hint is the one taken from the server.
        assertEquals("面霜", box.getHint().toString());

        // With the box empty, the hint itself is submitted as the text, with an empty textId and
        // type "sou".
        search.findViewById(R.id.tv_search).performClick();
        assertSearch(Host.next(search), "面霜", "", "sou");

        box.requestFocus();
        shadowOf(search).setCurrentFocus(box);   // Robolectric's activity reports the focus only when told
        // The surrounding spaces are there to show trimming: the intent carries "Swisse", and the
        // box is emptied after submitting.
        box.setText(" Swisse ");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent typed = Host.next(search);
        assertSearch(typed, "Swisse", "", "sou");
        assertEquals("", box.getText().toString());
        // start() waits for the first page; of the server's goods only SP880107 matches "Swisse".
        SearchResultActivity result = start(typed);
        // A typed search keeps the search bar visible; the brand page in
        // brandMuseumOpensTheSearchAsABrandPage hides it instead.
        assertEquals(View.VISIBLE, result.findViewById(R.id.sv_search).getVisibility());
        assertEquals("Swisse", text(result, R.id.tv_text1));
        assertEquals(codes("SP880107"), shown(result));
    }

    @Test
    public void historyShowsTheUsersSearchesNewestFirstSearchesAChipAndClearsAll() {
        // History is kept per user on the server, so a login is needed before the page asks for
        // it; user 1 starts with "面霜" then "奶粉".
        Host.login("1", "test");
        ActivityController<NewHomeSearchActivity> page = Robolectric.buildActivity(NewHomeSearchActivity.class).setup();
        NewHomeSearchActivity search = page.get();
        View history = search.findViewById(R.id.zf_history);
        assertTrue(Host.pump(() -> Host.texts(history).equals(Arrays.asList("面霜", "奶粉")), 10000));

        ((EditText) search.findViewById(R.id.et_searchtext)).setText("Swisse");
        search.findViewById(R.id.tv_search).performClick();
        start(Host.next(search));
        // The history reloads on resume, which is how the new "Swisse" reaches the front of the
        // chips.
        page.pause().resume();   // back from the results
        assertTrue(Host.pump(() -> Host.texts(history).equals(Arrays.asList("Swisse", "面霜", "奶粉")), 10000));
        Host.tap(history, "奶粉");
        assertSearch(Host.next(search), "奶粉", "", "sou");

        // The delete icon only opens a confirmation; the history is removed on the server once
        // tv_sure is tapped and the toast shows.
        search.findViewById(R.id.iv_search_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_sure).performClick();
        assertTrue(Host.pump(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(confirm.isShowing());
        assertTrue(StubServer.state().user("1").history.isEmpty());
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_noHistory).getVisibility());
        // With no history left, the chip box is hidden and tv_noHistory takes its place.
        assertEquals(View.GONE, history.getVisibility());
    }

    @Test
    public void hotLabelsShowBoldInRedAndOpenByTheirType() {
        Host.login("1", "test");
        NewHomeSearchActivity search = searchPage();
        ViewGroup hot = search.findViewById(R.id.zf_hot);
        assertEquals(Arrays.asList("面霜", "小棕瓶", "新人专享", "婴儿奶粉", "兰蔻"), Host.texts(hot));
        // Only the first hot label gets the red #c93b1b; the others use #666666.
        assertEquals(Color.parseColor("#c93b1b"), ((TextView) hot.getChildAt(0)).getCurrentTextColor());
        assertEquals(Color.parseColor("#666666"), ((TextView) hot.getChildAt(1)).getCurrentTextColor());

        // Each hot label opens by its type: a plain search, the goods details with goodsSn, a web
        // page, a brand search ("1,b", "nosou") or a category search ("211,c", "nosou").
        Host.tap(hot, "面霜");
        assertSearch(Host.next(search), "面霜", "", "sou");
        Host.tap(hot, "小棕瓶");
        Intent goods = Host.next(search);
        assertEquals(NewGoodsDetailsActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals("SP880102", goods.getStringExtra("goodsSn"));
        Host.tap(hot, "新人专享");
        Intent h5 = Host.next(search);
        assertEquals(CurrencyWebViewActivity.class.getName(), h5.getComponent().getClassName());
        // The web page's URL carries from=hot and the logged-in user's id, 1.
        assertEquals(StubServer.base() + "h5/newuser.html?from=hot&user_id=1", h5.getStringExtra("url"));
        Host.tap(hot, "兰蔻");
        assertSearch(Host.next(search), "兰蔻", "1,b", "nosou");
        Host.tap(hot, "婴儿奶粉");
        Intent category = Host.next(search);
        assertSearch(category, "婴儿奶粉", "211,c", "nosou");
        // Category 211 holds SP880105 and SP880109, so the category search shows exactly these
        // two.
        assertEquals(codes("SP880105", "SP880109"), shown(start(category)));
    }

    @Test
    public void commonCategoryShowsTheLabelOnTwoLinesAndSearchesItsCategory() {
        // No login is needed here; the common labels load without a user.
        NewHomeSearchActivity search = searchPage();
        View common = search.findViewById(R.id.zf_classify);
        // Each label is broken after its second character, e.g. "面霜护肤" is shown as "面霜\n护肤", while
        // the intent in the next step carries the unbroken "面霜护肤".
        assertEquals(Arrays.asList("面霜\n护肤", "婴儿\n奶粉", "维生\n素类"), Host.texts(common));
        Host.tap(common, "面霜\n护肤");
        Intent open = Host.next(search);
        assertSearch(open, "面霜护肤", "111,c", "sou");
        assertEquals(codes("SP880103", "SP880104"), shown(start(open)));
    }

    @Test
    public void typingSuggestsGoodsNumbersBrandsOrGoodsAndAnEmptyBoxBringsTheLabelsBack() {
        Activity search = homeSearch();
        EditText box = search.findViewById(R.id.et_searchtext);
        View rows = search.findViewById(R.id.lv_result);
        // The text is set again on every pass, because suggestions computed before the goods
        // numbers arrived would stay empty.
        assertTrue(Host.pump(() -> {
            box.setText("88011");   // again until the goods numbers have arrived
            Host.idle(100);
            return Host.texts(rows).equals(Arrays.asList("880110"));   // 880111 is off shelf
        }, 10000));
        // While suggestions show, the block with the history and the labels is hidden.
        assertEquals(View.GONE, search.findViewById(R.id.ll_search).getVisibility());
        ((View) Host.find(rows, "880110").getParent()).performClick();   // the row takes the tap
        // A goods-number suggestion opens a plain keyword search for that number, with an empty
        // textId.
        assertSearch(Host.next(search), "880110", "", "sou");

        // The lower-case "swi" still matches "Swisse", and a brand with a category row adds
        // "Swisse 维生素".
        box.setText("swi");   // brands from the list the home page fetched
        assertTrue(Host.pump(() -> Host.texts(rows).equals(Arrays.asList("Swisse", "Swisse 维生素")), 10000));
        ((View) Host.find(rows, "Swisse 维生素").getParent()).performClick();
        Intent brandCategory = Host.next(search);
        // The brand-and-category row searches the category "311,c" and also passes brand_id "7";
        // together they narrow the results to SP880107.
        assertSearch(brandCategory, "Swisse 维生素", "311,c", "nosou");
        assertEquals("7", brandCategory.getStringExtra("brand_id"));
        assertEquals(codes("SP880107"), shown(start(brandCategory)));

        box.setText("鱼油");   // no brand: goods from the server
        // The expected row text is read from the server's goods name, not written out, so it
        // always matches the server state.
        String fishOil = StubServer.state().goods("SP880108").goods_name;
        assertTrue(Host.pump(() -> Host.texts(rows).equals(Arrays.asList(fishOil)), 10000));
        ((View) Host.find(rows, fishOil).getParent()).performClick();
        Intent goods = Host.next(search);
        // A goods suggestion sends the goods' sn as textId with searchtype "goods", and the
        // results show that one goods only.
        assertEquals("SP880108", goods.getStringExtra("textId"));
        assertEquals("goods", goods.getStringExtra("searchtype"));
        assertEquals(codes("SP880108"), shown(start(goods)));

        // Emptying the box hides the suggestions and brings the labels back at once; no wait is
        // needed.
        box.setText("");
        assertEquals(View.GONE, search.findViewById(R.id.ll_result).getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_search).getVisibility());
    }

    // ---- the results ----

    @Test
    public void resultsShowTheFirstPageInTwoColumnsOrTheEmptyViewForNoGoods() {
        // "880" matches every on-sale goods, so page 1 holds the first 6 of them in server order.
        SearchResultActivity result = results("880", "", "sou");
        RecyclerView list = result.findViewById(R.id.can_content_view);
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(onSale().subList(0, 6), shown(result));
        assertEquals(View.GONE, result.findViewById(R.id.ll_noList).getVisibility());

        // When nothing matches, ll_list is hidden and the empty view shows; shown() then returns
        // an empty list.
        SearchResultActivity none = results("无此商品", "", "sou");
        assertEquals(View.VISIBLE, none.findViewById(R.id.ll_noList).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.ll_list).getVisibility());
    }

    /** Paging: later pages append, an empty later page leaves the list; coming back (slip 2) reloads page 1. */
    @Test
    public void anEmptyLaterPageLeavesTheListAndComingBackReloadsPageOne() {
        SearchResultActivity result = results("880", "", "sou");
        RecyclerView list = result.findViewById(R.id.can_content_view);
        // One long scroll reaches the end of page 1 and asks for page 2; together the two pages
        // hold every on-sale goods.
        list.scrollBy(0, 5000);
        assertTrue(Host.pump(() -> shown(result).equals(onSale()), 10000));
        // Scrolling back 200 first lets the next scroll reach the end again, so each pass asks for
        // another page.
        for (int i = 0; i < 2; i++) {   // scrolls at the end ask for page 3, which is empty
            list.scrollBy(0, -200);
            list.scrollBy(0, 5000);
        }
        // The 1500 ms wait gives the empty page 3 time to arrive; the list must still equal both
        // pages.
        Host.idle(1500);
        assertEquals(onSale(), shown(result));

        // Opening a goods details page and coming back runs the page-1 reload that the last
        // assertion checks.
        list.getChildAt(1).performClick();   // to the goods details and back
        assertEquals(NewGoodsDetailsActivity.class.getName(), Host.next(result).getComponent().getClassName());
        results.pause().stop().restart().resume();
        assertTrue(Host.pump(() -> shown(result).equals(onSale().subList(0, 6)), 10000));
    }

    /** A page asked for while page 1 reloads (coming back, or a new sort) never joins the new list. */
    @Test
    public void pagesAskedForWhilePageOneReloadsDoNotJoinTheNewList() {
        SearchResultActivity result = results("880", "", "sou");
        RecyclerView list = result.findViewById(R.id.can_content_view);
        // The first adapter is kept so the test can tell when the reload has replaced it with a
        // new one.
        RecyclerView.Adapter<?> first = list.getAdapter();
        results.pause().resume();                 // back from the goods details: page 1 reloads
        // These scrolls ask for page 2 while page 1 is still reloading.
        list.scrollBy(0, 5000);
        list.scrollBy(0, -100);
        list.scrollBy(0, 100);
        assertTrue(Host.pump(() -> list.getAdapter() != first, 10000));
        // Half a second more lets any late page-2 reply arrive; it must not join the reloaded list
        // of 6.
        Host.idle(500);
        assertEquals(onSale().subList(0, 6), shown(result));

        list.scrollBy(0, 5000);                   // page 2 is asked for, then a sort starts again at page 1
        // The first price tap sorts dearest first, which is why byPrice sorts on the negated
        // price.
        result.findViewById(R.id.rl_price).performClick();
        List<State.Goods> byPrice = onSaleGoods();
        byPrice.sort(Comparator.comparingDouble(g -> -Double.parseDouble(g.price)));
        assertTrue(Host.pump(() -> shown(result).equals(codes(byPrice).subList(0, 6)), 10000));
        Host.idle(500);
        assertEquals(codes(byPrice).subList(0, 6), shown(result));
        // Dropping the stale page must not show the server-error toast.
        assertFalse("服务器异常！".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Page 2 comes in as new rows; scrolled away and back before its picture came, a row keeps its own goods' picture. */
    @Test
    public void pageTwoComesInAsNewRowsAndFastScrollingKeepsEachRowsPicture() {
        // A unique query is appended to each goods' first picture so none comes from a cache, and
        // the pictures are still loading while the rows move.
        StubServer.state().goods.forEach(g -> g.gallery.set(0, g.gallery.get(0) + "?" + System.nanoTime()));   // not cached
        SearchResultActivity result = results("880", "", "sou");
        RecyclerView list = result.findViewById(R.id.can_content_view);
        // told collects the adapter's change notices as strings from here on.
        List<String> told = Host.announced(list);
        list.scrollBy(0, 300);
        // 11 items means one non-goods position 0, page 1's 6 goods at positions 1-6, and page 2's
        // 4 goods at 7-10.
        assertTrue(Host.pump(() -> list.getAdapter().getItemCount() == 11, 10000));
        // Page 2 must arrive as a single insert of 4 rows at position 7, not as a change to the
        // whole list.
        assertEquals(Arrays.asList("inserted 7+4"), told);
        Host.assertRowsKeepTheirPictures(list, onSaleGoods());
    }

    @Test
    public void sortByPriceBothWaysStockAndBookingThenComprehensive() {
        SearchResultActivity result = results("880", "", "sou");
        List<String> comprehensive = shown(result);
        List<State.Goods> byPrice = onSaleGoods();
        // cheapFirst is the server's on-sale goods sorted by ascending price; dearFirst is the
        // same list reversed.
        byPrice.sort(Comparator.comparingDouble(g -> Double.parseDouble(g.price)));
        List<String> cheapFirst = codes(byPrice);
        List<String> dearFirst = new ArrayList<>(cheapFirst);
        Collections.reverse(dearFirst);

        result.findViewById(R.id.rl_price).performClick();
        assertTrue(Host.pump(() -> shown(result).equals(dearFirst.subList(0, 6)), 10000));
        // The icon resource shows which price order is active after the first tap.
        assertEquals(R.mipmap.price_h_icon, shadowOf(((ImageView) result.findViewById(R.id.iv_price)).getBackground()).getCreatedFromResId());
        result.findViewById(R.id.rl_price).performClick();
        assertTrue(Host.pump(() -> shown(result).equals(cheapFirst.subList(0, 6)), 10000));

        result.findViewById(R.id.tv_goods_stock).performClick();
        // The stock filter keeps goods with stock above zero that are not booking goods ("1" in
        // is_booking); the expected list is built the same way.
        List<String> inStock = codes(onSaleGoods().stream().filter(g -> g.stock_num > 0 && !"1".equals(g.is_booking)).collect(Collectors.toList()));
        assertTrue(Host.pump(() -> shown(result).equals(inStock.subList(0, 6)), 10000));
        result.findViewById(R.id.tv_goods_booking).performClick();
        // The booking filter leaves only SP880105.
        assertTrue(Host.pump(() -> shown(result).equals(codes("SP880105")), 10000));
        result.findViewById(R.id.tv_comprehensive).performClick();
        // Comprehensive gives back the order shown before any sort.
        assertTrue(Host.pump(() -> shown(result).equals(comprehensive), 10000));
    }

    /** Slip 1: a new query after page 2 starts again from page 1 instead of appending to the old list. */
    @Test
    public void aChipAfterPageTwoShowsOnlyItsCategoryAndTheSearchBarGoesBackToTheInputPage() {
        SearchResultActivity result = results("880", "", "sou");
        View chips = result.findViewById(R.id.myGridView);
        assertEquals(Arrays.asList("精华", "面霜", "婴儿奶粉", "婴儿纸尿裤", "维生素", "鱼油", "口红"), Host.texts(chips));
        // 10 goods means page 2 has loaded, so a query that appended instead of restarting would
        // keep more than 10 rows.
        scrollUntil(result, 10);
        ((RecyclerView) result.findViewById(R.id.can_content_view)).scrollToPosition(0);
        Host.idle(300);
        // The chip starts a new category query; the list must shrink below 10 and hold only that
        // category's goods.
        Host.tap(chips, "婴儿奶粉");
        assertTrue(Host.pump(() -> shown(result).size() < 10, 10000));
        assertTrue(shown(result).toString(), !shown(result).isEmpty() && codes("SP880105", "SP880109").containsAll(shown(result)));
        // The chosen chip shows as a second breadcrumb in rl_2.
        assertEquals(View.VISIBLE, result.findViewById(R.id.rl_2).getVisibility());
        assertEquals("婴儿奶粉", text(result, R.id.tv_text2));

        result.findViewById(R.id.rl_ss).performClick();
        Intent back = Host.next(result);
        assertEquals(NewHomeSearchActivity.class.getName(), back.getComponent().getClassName());
        // The search bar goes back to the input page with the original text and finishes the
        // results page.
        assertEquals("880", back.getStringExtra("text"));
        assertTrue(result.isFinishing());
    }

    /** Slip 1 also for the in-brand search with text and for closing the breadcrumb. */
    @Test
    public void searchInsideABrandAndClosingTheBreadcrumbAfterPageTwoStartAtPageOne() {
        // Giving every goods brand "1" makes that brand hold all 10 on-sale goods, more than one
        // page of 6.
        StubServer.state().goods.forEach(g -> g.brand_id = "1");   // a brand with two pages
        SearchResultActivity result = results("兰蔻", "1,b", "nosou");   // as the brand page opens it
        assertEquals("兰蔻", text(result, R.id.tv_title));
        View header = result.findViewById(R.id.rl_searchbrand);
        assertEquals(View.VISIBLE, header.getVisibility());
        // Reaching page 2 first is what makes the text search below a check on starting again from
        // page 1.
        scrollUntil(result, 10);
        ((EditText) header.findViewById(R.id.et_searchtext)).setText("口红");
        header.findViewById(R.id.tv_search).performClick();
        assertTrue(Host.pump(() -> shown(result).equals(codes("SP880110")), 10000));
        assertEquals("口红", text(result, R.id.tv_text2));

        // The box was emptied after the last search, so this tap searches the whole brand again
        // from page 1.
        header.findViewById(R.id.tv_search).performClick();   // an empty box: the whole brand
        assertTrue(Host.pump(() -> shown(result).equals(onSale().subList(0, 6)), 10000));
        scrollUntil(result, 10);
        // Closing the breadcrumb also restarts at page 1 and hides rl_2.
        result.findViewById(R.id.iv_2).performClick();
        assertTrue(Host.pump(() -> shown(result).equals(onSale().subList(0, 6)), 10000));
        assertEquals(View.GONE, result.findViewById(R.id.rl_2).getVisibility());
    }

    @Test
    public void filterPopupListsBrandsAndCategoriesAndPickingABrandFiltersByIt() {
        SearchResultActivity result = results("面霜", "", "sou");
        // The wait lets the filter data load before the popup opens.
        Host.idle(500);
        result.findViewById(R.id.tv_screen).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Host.idle(300);
        assertTrue(popup.isShowing());
        // While the popup shows, the window is dimmed to alpha 0.8; picking a brand closes the
        // popup and sets alpha back to 1.
        assertEquals(0.8f, result.getWindow().getAttributes().alpha, 0.001);
        View brands = popup.getContentView().findViewById(R.id.mygv_jichu);
        // Only brands and categories of the "面霜" results are offered.
        assertEquals(Arrays.asList("资生堂", "Kiehl's"), Host.texts(brands));
        assertEquals(Arrays.asList("面霜"), Host.texts(popup.getContentView().findViewById(R.id.mygv_dizhuang)));

        Host.tap(brands, "资生堂");
        assertFalse(popup.isShowing());
        assertEquals(1f, result.getWindow().getAttributes().alpha, 0.001);
        assertEquals("资生堂", text(result, R.id.tv_title));
        // Picking 资生堂 makes it the title and filters the results down to SP880103.
        assertTrue(Host.pump(() -> shown(result).equals(codes("SP880103")), 10000));
    }

    @Test
    public void brandMuseumOpensTheSearchAsABrandPage() {
        SearchResultActivity result = results("兰蔻", "", "sou");
        View museum = result.findViewById(R.id.fl_brand_museum);
        // The brand museum shows because the search text names a brand.
        assertEquals(View.VISIBLE, museum.getVisibility());
        museum.performClick();
        Intent open = Host.next(result);
        // It opens the same results screen, now as brand 1 with type "nosou".
        assertSearch(open, "兰蔻", "1,b", "nosou");
        SearchResultActivity page = start(open);
        assertEquals(codes("SP880101", "SP880110"), shown(page));   // the brand's goods only
        assertEquals("兰蔻", text(page, R.id.tv_title));
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_title).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.sv_search).getVisibility());
    }

    @Test
    public void cartButtonAsksToLogInThenAddsTheGoodsAndRecordsTheSearch() {
        SearchResultActivity result = results("面霜", "", "sou");
        // Position 1 is the first goods row; position 0 holds no goods.
        row(result, 1).findViewById(R.id.iv_shoppingcar).performClick();
        // With no user logged in, the cart button opens the login screen instead of adding
        // anything.
        assertEquals(LoginActivity.class.getName(), Host.next(result).getComponent().getClassName());

        Host.login("1", "test");
        // Coming back from the login restarts the page so it picks up the logged-in user.
        results.pause().stop().restart().resume();   // back from logging in
        Host.idle(1000);
        State.User user = StubServer.state().user("1");
        // The cart count is read just before the tap, so the check is for exactly one more line.
        int before = StubServer.state().cartCount(user);
        row(result, 1).findViewById(R.id.iv_shoppingcar).performClick();
        assertTrue(Host.pump(() -> "加入购物车成功！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(before + 1, StubServer.state().cartCount(user));
        assertNotNull(StubServer.state().cartLine(user, "SP880103"));
        // The add to cart is also logged as a search event carrying the goods' spec_sn and the
        // keywords of the search.
        assertTrue(Host.pump(() -> !StubServer.state().searchLog.isEmpty(), 5000));
        Map<String, String> event = StubServer.state().searchLog.get(0);
        assertEquals("add_cart_list", event.get("event_type"));
        assertEquals("SP880103", event.get("spec_sn"));
        assertEquals("面霜", event.get("keywords"));
    }

    @Test
    public void aRowOpensTheGoodsDetailsWithTheSearchData() {
        SearchResultActivity result = results("面霜", "", "sou");
        row(result, 1).performClick();
        Intent open = Host.next(result);
        assertEquals("SP880103", open.getStringExtra("goodsSn"));
        assertEquals("面霜", open.getStringExtra("keywords"));
        // The details are told when the search ran and under which condition, here one containing
        // keywords=面霜.
        assertTrue(open.getLongExtra("search_time", 0) > 0);
        assertTrue(open.getStringExtra("condition").contains("keywords=面霜"));
        Activity details = start(open);
        // The details page must load this goods' name from the server.
        assertTrue(Host.pump(() -> Host.texts(details).toString().contains("资生堂红腰子面霜"), 10000));
    }

    /** textId "<id>,b" sends bid, "<id>,c" sends cid (keeping the brand chosen before), any other id sends neither. */
    @Test
    public void filterIdsNameABrandOrACategoryAndABareIdNames() {
        assertEquals(codes("SP880105"), shown(results("爱他美", "5,b", "nosou")));
        assertEquals(codes("SP880105", "SP880109"), shown(results("婴儿奶粉", "211,c", "nosou")));
        // "211" without a suffix is ignored, so "面霜" matches SP880103 and SP880104, not category
        // 211's goods.
        assertEquals(codes("SP880103", "SP880104"), shown(results("面霜", "211", "sou")));   // the keyword alone

        SearchResultActivity brand = results("兰蔻", "1,b", "nosou");
        Host.idle(500);
        Host.tap(brand.findViewById(R.id.myGridView), "精华");
        // The category chip keeps brand 1: 精华 gives SP880101 but not SP880102, which is of another
        // brand.
        assertTrue(Host.pump(() -> shown(brand).equals(codes("SP880101")), 10000));   // not SP880102 of another brand
    }

    // ---- helpers ----

    /** The results page as its callers start it, once its first page is shown. */
    private SearchResultActivity results(String text, String textId, String type) {
        // The three extras are the ones every caller puts on the intent; assertSearch checks the
        // same three.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class)
                .putExtra("text", text).putExtra("textId", textId).putExtra("type", type);
        // Keeping the controller in the field lets a test replay coming back on this page.
        results = Robolectric.buildActivity(SearchResultActivity.class, intent).setup();
        return loaded(results.get());
    }

    private static SearchResultActivity loaded(SearchResultActivity a) {
        // The first page counts as shown when the empty view is visible or the list has more than
        // its position-0 child.
        assertTrue("results shown", Host.pump(() -> a.findViewById(R.id.ll_noList).getVisibility() == View.VISIBLE
                || ((RecyclerView) a.findViewById(R.id.can_content_view)).getChildCount() > 1, 10000));
        return a;
    }

    /** From the launcher to the home page with its data, then a tap on its search bar. */
    private static Activity homeSearch() {
        Activity main = Host.launch().get();
        // The hint and the brand suggestions come from what the home page fetched, so the search
        // page is opened only once the server keywords and the "searchJson" entry in the "data"
        // preferences are both in place.
        assertTrue(Host.pump(() -> StubServer.state().keywords.equals(NewHomeFragment.keywords)
                && main.getSharedPreferences("data", 0).getString("searchJson", null) != null, 30000));
        main.findViewById(R.id.rl_search).performClick();
        return Host.follow(main);
    }

    private static NewHomeSearchActivity searchPage() {
        NewHomeSearchActivity a = Robolectric.buildActivity(NewHomeSearchActivity.class).setup().get();
        // Common labels appearing in zf_classify is the sign that the page's label data has
        // arrived.
        assertTrue(Host.pump(() -> ((ViewGroup) a.findViewById(R.id.zf_classify)).getChildCount() > 0, 10000));
        return a;
    }

    /** The goods numbers ("[erpPrdNo]") of the whole list, each row bound as the list binds it. */
    @SuppressWarnings("unchecked")
    private static List<String> shown(SearchResultActivity a) {
        List<String> out = new ArrayList<>();
        RecyclerView list = a.findViewById(R.id.can_content_view);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // With no adapter, or with ll_list hidden as it is for no results, the list counts as
        // empty.
        if (adapter == null || a.findViewById(R.id.ll_list).getVisibility() != View.VISIBLE) return out;
        // Position 0 holds no goods number and is skipped; every later position is bound into a
        // fresh holder, so rows off screen are read as well.
        for (int p = 1; p < adapter.getItemCount(); p++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(p));
            adapter.bindViewHolder(row, p);
            out.add(((TextView) row.itemView.findViewById(R.id.tv_goodsnum)).getText().toString());
        }
        return out;
    }

    /** The user scrolls to the end of the list until it holds the given number of goods. */
    private static void scrollUntil(SearchResultActivity a, int goods) {
        RecyclerView list = a.findViewById(R.id.can_content_view);
        assertTrue("scrolled to " + goods + " goods", Host.pump(() -> {
            // Moving up 100 first means the long scroll ends at the bottom again, and each pass
            // can ask for the next page.
            list.scrollBy(0, -100);
            list.scrollBy(0, 5000);
            Host.idle(200);
            return shown(a).size() == goods;
        }, 10000));
    }

    private static View row(SearchResultActivity a, int position) {
        // This finds only a row that is laid out, unlike shown(), which binds any position.
        RecyclerView.ViewHolder row = ((RecyclerView) a.findViewById(R.id.can_content_view)).findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " shown", row);
        return row.itemView;
    }

    private static List<State.Goods> onSaleGoods() {
        return StubServer.state().goods.stream().filter(g -> g.on_sale).collect(Collectors.toList());
    }

    /** What the rows show for the on-sale goods in the server's order. */
    private static List<String> onSale() {
        // The same "[erpPrdNo]" strings that shown() reads from tv_goodsnum.
        return codes(onSaleGoods());
    }

    private static List<String> codes(List<State.Goods> goods) {
        return goods.stream().map(g -> "[" + g.erpPrdNo + "]").collect(Collectors.toList());
    }

    private static List<String> codes(String... sns) {
        // Each sn is looked up on the server and mapped to its erpPrdNo in the order given.
        return codes(Arrays.stream(sns).map(sn -> StubServer.state().goods(sn)).collect(Collectors.toList()));
    }

    private static void assertSearch(Intent intent, String text, String textId, String type) {
        assertEquals(SearchResultActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(text, intent.getStringExtra("text"));
        assertEquals(textId, intent.getStringExtra("textId"));
        assertEquals(type, intent.getStringExtra("type"));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Starts the activity the intent names, as Android would; a results page once its first page is shown. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T start(Intent intent) {
        Activity a = Host.start(intent).get();
        // The cast to T is unchecked; callers must ask for the type the intent names.
        if (a instanceof SearchResultActivity) loaded((SearchResultActivity) a);
        return (T) a;
    }
}
