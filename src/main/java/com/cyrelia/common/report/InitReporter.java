/*
 * Static helpers that send fixed game and SDK lifecycle event names through the EventReporter
 * singleton; most pass no parameters, so those events carry only the time, user, role and device
 * fields EventReporter adds. Only the SDK success and failure cases differ: success also flushes,
 * and failure attaches error details.
 */
package com.cyrelia.common.report;

import com.cyrelia.common.base.SqError;

import java.util.HashMap;
import java.util.Map;

public final class InitReporter {

    private InitReporter() {}

    /**
     * 游戏初始化
     */
    public static void reportGameInit() {
        EventReporter.getInstance().report("game_init");
    }

    /**
     * 游戏初始化结束
     */
    public static void reportGameInitSuccess() {
        EventReporter.getInstance().report("game_init_succ");
    }

    /**
     * 游戏闪屏页开始
     */
    public static void reportGameSplashScreen() {
        EventReporter.getInstance().report("game_splashscreen_start");
    }

    /**
     * 游戏闪屏结束
     */
    public static void reportGameSplashScreenSuccess() {
        EventReporter.getInstance().report("game_splashscreen_succ");
    }

    /**
     * 游戏热更开始
     */
    public static void reportGameHotfixStart() {
        EventReporter.getInstance().report("game_hotfix_start");
    }

    /**
     * 游戏热更结束
     */
    public static void reportGameHotfixSuccess() {
        EventReporter.getInstance().report("game_hotfix_succ");
    }

    /**
     * 游戏登陆页显示
     */
    public static void reportGameServerPage() {
        EventReporter.getInstance().report("game_server_succ");
    }

    /**
     * 游戏展示角色列表
     */
    public static void reportGameRolePage() {
        EventReporter.getInstance().report("game_role_select");
    }

    /**
     * SDK初始化开始
     */
    public static void reportSkdInit() {
        EventReporter.getInstance().report("sdk_init");
    }

    /**
     * SDK初始化结束
     */
    public static void reportSkdInitSuccess() {
        EventReporter.getInstance().report("sdk_init_succ");
        // Asks every back end to flush immediately after the success event has been handed to
        // them.
        EventReporter.getInstance().flush();
    }

    /**
     * error must not be null, since its fields are read directly; reason_fail holds its full
     * toString text alongside the separate code and message fields.
     */
    public static void reportSkdInitFail(SqError error) {
        Map<String, Object> params = new HashMap<>();
        params.put("err_code", error.code);
        params.put("sub_err_code", error.originCode);
        params.put("sub_err_msg", error.originMsg);
        params.put("reason_fail", error.toString());
        EventReporter.getInstance().report("sdk_init_fail", params);
    }

}
