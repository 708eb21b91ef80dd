/*
 * Single-method interface for a notify-all refresh hook; implementers decide what refreshing
 * means.
 */
package com.branenex.globaldadapro.globaldadapro.utils;

public interface IListener {
    /**
     * 通知所有订阅者刷新
     */
    void notifyAllActivity();
}
