// Stand-in for the maker's diagnostic-assistant module (com.sq.diagnostic.assistant), written from
// its callers and its layouts: the assistant's pages, each a dialog over the activity. Home leads
// to the network test (connect times to each tcping host, reachability of each traced host, with
// copy of the results) and to the log upload (device id with copy, a day with a log file, the
// player's reason).
package com.sq.diagnostic.assistant;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

final class AssistantPages {

    interface FailListener {
        void onFail(int code, String msg);
    }

    private static final int TIMEOUT_MS = 3000;
    private static final int TCPING_TIMES = 3;

    private final DiagnosticAssistant mDa;
    private final Activity mActivity;

    AssistantPages(DiagnosticAssistant da, Activity activity) {
        mDa = da;
        mActivity = activity;
    }

    void showHome() {
        Dialog home = dialog(R.layout.sdk_assistant_entrance_dialog);
        home.findViewById(R.id.iv_assistant_entrance_go_back).setOnClickListener(v -> home.dismiss());
        home.findViewById(R.id.fl_assistant_entrance_network_test).setOnClickListener(v -> showNetworkTest());
        home.findViewById(R.id.fl_assistant_entrance_update_log).setOnClickListener(v -> showUpdateLog());
        DiagnosticAssistant.CallBack callBack = mDa.mCallBack;
        home.setOnDismissListener(d -> {
            if (callBack != null) {
                callBack.onHomePageClose();
            }
        });
        home.show();
        if (callBack != null) {
            callBack.onHomePageShow();
        }
    }

    private Dialog dialog(int layout) {
        Dialog dialog = new Dialog(mActivity, R.style.AssistantBaseDialogTheme);
        dialog.setContentView(layout);
        return dialog;
    }

    private void showNetworkTest() {
        Dialog page = dialog(R.layout.sdk_assistant_network_test_dialog);
        TextView content = page.findViewById(R.id.tv_assistant_network_test_flow_content);
        Button start = page.findViewById(R.id.btn_assistant_network_test_start);
        Button result = page.findViewById(R.id.btn_assistant_network_test_result);
        Button copy = page.findViewById(R.id.btn_assistant_network_test_copy);
        result.setVisibility(View.GONE);
        copy.setVisibility(View.GONE);
        int[] reachable = new int[1];
        page.findViewById(R.id.iv_assistant_network_test_go_back).setOnClickListener(v -> page.dismiss());
        start.setOnClickListener(v -> {
            if (mDa.mTcpingHosts.isEmpty() && mDa.mMtrHosts.isEmpty()) {
                content.setText(R.string.sdk_assistant_network_test_dialog_not_domain_tips);
                return;
            }
            if (!online()) {
                content.setText(R.string.sdk_assistant_network_test_dialog_not_network_tips);
                return;
            }
            start.setEnabled(false);
            content.setText("");
            reachable[0] = 0;
            mDa.mWorker.execute(() -> {
                for (String[] host : mDa.mTcpingHosts) {
                    String line = tcping(host[0], Integer.parseInt(host[1]), reachable);
                    mDa.mMainHandler.post(() -> content.append(line + "\n"));
                }
                for (String[] host : mDa.mMtrHosts) {
                    String line = trace(host[0], Integer.parseInt(host[1]), reachable);
                    mDa.mMainHandler.post(() -> content.append(line + "\n"));
                }
                mDa.mMainHandler.post(() -> {
                    start.setEnabled(true);
                    start.setText(R.string.sdk_assistant_network_test_dialog_restart_test);
                    result.setVisibility(View.VISIBLE);
                    copy.setVisibility(View.VISIBLE);
                });
            });
        });
        result.setOnClickListener(v -> toast(mActivity.getString(R.string.sdk_assistant_network_test_dialog_test_result)
                + ": " + reachable[0] + "/" + (mDa.mTcpingHosts.size() + mDa.mMtrHosts.size())));
        copy.setOnClickListener(v -> {
            copy(content.getText().toString());
            toast(mActivity.getString(R.string.sdk_assistant_network_test_dialog_copy_tips));
        });
        page.show();
    }

