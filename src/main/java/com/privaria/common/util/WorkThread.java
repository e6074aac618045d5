/*
 * Runs WorkReqs one at a time on a single daemon thread, in the order addReq queued them; the
 * queue and the running request are shared with other threads under the object's lock. Callers may
 * check for duplicates before queueing, cancel everything, or exit. After exit the thread ends and
 * new requests are ignored. The thread must be started with start() before queued work runs.
 */
package com.privaria.common.util;

import java.util.LinkedList;

/**
 * Worker thread that runs queued WorkReqs one after another.
 */
public class WorkThread extends Thread {
    private final LinkedList<WorkReq> mReqs = new LinkedList<WorkReq>();
    private WorkReq mCurrent;
    /**
     * Set when the running request was cancelled, so isDuplicateWorking lets an identical new
     * request queue behind it.
     */
    private boolean mCurrentCancelled;
    private boolean mExit;

    public WorkThread() {
        super("WorkThread");
        setDaemon(true);
    }

    public synchronized void addReq(WorkReq req) {
        if (mExit) {
            return;
        }
        mReqs.add(req);
        notifyAll();
    }

    /**
     * True when the running request (unless cancelled) or a queued one does the same work as req.
     */
    public synchronized boolean isDuplicateWorking(WorkReq req) {
        if (!(req instanceof Match4Req)) {
            return false;
        }
        Match4Req m = (Match4Req) req;
        if (mCurrent != null && !mCurrentCancelled && m.matchs(mCurrent)) {
            return true;
        }
        for (WorkReq r : mReqs) {
            if (m.matchs(r)) {
                return true;
            }
        }
        return false;
    }

    /** Cancels the running request and drops every queued one. */
    public synchronized void cancelReqsList() {
        for (WorkReq r : mReqs) {
            r.cancel();
        }
        mReqs.clear();
        if (mCurrent != null) {
            mCurrent.cancel();
            mCurrentCancelled = true;
        }
    }

    public void exit() {
        synchronized (this) {
            mExit = true;
            cancelReqsList();
            notifyAll();
        }
        interrupt();
    }

    @Override
    public void run() {
        while (true) {
            WorkReq req;
            synchronized (this) {
                while (!mExit && mReqs.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        // exit() sets mExit before interrupting
                    }
                }
                // Checked after waking, so exit ends the loop even if requests are still queued.
                if (mExit) {
                    return;
                }
                req = mReqs.removeFirst();
                mCurrent = req;
                mCurrentCancelled = false;
            }
            try {
                // Runs outside the lock so that addReq, cancelReqsList and isDuplicateWorking
                // don't wait for the request to finish; a RuntimeException is logged and the
                // thread moves on to the next request.
                req.execute();
            } catch (RuntimeException e) {
                android.util.Log.e("WorkThread", "request failed", e);
            }
            synchronized (this) {
                mCurrent = null;
            }
        }
    }
}
