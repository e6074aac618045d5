package com.privaria.common.util;

/**
 * A request that can tell whether another request would do the same work.
 */
public interface Match4Req {
    boolean matchs(WorkReq req);
}
