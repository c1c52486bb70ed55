/*
 * Keeps one guest username and hashed password as a process-wide singleton and persists it as
 * Base64-encoded JSON in a file under the disk cache directory. load returns the in-memory
 * instance if set, otherwise reads the cache file, or, when no file exists, migrates an account
 * from an older login module by reflection and saves it. save sets the singleton at once and
 * writes the file, and updateIfAccountMatch rewrites the stored password only for the same
 * username. Callers on the main looper have the file work posted to a ThreadHelper worker, and I/O
 * errors are logged and reported instead of thrown.
 */
package com.cyrelia.common.user;

import android.annotation.SuppressLint;
import android.os.Looper;
import android.text.TextUtils;

import com.sq.sdk.tool.util.Base64Util;
import com.sq.sdk.tool.util.SqLogUtil;
import com.sq.sdk.tool.util.ThreadHelper;
import com.cyrelia.common.exception.BuglessAction;
import com.cyrelia.common.exception.BuglessActionType;
import com.cyrelia.common.util.SQContextWrapper;
import com.cyrelia.common.util.SqFileUtil;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 游客账号
 */
public class GuestAccount {
    private static final String TAG = "【Guest】";

    /**
     * Written under the class monitor in load and under sLock in save and the main-thread loader;
     * volatile makes each write visible to the other paths.
     */
    private static volatile GuestAccount sGuestAccount;
    private static final Object sLock = new Object();

    public final String uname;
    public final String hashedPwd;

    public GuestAccount(String uname, String hashedPwd) {
        this.uname = uname;
        this.hashedPwd = hashedPwd;
    }

