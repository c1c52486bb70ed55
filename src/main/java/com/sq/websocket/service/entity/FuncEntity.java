package com.sq.websocket.service.entity;

/**
 * 更高一级封装Action, 从外观上弱化協议內容
 * {@link #op}, {@link #ev}, {@link #appId}
 */
public class FuncEntity {
    // 协议类型
    // 通常可选取: 3-心跳, 5-订阅, 7-取消订阅
    public int op;
    // 事件
    public String ev;
    // 模块Id
    public String appId;
    // 用户数据
    public String msg;

    @Override
    public String toString() {
        // Example: appId "im", ev "chat", op 5 and msg "hi" give "im-chat(5)hi".
        return appId + "-" + ev + "(" + op + ")" + msg;
    }
}
