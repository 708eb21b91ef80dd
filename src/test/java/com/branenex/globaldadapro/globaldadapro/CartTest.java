/*
 * Tests the logged-in user's cart tab under Robolectric against StubServer, whose state setUp
 * resets before every test. Each test opens the main screen through cart(), then works on list
 * rows found by their shown text. It checks screen texts, footer totals, dialogs, toasts and
 * started intents, and compares the server's cart lines through line(). Host.pump waits on a
 * condition up to a timeout and returns false on expiry, so each wait sits inside assertTrue and
 * fails rather than hangs.
 */
package com.branenex.globaldadapro.globaldadapro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.branenex.globaldadapro.globaldadapro.activity.MainActivity;
import com.branenex.globaldadapro.globaldadapro.activity.NewGoodsDetailsActivity;
import com.branenex.globaldadapro.globaldadapro.activity.NewSettlementActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shopping cart (gaps/05 J1-J13): the cart tab of the logged-in user against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {
    // seed cart of user 1: 自营仓 Swisse (SP880107, 89.00 x2) + Kiehl's (SP880104, out of stock); 保税仓 兰蔻 (SP880101, 580.00 x1, tax 52.78)
    private static final String SWISSE = "Swisse 维生素C泡腾片 60片", KIEHL = "Kiehl's 高保湿面霜 125ml", LANCOME = "兰蔻小黑瓶精华肌底液 30ml";
    /**
     * Set by cart(Activity); every helper reads it, so a test must open the cart before using
     * them.
     */
    private Activity main;

    @Before
    public void setUp() {
        // The server is started before its state is reset, and the login comes after, so every
        // test begins from the same seed cart.
        Host.server();
        StubServer.reset();
        StubServer.state().ads.clear();
        Host.login("1", "test");
    }

    private void cart() {
        cart(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** Once the main screen has its start data (the cart needs the banner image ratio), taps the cart tab and waits for the cart. */
    private void cart(Activity mainScreen) {
        main = mainScreen;
        // The "glhw" entry in the "data" preferences becomes non-empty once the start data has
        // arrived.
        assertTrue(Host.pump(() -> !"".equals(main.getSharedPreferences("data", 0).getString("glhw", "")), 10000));
        main.findViewById(R.id.rl_shopcar).performClick();
        // "满399元包邮" is the 保税仓 store header, so seeing it means the cart list has loaded.
        assertTrue(Host.pump(() -> Host.texts(main).contains("满399元包邮"), 15000));
    }

    /** The list row (a store or one of its goods) that shows the text. */
    private View row(String text) {
        // A short idle lets pending layout and posted work finish before the text is searched.
        Host.idle(100);
        View v = Host.find(main.getWindow().getDecorView(), text);
        assertNotNull(text + " in " + Host.texts(main), v);
        while (!(v.getParent() instanceof ExpandableListView)) v = (View) v.getParent();
        return v;
    }

    /** A view of the cart's own screen (the home tab has views with the same ids). */
    private <T extends View> T cartView(int id) {
        // The grandparent of rl_select is the cart screen's root, and searching from there avoids
        // matching the home tab's views that share ids.
        return ((View) main.findViewById(R.id.rl_select).getParent().getParent()).findViewById(id);
    }

    private void tap(String rowText, int id) {
        row(rowText).findViewById(id).performClick();
        Host.idle(100);
    }

    private void type(String rowText, String count) {
        EditText et = row(rowText).findViewById(R.id.et_num);
        et.setText(count);
        // The done action goes through the field's editor action handling, as pressing done on the
        // keyboard would, which is how a typed count gets submitted.
        et.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private String shown(int id) {
        return ((TextView) cartView(id)).getText().toString();
    }

    private boolean footer(String total, String button) {
        // Both the total and the button text must match exactly; "0" and "0.00" count as
        // different.
        return total.equals(shown(R.id.tv_allmoney)) && button.equals(shown(R.id.tv_finish));
    }

    private static State.CartLine line(String sn) {
        // Returns null when user 1 has no line for that sn, which the delete and move tests check.
        return StubServer.state().cartLine(StubServer.state().user("1"), sn);
    }

    private static View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Looks only at the latest dialog, and counts it only while it is showing.
        return d != null && d.isShowing() ? d.getWindow().getDecorView() : null;
    }

    private static boolean dialogShows(String text) {
        return dialog() != null && Host.texts(dialog()).contains(text);
    }

    private static boolean toast(String text) {
        // Looks only at the latest toast, so an earlier toast with the same text doesn't count.
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    // ---- jobs ----

    @Test
    public void launcherCartTabShowsTheStoresWithTheirGoodsAndTheBadge() {
        cart(Host.launch().get());
        String shown = Host.texts(main).toString();
        assertTrue(shown, shown.contains("自营仓, 编辑, 满199元包邮, 小计: ¥0, " + SWISSE + ", ¥89.00, x2"));
        assertTrue(shown, shown.contains(KIEHL + ", 缺货, ¥398.00, x1") && shown.contains("保税仓, 编辑, 满399元包邮"));
        // The badge sums quantities: 2 Swisse + 1 Kiehl's + 1 兰蔻 = 4.
        assertEquals("4", MainActivity.tv_shopcarnum.getText().toString());
        // With nothing chosen yet, the total shows as "0" without decimals.
        assertTrue(footer("0", "结算(0)"));
        assertEquals(View.GONE, cartView(R.id.rl_czzmoney).getVisibility());   // black-card member
        assertFalse(row(KIEHL).findViewById(R.id.cb_child).isShown());                   // out of stock: not choosable
    }

    @Test
    public void recommendationsUnderTheCartLoadMoreOnScrollingAndOpenTheGoods() {
        cart();
        RecyclerView rv = cartView(R.id.can_content_view);
        int page1 = rv.getAdapter().getItemCount();
        assertTrue("header + goods", page1 > 1);
        // Scrolling by the first child's height, the cart header, moves the list to the
        // recommendations and asks for the next page.
        rv.scrollBy(0, rv.getChildAt(0).getHeight());              // past the cart: the next page loads
        assertTrue(Host.pump(() -> rv.getAdapter().getItemCount() > page1, 10000));
        // Opens the last visible recommendation; the goodsSn extra must resolve to the same goods
        // name on the server.
        TextView name = rv.getChildAt(rv.getChildCount() - 1).findViewById(R.id.tv_goodsname);
        Host.tap(rv, name.getText().toString());
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(NewGoodsDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(name.getText().toString(), StubServer.state().goods(details.getStringExtra("goodsSn")).goods_name);
    }

    @Test
    public void doubleTapOnTheTitleReloadsTheCart() {
        cart();
        // The first tap only changes the title; the second tap reloads and picks up the quantity
        // changed in server state.
        cartView(R.id.rl_index).performClick();
        assertEquals("双击返回顶部", shown(R.id.tv_title));
        line("SP880107").num = 5;                                  // changed on another device
        cartView(R.id.rl_index).performClick();
        assertTrue(Host.pump(() -> Host.texts(main).contains("x5"), 10000));
        assertTrue(Host.pump(() -> "购物车".equals(shown(R.id.tv_title)), 5000));
    }

    @Test
    public void choosingALineAndAStoreShowsTheTotals() {
        cart();
        // 89.00 x 2 = 178.00. The button counts pieces (2), not lines, and the store box checks
        // because Kiehl's cannot be chosen.
        tap(SWISSE, R.id.cb_child);
        assertTrue(footer("178.00", "结算(2)"));
        assertTrue(((CheckBox) row("自营仓").findViewById(R.id.cb_group)).isChecked());
        assertTrue(Host.texts(main).contains("小计: ¥178.00"));
        // Adding the 保税仓 line gives 178.00 + 580.00 = 758.00 for 3 pieces, shows its 52.78 tax,
        // and checks select-all.
        tap("保税仓", R.id.cb_group);
        assertTrue(footer("758.00", "结算(3)"));
        assertEquals("商品税费: ¥52.78", shown(R.id.tv_sumWight));
        assertTrue(((CheckBox) row(LANCOME).findViewById(R.id.cb_child)).isChecked());
        assertTrue(((CheckBox) cartView(R.id.cb_select)).isChecked());
    }

    @Test
    public void plusMinusAndTypedQuantityChangeTheCartOnTheServer() {
        cart();
        // The plus and minus controls appear only in store edit mode.
        tap("自营仓", R.id.tv_store_edit);
        tap(SWISSE, R.id.tv_add);
        // The server count changes first, then the field shows the new value.
        assertTrue(Host.pump(() -> line("SP880107").num == 3, 10000));
        assertTrue(Host.pump(() -> "3".equals(((EditText) row(SWISSE).findViewById(R.id.et_num)).getText().toString()), 5000));
        tap(SWISSE, R.id.tv_reduce);
        assertTrue(Host.pump(() -> line("SP880107").num == 2, 10000));
        type(SWISSE, "7");
        assertTrue(Host.pump(() -> line("SP880107").num == 7, 10000));
        tap("自营仓", R.id.tv_store_edit);
        assertTrue(Host.texts(main).contains("x7"));
    }

    @Test
    public void storeEditShowsTheQuantityControlsOfThatStoreOnly() {
        cart();
        tap("自营仓", R.id.tv_store_edit);
        assertTrue(Host.texts(row("自营仓")).contains("完成"));
        assertTrue(row(SWISSE).findViewById(R.id.ll_edit).isShown() && !row(SWISSE).findViewById(R.id.tv_num).isShown());
        assertFalse(row(LANCOME).findViewById(R.id.ll_edit).isShown());
        tap("自营仓", R.id.tv_store_edit);
        assertTrue(Host.texts(row("自营仓")).contains("编辑") && !row(SWISSE).findViewById(R.id.ll_edit).isShown());
    }

    @Test
    public void settleSendsTheChosenGoodsThroughTheStockCheckToSettlement() {
        cart();
        // With nothing chosen, settling only shows a toast; after choosing all, the goodsList
        // extra names spec sns without the SP prefix.
        cartView(R.id.rl_finish).performClick();
        assertTrue(toast("请选择商品"));
        cartView(R.id.tv_all).performClick();
        assertTrue(footer("758.00", "结算(3)"));
        cartView(R.id.rl_finish).performClick();
        assertTrue(Host.pump(() -> shadowOf(main).peekNextStartedActivity() != null, 10000));
        Intent settle = shadowOf(main).getNextStartedActivity();
        assertEquals(NewSettlementActivity.class.getName(), settle.getComponent().getClassName());
        String goods = settle.getStringExtra("goodsList");
        assertTrue(goods, goods.contains("spec_sn=880107") && goods.contains("num=2") && goods.contains("spec_sn=880101"));
        assertFalse("out of stock goods stay behind", goods.contains("880104"));
    }

    @Test
    public void editModeDeletesTheChosenLines() {
        cart();
        // Edit mode turns the finish button into 删除 and swaps the totals for the
        // move-to-favourites button.
        cartView(R.id.tv_modfiy).performClick();
        assertEquals("删除", shown(R.id.tv_finish));
        assertTrue(cartView(R.id.rl_move).isShown() && !cartView(R.id.ll_allmoney).isShown());
        tap(SWISSE, R.id.cb_child);
        cartView(R.id.rl_finish).performClick();
        assertTrue(Host.pump(() -> toast("删除成功 !") && !Host.texts(main).contains(SWISSE), 10000));
        assertNull(line("SP880107"));
        // Only the chosen line is deleted; Kiehl's in the same store stays on the server and on
        // screen.
        assertNotNull(line("SP880104"));
        assertTrue(Host.texts(main).contains(KIEHL));
        cartView(R.id.tv_modfiy).performClick();
        assertEquals("编辑", shown(R.id.tv_modfiy));
    }

    @Test
    public void editModeMovesTheChosenLinesToTheFavourites() {
        cart();
        cartView(R.id.tv_modfiy).performClick();
        tap(LANCOME, R.id.cb_child);
        cartView(R.id.rl_move).performClick();
        assertTrue(Host.pump(() -> toast("移入收藏成功 !"), 10000));
        // Moving a line adds its sn to the user's collections and removes it from the cart.
        assertTrue(StubServer.state().user("1").collections.contains("SP880101"));
        assertNull(line("SP880101"));
    }

    @Test
    public void swipingALineOpensItsDeleteButtonWhichDeletesIt() {
        cart();
        ExpandableListView list = cartView(R.id.expandableListView);
        View lancome = row(LANCOME);                               // the only line of the last store
        float y = lancome.getTop() + lancome.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A synthetic leftward swipe: down at x 250, five moves of 30 px ending at x 100 over 100
        // ms, then up; the opened row has a positive scrollX.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, y, 0));
        for (int i = 1; i <= 5; i++) list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 250 - 30 * i, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, y, 0));
        assertTrue("row open", lancome.getScrollX() > 0);
        lancome.findViewById(R.id.tv_delete).performClick();
        // With its only line gone, the 保税仓 store header disappears too.
        assertTrue(Host.pump(() -> toast("删除成功 !") && !Host.texts(main).contains("保税仓"), 10000));
        assertNull(line("SP880101"));
        assertTrue(Host.texts(main).contains(SWISSE));
    }

    @Test
    public void overTheStockOffersToBookTheGoods() {
        // Stock 2 with 2 already in the cart, so the plus asks for 3. Answering 是 turns the line
        // into a booking.
        StubServer.state().goods("SP880107").stock_num = 2;
        cart();
        tap("自营仓", R.id.tv_store_edit);
        tap(SWISSE, R.id.tv_add);
        assertTrue(Host.pump(() -> dialogShows("该商品库存不足(库存数2)"), 10000));
        assertTrue(Host.texts(dialog()).contains("可继续添加到预订商品是否继续添加"));
        Host.tap(dialog(), "是");
        assertTrue(Host.pump(() -> toast("已添加到预定商品！"), 10000));
        assertTrue(line("SP880107").booking);
        assertTrue(Host.pump(() -> Host.texts(row(SWISSE)).contains("预约 预订"), 10000));
    }

    @Test
    public void overThePurchaseLimitShowsTheLimitNotice() {
        // Seeds a second 保税仓 line of SP880102 at 2 before opening, so one more piece runs into the
        // 2-piece limit and the count stays 2.
        State.CartLine l = new State.CartLine();
        l.rec_id = "599";
        l.sn = "SP880102";
        l.num = 2;
        StubServer.state().user("1").cart.add(l);
        cart();
        assertTrue(Host.texts(row("雅诗兰黛 Advanced Night Repair 小棕瓶 50ml")).contains("限购2件"));
        tap("保税仓", R.id.tv_store_edit);
        tap("雅诗兰黛 Advanced Night Repair 小棕瓶 50ml", R.id.tv_add);
        assertTrue(Host.pump(() -> dialogShows("该商品限购2件"), 10000));
        Host.tap(dialog(), "知道了");
        assertNull(dialog());
        assertEquals(2, line("SP880102").num);
    }

    @Test
    public void tipsAboutUnavailableGoodsAreListedOnce() {
        // the settlement side of the same list: SettlementTest.refusedGoodsAreListedAndLeadBackToTheCart
        cart();
        // The tip dialog appears on the first load. After leaving the tab and returning, the
        // reload waits 1.5 s and no dialog comes back.
        assertTrue(dialogShows("温馨提示") && dialogShows(KIEHL + " 暂时缺货"));
        Host.tap(dialog(), "知道了");
        assertNull(dialog());
        main.findViewById(R.id.rl_home).performClick();
        main.findViewById(R.id.rl_shopcar).performClick();          // shown again: reload
        Host.idle(1500);
        assertNull(dialog());
    }

    // ---- rules ----

    @Test
    public void totalsSumTheChosenLinesOfEveryStoreWhateverChangedThem() {
        cart();
        cartView(R.id.tv_all).performClick();
        assertTrue(footer("758.00", "结算(3)"));
        tap("自营仓", R.id.tv_store_edit);
        type(SWISSE, "3");
        // Trace: 758.00 + 89.00 = 847.00 for 4 pieces; plus gives 936.00 for 5; unchoosing 兰蔻
        // gives 936.00 - 580.00 = 356.00 for 4, and hides the tax line.
        assertTrue(Host.pump(() -> footer("847.00", "结算(4)"), 10000));   // typed count: both stores still counted
        tap(SWISSE, R.id.tv_add);
        assertTrue(Host.pump(() -> footer("936.00", "结算(5)"), 10000));
        tap(LANCOME, R.id.cb_child);
        assertTrue(footer("356.00", "结算(4)"));
        assertFalse(cartView(R.id.tv_sumWight).isShown());
    }

    @Test
    public void outOfStockGoodsStayOutOfTheBlackCardRemainderAfterSelectAll() {
        StubServer.state().user("1").is_agency = "2";               // not a member: the banner shows what is left of 2800
        cart();
        cartView(R.id.tv_all).performClick();
        assertEquals("¥2122.00", shown(R.id.tv_czzmoney));          // 2800 - 2 x 79.00 - 520.00; Kiehl's is out of stock
        // Unchoosing and choosing the store again leaves the remainder unchanged, so the
        // re-selection also skips the out-of-stock line.
        tap("自营仓", R.id.cb_group);
        tap("自营仓", R.id.cb_group);
        assertEquals("¥2122.00", shown(R.id.tv_czzmoney));
        assertTrue(footer("758.00", "结算(3)"));
    }

    @Test
    public void selectAllStoreAndLineBoxesAgree() {
        cart();
        CheckBox all = cartView(R.id.cb_select);
        tap(SWISSE, R.id.cb_child);
        tap(LANCOME, R.id.cb_child);
        // Choosing every choosable line one by one checks select-all, even though Kiehl's stays
        // unchosen.
        assertTrue("every store chosen line by line", all.isChecked());
        // tv_all toggles everything off, showing "0.00"; rl_select toggles it back on.
        cartView(R.id.tv_all).performClick();
        assertTrue(footer("0.00", "结算(0)") && !all.isChecked());
        assertFalse(((CheckBox) row("保税仓").findViewById(R.id.cb_group)).isChecked());
        cartView(R.id.rl_select).performClick();
        assertTrue(footer("758.00", "结算(3)") && all.isChecked());
        main.findViewById(R.id.rl_home).performClick();
        main.findViewById(R.id.rl_shopcar).performClick();          // shown again: reloaded, nothing chosen
        assertTrue(Host.pump(() -> footer("0", "结算(0)") && !all.isChecked(), 10000));
        // Waits for the reload to settle before clicking, so the selection is not wiped by a late
        // refresh.
        Host.idle(500);
        all.performClick();
        assertTrue(footer("758.00", "结算(3)"));
    }

    @Test
    public void quantityStaysAtLeastOneAndARefusedCountIsPutBack() {
        line("SP880107").num = 1;
        cart();
        tap("自营仓", R.id.tv_store_edit);
        // At 1, both minus and a typed 0 leave the field at 1.
        tap(SWISSE, R.id.tv_reduce);
        type(SWISSE, "0");
        Host.idle(500);
        assertEquals("1", ((EditText) row(SWISSE).findViewById(R.id.et_num)).getText().toString());
        type(SWISSE, "51");                                         // stock 50
        assertTrue(Host.pump(() -> dialogShows("该商品库存不足(库存数50)"), 10000));
        // A typed 51 over stock 50 is refused: the field returns to 1 and the server line stays 1.
        assertEquals("1", ((EditText) row(SWISSE).findViewById(R.id.et_num)).getText().toString());
        assertEquals(1, line("SP880107").num);
    }

    @Test
    public void aStockRefusalListsTheServersMessagesAndStaysInTheCart() {
        cart();
        cartView(R.id.tv_all).performClick();
        // Stock drops after the selection, so the check at settle time refuses with the server's
        // message and starts no activity.
        StubServer.state().goods("SP880107").stock_num = 1;       // sold meanwhile
        cartView(R.id.rl_finish).performClick();
        assertTrue(Host.pump(() -> dialogShows(SWISSE + "：库存不足（库存1件）"), 10000));
        assertNull(shadowOf(main).getNextStartedActivity());
        Host.tap(dialog(), "知道了");
        assertNull(dialog());
    }
}
