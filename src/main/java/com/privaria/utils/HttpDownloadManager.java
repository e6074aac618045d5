/*
 * Keeps one process-wide manager that queues DownloadTask runnables on a single HandlerThread, so
 * queued downloads run one after another in posting order, while requestMultiDownload gives a task
 * its own thread. The task list is the shared state; every access inside this class synchronizes
 * on the list itself, and tasks remove themselves through cancelDownload when their run ends. At
 * construction a cleanup job is posted first, so leftover .tmp files are removed before any
 * download queued later starts.
 */
package com.privaria.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.privaria.gallery.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import welberia.com.general.privaria.Config;

/**
 * Runs HTTP download tasks on a background thread.
 */
public class HttpDownloadManager {
    private static final String TAG = "Vpai_HttpDownloadManager";

    public static interface OnDownloadListener {
        public void onDownloadStart(DownloadTask task);

        public void onDownloadProgress(DownloadTask task, int progress);

        public void onDownloadEnd(DownloadTask task, boolean success);
    }

    /**
     * Set by create(), which replaces any existing instance; instance() creates it lazily on first
     * call.
     */
    private static HttpDownloadManager sIns = null;

    private Handler mWorkHandler = null;
    private HandlerThread mWorkThread = null;

    private List<DownloadTask> mTaskLists = new ArrayList<DownloadTask>();
    private Map<DownloadTask, FileInfo> mDownloadInfos = new HashMap<DownloadTask, FileInfo>();

    private HttpDownloadManager() {
        mWorkThread = new HandlerThread("HttpDownload");
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());
        deleteAllTmpFile();
    }

    public static void create() {
        sIns = new HttpDownloadManager();
    }

    public static void destory() {
        if (sIns == null)
            return;
        // Cancelling sets each task's flag so a running download stops at its next chunk, and
        // removeCallbacks drops those still waiting in the queue.
        synchronized (sIns.mTaskLists) {
            for (DownloadTask task : sIns.mTaskLists) {
                task.cancelDownload();
                sIns.mWorkHandler.removeCallbacks(task);
            }
            sIns.mTaskLists.clear();
        }
        // quit discards messages still in the queue, including tasks posted without being listed.
        sIns.mWorkThread.quit();
    }

    public static HttpDownloadManager instance() {
        if (sIns == null) {
            create();
        }
        return sIns;
    }

    /**
     * Only direct children of Config.WELBERIA_CAMERA_PATH are scanned. Subfolders, hidden names and
     * tasks using a custom save path are not touched.
     */
    public void deleteAllTmpFile() {
        // Runs on the worker thread, so it never overlaps a download started through
        // requestDownload, which shares that thread.
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                File dir = new File(Config.WELBERIA_CAMERA_PATH);
                if (!dir.isDirectory() || !dir.exists()) {
                    return;
                }

                File[] files = dir.listFiles();
                if (files == null) {
                    return;
                }

                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    if (file.isDirectory()) {
                        continue;
                    }
                    String name = file.getName();
                    // Only names ending in .tmp are deleted, the suffix DownloadTask uses while
                    // writing.
                    if ((name.length() > 0) && (!name.startsWith("."))) {
                        if (name.endsWith(".tmp")) {
                            Log.d(TAG, "delete tmp file: " + name);
                            file.delete();
                        }
                    }
                }
            }
        });
    }

    public DownloadTask getDownloadTask(String url) {
        synchronized (mTaskLists) {
            for (DownloadTask task : mTaskLists) {
                // Exact match on the full URL; if the same URL was queued twice, the first listed
                // task is returned.
                if (task.getFileUrl().equals(url)) {
                    return task;
                }
            }
        }
        return null;
    }

    public boolean hasDownloadingFile(String dir) {
        synchronized (mTaskLists) {
            for (DownloadTask task : mTaskLists) {
                if (task.getFileUrl().startsWith(dir)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void cancelDownloadInDir(String dir) {
        synchronized (mTaskLists) {
            Iterator<DownloadTask> iterator = mTaskLists.iterator();
            while (iterator.hasNext()) {
                DownloadTask task = iterator.next();
                if (task.getFileUrl().startsWith(dir)) {
                    // Removing through the iterator avoids a ConcurrentModificationException
                    // mid-scan; removeCallbacks only affects tasks still queued, while a running
                    // one stops through its flag.
                    iterator.remove();
                    task.cancelDownload();
                    mWorkHandler.removeCallbacks(task);
                }
            }
        }
    }

    public void requestDownload(DownloadTask task) {
        synchronized (mTaskLists) {
            mTaskLists.add(task);
        }
        mWorkHandler.post(task);
    }

    public void requestDownloadWithNoAddToList(DownloadTask task) {
        // The task is not listed, so getDownloadTask, hasDownloadingFile and cancelDownloadInDir
        // never see it.
        mWorkHandler.post(task);
    }

    public void requestMultiDownload(DownloadTask task) {
        synchronized (mTaskLists) {
            mTaskLists.add(task);
        }
        // A new thread per call lets several such downloads run in parallel with the queued ones.
        Thread thread = new Thread(task);
        thread.start();
    }

    public void cancelDownload(DownloadTask task) {
        synchronized (mTaskLists) {
            // Also called by each task at the end of its own run; removing a task that is not in
            // the list changes nothing.
            mTaskLists.remove(task);
        }
        task.cancelDownload();
        mWorkHandler.removeCallbacks(task);
    }

    public List<DownloadTask> getAllDownloadTask() {
        synchronized (mTaskLists) {
            return mTaskLists;
        }
    }

    public Map<DownloadTask, FileInfo> getDownloadInfos() {
        // The map is returned as is and is not guarded by any lock in this class.
        return mDownloadInfos;
    }

}
