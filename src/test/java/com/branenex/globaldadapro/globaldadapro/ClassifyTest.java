/*
 * Tests the classify tab under Robolectric against a freshly reset StubServer. classifyTab
 * launches the app, waits for the home page to load the server keyword, then opens the tab and
 * waits until the brand grid holds every server brand. Tests then drive the brand grid, the A-Z
 * list with its letter bar, the category pages and the promo banners, checking shown texts and the
 * extras of started activities. classify() finds the fragment through the fragment manager, and
 * categoriesPage switches to the second pager page first.
 */
package com.branenex.globaldadapro.globaldadapro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.branenex.globaldadapro.globaldadapro.activity.MainActivity;
import com.branenex.globaldadapro.globaldadapro.activity.NewHomeSearchActivity;
import com.branenex.globaldadapro.globaldadapro.activity.SearchResultActivity;
import com.branenex.globaldadapro.globaldadapro.activity.webview.CurrencyWebViewActivity;
import com.branenex.globaldadapro.globaldadapro.fragment.ClassifyFragment;
import com.branenex.globaldadapro.globaldadapro.fragment.ClassifyItemFragment;
import com.branenex.globaldadapro.globaldadapro.fragment.home.NewHomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Classify tab (gaps/03 J1-J4): the shell, brands (hot grid, A-Z list), categories, promo banners. */
@RunWith(RobolectricTestRunner.class)
public class ClassifyTest {

    @Before
    public void setUp() {
        Host.server();
        StubServer.reset();
        StubServer.state().ads.clear();
        NewHomeFragment.keywords = null;   // as in a fresh process: the home page sets it from the server
    }

    @Test
    public void tabShowsTheServerKeywordStartsOnBrandsSwitchesPagesAndOpensSearch() {
        MainActivity main = classifyTab();
        View page = classify(main).getView();
        // The search box shows the keyword the server sent.
        assertEquals(StubServer.state().keywords, ((TextView) page.findViewById(R.id.tv_search)).getText().toString());
        ViewPager pager = page.findViewById(R.id.vPager);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.VISIBLE, page.findViewById(R.id.view_brand).getVisibility());

