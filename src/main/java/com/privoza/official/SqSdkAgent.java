/*
 * Receives the game's lifecycle and role events, reports each to the SDK's own reporters, then
 * forwards the same call to every registered extra agent. getInstance creates the singleton lazily
 * with double-checked locking. Role create, login and level-up store the role as current in
 * UserInfoManager and PlatformReporter, and logout clears it from both. Tutorial completion only
 * reports. The agent list is created on first registration, so each dispatch first checks it for
 * null.
 */
package com.privoza.official;

import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.data.bean.RoleInfoBean;
import com.cyrelia.common.report.InitReporter;
import com.cyrelia.common.report.RoleReporter;
import com.cyrelia.common.user.UserInfoManager;
import com.cyrelia.function.channel.InternalSdkAgent;
import com.cyrelia.function.statistics.user.PlatformReporter;
import com.cyrelia.media.statistics.event.reporter.MediaReporter;
import com.cyrelia.popup.SqPopupManager;

import java.util.ArrayList;
import java.util.List;

public class SqSdkAgent implements InternalSdkAgent {

    private static final String TAG = "【Platform】";

    /**
     * Volatile so that the double-checked locking in getInstance never publishes a partly built
     * instance.
     */
    private static volatile SqSdkAgent sInstance;

    public static SqSdkAgent getInstance() {
        if (null == sInstance) {
            synchronized (SqSdkAgent.class) {
                if (null == sInstance) {
                    sInstance = new SqSdkAgent();
                }
            }
        }
        return sInstance;
    }

    private SqSdkAgent() {}

    private List<InternalSdkAgent> mAgents;

    public void registerAgent(InternalSdkAgent agent) {
        // Null is ignored, but duplicates are not. An agent added twice receives each event twice.
        if (agent == null) {
            return;
        }
        if (mAgents == null) {
            mAgents = new ArrayList<>();
        }
        mAgents.add(agent);
    }

    public void removeAgent(InternalSdkAgent agent) {
        if (agent != null && mAgents != null) {
            // ArrayList.remove drops only the first matching entry, so an agent that was added
            // twice still gets each event once.
            mAgents.remove(agent);
        }
    }

    @Override
    public void gameInit() {
        SqLogUtil.d(TAG + "研发上报游戏初始化");
        // In every event method, the SDK's own reporting runs before any extra agent is called.
        InitReporter.reportGameInit();
        if (mAgents != null) {
            // Agents are called in registration order. One that throws stops the rest, and adding
            // or removing an agent inside a callback can throw ConcurrentModificationException.
            for (InternalSdkAgent agent : mAgents) {
                agent.gameInit();
            }
        }
    }

    @Override
    public void gameInitSuccess() {
        SqLogUtil.d(TAG + "研发上报游戏初始化成功");
        InitReporter.reportGameInitSuccess();
        if (mAgents != null) {
            for (InternalSdkAgent agent : mAgents) {
                agent.gameInitSuccess();
            }
        }
    }

    @Override
    public void gameSplashScreenStart() {
        SqLogUtil.d(TAG + "研发上报闪屏页开始");
        InitReporter.reportGameSplashScreen();
        if (mAgents != null) {
            for (InternalSdkAgent agent : mAgents) {
                agent.gameSplashScreenStart();
            }
        }
    }

    @Override
    public void gameSplashScreenSuccess() {
        SqLogUtil.d(TAG + "研发上报闪屏页成功");
        InitReporter.reportGameSplashScreenSuccess();
        if (mAgents != null) {
            for (InternalSdkAgent agent : mAgents) {
                agent.gameSplashScreenSuccess();
            }
        }
    }

    @Override
    public void gameHotfixStart() {
        SqLogUtil.d(TAG + "研发上报热更开始");
        InitReporter.reportGameHotfixStart();
        if (mAgents != null) {
            for (InternalSdkAgent agent : mAgents) {
                agent.gameHotfixStart();
            }
        }
    }

    @Override
    public void gameHotfixSuccess() {
        SqLogUtil.d(TAG + "研发上报热更成功");
        InitReporter.reportGameHotfixSuccess();
        if (mAgents != null) {
            for (InternalSdkAgent agent : mAgents) {
                agent.gameHotfixSuccess();
            }
        }
    }

    @Override
    public void gameServerPage() {
        SqLogUtil.d(TAG + "研发上报进入选服页");
        InitReporter.reportGameServerPage();
        if (mAgents != null) {
            for (InternalSdkAgent agent : mAgents) {
                agent.gameServerPage();
            }
        }
    }

