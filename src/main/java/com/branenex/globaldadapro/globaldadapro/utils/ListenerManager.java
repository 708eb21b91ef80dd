/*
 * A lazily created single instance holds the registered IListener objects. sendBroadCast calls
 * notifyAllActivity on each of them in registration order.
 */
package com.branenex.globaldadapro.globaldadapro.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 监听管理：向所有注册的 IListener 发送通知
 */
public class ListenerManager {
    private static ListenerManager listenerManager;

    private List<IListener> iListenerList = new ArrayList<>();

    private ListenerManager() {
    }

    public static ListenerManager getInstance() {
        if (listenerManager == null) {
            listenerManager = new ListenerManager();
        }
        return listenerManager;
    }

    /**
     * 注册监听
     */
    public void registerListtener(IListener iListener) {
        // Duplicates are detected with equals, so registering twice still gives one callback per
        // broadcast.
        if (!iListenerList.contains(iListener)) {
            iListenerList.add(iListener);
        }
    }

    /**
     * 注销监听
     */
    public void unRegisterListener(IListener iListener) {
        iListenerList.remove(iListener);
    }

    /**
     * 通知所有监听者
     */
    public void sendBroadCast() {
        // Iterating over a copy lets a listener register or unregister during notification without
        // a ConcurrentModificationException.
        for (IListener iListener : new ArrayList<>(iListenerList)) {
            iListener.notifyAllActivity();
        }
    }
}
