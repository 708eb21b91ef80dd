/*
 * Reuses all of the month fragment's loading and display. Only the request URL and the total label
 * change, and they are assigned after the parent constructor has run.
 */
package com.branenex.globaldadapro.globaldadapro.fragment;

import com.branenex.globaldadapro.globaldadapro.utils.NetworkConnectionsUtils;

/**
 * 代理管理 按月: one row per month of the current year (getUserMonthPrice), shown as the day list is.
 */
public class AgencyManagementYearFragment extends AgencyManagementMonthFragment {
    public AgencyManagementYearFragment() {
        url = NetworkConnectionsUtils.getVipYearData;
        totalLabel = "本年合计：¥ ";
    }
}
