/*
 * Lets an activity receive in-app broadcasts carrying MESSAGE_RECEIVED_ACTION and shows each
 * non-blank "message" extra as a toast. Receivers go through LocalBroadcastManager, so only
 * broadcasts sent the same way within this app arrive.
 */
package com.branenex.globaldadapro.globaldadapro.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 注册接收 MyReceiver 转发的自定义推送消息
 */
public class JpushRegisterUtils {
    public static final String MESSAGE_RECEIVED_ACTION = "com.branenex.globaldadapro.globaldadapro.MESSAGE_RECEIVED_ACTION";

    // 每个页面只注册一次（onResume 会反复调用）
    private static Map<Activity, BroadcastReceiver> receivers = new WeakHashMap<>();

    public static void registerMessageReceiver(final Activity activity) {
        if (receivers.containsKey(activity)) {
            return;
        }
        BroadcastReceiver messageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                    String message = intent.getStringExtra("message");
                    // Blank or whitespace-only messages are dropped.
                    if (!ExampleUtil.isEmpty(message)) {
                        // The toast uses the activity captured at registration, not the context
                        // passed to onReceive.
                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        LocalBroadcastManager.getInstance(activity).registerReceiver(messageReceiver, filter);
        receivers.put(activity, messageReceiver);
    }
}
