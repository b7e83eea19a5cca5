/*
 * Shared connection state codes and timing settings for an IM client, held as public static
 * fields. None of them is final, so any code in the process can read or reassign them at runtime.
 * Only the resend-check timestamp has an accessor pair.
 */
package com.belvinia.im.config;

public class IMClientConstant {
    //判断连接上下状态
    public static int WEBSOCKET_CONNECTED = 1;
    public static int WEBSOCKET_DISCONNECTED = -1;
    public static int WEBSOCKET_CONNECTING = 0;
        //重连间隔时间
        public static long RECONN_INTER_TIME = 0;
        //最大重连间隔
        public static long MAX_RECONN_INTER_TIME = 30000;
        //上次重连时间（时间戳）
        public static long LAST_RECONN_TIME = 0;
        //心跳时间间隔
        public static long HEART_BEAT_TIME = 60000;
        // 多久未收到消息断开连接时间
        public static long REC_TIMEOUT = 120000;
        //上次检查reSend的时间（时间戳）
        public static long LAST_CHECK_RESEND_TIME = 0;
        //检查reSend的时间间隔
        public static long CHECK_RESEND_TIME = 120000;
        //未登陆或者重连的睡眠时间间隔
        public static long SLEEP_TIME = 10000;


    /**
     * Reads and writes the same shared static field that direct access uses, with no
     * synchronization around it.
     */
    public static long getLAST_CHECK_RESEND_TIME() {
        return LAST_CHECK_RESEND_TIME;
    }

    public static void setLAST_CHECK_RESEND_TIME(long LAST_CHECK_RESEND_TIME) {
        IMClientConstant.LAST_CHECK_RESEND_TIME = LAST_CHECK_RESEND_TIME;
    }
}