    /**
     * Does nothing when no account is stored, the username differs or the new password is empty;
     * for example, with "g1" stored, ("g1", "abc") is saved and ("g2", "abc") is ignored.
     */
    public static void updateIfAccountMatch(final String uname, final String hashedPwd) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Re-posting itself moves both the possible file read in load and the file write in
            // save off the main thread.
            ThreadHelper.getInstance().postThread(new Runnable() {
                @Override
                public void run() {
                    updateIfAccountMatch(uname, hashedPwd);
                }
            });
        } else {
            final GuestAccount guestAccount = load();
            if (guestAccount != null) {
                if (guestAccount.uname.equals(uname) && !TextUtils.isEmpty(hashedPwd)) {
                    SqLogUtil.w(TAG + "更新游客账号密码 " + uname);
                    new GuestAccount(uname, hashedPwd).save();
                }
            }
        }
    }

    /**
     * 有可能会阻塞线程，如果确认加载缓存耗时比较久，尽量丢到后台线程去
     */
    public static synchronized GuestAccount load() {
        if (sGuestAccount != null) {
            return sGuestAccount;
        }

        if (cacheFile().exists()) {
            SqLogUtil.d(TAG + "加载游客账号");
            // On the main thread the read moves to a worker, and this thread waits at most one
            // second for it. After a timeout or interrupt, whatever sGuestAccount holds at that
            // moment is returned, possibly null. The worker may still set it later, unless an
            // account was saved meanwhile.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                final CountDownLatch latch = new CountDownLatch(1);
                ThreadHelper.getInstance().postThread(new Runnable() {
                    @Override
                    public void run() {
                        SqLogUtil.w(TAG + "切换线程加载游客账号");
                        final GuestAccount loaded = loadAtBg();
                        synchronized (sLock) {
                            // Only fills an empty slot, so an account saved while the file was
                            // being read is not overwritten by older disk data.
                            if (sGuestAccount == null) {
                                sGuestAccount = loaded;
                            }
                        }
                        latch.countDown();
                    }
                });
                try {
                    latch.await(1L, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                }
                SqLogUtil.w(TAG + "切换线程返回游客账号 " + sGuestAccount);
            } else {
                // Off the main thread the file is read synchronously, with the class monitor still
                // held.
                sGuestAccount = loadAtBg();
                SqLogUtil.d(TAG + "游客账号加载完毕 " + sGuestAccount);
            }
        } else {
            // With no cache file, the account comes from the older module; saving it writes the
            // file so later loads take the file branch. A null result leaves the singleton empty,
            // and the next call tries the migration again.
            sGuestAccount = loadFromOld();
            SqLogUtil.w(TAG + "从旧缓存加载游客账号, " + sGuestAccount);
            if (sGuestAccount != null) {
                sGuestAccount.save();
            }
        }

        return sGuestAccount;
    }

    /**
     * Returns null on any failure, and the exception is logged and reported. Malformed JSON is not
     * reported, because fromJson returns null instead of throwing.
     */
    private static GuestAccount loadAtBg() {
        GuestAccount guestAccount = null;
        final File file = cacheFile();
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new FileReader(file));
                String line;
                StringBuilder sb = new StringBuilder();
                // readLine drops the line breaks, so all lines are joined into one Base64 string
                // before decoding.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                String json = new String(Base64Util.decode(sb.toString()));

                guestAccount = fromJson(json);
        } catch (Exception e) {
            SqLogUtil.e(TAG + "游客账号加载异常, " + e.getMessage());
            BuglessAction.reportCatchException(new GuestAccountException(e), "load " + file, BuglessActionType.DEV_CATCH);
        } finally {
            closeIt(reader);
        }
        return guestAccount;
    }

    /**
     * The singleton is set before the write starts, so load returns this account even while the
     * write is pending or after it fails.
     */
    public void save() {
        synchronized (sLock) {
            sGuestAccount = this;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ThreadHelper.getInstance().postThread(new Runnable() {
                @Override
                public void run() {
                    saveAtBg();
                }
            });
        } else {
            saveAtBg();
        }
    }

    private void saveAtBg() {
        final String json = toJson();
        // An empty username or password gives null JSON, so nothing is written, though the
        // singleton was already replaced.
        if (json == null) {
            return;
        }
        final File file = cacheFile();
        FileOutputStream fos = null;

        try {
            // FileOutputStream truncates an existing file, so each save replaces the whole cached
            // content.
            fos = new FileOutputStream(file);
                fos.write(Base64Util.encode(json.getBytes(StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
                SqLogUtil.i(TAG + "游客账号缓存成功 " + this);
        } catch (Exception e) {
            SqLogUtil.e(TAG + "游客账号缓存异常, " + e.getMessage());
            BuglessAction.reportCatchException(new GuestAccountException(e), "save " + file, BuglessActionType.DEV_CATCH);
        } finally {
            closeIt(fos);
        }
    }

    /**
     * Accepts null, for when the stream was never opened, and ignores close errors so they cannot
     * hide the original exception.
     */
    private static void closeIt(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    private static final String KEY_UNAME = "uname";
    private static final String KEY_HASHED_PWD = "hashedPwd";

    /**
     * Produces {"uname":...,"hashedPwd":...}, the same keys fromJson reads back.
     */
    private String toJson() {
        if (TextUtils.isEmpty(uname) || TextUtils.isEmpty(hashedPwd)) {
            return null;
        }
        try {
            JSONObject jo = new JSONObject();
            jo.put(KEY_UNAME, uname);
            jo.put(KEY_HASHED_PWD, hashedPwd);
            return jo.toString();
        } catch (Exception e) {
        }
        return null;
    }

    private static GuestAccount fromJson(String json) {
        try {
            final JSONObject jo = new JSONObject(json);
            // getString throws when a key is missing; the catch below turns that into null.
            final String uname = jo.getString(KEY_UNAME);
            final String pwd = jo.getString(KEY_HASHED_PWD);
            if (TextUtils.isEmpty(uname) || TextUtils.isEmpty(pwd)) {
                return null;
            } else {
                return new GuestAccount(uname, pwd);
            }
        } catch (Exception e) {
        }
        return null;
    }

    private static final String FILE_NAME = "37_guest";

    private static File cacheFile() {
        return new File(SqFileUtil.getDiskCacheDir(SQContextWrapper.getApplicationContext()), FILE_NAME);
    }

    @SuppressLint("DefaultLocale")
    @Override
    public String toString() {
        // Only the username is formatted, so the log lines that print this object never include
        // the hashed password.
        return String.format("uname=%s", uname);
    }

    /**
     * Any failure, such as the class or static method not existing or the result not being a
     * GuestAccount, gives null. A result is accepted only with both fields non-empty.
     */
    private static GuestAccount loadFromOld() {
        try {
            // 旧版本登录模块中的游客账号，通过反射读取
            final Object ret = Class.forName("com.privoza.login.data.CustomInfoBean").getMethod("loadGuest").invoke(null);
            if (ret instanceof GuestAccount) {
                final GuestAccount guestAccount = (GuestAccount) ret;
                if (!TextUtils.isEmpty(guestAccount.uname)
                        && !TextUtils.isEmpty(guestAccount.hashedPwd)) {
                    return guestAccount;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Wraps the cause so reports from load and save carry a type specific to this cache.
     */
    private static class GuestAccountException extends Exception {
        GuestAccountException(Throwable throwable) {
            super(throwable);
        }
    }
}
