// Stand-in for the Qiyu customer-service SDK (com.qiyukf): keeps the user info, opens no service screen.
package com.qiyukf.unicorn.api;

import android.content.Context;

public class Unicorn {

    private static YSFUserInfo userInfo;

    public static void setUserInfo(YSFUserInfo info) {
        userInfo = info;
    }

    /** There is no service desk behind this stand-in: nothing is opened. */
    public static void openServiceActivity(Context context, String title, ConsultSource source) {
    }
}
