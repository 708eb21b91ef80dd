// Stand-in for the Qiyu customer-service SDK (com.qiyukf): the user shown to the service desk.
package com.qiyukf.unicorn.api;

public class YSFUserInfo {

    public String userId;

    public String data;
}
