package com.torderix.kr.car;

// 推送服务回调：连接状态、消息和客户端变化
interface PushCallback {
    void onEvent(int type, String obj, boolean connected);
}
