package com.cyrelia.platform37;

import android.os.Bundle;

/**
 * Receives the exit dialog result: exit confirmed with data, or cancelled.
 */
public interface ExitCallback {

    /**
     * 退出时
     *
     * @param data Bundle
     */
    void onExit(
            Bundle data
    );

    /**
     * 取消退出
     */
    void onCancel();

}
