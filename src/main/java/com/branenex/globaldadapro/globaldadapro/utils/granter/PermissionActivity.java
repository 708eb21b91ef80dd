/*
 * PermissionsUtil.requestPermission starts this activity with a listener key and a permission
 * array in its intent. The activity requests the permissions as soon as it is created. When the
 * system answers, it takes the listener out of the shared map, finishes, and reports a single
 * result for the whole array. The listener is told the permissions were granted only if every
 * requested permission was granted.
 */
package com.branenex.globaldadapro.globaldadapro.utils.granter;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

/**
 * 透明页面：向系统申请权限并把结果交给 PermissionsUtil 的 listener
 */
public class PermissionActivity extends Activity {
    static final String KEY = "key";
    static final String PERMISSIONS = "permissions";
    /**
     * The response is not matched against this code, because onRequestPermissionsResult never
     * checks requestCode.
     */
    private static final int REQUEST_CODE = 64;

    private String key;
    private String[] permissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        key = getIntent().getStringExtra(KEY);
        permissions = getIntent().getStringArrayExtra(PERMISSIONS);
        ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, which the system delivers when the request is interrupted, counts
        // as denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        // fetchListener removes the entry, so the listener is called at most once and the map does
        // not keep it.
        PermissionListener listener = PermissionsUtil.fetchListener(key);
        finish();
        if (listener != null) {
            if (granted) {
                // The array passed to the listener is the one read from the intent, not the
                // callback's permissions parameter.
                listener.permissionGranted(this.permissions);
            } else {
                listener.permissionDenied(this.permissions);
            }
        }
    }
}
