/*
 * Saves and loads single Serializable objects with Java object streams, picks a cache directory
 * from the external storage state, and logs the platform's storage paths for diagnosis. Reads and
 * writes report failure by returning false or null and printing the error rather than throwing.
 * readObject deletes a file whose stored class no longer matches, so a later read returns null
 * through the missing-file branch instead of failing the same way again.
 */
package com.cyrelia.common.util;

import android.content.Context;
import android.os.Environment;

import com.sq.sdk.tool.util.SqLogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 文件读写
 */
public class SqFileUtil {

    /**
     * 将一个对象 写入文件
     *
     * @param object Object
     * @param path   String
     * @return boolean
     */
    public static boolean saveObject(Serializable object, String path) {
        // The file at path is created or overwritten; if its parent directory does not exist,
        // FileOutputStream throws and false is returned.
        SqLogUtil.i("saveObject = " + path);
        long starttime = System.currentTimeMillis();
        FileOutputStream fileOutputStream = null;
        ObjectOutputStream objectOutputStream = null;
        try {
            File file = new File(path);
            fileOutputStream = new FileOutputStream(file);
            objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(object);
            // Flushing pushes the buffered object bytes to the file stream; the finally block
            // still closes both streams after the return value is set.
            objectOutputStream.flush();
            SqLogUtil.e("saveObject time : " + (System.currentTimeMillis() - starttime));
            return true;
        } catch (Exception e) {
            // Any failure, such as a member of the object graph that is not serializable, ends
            // with false being returned after cleanup.
            e.printStackTrace();
        } finally {
            // The object stream is closed before the file stream beneath it, and errors while
            // closing are only printed.
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * 从本地文件中读取 object
     *
     * @param ac   Context
     * @param path String
     * @return Serializable
     */
    public static Serializable readObject(Context ac, String path) {
        SqLogUtil.i("readObject = " + path);
        long starttime = System.currentTimeMillis();
        ObjectInputStream objectInputStream = null;
        FileInputStream fis = null;
        try {
            // A missing file lands in the FileNotFoundException branch, which only logs and
            // returns null.
            fis = new FileInputStream(path);
            objectInputStream = new ObjectInputStream(fis);
            Serializable object = (Serializable) objectInputStream.readObject();
            SqLogUtil.i("readObject time : " + (System.currentTimeMillis() - starttime));
            return object;
        } catch (FileNotFoundException e1) {
            SqLogUtil.e("文件不存在: " + path);
        } catch (Exception e2) {
            // Other read errors print their trace; only InvalidClassException also removes the
            // file.
            e2.printStackTrace();
            // InvalidClassException means the stored data no longer matches the current class. The
            // file named by path is deleted.
            if (e2 instanceof InvalidClassException) {
                File file = new File(path);
                file.delete();
            }
        } finally {
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Null comes back for a missing file, a mismatched class or any other read error, so
        // callers cannot tell these cases apart.
        return null;
    }

    /**
     * 获取缓存目录
     *
     * @param context Context
     * @return String
     */
    public static String getDiskCacheDir(Context context) {
        String cachePath = null;
        // External storage counts as usable when it is mounted or when it is built in and not
        // removable.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) {
            // Without an external cache directory the internal cache path is used.
            if (context.getExternalCacheDir() == null) {
                cachePath = context.getCacheDir().getPath();
                SqLogUtil.i("[getDiskCacheDir] no sd, so getCacheDir : " + cachePath);
            } else {
                // When an external cache directory exists, the path returned is the root of the
                // app's external files directory; if that call gives null, the method returns
                // null.
                File externalFilesDir = context.getExternalFilesDir(null);
                if (externalFilesDir != null) {
                    cachePath = externalFilesDir.getPath();
                    SqLogUtil.i("[getDiskCacheDir] has sd, so getExternalFilesDir : " + cachePath);
                }
            }
        } else {
            // With external storage neither mounted nor built in, the internal cache directory is
            // used.
            cachePath = context.getCacheDir().getPath();
            SqLogUtil.i("[getDiskCacheDir] no sd, so getCacheDir : " + cachePath);
        }
        return cachePath;
    }


    /**
     * Logs the directory chosen by getDiskCacheDir, then system and app storage paths; it only
     * writes to the log.
     */
    public static void test(Context context) {
        SqLogUtil.i("getDiskCacheDir = " + getDiskCacheDir(context));
        //环境根目录(Returns /system.)
        SqLogUtil.i("Environment.getRootDirectory()=:" + Environment.getRootDirectory().toString());
        //环境安卓data目录(Return/data,It is used to store application data directory.)
        SqLogUtil.i("Environment.getDataDirectory()=:" + Environment.getDataDirectory().toString());
        //环境安卓下载／缓存内容目录(It is used to store download cache directory/system.)
        SqLogUtil.i("Environment.getDownloadCacheDirectory()=:" + Environment.getDownloadCacheDirectory().toString());
        //外存根目录
        SqLogUtil.i("Environment.getExternalStorageDirectory()=:" + Environment.getExternalStorageDirectory().toString());
        //外存公用目录
        SqLogUtil.i("Environment.getExternalStoragePublicDirectory()=:" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString());
        //得到外部存储设备的状态
        SqLogUtil.i("Environment.getExternalStorageState()=:" + Environment.getExternalStorageState().toLowerCase());
        SqLogUtil.i("Environment.isExternalStorageEmulated()=:" + Environment.isExternalStorageEmulated());
        // The removable flag logged here is the same one getDiskCacheDir checks.
        SqLogUtil.i("Environment.isExternalStorageRemovable()=:" + Environment.isExternalStorageRemovable());
        //应用程序目录
        applicationDirectories(context);
    }


    /**
     * 应用程序目录
     */
    private static void applicationDirectories(Context context) {
        // getExternalFilesDir and getExternalCacheDir can return null, so those two are
        // concatenated without toString, which avoids a NullPointerException.
        SqLogUtil.i("context.getFilesDir()=:" + context.getFilesDir().toString());
        SqLogUtil.i("context.getCacheDir()=:" + context.getCacheDir().toString());
        SqLogUtil.i("context.getExternalFilesDir()=:" + context.getExternalFilesDir(Environment.DIRECTORY_MOVIES));
        SqLogUtil.i("context.getExternalCacheDir()=:" + context.getExternalCacheDir());
        SqLogUtil.i("context.getPackageResourcePath()=:" + context.getPackageResourcePath());
        // getDatabasePath only builds the path for the named database and does not create the
        // file.
        SqLogUtil.i("context.getDatabasePath(\"mufeng\")=:" + context.getDatabasePath("mufeng").toString());
    }

}
