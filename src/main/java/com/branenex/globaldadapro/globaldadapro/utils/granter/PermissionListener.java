/*
 * Callback for a runtime permission request. Once the request ends, one of its two methods is
 * called with the requested permission array.
 */
package com.branenex.globaldadapro.globaldadapro.utils.granter;

import android.support.annotation.NonNull;

/**
 * 权限申请结果回调
 */
public interface PermissionListener {

    void permissionGranted(@NonNull String[] permission);

    void permissionDenied(@NonNull String[] permission);
}
