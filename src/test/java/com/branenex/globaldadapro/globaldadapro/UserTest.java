/*
 * Drives the user-center screens end to end against StubServer. Each test logs in through
 * Host.login or the login form, opens activities with Robolectric, types into fields and clicks
 * views. It then checks both what the screens show and what the server's State recorded. setUp
 * resets the server before every test, so users, addresses, collections and codes start from the
 * same seed. Replies that arrive later are awaited through Host.pump with a condition, and screens
 * a click starts are reached through getNextStartedActivity or Host.follow. A few tests call the
 * validation utilities in utils directly.
 */
package com.branenex.globaldadapro.globaldadapro;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Switch;
import android.widget.TextView;

import com.branenex.globaldadapro.globaldadapro.activity.AddressManagementActivity;
import com.branenex.globaldadapro.globaldadapro.activity.AgencyManagementActivity;
import com.branenex.globaldadapro.globaldadapro.activity.AttestationActivity;
import com.branenex.globaldadapro.globaldadapro.activity.HomeMessageActivity;
import com.branenex.globaldadapro.globaldadapro.activity.LoginActivity;
import com.branenex.globaldadapro.globaldadapro.activity.MailBoxActivity;
import com.branenex.globaldadapro.globaldadapro.activity.MaterialLibraryActivity;
import com.branenex.globaldadapro.globaldadapro.activity.MyCollectionActivity;
import com.branenex.globaldadapro.globaldadapro.activity.NewGoodsDetailsActivity;
import com.branenex.globaldadapro.globaldadapro.activity.OrderManagementActivity;
import com.branenex.globaldadapro.globaldadapro.activity.PhoneActivity;
import com.branenex.globaldadapro.globaldadapro.activity.PhotoviewActivity;
import com.branenex.globaldadapro.globaldadapro.activity.RealNameActivity;
import com.branenex.globaldadapro.globaldadapro.utils.IdcardInfoExtractor;
import com.branenex.globaldadapro.globaldadapro.utils.IsRegularUtils;
import com.branenex.globaldadapro.globaldadapro.utils.NetworkConnectionsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** User center (gaps/08): log in (J13), the me tab (J12) and the screens it opens (J1, J3-J11). J2 is in SettlementTest. */
@RunWith(RobolectricTestRunner.class)
public class UserTest {
    /**
     * The "data" preferences file in private mode is where a successful login leaves login_state,
     * userId and userName, as the login test reads them back from here.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("data", 0);

    /**
     * Host.server() comes first so the server exists before reset restores its seed. The ads list
     * is then emptied on top of that seed.
     */
    @Before
    public void setUp() {
        Host.server();
        StubServer.reset();
        StubServer.state().ads.clear();
    }

    /**
     * Looks the user up in the live server state, so assertions see what the screens' requests
     * changed.
     */
    private static State.User user(String id) {
        return StubServer.state().user(id);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Waits through Host.pump for the latest toast to equal the text. Only the newest toast is
     * compared, so a later toast hides an earlier match.
     */
    private static boolean toast(String text) {
        return Host.pump(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    /**
     * A null intent becomes a plain intent for the class. setup() takes the activity through
     * create, start and resume, so its first requests are already sent on return.
     */
    private static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent == null ? new Intent(RuntimeEnvironment.getApplication(), type) : intent).setup();
    }

    /** The shown row of a RecyclerView whose text view tv_name shows the name. */
    private static View row(RecyclerView list, int nameId, String name) {
        // Only the children currently laid out are searched, and the first match wins. If no row
        // matches, the test fails and the list's texts are put in the message.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(nameId);
            if (name.equals(tv.getText().toString())) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name + " in " + Host.texts(list));
    }

