/*
 * Runs runtime permission checks for one Activity, tracking seven fixed permissions as bits 0–6 of
 * int masks, where bit i is sPermissions[i]. startRequest classifies each wanted permission as
 * granted, requestable or settings-bound and asks the system for the requestable ones. The
 * Activity must forward results to onRequestPermissionsResult, which folds the answers into the
 * masks. When nothing is pending, handleRequestComplete either reports completion or builds a tip
 * naming refused permissions and asks the Activity to show a settings dialog. Results reach the
 * Activity by casting it to PermissionCallback, and onCheckComplete reports at most once per
 * instance.
 */
package org.bradalix.lib;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tg.xscs2.gb.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequester {
    /**
     * Caller-chosen code echoed to the callbacks; the system request itself uses
     * getPermissionRequestCode.
     */
    private int mRequestCode;
    private int mPermissionMask;                                    // 所有权限的掩码
    private int mSkipPermissionMask   = 0;                          // 跳过检测的权限
    /**
     * Bits to send to app settings; each time it is computed it is intersected with
     * mAllowOpenSettingsMask.
     */
    private int mOpenSettingsPermissionMask = 0;    // 需要引导到设置的权限
    private int mAllowOpenSettingsMask = 0;                         // 允许引导到设置的权限
    private int mPermissionReqMask    = 0;                          // 需要请求的权限
    /**
     * Bits requested and not yet granted; once no request is pending, the allowed ones become
     * settings bits.
     */
    private int mRefusedPermissionMask = 0;                         // 被拒绝的权限
    private int mGrantedPermissionMask = 0;                         // 已授权的权限
    private Activity mContext;
    private String mPermissionTip;                                  // 权限提示信息
    /**
     * Guards handleRequestComplete so it runs once per instance; like mIsCheckComplete, it is
     * never reset.
     */
    private boolean mIsReqCompleted   = false;                      // 是否请求权限完成
    /**
     * Passed to the callback as isReqComplete; it stays false when a failed system request ended
     * the check.
     */
    private boolean mIsReqResultsReady = false;                     // 权限数据已准备待处理
    private boolean mIsCheckComplete  = false;                      // 是否检测已完成

    /**
     * Index i here is bit i in every mask, so sPermissionNames must keep the same order and
     * length, and the loops that hardcode 7 rely on seven entries.
     */
    private static final String[] sPermissions = new String[] {
        Manifest.permission.READ_PHONE_STATE,		    // 电话状态
        Manifest.permission.READ_EXTERNAL_STORAGE,      // 读取内存
        Manifest.permission.WRITE_EXTERNAL_STORAGE,     // 写入内存
        Manifest.permission.RECORD_AUDIO,               // 录音
        Manifest.permission.CAMERA,                     // 摄像头
        Manifest.permission.SEND_SMS,                   // 短信
        Manifest.permission.POST_NOTIFICATIONS          // 通知
    };

    private static int[] sPermissionNames = new int[] {
            R.string.PermissionName_IMEI,
            R.string.PermissionName_Storage,
            R.string.PermissionName_Storage,
            R.string.PermissionName_Audio,
            R.string.PermissionName_CAMERA,
            R.string.PermissionName_SMS,
            R.string.PermissionName_Notice,
    };

    // 是否跳过执行权限前的解释
    public boolean mSkipEncourage     = false;

    // 回调接口
    public interface PermissionCallback {
        /**
         * grantedMask uses the sPermissions bit layout; isHasRefused is true only after a failed
         * system request or checkPermissions(true).
         */
        void onPermissionCheckComplete(int reqCode, int grantedMask,
                                       boolean isReqComplete, boolean isHasRefused);

        void showOpenSettingsDialog(String tip, int reqCode, boolean isCancelable);
    }

    public PermissionRequester(Activity context, int reqCode,
                               int reqMask, int openSettingsMask, int skipMask, String permissionTip, int flags) {
        mContext = context;
        mRequestCode = reqCode;
        mPermissionMask = reqMask;
        mAllowOpenSettingsMask = openSettingsMask;
        mSkipPermissionMask = skipMask;
        // flags bit 0 sets mSkipEncourage and bit 1 switches the settings tip to the short form;
        // flags 3 sets both.
        mSkipEncourage = (flags & 1) != 0;
        // simpleTip's initializer runs before this constructor body even though it is declared at
        // the end of the class, so the value set here wins.
        simpleTip =(flags & 2) != 0;

        if (permissionTip == null || permissionTip.length() == 0) {
            mPermissionTip = mContext.getResources().getString(R.string.ReqPermissionsTipsBegin);
        }
        else {
            mPermissionTip = permissionTip;
        }
    }

    /**
     * 返回已授权的权限，提供给外部调用
     */
    public static int getGrantedMask(Activity context, int permissionMask) {
        // Bit i is set for each sPermissions[i] currently granted, so only CAMERA granted gives 1
        // << 4 = 16. Any exception from the check aborts with 0.
        int rtn = 0,grantedMask=0;
        for (int i=0; i<sPermissions.length; ++i) {
            try {
                grantedMask = ContextCompat.checkSelfPermission(context, sPermissions[i]);
            }catch (Exception e){
                Log.e("xgame-log",e.toString());
                return 0;
            }
             if (grantedMask == PackageManager.PERMISSION_GRANTED) {
                rtn |= (1<<i);
            }
        }
        return rtn;
    }

    // 获取指定权限的请求代码
    public int getPermissionRequestCode() {
        // Puts the caller's code under a fixed high pattern: reqCode 5 gives 0x7FFF0005, and
        // onRequestPermissionsResult compares against this value to ignore other requests.
        return 0x7FFF0000 | mRequestCode;
    }

    public final int getRequestCode() {
        return mRequestCode;
    }

    private String getPermissionName(int bitIndex) {
        return mContext.getResources().getString(sPermissionNames[bitIndex]);
    }

    private int getPermissionBit(String permission) {
        for (int i=0; i<sPermissions.length; ++i) {
            // Compares references, so only String instances taken from sPermissions match, which
            // is what startRequest passes; anything else yields 0.
            if (sPermissions[i] == permission)
                return (1<<i);
        }

        return 0;
    }

    private void onCheckComplete(boolean isHasRefused) {
        Log.i("xgame-log", "ReqPermissionsHelper.onCheckComplete! mIsCheckComplete=" + mIsCheckComplete);
        if (mIsCheckComplete)
            return;

        mIsCheckComplete = true;
        Log.i("xgame-log", "---->请求权限完成！");
        // The Activity must implement PermissionCallback, or this cast throws ClassCastException.
        PermissionCallback callback = (PermissionCallback)mContext;
        callback.onPermissionCheckComplete(mRequestCode, mGrantedPermissionMask,
                mIsReqResultsReady, isHasRefused);
    }

    // 请求权限完成
    private void handleRequestComplete() {
        Log.i("xgame-log", "onReqComplete");
        if (mIsReqCompleted)
            return;
        mIsReqCompleted = true;

        // With no settings bits, completion is reported at once with isHasRefused false.
        if (mOpenSettingsPermissionMask == 0) {
            onCheckComplete(false);
        }
        else {
            String tip = mPermissionTip;
            List<String> nameList = new ArrayList<String>();

            int refuseMask = mOpenSettingsPermissionMask | mPermissionReqMask;
            // 需要用户打开应用设置的权限
                if (!simpleTip) {
                    for (int i = 0; i < 7; ++i) {
                        if ((refuseMask & (1 << i)) != 0) {
                            final String permissionName = getPermissionName(i);
                            boolean isCreate = false;

                            // Names are compared case-insensitively, so permissions sharing a
                            // label, such as the read and write storage entries at bits 1 and 2,
                            // appear once in the tip.
                            for (int j = 0; j < nameList.size(); ++j) {
                                if (nameList.get(j).compareToIgnoreCase(permissionName) == 0) {
                                    isCreate = true;
                                    break;
                                }
                            }

                            if (!isCreate) {
                                nameList.add(permissionName);
                                tip += (permissionName + "\n");
                            }
                        }
                    }
                }
                else
                {
                    // The short form lists no names; only a line break separates the begin and end
                    // text.
                    tip+="\n";
                }

                // 如果权限不可用则显示一个提示信息
                tip += mContext.getResources().getString(R.string.ReqPermissionsTipsEnd);

                Log.i("xgame-log", "openPermissionSettingsDialog");
                PermissionCallback callback = (PermissionCallback)mContext;
                // This path does not call onCheckComplete; a later checkPermissions call reports
                // the result.
                callback.showOpenSettingsDialog(tip, mRequestCode, false);
        }
    }

    // 开始请求
    public static void startRequest(PermissionRequester self) {
        int BIT_COUNT = 0;
        // Counts set bits to size the arrays: mask 0b10010 gives 2, permissions
        // {READ_EXTERNAL_STORAGE, CAMERA} and bitsMap {1, 4}.
        for (int i=0; i<7; ++i) {
            if ((self.mPermissionMask & (1<<i)) != 0)
                BIT_COUNT++;
        }

        String[] permissions = new String[BIT_COUNT];
        int[] bitsMap = new int[BIT_COUNT];
        int k=0;
        for (int i=0; i<7; ++i) {
            if ((self.mPermissionMask & (1<<i)) != 0) {
                permissions[k] = sPermissions[i];
                bitsMap[k] = i;
                k++;
            }
        }
        // States come back in compact order, and bitsMap[i] turns index i back into its bit
        // position.
        int[] permissionStates = self.getPermissionStates(permissions);

        // The masks are reset on each run, but the completion flags are not, so a second run on
        // the same instance reports nothing.
        self.mPermissionReqMask = 0;
        self.mGrantedPermissionMask = 0;
        self.mOpenSettingsPermissionMask = 0;
        self.mRefusedPermissionMask = 0;

        int permissionReqCount = 0;

        for (int i=0; i<permissionStates.length; ++i) {
            if (permissionStates[i] == 3 && (self.getPermissionBit(permissions[i]) & self.mSkipPermissionMask) != 0) {
                self.mOpenSettingsPermissionMask |= (1 << bitsMap[i]);
            }
            else {
                // State 2 marks the bit both pending and refused until a result grants it; state 1
                // is granted and state 0 goes to settings.
                if (permissionStates[i] == 2) {
                    permissionReqCount++;
                    self.mRefusedPermissionMask |= (1 << bitsMap[i]);
                    self.mPermissionReqMask |= (1 << bitsMap[i]);
                } else if (permissionStates[i] == 1) {
                    self.mGrantedPermissionMask |= (1 << bitsMap[i]);
                }
                else if (permissionStates[i] == 0) {
                    self.mOpenSettingsPermissionMask |= (1 << bitsMap[i]);
                }
            }
        }

        // Settings bits the caller did not allow are dropped here, so such a permission is neither
        // granted nor named in the tip.
        self.mOpenSettingsPermissionMask &= self.mAllowOpenSettingsMask;

        Log.i("xgame-log", "startReq mPermissionReqMask=" + self.mPermissionReqMask
                + " mOpenSettingsPermissionMask=" + self.mOpenSettingsPermissionMask);

        if (self.mPermissionReqMask != 0 || self.mOpenSettingsPermissionMask != 0) {
            if (self.mPermissionReqMask != 0) {
                permissions = new String[permissionReqCount];

                int idx = 0;
                // Rebuilt in bit order from the mask; the count equals permissionReqCount because
                // each state-2 entry sets a distinct bit.
                for (int i=0; i<sPermissions.length; ++i) {
                    if ((self.mPermissionReqMask & (1 << i)) != 0)
                    {
                        Log.i("xgame-log","sPermissions["+i+"] = " + sPermissions[i]);
                        permissions[idx++] = sPermissions[i];
                    }
                }

                try {
                    Log.i("xgame-log", "ActivityCompat.requestPermissions ");
                    // 使用代码触发请求权限时的动作
                    ActivityCompat.requestPermissions(self.mContext, permissions, self.getPermissionRequestCode());
                }catch (Exception e){
                    Log.e("xgame-log", e.toString());
                    // If the system request throws, completion is reported at once with
                    // isHasRefused true.
                    self.onCheckComplete(true);
                }
            } else if (self.mOpenSettingsPermissionMask != 0) {
                // With nothing to request but some settings bits, the system dialog is skipped and
                // the settings tip is built.
                self.mIsReqResultsReady = true;
                self.handleRequestComplete();
            }
        }
        else {
            // Everything was granted or filtered out, so completion is reported with isHasRefused
            // false.
            self.mIsReqResultsReady = true;
            self.onCheckComplete(false);
        }
    }

    // 接收权限请求的回调
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != getPermissionRequestCode())
            return;

        for (int i = 0, len = grantResults.length; i < len; ++i) {
            Log.i("xgame-log", "onRequestPermissionsResult ["+i+"] requestCode="+requestCode+
                    " permissions="+permissions[i] + " grantResults="+grantResults[i]);
            int index = -1;
            for (int j = 0; j < sPermissions.length; j++) {
                // Returned names are matched case-insensitively to find the bit; names outside
                // sPermissions are ignored.
                if (sPermissions[j].compareToIgnoreCase(permissions[i]) == 0) {
                    index = j;
                    break;
                }
            }


            if (index != -1)
            {
                // Each answered permission leaves the pending mask whatever the answer, and a
                // grant also clears its refused bit.
                mPermissionReqMask &= (~(1 << index));

                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    mGrantedPermissionMask |= (1 << index);
                    mRefusedPermissionMask &= (~(1 << index));
                }
            }
        }

        // 请求被中断时结果数组为空，视为请求结束
        if (grantResults.length == 0) {
            mPermissionReqMask = 0;
        }

        // 通过请求后还有状态为 PERMISSION_DENIED ，则需要引导用户到应用设置界面
        if (mPermissionReqMask == 0) {
            // For example, if storage (bit 1) and camera (bit 4) were requested, camera was denied
            // and the allow mask is 16, the settings mask becomes 16 and the tip names the camera.
            mOpenSettingsPermissionMask = mRefusedPermissionMask & (mAllowOpenSettingsMask);
            mIsReqResultsReady = true;
            handleRequestComplete();
        }
    }

    // 检测权限是否已开启
    public void checkPermissions(boolean isPrompt) {
        {
            // Re-reads current grants; bits are only added here, never cleared.
            int mask = mPermissionReqMask | mOpenSettingsPermissionMask;
            mGrantedPermissionMask |= getGrantedMask(this.mContext, mask);
        }

        // isPrompt is passed on as isHasRefused, and nothing is reported if completion was already
        // sent.
        onCheckComplete(isPrompt);
    }

    // 获取指定权限的状态（0: 需要引导到设置，1: 已授权，2: 可以请求授权）
    protected int[] getPermissionStates(String[] permissions) {
        int[] result = new int[permissions.length];

        Log.i("xgame-log", "Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);
        // Below M, permissions are fixed at install, so anything not granted gets state 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            for (int i=0; i<permissions.length; ++i) {
                result[i] = ContextCompat.checkSelfPermission(mContext, permissions[i]) == PackageManager.PERMISSION_GRANTED ? 1 : 0;
            }

            return result;
        }

        try {
            for (int i=0; i<permissions.length; ++i) {
                int hasPermission = ContextCompat.checkSelfPermission(mContext, permissions[i]);
                if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                    // The rationale flag is only logged; every non-granted permission becomes
                    // state 2.
                    boolean shouldReq = ActivityCompat.shouldShowRequestPermissionRationale(mContext, permissions[i]);
                    Log.i("xgame-log", "verifyStoragePermissions " + permissions[i] + " shouldShowReq=" + shouldReq);
                    // 可以请求授权
                    result[i] = 2;
                }
                else {
                    result[i] = 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception marks every permission as state 0.
            for (int i=0; i<permissions.length; ++i) {
                result[i] = 0;
            }
        }

        return result;
    }

    //显示简单提数提示
    public boolean simpleTip=false;
}
