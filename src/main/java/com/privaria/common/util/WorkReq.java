package com.privaria.common.util;

/**
 * One job for a WorkThread: execute() runs on the worker, cancel() asks it to stop or drop its
 * result.
 */
public interface WorkReq {
    void execute();

    void cancel();
}