    /**
     * getNextStartedActivity removes the intent from the shadow's queue, so each call sees the
     * next start, and gives null when nothing was started.
     */
    private static String started(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    // ---- J13 log in, J12 me tab ----

    @Test
    public void meTabAsksForLoginThenLoginStoresTheUserAndTheTabShowsIt() {
        // No login is stored after setUp, so the me tab starts LoginActivity instead of showing
        // the tab.
        ActivityController<? extends Activity> main = Host.launch();
        main.get().findViewById(R.id.tv_me).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // The main screen is paused while the login screen runs and resumed afterwards, so it
        // reads the stored login when it returns.
        main.pause();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        type(login, R.id.et_username, "test");
        type(login, R.id.et_password, "123456");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(Host.pump(login::isFinishing, 10000));
        assertEquals("true", prefs.getString("login_state", null));
        assertEquals("1", prefs.getString("userId", null));
        assertEquals("test", prefs.getString("userName", null));

        main.resume();
        main.get().findViewById(R.id.tv_me).performClick();
        // The name waited for comes from the server's record of user 1, not from the typed
        // username.
        assertTrue(Host.pump(() -> Host.texts(main.get()).contains("小张"), 10000));
        assertTrue(main.get().findViewById(R.id.rb_me).isSelected());
    }

    @Test
    public void loginRefusesAnEmptyFieldAndAWrongPasswordAndStoresNothing() {
        // An empty password is refused with a toast before any request, so the toast is read at
        // once. The wrong password needs the server's reply, so toast() waits for it.
        LoginActivity login = open(LoginActivity.class, null).get();
        type(login, R.id.et_username, "test");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("用户名和密码不能为空！", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_password, "654321");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(toast("用户名或密码错误"));
        assertFalse(login.isFinishing());
        assertNull(prefs.getString("login_state", null));
        assertNull(prefs.getString("userId", null));
    }

    @Test
    public void meTabShowsTheServersFiguresAndOpensTheUserScreens() {
        Host.login("1", "test");
        // The order's status is changed before launch, so the figures must come from the server's
        // current state rather than the seed.
        StubServer.state().order("O2024050100001").status = "3";    // shipped meanwhile: 待发货 0, 待收货 2
        Activity main = Host.launch().get();
        main.findViewById(R.id.rl_me).performClick();
        assertTrue(Host.pump(() -> Host.texts(main).contains("小张"), 10000));
        // A count of zero hides its badge instead of showing 0, while a count of 2 is shown as
        // text.
        assertEquals(View.GONE, main.findViewById(R.id.tv_orderNum2).getVisibility());
        assertEquals("2", text(main, R.id.tv_orderNum3));
        assertEquals("1", text(main, R.id.tv_orderNum5));
        assertEquals("3000.00", text(main, R.id.tv_perMonthTarget));
        assertEquals(StubServer.state().serviceTelephone, text(main, R.id.tv_tel));

        main.findViewById(R.id.ll_order5).performClick();
        Activity orders = Host.follow(main);
        // ll_order5 opens order management on the ViewPager page with index 3.
        assertEquals(3, ((ViewPager) orders.findViewById(R.id.vp_order)).getCurrentItem());

        // ids and screens are paired by index. A click that starts nothing makes started() return
        // null, which fails the match.
        int[] ids = {R.id.ll_allOrder, R.id.ll_message, R.id.ll_collection, R.id.ll_address, R.id.ll_agency, R.id.ll_realName,
                R.id.ll_phone, R.id.ll_email, R.id.ll_material};
        List<Class<?>> screens = Arrays.asList(OrderManagementActivity.class, HomeMessageActivity.class, MyCollectionActivity.class,
                AddressManagementActivity.class, AgencyManagementActivity.class, AttestationActivity.class, PhoneActivity.class,
                MailBoxActivity.class, MaterialLibraryActivity.class);
        for (int i = 0; i < ids.length; i++) {
            main.findViewById(ids[i]).performClick();
            assertEquals(screens.get(i).getName(), started(main));
        }
    }

    // ---- addresses: J1 list, J3 add, J4 edit, J5 delete ----

    @Test
    public void addressListShowsTheUsersAddressesWithTheDefaultMarked() {
        Host.login("1", "test");
        Activity list = open(AddressManagementActivity.class, null).get();
        RecyclerView rv = list.findViewById(R.id.rv_address);
        // The wait for two children makes sure the server's reply is bound before rows are
        // searched. The seeded user 1 has two addresses, one of them the default.
        assertTrue(Host.pump(() -> rv.getChildCount() == 2, 10000));
        View zhang = row(rv, R.id.tv_name, "张三");
        assertEquals("广东省深圳市南山区科技园路1号", ((TextView) zhang.findViewById(R.id.tv_address)).getText().toString());
        assertEquals("13800138000", ((TextView) zhang.findViewById(R.id.tv_phone)).getText().toString());
        assertEquals(View.VISIBLE, zhang.findViewById(R.id.iv_default).getVisibility());
        assertEquals(View.GONE, row(rv, R.id.tv_name, "李四").findViewById(R.id.iv_default).getVisibility());
    }

    @Test
    public void addingAnAddressStoresItAndTheListShowsItOnReturn() {
        Host.login("1", "test");
        ActivityController<AddressManagementActivity> c = open(AddressManagementActivity.class, null);
        RecyclerView rv = c.get().findViewById(R.id.rv_address);
        assertTrue(Host.pump(() -> rv.getChildCount() == 2, 10000));
        c.get().findViewById(R.id.btn_goNewAddress).performClick();
        Activity add = Host.follow(c.get());
        assertEquals("添加新地址", text(add, R.id.tv_title));
        type(add, R.id.et_name, "王五");
        type(add, R.id.et_phone, "13600136000");
        type(add, R.id.et_province, "浙江省");
        type(add, R.id.et_city, "杭州市");
        type(add, R.id.et_area, "西湖区");
        type(add, R.id.et_address, "文三路1号");
        add.findViewById(R.id.btn_save).performClick();
        assertTrue(Host.pump(add::isFinishing, 10000));
        // The new address is appended after the two seeded ones at index 2, and is_default is "0"
        // because the switch was left off. Province, city, district and street are joined without
        // spaces, as the server stores them apart.
        State.Address a = user("1").addresses.get(2);
        assertEquals("王五 13600136000 浙江省杭州市西湖区文三路1号 0", a.consignee + " " + a.mobile + " " + a.province + a.city + a.district + a.address + " " + a.is_default);

        // Pausing and resuming reloads the list, which now has three rows.
        c.pause().resume();
        assertTrue(Host.pump(() -> rv.getChildCount() == 3, 10000));
        assertEquals(View.GONE, row(rv, R.id.tv_name, "王五").findViewById(R.id.iv_default).getVisibility());
    }

    @Test
    public void addressFormShowsTheServersRefusalAndAddsNothing() {
        Host.login("1", "test");
        Intent intent = new Intent(app, com.branenex.globaldadapro.globaldadapro.activity.AddAddressActivity.class).putExtra("isAdd", "add");
        Activity add = open(com.branenex.globaldadapro.globaldadapro.activity.AddAddressActivity.class, intent).get();
        type(add, R.id.et_name, "王五");
        // With only the name filled in, the form refuses locally and the toast is there at once.
        // The 10-digit phone then reaches the server, and its refusal toast is awaited.
        add.findViewById(R.id.btn_save).performClick();
        assertEquals("您的信息不完整", ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_phone, "1360013600");
        type(add, R.id.et_province, "浙江省");
        type(add, R.id.et_city, "杭州市");
        type(add, R.id.et_area, "西湖区");
        type(add, R.id.et_address, "文三路1号");
        add.findViewById(R.id.btn_save).performClick();
        assertTrue(toast("手机号格式不正确"));
        assertFalse(add.isFinishing());
        // The refused save adds nothing, so the user still has the two seeded addresses.
        assertEquals(2, user("1").addresses.size());
    }

    @Test
    public void editingAnAddressWithTheDefaultSwitchSavesItAndMovesTheDefault() {
        Host.login("1", "test");
        ActivityController<AddressManagementActivity> c = open(AddressManagementActivity.class, null);
        RecyclerView rv = c.get().findViewById(R.id.rv_address);
        assertTrue(Host.pump(() -> rv.getChildCount() == 2, 10000));
        // rl_modify on the second seeded row opens the form in edit mode, prefilled from that
        // address.
        row(rv, R.id.tv_name, "李四").findViewById(R.id.rl_modify).performClick();
        Activity edit = Host.follow(c.get());
        assertEquals("编辑地址", text(edit, R.id.tv_title));
        assertEquals("世纪大道100号", text(edit, R.id.et_address));
        assertEquals("浦东新区", text(edit, R.id.et_area));
        type(edit, R.id.et_address, "世纪大道200号");
        ((Switch) edit.findViewById(R.id.sw_default)).setChecked(true);
        edit.findViewById(R.id.btn_save).performClick();
        assertTrue(Host.pump(edit::isFinishing, 10000));
        State.Address li = user("1").addresses.get(1);
        // Turning the switch on for the second address makes it the default and takes the flag
        // from the first, so exactly one address stays marked.
        assertEquals("12 世纪大道200号 1", li.address_id + " " + li.address + " " + li.is_default);
        assertEquals("0", user("1").addresses.get(0).is_default);

        c.pause().resume();
        // After reload the row shows province, city, district and street joined, with the new
        // street.
        assertTrue(Host.pump(() -> Host.texts(rv).contains("上海市上海市浦东新区世纪大道200号"), 10000));
        assertEquals(View.VISIBLE, row(rv, R.id.tv_name, "李四").findViewById(R.id.iv_default).getVisibility());
        assertEquals(View.GONE, row(rv, R.id.tv_name, "张三").findViewById(R.id.iv_default).getVisibility());
    }

    @Test
    public void deletingAnAddressRemovesItFromServerAndListAndDeletingTheLastShowsTheEmptyList() {
        Host.login("1", "test");
        Activity list = open(AddressManagementActivity.class, null).get();
        RecyclerView rv = list.findViewById(R.id.rv_address);
        assertTrue(Host.pump(() -> rv.getChildCount() == 2, 10000));
        // The default address is deleted first, so the test also sees what the remaining row shows
        // afterwards.
        row(rv, R.id.tv_name, "张三").findViewById(R.id.delete).performClick();
        assertTrue(toast("删除成功！"));
        assertEquals(1, user("1").addresses.size());
        assertTrue(Host.pump(() -> rv.getChildCount() == 1, 10000));
        assertEquals(View.VISIBLE, row(rv, R.id.tv_name, "李四").findViewById(R.id.iv_default).getVisibility());   // the server passed the default on

        row(rv, R.id.tv_name, "李四").findViewById(R.id.delete).performClick();
        // Deleting the last row swaps the list for the ll_noList view and hides the swipe-refresh
        // list. The server's address list is then empty.
        assertTrue(Host.pump(() -> list.findViewById(R.id.ll_noList).getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.GONE, list.findViewById(R.id.swipeRefreshLayout).getVisibility());
        assertTrue(user("1").addresses.isEmpty());
    }

    // ---- J6 agency figures ----

    @Test
    public void agencyShowsThisMonthsSalesByDayAndThisYearsByMonth() {
        Host.login("1", "test");
        // The time uses the same pattern as the server's pay_time, so setting it to now moves the
        // order into this month and this year. 415.00 plus 2 × 79.00 gives 573.00.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        StubServer.state().order("O2024050100001").pay_time = now;       // 415.00 + 2 x 79.00, paid today
        Activity agency = open(AgencyManagementActivity.class, null).get();
        assertTrue(Host.pump(() -> Host.texts(agency).contains("本月合计：¥ 573.00"), 10000));
        // The first ten characters of now are the yyyy-MM-dd day label. Further down, the first
        // seven give the yyyy-MM month label for the year view.
        assertTrue(Host.texts(agency).containsAll(Arrays.asList(now.substring(0, 10), "¥ 573.00")));

        agency.findViewById(R.id.ll_year).performClick();
        assertTrue(Host.pump(() -> Host.texts(agency).contains("本年合计：¥ 573.00"), 10000));
        assertTrue(Host.texts(agency).contains(now.substring(0, 7)));
        assertEquals(Color.parseColor("#666666"), ((TextView) agency.findViewById(R.id.tv_year)).getCurrentTextColor());
        assertEquals(View.GONE, agency.findViewById(R.id.view_month).getVisibility());

        // A volume key must not close the screen.
        agency.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse("a volume key leaves the screen open", agency.isFinishing());
        // "+land" turns the configuration for activities built after it. In landscape, a full back
        // press, down then up, asks for portrait and keeps the screen open.
        RuntimeEnvironment.setQualifiers("+land");
        Activity turned = open(AgencyManagementActivity.class, null).get();
        turned.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        turned.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse("back in landscape only turns the screen", turned.isFinishing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, turned.getRequestedOrientation());
    }

    // ---- J7 real name ----

    @Test
    public void unverifiedUserSubmitsRealNameAndIsThenUnderReview() {
        // User 2 is seeded without a verified real name. Its is_real_name is an empty string, as
        // the last assertion of the ID test shows it unchanged.
        Host.login("2", "vipold");
        Activity main = Host.launch().get();
        main.findViewById(R.id.rl_me).performClick();
        assertTrue(Host.pump(() -> Host.texts(main).contains("老会员"), 10000));
        main.findViewById(R.id.ll_realName).performClick();
        Activity status = Host.follow(main);
        // textView_xin shows the user's name once the status reply arrives, and iv_angin is
        // visible because the user can still verify.
        assertTrue(Host.pump(() -> "老会员".equals(text(status, R.id.textView_xin)), 10000));
        assertEquals(View.VISIBLE, status.findViewById(R.id.iv_angin).getVisibility());
        status.findViewById(R.id.iv_angin).performClick();
        Activity form = Host.follow(status);
        assertEquals("重新认证", text(form, R.id.tv_title));
        type(form, R.id.et_realName, "王老五");
        type(form, R.id.et_idNumber, "11010519491231002X");
        form.findViewById(R.id.btn_submit).performClick();
        assertTrue(Host.pump(form::isFinishing, 10000));
        // A valid submission stores status "1" with the name and ID number.
        assertEquals("1 王老五 11010519491231002X", user("2").is_real_name + " " + user("2").user_real_name + " " + user("2").id_number);

        // The finished form starts the status screen again. It now shows the ID number and hides
        // the retry button.
        Activity again = Host.follow(form);
        assertTrue(Host.pump(() -> "11010519491231002X".equals(text(again, R.id.textView_hao)), 10000));
        assertEquals(View.GONE, again.findViewById(R.id.iv_angin).getVisibility());
    }

    @Test
    public void aRefusedOrUnrecordedRealNameLeavesReVerificationOpen() {
        Host.login("2", "vipold");
        // Status "0" picks the audit_failedtopass background and keeps the retry button.
        user("2").is_real_name = "0";   // the review refused the submitted name
        Activity refused = open(AttestationActivity.class, null).get();
        assertTrue(Host.pump(() -> "老会员".equals(text(refused, R.id.textView_xin)), 10000));
        assertEquals(R.drawable.audit_failedtopass, shadowOf(refused.findViewById(R.id.ll_realnameImg).getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, refused.findViewById(R.id.iv_angin).getVisibility());

        user("2").is_real_name = null;   // no status recorded for the user
        Activity none = open(AttestationActivity.class, null).get();
        assertTrue(Host.pump(() -> "老会员".equals(text(none, R.id.textView_xin)), 10000));
        // The idle after the pump lets later UI updates land before visibility is read, since a
        // null status must still leave the button shown.
        Host.idle(300);
        assertEquals(View.VISIBLE, none.findViewById(R.id.iv_angin).getVisibility());
    }

    @Test
    public void idNumberChecksLengthBirthDateAndCheckDigit() {
        // Accepted are 18 characters with an upper or lower case X check character, a 29 February
        // in a leap year, and a 15-digit number. Refused are lengths 17 and 19, a wrong check
        // character, 29 February in 1981, a birth year in the future, the check character Y, and a
        // 15-digit number with month 13.
        for (String ok : new String[]{"11010519491231002X", "11010519491231002x", "320102198002290013", "110101900307123"})
            assertTrue(ok, IdcardInfoExtractor.idcardValidatedAllIdcard(ok));
        for (String bad : new String[]{"44030419880808123", "4403041988080812381", "440304198808081237", "320102198102290010",
                "440304209008081230", "990304198808081235", "11010519491231002Y", "110101901307123"})
            assertFalse(bad, IdcardInfoExtractor.idcardValidatedAllIdcard(bad));

        Host.login("2", "vipold");
        Activity form = open(RealNameActivity.class, new Intent(app, RealNameActivity.class).putExtra("userId", "2").putExtra("type", "angin")).get();
        type(form, R.id.et_realName, "王老五");
        // This 18-digit number fails its check character, so the form refuses it locally. The idle
        // then shows that no request changed the user's status, which stays "".
        type(form, R.id.et_idNumber, "440304198808081237");
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("您输入的身份证号码不正确！", ShadowToast.getTextOfLatestToast());
        Host.idle(300);
        assertEquals("", user("2").is_real_name);
    }

    @Test
    public void idNumberAgeCountsThisYearsBirthdayOnlyOnceItHasCome() throws Exception {
        // Birth dates exactly thirty years ago today and one day later are built. The age is 30
        // when the birthday falls today and 29 while it is still a day away, so the year only
        // counts once the birthday has come.
        Calendar born = Calendar.getInstance();
        born.add(Calendar.YEAR, -30);
        String thirtyToday = new SimpleDateFormat("yyyyMMdd", Locale.US).format(born.getTime());
        born.add(Calendar.DAY_OF_MONTH, 1);
        String thirtyTomorrow = new SimpleDateFormat("yyyyMMdd", Locale.US).format(born.getTime());
        assertEquals("30", new IdcardInfoExtractor("110105" + thirtyToday + "0013").getAge());
        assertEquals("29", new IdcardInfoExtractor("110105" + thirtyTomorrow + "0013").getAge());
    }

    // ---- J8 e-mail, J9 mobile ----

    @Test
    public void emailIsVerifiedByCodeThenANewOneIsBound() {
        Host.login("1", "test");
        Activity verify = open(MailBoxActivity.class, null).get();
        type(verify, R.id.editText_sh1, "test@example.com");
        verify.findViewById(R.id.shpe_textviews).performClick();
        assertTrue(toast("验证码发送成功!"));
        // The code is read from the server's codes map, keyed by the e-mail address it was sent
        // to.
        type(verify, R.id.editText_sh, StubServer.state().codes.get("test@example.com"));
        verify.findViewById(R.id.button_ear_ha).performClick();
        assertTrue(Host.pump(verify::isFinishing, 10000));

        // After the current address is verified, the finished screen starts the bind form for the
        // new address.
        Activity bind = Host.follow(verify);
        type(bind, R.id.et_email, "new@example.com");
        bind.findViewById(R.id.tv_getCode).performClick();
        assertTrue(Host.pump(() -> StubServer.state().codes.containsKey("new@example.com"), 10000));
        type(bind, R.id.et_code, StubServer.state().codes.get("new@example.com"));
        bind.findViewById(R.id.btn_bind).performClick();
        assertTrue(Host.pump(bind::isFinishing, 10000));
        assertEquals("new@example.com", user("1").email);
    }

    @Test
    public void mobileIsVerifiedByCodeAWrongCodeStopsThenANewOneIsBound() {
        Host.login("1", "test");
        Activity verify = open(PhoneActivity.class, null).get();
        type(verify, R.id.editText_hahe, "13800138000");
        verify.findViewById(R.id.shpe_textview).performClick();
        assertTrue(Host.pump(() -> StubServer.state().codes.containsKey("13800138000"), 10000));
        String code = StubServer.state().codes.get("13800138000");
        // The wrong code is chosen so it always differs from the real one: 111111 if the server
        // issued 000000, else 000000.
        type(verify, R.id.editTextgh, code.equals("000000") ? "111111" : "000000");
        verify.findViewById(R.id.button_ear).performClick();
        assertTrue(toast("验证码错误"));
        // A wrong code keeps the screen open, so retrying with the real code on the same screen
        // goes through.
        assertFalse(verify.isFinishing());
        type(verify, R.id.editTextgh, code);
        verify.findViewById(R.id.button_ear).performClick();
        assertTrue(Host.pump(verify::isFinishing, 10000));

        Activity bind = Host.follow(verify);
        type(bind, R.id.et_mobile, "13912345678");
        bind.findViewById(R.id.tv_getCode).performClick();
        assertTrue(Host.pump(() -> StubServer.state().codes.containsKey("13912345678"), 10000));
        type(bind, R.id.et_code, StubServer.state().codes.get("13912345678"));
        bind.findViewById(R.id.btn_bind).performClick();
        assertTrue(Host.pump(bind::isFinishing, 10000));
        assertEquals("13912345678", user("1").mobile_phone);
    }

    @Test
    public void emailAndMobilePatternsGuardTheCodeRequests() {
        for (String ok : new String[]{"test@example.com", "a.b-c_d+e@mail.co.uk"}) assertTrue(ok, IsRegularUtils.isEmailNO(ok));
        // The empty string is refused too. On the mobile side, numbers must be 11 digits, start
        // with 1 and not use a second digit of 2.
        for (String bad : new String[]{"test@example", "te st@example.com", "@example.com", "test@@example.com", ""})
            assertFalse(bad, IsRegularUtils.isEmailNO(bad));
        assertTrue(IsRegularUtils.isMobileNO("13912345678"));
        for (String bad : new String[]{"12912345678", "1391234567", "139123456789", "23912345678", "1391234567a"})
            assertFalse(bad, IsRegularUtils.isMobileNO(bad));

        // No login is needed for the local check. The idle gives any request time to reach the
        // server, and no code was issued.
        Activity verify = open(MailBoxActivity.class, null).get();
        type(verify, R.id.editText_sh1, "test@example");
        verify.findViewById(R.id.shpe_textviews).performClick();
        assertEquals("您输入的邮箱不正确！", ShadowToast.getTextOfLatestToast());
        Host.idle(300);
        assertTrue(StubServer.state().codes.isEmpty());
    }

    // ---- J10 materials, J11 collection ----

    @Test
    public void materialLibraryShowsEveryGoodsMaterialsAndOpensThePhotoViewer() {
        Host.login("1", "test");
        List<String> urls = new ArrayList<>();
        // HEADER is prefixed to every goods' net_files, goods by goods in server order. This is
        // the full list the viewer must receive, whichever tile is tapped.
        for (State.Goods g : StubServer.state().goods) for (String f : g.net_files) urls.add(NetworkConnectionsUtils.HEADER + f);
        Activity lib = open(MaterialLibraryActivity.class, null).get();
        GridView grid = lib.findViewById(R.id.gv_gaterial);
        assertTrue(Host.pump(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == urls.size(), 10000));
        // The short idle lets the grid lay out its children before getChildAt(1) is read, and
        // position 1 must reach the viewer as photo_position.
        Host.idle(200);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent photo = shadowOf(lib).getNextStartedActivity();
        assertEquals(PhotoviewActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals(1, photo.getIntExtra("photo_position", -1));
        assertEquals(urls, photo.getStringArrayListExtra("url"));
    }

    @Test
    public void collectionListsSelectsOpensAndUncollectsGoods() {
        Host.login("1", "test");
        String a = StubServer.state().goods("SP880102").goods_name, b = StubServer.state().goods("SP880108").goods_name;
        Activity coll = open(MyCollectionActivity.class, null).get();
        RecyclerView rv = coll.findViewById(R.id.rv_collection);
        assertTrue(Host.pump(() -> rv.getChildCount() == 2, 10000));

        // cb_allSelect is a static field on MyCollectionActivity. Clicking it checks every row,
        // and unchecking one row clears it again.
        MyCollectionActivity.cb_allSelect.performClick();
        Host.idle(200);
        assertTrue(((CheckBox) row(rv, R.id.tv_goodsname, a).findViewById(R.id.cb_select)).isChecked());
        assertTrue(((CheckBox) row(rv, R.id.tv_goodsname, b).findViewById(R.id.cb_select)).isChecked());
        row(rv, R.id.tv_goodsname, b).findViewById(R.id.cb_select).performClick();
        assertFalse(MyCollectionActivity.cb_allSelect.isChecked());

        row(rv, R.id.tv_goodsname, a).findViewById(R.id.iv_img).performClick();
        Intent details = shadowOf(coll).getNextStartedActivity();
        assertEquals(NewGoodsDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The goodsSn extra must map back to the tapped goods through the server state.
        assertEquals(a, StubServer.state().goods(details.getStringExtra("goodsSn")).goods_name);

        row(rv, R.id.tv_goodsname, a).findViewById(R.id.delete).performClick();
        assertTrue(toast("取消收藏成功！"));
        // Uncollecting the first goods leaves only SP880108 in the user's collections, and after
        // the idle the list shows one row.
        assertEquals(Arrays.asList("SP880108"), user("1").collections);
        Host.idle(200);
        assertEquals(1, rv.getChildCount());
        assertTrue(Host.texts(rv).contains(b));
    }

    @Test
    public void uncollectingTwoRowsBeforeEitherReplyRemovesBoth() {
        Host.login("1", "test");
        Activity coll = open(MyCollectionActivity.class, null).get();
        RecyclerView rv = coll.findViewById(R.id.rv_collection);
        assertTrue(Host.pump(() -> rv.getChildCount() == 2, 10000));
        // Both deletes are clicked before either reply is handled. Both must still be removed on
        // the server and leave the list empty once the replies are processed.
        rv.getChildAt(0).findViewById(R.id.delete).performClick();
        rv.getChildAt(1).findViewById(R.id.delete).performClick();
        assertTrue(Host.pump(() -> user("1").collections.isEmpty(), 10000));
        Host.idle(300);
        assertEquals(0, rv.getChildCount());
    }
}
