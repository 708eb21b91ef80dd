/*
 * Callback that receives a selection change with group, total price and Prame string.
 */
package com.branenex.globaldadapro.globaldadapro.utils;

public interface UpdateView {
    void update(boolean isChoosed, int group, double TotalPrice, String Prame);
    void setPrame(String Prame);
}