        // Tapping the categories header moves the pager to page 1 and swaps which underline view
        // is visible.
        page.findViewById(R.id.classify).performClick();
        Host.idle(300);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, page.findViewById(R.id.view_classify).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.view_brand).getVisibility());
        assertEquals(Color.parseColor("#666666"), ((TextView) page.findViewById(R.id.tv_classify)).getCurrentTextColor());

        // Changing the pager directly must update the underlines the same way a swipe would.
        pager.setCurrentItem(0);   // swipe back
        assertEquals(View.VISIBLE, page.findViewById(R.id.view_brand).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.view_classify).getVisibility());

        page.findViewById(R.id.rl_search).performClick();
        assertEquals(NewHomeSearchActivity.class.getName(), Host.next(main).getComponent().getClassName());
    }

    @Test
    public void brandsShowGridAndAzListWithLetterBarAndOpenTheBrandsGoods() {
        MainActivity main = classifyTab();
        View page = classify(main).getView();
        View grid = page.findViewById(R.id.rl_brand);
        // Every brand in server state must appear in the hot grid.
        for (State.Brand b : StubServer.state().brands) assertTrue(b.brand_name, Host.texts(grid).contains(b.brand_name));

        Host.tap(grid, "兰蔻");
        Intent brand = Host.next(main);
        assertEquals(SearchResultActivity.class.getName(), brand.getComponent().getClassName());
        assertEquals("兰蔻", brand.getStringExtra("text"));
        // A brand opens SearchResultActivity with its name, a "1,b" style id and type "nosou";
        // starting that intent lists the brand's goods.
        assertEquals("1,b", brand.getStringExtra("textId"));
        assertEquals("nosou", brand.getStringExtra("type"));
        Activity result = Host.start(brand).get();
        assertTrue(Host.pump(() -> Host.texts(result).containsAll(Arrays.asList("兰蔻小黑瓶精华肌底液 30ml", "兰蔻菁纯丝绒口红 196")), 10000));

        // The toggle swaps the grid for the A-Z list and relabels itself 热门.
        page.findViewById(R.id.rl_btn).performClick();
        assertEquals("热门", ((TextView) page.findViewById(R.id.tv_btn)).getText().toString());
        assertEquals(View.GONE, grid.getVisibility());
        ListView list = page.findViewById(R.id.mListView);
        Host.idle(300);
        // Letter headers sit between the brand rows in list order.
        assertEquals(Arrays.asList("A", "爱他美", "B", "Blackmores", "H", "花王", "K", "Kiehl's"), Host.texts(list).subList(0, 8));

        View bar = page.findViewById(R.id.mLettersView);
        TextView toast = page.findViewById(R.id.tvToast);
        // Pressing K shows a K toast and scrolls the list to position 3; lifting the finger hides
        // the toast again.
        touch(bar, MotionEvent.ACTION_DOWN, "K");
        assertEquals("K", toast.getText().toString());
        assertEquals(View.VISIBLE, toast.getVisibility());
        Host.idle(300);
        assertEquals(3, list.getFirstVisiblePosition());
        touch(bar, MotionEvent.ACTION_UP, "K");
        assertEquals(View.INVISIBLE, toast.getVisibility());

        Host.tap(list, "Kiehl's");
        Intent row = Host.next(main);
        assertEquals("Kiehl's", row.getStringExtra("text"));
        assertEquals("4,b", row.getStringExtra("textId"));
        assertEquals("nosou", row.getStringExtra("type"));
    }

    @Test
    public void categoriesListFirstLevelLoadChildrenOnTapAndOpenAThirdLevelCategory() {
        MainActivity main = classifyTab();
        View page = categoriesPage(main);
        RecyclerView menu = page.findViewById(R.id.rv_menu);
        RecyclerView right = page.findViewById(R.id.rv_right);
        assertEquals(Arrays.asList("美妆个护", "母婴用品", "营养保健", "家居生活"), Host.texts(menu));
        // The right list starts with the first first-level category's children.
        assertEquals(Arrays.asList("护肤", "面霜", "精华", "彩妆", "口红"), Host.texts(right));

        Host.tap(menu, "母婴用品");
        // Tapping another first-level entry loads its children and marks that menu row selected.
        assertTrue(Host.pump(() -> Host.texts(right).equals(Arrays.asList("奶粉", "婴儿奶粉", "纸尿裤", "婴儿纸尿裤")), 10000));
        assertTrue(menu.findViewHolderForAdapterPosition(1).itemView.isSelected());

        Host.tap(right, "婴儿奶粉");
        Intent open = Host.next(main);
        assertEquals(SearchResultActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("婴儿奶粉", open.getStringExtra("text"));
        // A category opens search with a "211,c" style id; the results include only goods of that
        // category.
        assertEquals("211,c", open.getStringExtra("textId"));
        assertEquals("nosou", open.getStringExtra("type"));
        Activity result = Host.start(open).get();
        assertTrue(Host.pump(() -> Host.texts(result).containsAll(Arrays.asList("爱他美 婴儿配方奶粉 1段 800g（预售）", "美赞臣 安婴儿A+ 2段 900g")), 10000));
        assertFalse(Host.texts(result).contains("花王 妙而舒纸尿裤 M码 64片"));
    }

    @Test
    public void categoriesPageRebuiltByTheHostListsEachFirstLevelOnce() {
        MainActivity main = classifyTab();
        categoriesPage(main);
        Fragment items = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof ClassifyItemFragment) items = f;
        // Detach and attach rebuild the fragment's view, so the menu is filled again.
        main.getSupportFragmentManager().beginTransaction().detach(items).commitNow();   // as a pager adapter drops a far page
        main.getSupportFragmentManager().beginTransaction().attach(items).commitNow();   // and brings it back
        RecyclerView menu = items.getView().findViewById(R.id.rv_menu);
        assertTrue(Host.pump(() -> menu.getAdapter() != null, 15000));
        // Four entries, the same as the first build, shows nothing was added twice.
        assertEquals(4, menu.getAdapter().getItemCount());
    }

    @Test
    public void promoBannersOpenTheirPagesTheNewUserOneWithTheUserId() {
        // Logged in, so the new-user banner's urls carry user_id=1.
        Host.login("1", "test");
        MainActivity main = classifyTab();
        View page = categoriesPage(main);
        String base = StubServer.base();
        View newUser = page.findViewById(R.id.iv_new);
        assertTrue(Host.pump(() -> newUser.getVisibility() == View.VISIBLE, 10000));
        Host.idle(300);

        newUser.performClick();
        Intent open = Host.next(main);
        assertEquals(CurrencyWebViewActivity.class.getName(), open.getComponent().getClassName());
        // The click url uses from=classify and the share url uses from=share, both with the user
        // id.
        assertEquals(base + "h5/newuser.html?from=classify&user_id=1", open.getStringExtra("url"));
        assertEquals(base + "h5/newuser.html?from=share&user_id=1", open.getStringExtra("shareUrl"));
        assertEquals("新人专享", open.getStringExtra("title"));

        page.findViewById(R.id.iv_black).performClick();
        open = Host.next(main);
        assertEquals(base + "h5/blackfriday.html?from=classify", open.getStringExtra("url"));
        assertEquals("黑五狂欢", open.getStringExtra("title"));
        // The second banner passes its page url, title and an "rgb" extra, and starting it shows
        // the page title.
        assertEquals("28,28,28", open.getStringExtra("rgb"));
        Activity web = Host.start(open).get();
        assertTrue(Host.pump(() -> Host.texts(web).contains("黑五狂欢"), 10000));
    }

    /** Group letters: the pinyin's first letter in upper case, "#" for a leading digit, "#" sorted before A-Z. */
    @Test
    public void azListGroupsByPinyinFirstLetterWithDigitsUnderHashFirst() {
        List<State.Brand> brands = StubServer.state().brands;
        // Keeps only the first seeded brand, then adds names beginning with a digit, a Latin
        // letter and a Chinese character.
        brands.subList(1, brands.size()).clear();   // 兰蔻
        brands.add(brand("20", "3M"));
        brands.add(brand("21", "innisfree"));
        brands.add(brand("22", "欧莱雅"));
        MainActivity main = classifyTab();
        View page = classify(main).getView();
        page.findViewById(R.id.rl_btn).performClick();
        Host.idle(300);
        assertEquals(Arrays.asList("#", "3M", "I", "innisfree", "L", "兰蔻", "O", "欧莱雅"),
                Host.texts(page.findViewById(R.id.mListView)));
    }

    private static State.Brand brand(String id, String name) {
        State.Brand b = new State.Brand();
        b.brand_id = id;
        b.brand_name = name;
        b.brand_logo = "images/brand/1.png";
        return b;
    }

    /** From the launcher to the main screen with its home data, then a tap on the 分类 tab until the brands are shown. */
    private MainActivity classifyTab() {
        // Waits up to 30 s for the home page to store the server keyword before the tab is tapped.
        MainActivity main = (MainActivity) Host.launch().get();
        assertTrue("home keyword", Host.pump(() -> StubServer.state().keywords.equals(NewHomeFragment.keywords), 30000));
        main.findViewById(R.id.rl_classify).performClick();
        int brands = StubServer.state().brands.size();
        assertTrue("brands shown", Host.pump(() -> classify(main) != null && classify(main).getView() != null
                && ((AdapterView<?>) classify(main).getView().findViewById(R.id.rl_brand)).getCount() == brands, 30000));
        Host.idle(300);
        return main;
    }

    private View categoriesPage(MainActivity main) {
        // Taps the categories header and waits until the right list has rows.
        View page = classify(main).getView();
        page.findViewById(R.id.classify).performClick();
        RecyclerView right = page.findViewById(R.id.rv_right);
        assertTrue("categories shown", Host.pump(() -> right.getAdapter() != null && right.getChildCount() > 0, 15000));
        Host.idle(300);
        return page;
    }

    private static ClassifyFragment classify(MainActivity main) {
        // Returns null until the fragment has been added, which the pump in classifyTab relies on.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof ClassifyFragment) return (ClassifyFragment) f;
        return null;
    }

    /** A finger on the letter bar at the given letter of "#A-Z". */
    private static void touch(View bar, int action, String letter) {
        int index = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(letter);
        // The bar is split into 27 equal slots, and y is a slot's centre. Example: K is index 11,
        // so on a 540 px bar y = 11.5 x 540 / 27 = 230.
        float y = (index + 0.5f) * bar.getHeight() / 27f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, bar.getWidth() / 2f, y, 0));
    }
}
