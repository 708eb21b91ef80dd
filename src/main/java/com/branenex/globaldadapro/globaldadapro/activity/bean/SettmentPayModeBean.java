package com.branenex.globaldadapro.globaldadapro.activity.bean;

import lombok.Getter;
import lombok.Setter;

/**
 * 结算时的一种支付方式：接口 payment 数组里的一项，外加是否选中。
 */
public class SettmentPayModeBean {

    @Getter
    @Setter
    private String pay_code;//支付方式代码

    @Getter
    @Setter
    private String pay_name;//支付方式名称

    @Getter
    @Setter
    private String pay_desc;//支付方式说明

    @Getter
    @Setter
    private String pay_icon;//支付方式图标

    @Getter
    @Setter
    private boolean checked;//是否选中
}
