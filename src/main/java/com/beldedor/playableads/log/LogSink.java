package com.beldedor.playableads.log;

/**
 * 日志输出
 */
public interface LogSink {
    /**
     * 输出日志
     *
     * @param message
     *            日志
     */
    void write(String message);
}
