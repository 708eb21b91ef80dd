// Stand-in backend, start/shell endpoints (gaps 01): marks and images, app version, customer-service user info.
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Registers three start-up handlers: mark_img copies marks and adds topRGB, getVersionInfo sends
 * versionCode, and user_info needs a known user.
 */
class StartApi extends Api {

    static void register() {
        // MainActivity.getImgForWeb: every key a string (image paths relative to HEADER), topRGB "r,g,b"
        StubServer.on("api/goods.php", "mark_img", q -> {
            Map<String, Object> m = new LinkedHashMap<>(q.s.marks);
            m.put("topRGB", q.s.topRGB);
            return m;
        });
        // MainActivity.getData: update dialog only when version_android_code > the app's versionCode
        StubServer.on("app/user.php", "getVersionInfo", q -> o("versionInfo",
                o("version_android_code", String.valueOf(q.s.versionCode), "version_content", q.s.versionContent)));
        // CurrencyWebViewActivity: customer-service card
        StubServer.on("api/index.php", "user_info", q -> {
            State.User u = q.user();
            return u == null ? o("userInfo", null, "msg", "用户未登录") : o("userInfo", userInfo(u));
        });
    }
}
