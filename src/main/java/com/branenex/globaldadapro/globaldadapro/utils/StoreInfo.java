/*
 * Holds one store's entry: its id and name, a selection flag, and several amount fields kept as
 * Strings exactly as supplied. The constructor fills isGN, id, name, advance_server, subtotal and
 * freeShipping. weightSubtotal and agentSubtotal stay null until their setters run, and isChoosed
 * starts false. The fields are protected, so subclasses can read them without the accessors.
 */
package com.branenex.globaldadapro.globaldadapro.utils;

public class StoreInfo {

    protected String Id;
    protected String name;
    protected boolean isChoosed;
    protected String advance_server;
    /**
     * Amounts are Strings, so any arithmetic needs parsing by the caller, and a null or
     * non-numeric value fails at that point.
     */
    protected String weightSubtotal;//折扣后商品总金额
    protected String agentSubtotal;//代理前商品总金额
    protected String subtotal;//折扣前商品总金额
    protected String isGN;//是否是国内
    protected String freeShipping;
    public String getFreeShipping() {
        return freeShipping;
    }
    public void setFreeShipping(String freeShipping) {
        this.freeShipping = freeShipping;
    }

    public String getWeightSubtotal() {
        return weightSubtotal;
    }

    public void setWeightSubtotal(String weightSubtotal) {
        this.weightSubtotal = weightSubtotal;
    }

    public String getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(String subtotal) {
        this.subtotal = subtotal;
    }

    public String getAgentSubtotal() {
        return agentSubtotal;
    }

    public void setAgentSubtotal(String agentSubtotal) {
        this.agentSubtotal = agentSubtotal;
    }

    public String getAdvance_server() {
        return advance_server;
    }

    public void setAdvance_server(String advance_server) {
        this.advance_server = advance_server;
    }

    public String getIsGN() {
        return isGN;
    }

    public void setIsGN(String isGN) {
        this.isGN = isGN;
    }

    /**
     * isGN comes first and id second, unlike the field order; since all arguments are Strings,
     * swapping them at a call site still compiles.
     */
    public StoreInfo(String isGN,String id, String name,String advance_server,String subtotal,String freeShipping) {
        this.isGN=isGN;
        Id = id;
        this.name = name;
        this.advance_server = advance_server;
        this.subtotal = subtotal;
        this.freeShipping = freeShipping;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isChoosed() {
        return isChoosed;
    }

    public void setChoosed(boolean choosed) {
        isChoosed = choosed;
    }
}
