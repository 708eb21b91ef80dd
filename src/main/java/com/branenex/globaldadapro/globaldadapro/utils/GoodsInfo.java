/*
 * Mutable data holder for one product entry. The constructor fills most fields in one call, while
 * selection state, list position, color, size and image URL start at Java defaults and are set
 * afterwards through setters. Lombok's @Getter and @Setter generate the accessors, and some
 * boolean flags get hand-written accessors instead. Prices, counts and stock are kept as raw
 * strings, so callers parse them when they need numbers.
 */
package com.branenex.globaldadapro.globaldadapro.utils;

import lombok.Getter;
import lombok.Setter;

public class GoodsInfo {

    @Getter
    @Setter
    protected String Id;//商品id

    @Getter
    @Setter
    protected String name;//商品名称

    /**
     * Lombok strips the is prefix for this boolean, generating isChoosed() and
     * setChoosed(boolean).
     */
    @Getter
    @Setter
    protected boolean isChoosed;//是否被选中(用于全选)

    @Getter
    @Setter
    private String imageUrl;//商品图片

    @Getter
    @Setter
    private int position;//商品位置(所在listview的位置)

    @Getter
    @Setter
    private String color;//商品颜色

    @Getter
    @Setter
    private String size;//商品尺码

    @Getter
    @Setter
    private String goodsImg;//商品图片

    @Getter
    @Setter
    private String kuNum;//商品库存数量

    @Getter
    @Setter
    private boolean islimit = false;//商品限购

    /**
     * Lombok names this field's getter isIslimit(), since is is followed by a lowercase letter;
     * this adds the shorter islimit() reading the same field.
     */
    public boolean islimit() {
        return this.islimit;
    }

    @Getter
    @Setter
    private String sn;

    @Getter
    @Setter
    private String price;

    @Getter
    @Setter
    private String count;

    @Getter
    @Setter
    private String distribution_mark;

    @Getter
    @Setter
    private String erpPrdNo;

    @Getter
    @Setter
    private String tax_single;//单件税金

    /**
     * Arguments are positional and mostly String, so swapping two neighbours, for example price
     * and spec_price, still compiles; each argument is copied to the field of the same name, with
     * id going to Id.
     */
    public GoodsInfo(String id, String name, String sn,String specSn, String erpPrdNo, String price, String spec_price,String agent_price,
                     String count, String goodsImg, String kuNum, boolean islimit, String limitNum, boolean isQue, boolean isXia, boolean isyu, String status, String storeId,String rec_id,boolean isBooking,String isOnAct,String spec_weight,String distribution_mark,String tax_single) {
        Id = id;
        this.name = name;
        this.sn = sn;
        this.price = price;
        this.count = count;
        this.kuNum = kuNum;
        this.goodsImg = goodsImg;
        this.islimit = islimit;
        this.isQue = isQue;
        this.isXia = isXia;
        this.limitNum = limitNum;
        this.isyu = isyu;
        this.erpPrdNo = erpPrdNo;
        this.agent_price = agent_price;
        this.isBooking = isBooking;
        this.status = status;
        this.storeId = storeId;
        this.specSn = specSn;
        this.rec_id = rec_id;
        this.spec_price = spec_price;
        this.isOnAct = isOnAct;
        this.spec_weight = spec_weight;
        this.distribution_mark = distribution_mark;
        this.tax_single = tax_single;
    }


    @Getter
    @Setter
    private String limitNum;//限购数量

    /**
     * The accessors isQue() and setQue(boolean) are hand-written, using the names Lombok would
     * give an is-prefixed boolean.
     */
    private boolean isQue = false;//缺货

    public boolean isQue() {
        return this.isQue;
    }

    public void setQue(boolean que) {
        isQue = que;
    }

    private boolean isXia = false;//下架

    public boolean isXia() {
        return this.isXia;
    }

    public void setXia(boolean xia) {
        isXia = xia;
    }

    private boolean isyu = false;//预约

    public boolean isyu() {
        return this.isyu;
    }

    /**
     * isyu() and isIsyu() both return the same field, so callers using either name see one value.
     */
    public boolean isIsyu() {
        return this.isyu;
    }

    public void setIsyu(boolean isyu) {
        this.isyu = isyu;
    }

    @Getter
    @Setter
    private String agent_price;//商品代理价格

    @Getter
    @Setter
    private boolean isBooking;//是否预约

    @Getter
    @Setter
    private String status;

    @Getter
    @Setter
    private String storeId;

    @Getter
    @Setter
    private String specSn;//规格商品erp

    @Getter
    @Setter
    private String rec_id;//购物车id

    @Getter
    @Setter
    private String spec_price;//购物车单件商品价格

    @Getter
    @Setter
    private String isOnAct;//是否参加活动

    @Getter
    @Setter
    private String spec_weight;//重量

}
