/*
 * Mutable holder for one entry of an agreement consent dialog; its lateinit fields must be set
 * before any read, otherwise Kotlin throws UninitializedPropertyAccessException.
 */
package com.cyrelia.platform.data

/**
 * 协议弹窗数据类
 */
class AgreementChooseBean {

    /**
     * 协议类型
     */
    lateinit var type: AgreementType

    /**
     * 协议描述内容
     */
    lateinit var agreementContent: String

    /**
     * 点击协议 的事件上报
     */
    lateinit var clickEvent: String

    /**
     * 是否是必填协议
     */
    var isRequired: Boolean = false

    /**
     * 用户是否选中
     */
    var isSelect: Boolean = false

    /**
     * 显示查看更多的协议
     */
    lateinit var moreAgreement: MoreAgreementListener

    /**
     * Callback kept in moreAgreement; whoever builds the entry decides what onMoreAgreement shows.
     */
    interface MoreAgreementListener {
        fun onMoreAgreement()
    }

    enum class AgreementType {
        USER_AGREEMENT,         // 用户协议
        PRIVACY_AGREEMENT,      // 隐私协议
        COLLECTION_AGREEMENT,   // 收集协议
        AD_AGREEMENT            // 广告协议
    }


}
