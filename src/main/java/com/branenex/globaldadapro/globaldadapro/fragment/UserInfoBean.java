/*
 * Gson target for MeFragment's user summary. Field names must equal the JSON keys, and any key
 * missing from the response leaves its field null.
 */
package com.branenex.globaldadapro.globaldadapro.fragment;

import java.util.List;

/**
 * Parsed user summary. Every value is a string, including counts and amounts.
 */
class UserInfoBean {
    //用户信息
    public UserInfo userInfo;
    //未点击消息数
    public String noticeNum;
    //订单每个状态订单数量
    public List<UserOrderStatusNums> userOrderStatusNum;
    //电话
    public String tel;
    //本月目标
    public String perMonthTarget;
    //当前任务额
    public String userCurPrice;
    //离目标相差
    public String difCruPrice;

    /**
     * A static nested class, so Gson can create it without an enclosing UserInfoBean instance.
     */
    public static class UserInfo{
        //账号
        public String user_name;
        //昵称
        public String user_real_name;
        //用户头像
        public String head_img;
        //电话号码
        public String mobile_phone;
        //性别
        public String sex ;
        //是否代理身份
        public String is_agency;
        //邮箱
        public String email;
        public String deadline_date;
    }
    /**
     * One entry per order status, with its order count as a string.
     */
    public static class UserOrderStatusNums{
        //订单状态
        public String order_status;
        //对应数量
        public String totalNum;
    }
}
