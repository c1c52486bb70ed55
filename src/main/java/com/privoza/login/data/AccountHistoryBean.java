/*
 * Keeps a most-recent-first list of saved usernames and passwords, serialized to a file in the
 * app's files directory, and reads an older cache-directory file when the new one is absent. The
 * static insert, update and delete entry points each load, change and then save the bean. When
 * called on the main thread, each one reposts itself to a worker thread through ThreadHelper, so
 * file I/O stays off the UI thread. The two parallel lists must stay the same length, because
 * size() reports 0 when they differ, and that makes get and remove(int) ignore every index.
 */
package com.privoza.login.data;

import android.os.Looper;
import android.text.TextUtils;

import com.sq.sdk.tool.util.SqLogUtil;
import com.sq.sdk.tool.util.ThreadHelper;
import com.cyrelia.common.util.SQContextWrapper;
import com.cyrelia.common.util.SqFileUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AccountHistoryBean implements Serializable {

    /**
     * Fixed so files saved earlier still deserialize; changing it makes existing history files
     * unreadable by Java serialization.
     */
    private static final long serialVersionUID = -6150056663264073783L;

    private static final String TAG = "[AccountHistory]";
    private static final int MAX_NUM = 10;

    /**
     * Parallel lists: index i in accountList matches index i in pwdList, and new entries go in at
     * index 0.
     */
    private final List<String> accountList = new ArrayList<>();
    private final List<String> pwdList = new ArrayList<>();

    private static String file() {
        return SQContextWrapper.getApplicationContext().getFilesDir().getAbsolutePath()
                + File.separator + "37_account_history";
    }

    /** Where the history was kept before; save() moves it from there. */
    private static String oldFile() {
        return SqFileUtil.getDiskCacheDir(SQContextWrapper.getApplicationContext())
                + File.separator + "37_account_history";
    }

    public static AccountHistoryBean load() {
        // The old location is read only when the new file yields null, so once a save has
        // succeeded the new file always wins.
        Object temp = SqFileUtil.readObject(SQContextWrapper.getApplicationContext(), file());
        if (temp == null) {
            temp = SqFileUtil.readObject(SQContextWrapper.getApplicationContext(), oldFile());
        }
        if (temp instanceof AccountHistoryBean) {
            AccountHistoryBean bean = (AccountHistoryBean) temp;
            if (bean.size() >= 0) {
                return bean;
            }
        }
        // Null means neither file held a history bean; insert and update then start a new empty
        // one.
        return null;
    }

    private static void save(final AccountHistoryBean object) {
        if (object == null) {
            return;
        }
        if (Looper.getMainLooper() == Looper.myLooper()) {
            ThreadHelper.getInstance().postThread(new Runnable() {
                @Override
                public void run() {
                    save(object);
                }
            });
        } else {
            // Drops only the last, oldest entry, which is enough because each insert adds at most
            // one. Example: 10 stored, an 11th goes in at index 0, and index 10 is removed here,
            // leaving 10.
            if (object.accountList.size() > MAX_NUM) {
                object.accountList.remove(object.accountList.size() - 1);
                object.pwdList.remove(object.pwdList.size() - 1);
            }
            SqLogUtil.d(TAG + "保存 " + object.accountList);
            // The old file is deleted only after the new one is written, so moving the history
            // never loses it if the write fails.
            if (SqFileUtil.saveObject(object, file())) {
                new File(oldFile()).delete();
            }
        }
    }

    public static void delete(final String username) {
        if (TextUtils.isEmpty(username)) {
            return;
        }
        if (Looper.getMainLooper() == Looper.myLooper()) {
            ThreadHelper.getInstance().postThread(new Runnable() {
                @Override
                public void run() {
                    delete(username);
                }
            });
        } else {
            // With no stored history there is nothing to remove, so nothing is written.
            AccountHistoryBean ah = load();
            if (ah != null) {
                SqLogUtil.w(TAG + "删除" + username);
                ah.remove(username);
                save(ah);
            }
        }
    }

    public static void insert(final String username, final String pwd) {
        if (TextUtils.isEmpty(username)
                || TextUtils.isEmpty(pwd)) {
            return;
        }
        if (Looper.getMainLooper() == Looper.myLooper()) {
            ThreadHelper.getInstance().postThread(new Runnable() {
                @Override
                public void run() {
                    insert(username, pwd);
                }
            });
        } else {
            AccountHistoryBean ah = load();
            if (ah == null) {
                SqLogUtil.w(TAG + "无历史记录, 新建");
                ah = new AccountHistoryBean();
            }
            // Removing first moves a re-inserted account to the front with its new password:
            // [a,b,c] with b inserted becomes [b,a,c].
            if (ah.contains(username)) {
                ah.remove(username);
            }
            SqLogUtil.d(TAG + "新增记录" + username);
            ah.add(username, pwd);
            save(ah);
        }
    }

    public static void update(final String username, final String pwd) {
        if (TextUtils.isEmpty(username)
                || TextUtils.isEmpty(pwd)) {
            return;
        }
        if (Looper.getMainLooper() == Looper.myLooper()) {
            ThreadHelper.getInstance().postThread(new Runnable() {
                @Override
                public void run() {
                    update(username, pwd);
                }
            });
        } else {
            AccountHistoryBean ah = load();
            if (ah == null) {
                SqLogUtil.w(TAG + "无历史记录, 新建");
                ah = new AccountHistoryBean();
            }
            // Unlike insert, an existing account keeps its position and only its password changes;
            // an unknown username is added at the front.
            int index = ah.indexOf(username);
            if (index >= 0) {
                SqLogUtil.d(TAG + "更新记录" + username);
                ah.pwdList.remove(index);
                ah.pwdList.add(index, pwd);
            } else {
                SqLogUtil.d(TAG + "新增记录" + username);
                ah.add(username, pwd);
            }
            save(ah);
        }
    }

    public int size() {
        // Mismatched lengths make the bean look empty rather than pair a username with the wrong
        // password.
        if (accountList.size() != pwdList.size()) {
            return 0;
        }
        return accountList.size();
    }

    /**
     * Out-of-range indexes, including -1 from indexOf for an unknown name, are ignored silently.
     */
    public void remove(int index) {
        if (index >= 0 && index < size()) {
            accountList.remove(index);
            pwdList.remove(index);
        }
    }

    public void remove(String username) {
        remove(indexOf(username));
    }

    public void add(String username, String pwd) {
        // Does not check for duplicates; insert removes any existing entry before calling this.
        accountList.add(0, username);
        pwdList.add(0, pwd);
    }

    public boolean contains(String username) {
        if (!TextUtils.isEmpty(username)) {
            return accountList.contains(username);
        } else {
            return false;
        }
    }

    public int indexOf(String username) {
        if (!TextUtils.isEmpty(username)) {
            return accountList.indexOf(username);
        } else {
            return -1;
        }
    }




    /**
     * Returns null for an out-of-range index, or when the stored username or password is empty.
     */
    public Account get(int index) {
        Account ret = null;
        if (index >= 0 && index < size()) {
            String uname = accountList.get(index);
            String pwd = pwdList.get(index);
            if (!TextUtils.isEmpty(uname)
                    && !TextUtils.isEmpty(pwd)) {
                ret = new Account(uname, pwd);
            }
        }
        return ret;
    }

    public Account get(String username) {
        return get(indexOf(username));
    }

    @Override
    public String toString() {
        // Prints usernames only, so the log lines in save() never include passwords.
        return accountList.toString();
    }

    public static class Account {
        public final String uname;
        public final String pwd;

        public Account(String uname, String pwd) {
            this.uname = uname;
            this.pwd = pwd;
        }

        @Override
        public String toString() {
            // Printing an Account shows only the username.
            return uname;
        }
    }
}
