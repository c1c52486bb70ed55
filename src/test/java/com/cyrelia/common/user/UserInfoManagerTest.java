/*
 * Checks UserInfoManager's login and logout through a registered listener. Login must hand onLogin
 * the same object and store it, so getLastLoginUser returns a SelfUserInfo with its name. Logout
 * must fire onLogout exactly once, with the manager already reporting logged out, and clear both
 * the current and the last user.
 */
package com.cyrelia.common.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sq.sdk.tool.util.SpUtils;
import com.cyrelia.common.util.SQContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserInfoManagerTest {

    @Test
    public void loginIsKeptForTheNextStartAndLogoutClearsTheUserBeforeTellingListeners() {
        Application app = RuntimeEnvironment.getApplication();
        SQContextWrapper.init(app);
        SpUtils.getInstance().setContext(app);
        UserInfoManager users = UserInfoManager.getInstance();
        UserInfo self = new UserInfo.SelfUserInfo("42", "tok", "alice", "hash");
        // One-element arrays let the anonymous listener record results that the test reads
        // afterwards.
        UserInfo[] loggedIn = new UserInfo[1];
        int[] logouts = new int[1];
        users.addUserListener(new UserInfoManager.UserListener() {
            @Override
            public void onLogin(UserInfo oldUser, UserInfo newUser) {
                loggedIn[0] = newUser;
            }

            @Override
            public void onLogout(UserInfo oldUser) {
                logouts[0]++;
                // The user must already be cleared when listeners run. Otherwise the guarded
                // logout below would call logout again and the count would rise above 1.
                assertFalse(users.isLogin());
                // as the platform does on the logout result: log out only while logged in
                if (users.isLogin()) {
                    users.logout();
                }
            }
        });

        users.setLoginUser(self);
        assertSame(self, loggedIn[0]);
        assertTrue(users.isLogin());
        // The stored last user may not be the same object, so only its type and name are checked.
        UserInfo last = users.getLastLoginUser();
        assertTrue(last instanceof UserInfo.SelfUserInfo);
        assertEquals("alice", ((UserInfo.SelfUserInfo) last).uname);

        users.logout();
        // Exactly one call shows the listener's guarded logout did not fire a second time.
        assertEquals(1, logouts[0]);
        assertNull(users.getCurrentUser());
        assertNull(users.getLastLoginUser());
    }
}
