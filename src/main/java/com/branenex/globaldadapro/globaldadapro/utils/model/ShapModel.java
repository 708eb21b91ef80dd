/*
 * Holds a userRealInfo object whose three public string fields carry a real name, an ID number and
 * a real-name status; the class has no behavior of its own.
 */
package com.branenex.globaldadapro.globaldadapro.utils.model;

/**
 * 实名信息（Gson 模型）
 */
public class ShapModel {
    public UserInfoModel userRealInfo;

    public static class UserInfoModel {
        public String user_real_name;
        public String id_number;
        public String is_real_name;
    }
}
