/*
 * Defines analytics event names and parameter keys as string constants, grouped by area into
 * nested interfaces: web view links, parameter keys, game and SDK initialization, role lifecycle,
 * the purchase and order flow, push messages, touch collection and game-side API calls. Fields
 * declared in an interface are implicitly public static final, so each value is a compile-time
 * constant that callers inline. Start events and their outcomes share a base value with a _succ or
 * _fail suffix, so a start and its result can be paired by name. Deprecated top-level names sit at
 * the end, and two of them repeat values already used in Init.
 */
package com.cyrelia.common.constants;

/**
 * 事件统计 -
 * 游戏ID-模块-错误类型-相关描述
 */

@SuppressWarnings("all")
public interface EventConstants {

    /**
     * Android Link Url
     */
    interface WebView {
        /**
         * Event name for opening a link in an external browser, paired with URL below, which holds
         * the parameter key url.
         */
        String OPEN_ACTION_BROWSER = "open_action_browser";
        /**
         * Key name only; the event above and this key are kept together in the WebView group.
         */
        String URL = "url";
    }

    /**
     * GLOBAL
     */
    String EVENT_PAGE_SHOW = "sdk_page_show";

    /**
     * Global click event; like the other top-level names it carries the sdk_ prefix, which the
     * nested groups do not use.
     */
    String EVENT_CLICK = "sdk_btn_click";

    /**
     * Web view display event, kept separate from the generic page show event above so the two can
     * be counted apart.
     */
    String EVENT_WEBVIEW_SHOW = "sdk_webview_show";

    /**
     * 参数参数
     */
    interface ParamKey {
        /**
         * 错误code
         */
        String ERROR_CODE = "err_code";

        /**
         * 错误subcode
         */
        String ERROR_SUB_CODE = "sub_err_code";

        /**
         * 错误子信息
         */
        String ERROR_SUB_MSG = "sub_err_msg";

        /**
         * 错误信息
         */
        String ERROR_REASON = "reason_fail";

        /**
         * 支付返回原信息
         */
        String RAW_DATA = "raw_data";
    }

    /**
     * 游戏接入统计
     */
    interface Init {
        /**
         * 游戏层初始化 点击
         */
        String GAME_INIT = "game_init";

        /**
         * 游戏层初始化结束
         */
        String GAME_INIT_SUCC = "game_init_succ";

        /**
         * sdk初始化开始
         */
        String SDK_INIT = "sdk_init";

        /**
         * sdk初始化成功
         */
        String SDK_INIT_SUCC = "sdk_init_succ";

        /**
         * sdk初始化失败
         */
        String SDK_INIT_FAIL = "sdk_init_fail";

        /**
         *  游戏层热更新开始时间
         * */
        String GAME_HOTFIX = "game_hotfix_start";

        /**
         *  游戏层热更新success时间
         * */
        String GAME_HOTFIX_SUCC = "game_hotfix_succ";

        /**
         * 游戏层闪屏切换开始时间戳
         * */
        String GAME_SPLASH_SCREEN = "game_splashscreen_start";

        /**
         * 游戏层闪屏切换成功时间戳
         * */
        String GAME_SPLASH_SCREEN_SUCC = "game_splashscreen_succ";

        /**
         * 游戏服发起授权请求时间戳
         * */
        String GAME_SERVER_SUCC = "game_server_succ";

        /*
         * 角色选择界面
         * */
        String GAME_ROLE_SELECT_PAGE = "game_role_select";
    }

    /**
     * 角色创建相关统计
     */
    interface Role {

        /**
         * 建色登陆统计
         */
        String LOGIN = "game_role_login";

        /**
         * 角色登出统计
         */
        String LOGOUT = "game_role_exit";

        /**
         * 角色升级统计
         */
        String LEVEL_UP = "game_role_level_up";

        /**
         * 新手完成度统计
         */
        String TUTORIAL_COMPLETION = "game_tutorial_completion";

        /**
         * 角色创建
         */
        String CREATE = "game_role_create";
    }

    /**
     * 商品列表界面事件统计
     */
    interface Pay {
        /**
         * 支付类型选择
         */
        String EVENT_PAY_CHOOSE = "pay_choose";

        /**
         * 支付类型选择显示
         */
        String EVENT_PAY_CHOOSE_SHOW = "pay_choose_show";

        /**
         * 支付通道信息统计
         */
        String PAY_CHANNEL_INVOKE = "pay_channel_invoke";

        /**
         * 支付信息统计开始
         */
        String PAY_INVOKE = "pay_invoke";

        /**
         * 支付成功
         */
        String PAY_SUCCESS = "pay_succ";

        /**
         * 支付失败
         */
        String PAY_FAIL = "pay_fail";

        /**
         * 第三方回调支付成功
         */
        String PAY_THIRD_SUCCESS = "pay_third_succ";

        /**
         * 支付取消
         */
        String PAY_CANCEL = "pay_cancel";

        /**
         * 补单开始
         */
        String REPAY_INVOKE = "repay_start";

        /**
         * 补单成功
         */
        String REPAY_SUCCESS = "repay_succ";

        /**
         * 补单失败
         */
        String REPAY_FAIL = "repay_fail";

        /**
         * 查询商品信息
         */
        String QUERY_SKU_DETAIL = "order_query_sku_detail";