    /** Connects TCPING_TIMES times and gives the mean connect time. */
    private static String tcping(String host, int port, int[] reachable) {
        long total = 0;
        int ok = 0;
        String error = null;
        for (int i = 0; i < TCPING_TIMES; i++) {
            long begin = System.nanoTime();
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(host, port), TIMEOUT_MS);
                total += System.nanoTime() - begin;
                ok++;
            } catch (Exception e) {
                error = e.getClass().getSimpleName();
            }
        }
        if (ok > 0) {
            reachable[0]++;
        }
        return "tcping " + host + ":" + port + "  " + ok + "/" + TCPING_TIMES
                + (ok > 0 ? "  " + total / ok / 1000000 + " ms" : "  " + error);
    }

    /** Resolves the host and checks that it answers within maxHops hops. */
    private static String trace(String host, int maxHops, int[] reachable) {
        try {
            InetAddress address = InetAddress.getByName(host);
            boolean ok = address.isReachable(null, maxHops, TIMEOUT_MS);
            if (ok) {
                reachable[0]++;
            }
            return "trace " + host + " (" + address.getHostAddress() + ")  " + (ok ? "reachable" : "no answer")
                    + " within " + maxHops + " hops";
        } catch (Exception e) {
            return "trace " + host + "  " + e.getClass().getSimpleName();
        }
    }

    private void showUpdateLog() {
        Dialog page = dialog(R.layout.sdk_assistant_update_log_dialog);
        String deviceId = mDa.mBusinessParameters == null ? "" : mDa.mBusinessParameters.getDeviceId();
        TextView deviceText = page.findViewById(R.id.tv_assistant_update_log_device_id);
        deviceText.setText(mActivity.getString(R.string.sdk_assistant_update_log_dialog_current_devices_id) + ": " + deviceId);
        TextView dateText = page.findViewById(R.id.tv_assistant_update_log_date_text);
        EditText reason = page.findViewById(R.id.et_assistant_update_log_reason_text);
        TextView failHint = page.findViewById(R.id.tv_assistant_update_fail_hint);
        page.findViewById(R.id.iv_assistant_update_log_go_back).setOnClickListener(v -> page.dismiss());
        page.findViewById(R.id.ll_assistant_update_log_copy).setOnClickListener(v -> {
            copy(deviceId);
            toast(mActivity.getString(R.string.sdk_assistant_update_log_dialog_copy_tips));
        });
        page.findViewById(R.id.fl_assistant_update_log_select_date).setOnClickListener(v -> {
            List<String> dates = mDa.logDates();
            if (dates.isEmpty()) {
                toast(mActivity.getString(R.string.sdk_assistant_update_log_dialog_update_fail_no_support));
                return;
            }
            String[] items = dates.toArray(new String[0]);
            new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.sdk_assistant_update_log_dialog_log_date)
                    .setItems(items, (d, which) -> dateText.setText(items[which]))
                    .show();
        });
        page.findViewById(R.id.btn_assistant_update_log_button).setOnClickListener(v -> {
            String date = dateText.getText().toString();
            if (date.isEmpty()) {
                toast(mActivity.getString(R.string.sdk_assistant_update_log_dialog_select_date_tips));
            } else if (reason.getText().toString().trim().isEmpty()) {
                toast(mActivity.getString(R.string.sdk_assistant_update_log_dialog_problem_description_tips));
            } else if (!online()) {
                toast(mActivity.getString(R.string.sdk_assistant_update_log_dialog_not_network_tips));
            } else {
                failHint.setText("");
                ProgressDialog progress = ProgressDialog.show(mActivity,
                        mActivity.getString(R.string.sdk_assistant_update_log_dialog_progress_title),
                        mActivity.getString(R.string.sdk_assistant_update_log_dialog_progress_message));
                mDa.uploadLog(date, reason.getText().toString(), () -> {
                    progress.dismiss();
                    toast(mActivity.getString(R.string.sdk_assistant_update_log_dialog_update_success));
                    page.dismiss();
                }, (code, msg) -> {
                    progress.dismiss();
                    failHint.setText(mActivity.getString(R.string.sdk_assistant_update_log_dialog_update_fail)
                            + " (" + code + ")\n"
                            + mActivity.getString(R.string.sdk_assistant_update_log_dialog_update_log_fail_hint_1) + "\n"
                            + mActivity.getString(R.string.sdk_assistant_update_log_dialog_update_log_fail_hint_2));
                });
            }
        });
        page.show();
    }

    @SuppressWarnings("deprecation")
    private boolean online() {
        ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private void copy(String text) {
        ClipboardManager cm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    private void toast(String text) {
        Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
    }
}
