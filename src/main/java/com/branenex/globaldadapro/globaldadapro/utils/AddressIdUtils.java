/*
 * Holds one mutable, process-wide address ID string, empty until assigned.
 */
package com.branenex.globaldadapro.globaldadapro.utils;

/**
 * 常用地址收货ID工具类
 */
public class AddressIdUtils {

    public static String addressId = "";

}
