/*
 * Checks runtime permissions and starts PermissionActivity to request them. A listener cannot
 * travel in an Intent, so it is stored in a static map under a generated key, and only the key
 * goes into the intent. PermissionActivity takes the listener back out with fetchListener when the
 * result arrives.
 */
package com.branenex.globaldadapro.globaldadapro.utils.granter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.HashMap;

/**
 * 运行时权限工具
 */
public class PermissionsUtil {

    /**
     * Shared with PermissionActivity in the same package; an entry stays here until fetchListener
     * removes it.
     */
    static HashMap<String, PermissionListener> listenerMap = new HashMap<>();

    /**
     * 是否已拥有全部权限
     */
    public static boolean hasPermission(Context context, String[] permissions) {
        // An empty array returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 申请权限，结果通过 listener 返回
     */
    public static void requestPermission(Activity activity, PermissionListener listener, String[] permissions) {
        // The key is System.nanoTime as text; a second request that got the same key would replace
        // the first listener in the map.
        String key = String.valueOf(System.nanoTime());
        listenerMap.put(key, listener);
        Intent intent = new Intent(activity, PermissionActivity.class);
        intent.putExtra(PermissionActivity.KEY, key);
        intent.putExtra(PermissionActivity.PERMISSIONS, permissions);
        activity.startActivity(intent);
    }

    static PermissionListener fetchListener(String key) {
        return listenerMap.remove(key);
    }
}
