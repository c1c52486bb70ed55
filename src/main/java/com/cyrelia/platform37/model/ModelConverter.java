/*
 * Copies payment order fields from an SqPayBean into a new PayInfoModel, one setter per getter,
 * with no checks and no change to any value.
 */
package com.cyrelia.platform37.model;

import com.cyrelia.common.data.bean.SqPayBean;
import com.cyrelia.iap.base.PayInfoModel;

/**
 * 类描述：将 SqPayBean 转换为 PayInfoModel 的工具类
 */
public final class ModelConverter {

    /**
     * The private constructor leaves the static convert method as the only entry point.
     */
    private ModelConverter() {
    }

    /**
     * All fifteen values are passed through exactly as the getters return them. A null bean throws
     * NullPointerException at the first getter, and a new model is built on each call.
     */
    public static PayInfoModel convert(SqPayBean sqPayBean) {
        PayInfoModel payInfoModel = new PayInfoModel();
        payInfoModel.setOrderId(sqPayBean.getOrderId());
        payInfoModel.setProductId(sqPayBean.getProductId());
        payInfoModel.setProductName(sqPayBean.getProductName());
        payInfoModel.setProductDesc(sqPayBean.getProductDesc());
        payInfoModel.setMoney(sqPayBean.getMoney());
        payInfoModel.setCurrencyName(sqPayBean.getCurrencyName());
        payInfoModel.setRadio(sqPayBean.getRadio());
        payInfoModel.setTime(sqPayBean.getTime());
        payInfoModel.setExtend(sqPayBean.getExtend());
        payInfoModel.setRoleId(sqPayBean.getRoleId());
        payInfoModel.setRoleName(sqPayBean.getRoleName());
        payInfoModel.setRoleLevel(sqPayBean.getRoleLevel());
        payInfoModel.setServerId(sqPayBean.getServerId());
        payInfoModel.setServerName(sqPayBean.getServerName());
        payInfoModel.setSign(sqPayBean.getSign());
        return payInfoModel;
    }
}