        /**
         * 查询商品信息成功
         */
        String QUERY_SKU_DETAIL_SUCC = "order_query_sku_detail_succ";

        /**
         * 查询商品信息失败
         */
        String QUERY_SKU_DETAIL_FAIL = "order_query_sku_detail_fail";

        /**
         * 查询补单数据
         */
        String QUERY_PURCHASE = "order_query_purchase";

        /**
         * 查询补单数据为空
         */
        String QUERY_PURCHASE_EMPTY = "order_query_purchase_empty";

        /**
         * 查询补单数据有数据
         */
        String QUERY_PURCHASE_NOT_EMPTY = "order_query_purchase_not_empty";

        /**
         * 查询补单数据失败
         */
        String QUERY_PURCHASE_FAIL = "order_query_purchase_fail";

        /**
         * 创建订单
         */
        String FIND_ORDER = "order_find_order";

        /**
         * 创建订单成功
         */
        String FIND_ORDER_SUCC = "order_find_order_succ";

        /**
         * 创建订单失败
         */
        String FIND_ORDER_FAIL = "order_find_order_fail";

        /**
         * 验证订单
         */
        String VERIFY_ORDER = "order_verify";

        /**
         * 验证订单成功
         */
        String VERIFY_ORDER_SUCC = "order_verify_succ";

        /**
         * 验证订单失败
         */
        String VERIFY_ORDER_FAIL = "order_verify_fail";

        /**
         * 消耗订单
         */
        String CONSUME_ORDER = "order_consume";

        /**
         * 消耗订单成功
         */
        String CONSUME_ORDER_SUCC = "order_consume_succ";

        /**
         * 消耗订单失败
         */
        String CONSUME_ORDER_FAIL = "order_consume_fail";

        /**
         * gpp 订单消耗接口
         */
        String EVENT_GPP_ORDER_API = "gpp_order_api";

        /**
         * Success outcome of EVENT_GPP_ORDER_API, whose value is the same base name plus _succ.
         */
        String EVENT_GPP_ORDER_API_SUCC = "gpp_order_api_succ";

        /**
         * Failure outcome of the same call, the base name plus _fail.
         */
        String EVENT_GPP_ORDER_API_FAIL = "gpp_order_api_fail";

        /**
         * gpp 订单查询接口
         */
        String EVENT_GPP_QUERY = "gpp_query_consume";

        /**
         * Success outcome of EVENT_GPP_QUERY; the base value is gpp_query_consume, so this becomes
         * gpp_query_consume_succ rather than gpp_query_succ.
         */
        String EVENT_GPP_QUERY_SUCC = "gpp_query_consume_succ";

        /**
         * Failure outcome of the same query, again built on gpp_query_consume.
         */
        String EVENT_GPP_QUERY_FAIL = "gpp_query_consume_fail";

        /**
         * 订单状态为 PENDING
         */
        String ORDER_STATE_PENDING = "order_state_pending";

        /**
         * 订单状态为 UNSPECIFIED
         */
        String ORDER_STATE_UNSPECIFIED = "order_state_unspecified";
    }

    /**
     * FCM相关
     */
    interface FCM {
        /**
         * 接收到透传消息
         */
        String FCM_RECEIVE = "fcm_receive";

        /**
         * 展示
         */
        String FCM_DISPLAY = "fcm_display";

        /**
         * 弹框展开
         */
        String FCM_OPEN = "fcm_open";

        /**
         * 消息展示失败，整条消息都没了
         */
        String FCM_DISPLAY_FAIL = "fcm_display_fail";
    }

    /**
     * 触控相关
     */
    interface TOUCH {
        /**
         * 触控信息收集全局统计
         */
        String TOUCH_SEA = "touch_information_37_sea";
    }

    /**
     *   游戏侧调用接口统计点
     *
     * */
    interface GameInvoke {

        /**
         * 游戏切换账号
         * */
        String CHANGE_ACCOUNT = "game_change_account_invoke";

        /**
         * 游戏调用管理账号统计点
         * */
        String MANAGER_ACCOUNT = "game_manager_account_invoke";

        /**
         * 游戏登录统计点
         * */
        String LOGIN = "game_login_invoke";

        /**
         * 游戏调用初始化接口
         * */
        String INIT = "game_init_invoke";

        /**
         * 游戏调用分享接口
         * */
        String SHARE = "game_share_invoke";
    }

    /**
     * 以下字段后期可以删除
     * */
    @Deprecated
    String EVENT_GAME_INIT = "game_init";

    /**
     * Same value as Init.GAME_INIT_SUCC, just as the field above equals Init.GAME_INIT, so events
     * logged through either constant arrive under one name and cannot be told apart by value.
     */
    @Deprecated
    String EVENT_GAME_INIT_SUCC = "game_init_succ";

    /**
     * The value game_open has no counterpart in any nested group.
     */
    @Deprecated
    String EVENT_GAME_OPEN = "game_open";

    /**
     * The value lacks the game_ prefix used by Role.TUTORIAL_COMPLETION, so the two constants
     * report as different events.
     */
    @Deprecated
    String EVENT_GAME_TUTORIAL_COMPLETION = "tutorial_completion";

    /**
     * The value open_img has no counterpart in any nested group.
     */
    @Deprecated
    String EVENT_GAME_IMG = "open_img";
}