    @Override
    public void gameRolePage() {
        SqLogUtil.d(TAG + "研发上报进入角色页");
        InitReporter.reportGameRolePage();
        if (mAgents != null) {
            for (InternalSdkAgent agent : mAgents) {
                agent.gameRolePage();
            }
        }
    }

    @Override
    public void roleCreated(RoleInfoBean roleInfoBean) {
        // Needs a non-null role, because it is read for the log line before any reporting.
        SqLogUtil.d(TAG + "研发上报游戏创角, " + roleInfoBean.toMapString());
        // The media reporter is told only about role creation and level-up, not about role login.
        MediaReporter.getInstance().reportCreteRole();
        UserInfoManager.getInstance().setCurrentRoleInfo(roleInfoBean);
        PlatformReporter.getInstance().setRoleInfo(roleInfoBean);
        // reportRoleInfoEvent receives 0 here, 2 from roleLogin and 1 from roleLevelUp.
        PlatformReporter.getInstance().reportRoleInfoEvent(0);
        RoleReporter.reportRoleCreated(roleInfoBean);
        if (mAgents != null) {
            for (InternalSdkAgent agent : mAgents) {
                agent.roleCreated(roleInfoBean);
            }
        }
    }

    @Override
    public void roleLogin(RoleInfoBean roleInfoBean) {
        SqLogUtil.d(TAG + "研发上报游戏角色登录, " + roleInfoBean.toMapString());
        UserInfoManager.getInstance().setCurrentRoleInfo(roleInfoBean);
        PlatformReporter.getInstance().setRoleInfo(roleInfoBean);
        PlatformReporter.getInstance().reportRoleInfoEvent(2);
        RoleReporter.reportRoleLogin(roleInfoBean);
        // Only role login runs the popup manager's check for the entering role.
        SqPopupManager.getInstance().checkRoleEnter(roleInfoBean);
        if (mAgents != null) {
            for (InternalSdkAgent agent : mAgents) {
                agent.roleLogin(roleInfoBean);
            }
        }
    }

    @Override
    public void roleLevelUp(RoleInfoBean roleInfoBean) {
        SqLogUtil.d(TAG + "研发上报游戏角色升级, " + roleInfoBean.toMapString());
        // Level-up also passes the new role level to the media reporter.
        MediaReporter.getInstance().reportLevelUp(roleInfoBean.getRoleLevel());
        UserInfoManager.getInstance().setCurrentRoleInfo(roleInfoBean);
        PlatformReporter.getInstance().setRoleInfo(roleInfoBean);
        PlatformReporter.getInstance().reportRoleInfoEvent(1);
        RoleReporter.reportRoleLevelUp(roleInfoBean);
        if (mAgents != null) {
            for (InternalSdkAgent agent : mAgents) {
                agent.roleLevelUp(roleInfoBean);
            }
        }
    }

    @Override
    public void roleLogout(RoleInfoBean roleInfoBean) {
        // A null role is allowed here. Only the log text changes, and the null is still passed on
        // to RoleReporter and to the agents.
        if (roleInfoBean != null) {
            SqLogUtil.d(TAG + "研发上报游戏角色登出, " + roleInfoBean.toMapString());
        } else {
            SqLogUtil.d(TAG + "研发上报游戏角色登出");
        }
        // The current role is cleared in both holders whatever role is passed, until the next
        // create, login or level-up sets one again.
        UserInfoManager.getInstance().setCurrentRoleInfo(null);
        PlatformReporter.getInstance().setRoleInfo(null);
        RoleReporter.reportRoleLogout(roleInfoBean);
        if (mAgents != null) {
            for (InternalSdkAgent agent : mAgents) {
                agent.roleLogout(roleInfoBean);
            }
        }
    }

    @Override
    public void completeTutorial(RoleInfoBean roleInfoBean) {
        // As with logout, null is accepted. Tutorial completion leaves the stored current role
        // unchanged.
        if (roleInfoBean != null) {
            SqLogUtil.d(TAG + "研发上报游戏角色完成新手教程, " + roleInfoBean.toMapString());
        } else {
            SqLogUtil.d(TAG + "研发上报游戏角色完成新手教程");
        }
        RoleReporter.reportTutorialCompletion(roleInfoBean);
        if (mAgents != null) {
            for (InternalSdkAgent agent : mAgents) {
                agent.completeTutorial(roleInfoBean);
            }
        }
    }
}
