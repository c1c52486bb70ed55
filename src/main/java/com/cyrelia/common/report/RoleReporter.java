/*
 * Static helpers that report role lifecycle events, each with parameters built from the given
 * role; login additionally flushes the back ends right after sending.
 */
package com.cyrelia.common.report;

import com.cyrelia.common.data.bean.RoleInfoBean;

import java.util.HashMap;
import java.util.Map;

public class RoleReporter {

    private RoleReporter() {}


    /**
     * 创建角色
     */
    public static void reportRoleCreated(RoleInfoBean roleInfo) {
        EventReporter.getInstance().report("game_role_create", buildParams(roleInfo));
    }

    /**
     * 角色登入
     */
    public static void reportRoleLogin(RoleInfoBean roleInfo) {
        EventReporter.getInstance().report("game_role_login", buildParams(roleInfo));
        EventReporter.getInstance().flush();
    }

    /**
     * 角色升级
     */
    public static void reportRoleLevelUp(RoleInfoBean roleInfo) {
        EventReporter.getInstance().report("game_role_level_up", buildParams(roleInfo));
    }

    /**
     * 角色退出
     */
    public static void reportRoleLogout(RoleInfoBean roleInfo) {
        EventReporter.getInstance().report("game_role_exit", buildParams(roleInfo));
    }

    /**
     * 新手指引完成
     */
    public static void reportTutorialCompletion(RoleInfoBean roleInfo) {
        EventReporter.getInstance().report("game_tutorial_completion", buildParams(roleInfo));
    }

    /**
     * A null role yields an empty map, and EventReporter then fills the role fields from the
     * current role if one exists; a non-null role's values win over the current role's because
     * EventReporter only adds absent keys. Since every field is put, even a null getter result
     * counts as present and is not filled in later.
     */
    private static Map<String, Object> buildParams(RoleInfoBean roleInfo) {
        Map<String, Object> params = new HashMap<>();
        if (null != roleInfo) {
            params.put("role_id", roleInfo.getRoleId());
            params.put("role_name", roleInfo.getRoleName());
            params.put("role_level", roleInfo.getRoleLevel());
            params.put("vip_level", roleInfo.getVipLevel());
            params.put("server_id", roleInfo.getServerId());
            params.put("server_name", roleInfo.getServerName());
        }
        return params;
    }

}
