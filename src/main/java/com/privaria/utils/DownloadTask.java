/*
 * Downloads one URL to a file, reporting start, whole-percent progress and a final success flag to
 * a listener. run() streams the response into a sibling .tmp file and only swaps it over the
 * target after a complete, uncancelled read. A volatile cancel flag, which cancelDownload can set
 * from any thread, is checked between 1024-byte chunks. Whatever the outcome, run() ends by asking
 * HttpDownloadManager to drop the task from its list, so a finished task is no longer found by its
 * URL.
 */
package com.privaria.utils;

import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import welberia.com.general.privaria.Config;

public class DownloadTask implements Runnable {

    private static final String TAG = "VPai_DownloadTask";

    private String mFileName = "";
    private String mFileUrl = "";
    private String mFilePath = "";
    /**
     * Volatile because cancelDownload is called from other threads while run() polls it; it is
     * never reset, so a cancelled task stays cancelled and cloneTask is the way to retry.
     */
    private volatile boolean mCancel = false;
    private boolean mDownloadSuccess = false;
    private int mProgress = 0;
    /**
     * Defaults to the camera folder; the four-argument constructor overrides it, and it is both
     * the folder checked for free space and the parent of mFilePath.
     */
    private String mDownloadSavePath = Config.WELBERIA_CAMERA_PATH;

    private HttpDownloadManager.OnDownloadListener mListener;

    private boolean mDeleteAfterDownload = false;

    public DownloadTask(String fileName, String fileUrl, HttpDownloadManager.OnDownloadListener listener) {
        mFileName = fileName;
        mFilePath = mDownloadSavePath + "/" + fileName;
        mFileUrl = fileUrl;
        mListener = listener;
    }

    /**
     * Delegating first builds the path under the default folder, so the path must be rebuilt here
     * after the save folder is replaced.
     */
    public DownloadTask(String fileName, String fileUrl, HttpDownloadManager.OnDownloadListener listener, String downloadSavePath) {
        this(fileName, fileUrl, listener);
        mDownloadSavePath = downloadSavePath;
        mFilePath = mDownloadSavePath + "/" + fileName;
    }

    public void setListener(HttpDownloadManager.OnDownloadListener listener) {
        mListener = listener;
    }

    public String getFileName() {
        return mFileName;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setDeleteAfterDownload(boolean delete) {
        this.mDeleteAfterDownload = delete;
    }

    public int getProgress() {
        return mProgress;
    }

    public String getFileUrl() {
        return mFileUrl;
    }

    public void cancelDownload() {
        if (mCancel == false) {
            mCancel = true;
        }
    }

    /**
     * Copies only name, URL, listener and save folder; progress, cancel state and the delete flag
     * start fresh, so a cancelled or finished download can be queued again.
     */
    public DownloadTask cloneTask() {
        return new DownloadTask(mFileName, mFileUrl, mListener, mDownloadSavePath);
    }

    @Override
    public void run() {
        // Progress 0 is reported right after start, so listeners have a progress value before any
        // bytes arrive.
        if (mListener != null) {
            mListener.onDownloadStart(this);
            mListener.onDownloadProgress(this, 0);
        }
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            URL url = new URL(mFileUrl);
            connection = (HttpURLConnection) url.openConnection();
            String pathName = mFilePath;
            String tempFileName = pathName + ".tmp";

            Log.d(TAG, "pathName = " + pathName);

            // May be -1 when the server sends no length; the space check below then always passes.
            int totalLength = connection.getContentLength();

            long available = Utils.getAvailableSpace(mDownloadSavePath);
            // Keeps a reserve of 300,000,000 on top of the file: with 1,000,000,000 available, any
            // length above 700,000,000 is refused. The early return still goes through finally,
            // which removes the task from the manager.
            if ((totalLength > available - 300 * 1000000)) {
                // not enough space
                if (mListener != null) {
                    mListener.onDownloadEnd(this, false);
                }
                return;
            }

            File tempFile = new File(tempFileName);
            File pathFile = new File(pathName);
            // The old file is only replaced after a finished, uncancelled download, so a failure
            // keeps any existing copy.
            inputStream = connection.getInputStream();

            // A leftover .tmp from an earlier attempt is removed so that createNewFile starts an
            // empty file.
            if (tempFile.exists()) {
                tempFile.delete();
            }

            String dir = pathFile.getParentFile().getAbsolutePath();
            Log.i(TAG, "dir = " + dir);
            File tempDir = new File(dir);
            // Creates the save folder on first use; createNewFile and the output stream need it to
            // exist.
            if (!tempDir.exists()) {
                tempDir.mkdirs();
            }
            tempFile.createNewFile();
            outputStream = new FileOutputStream(tempFile);
            byte[] buffer = new byte[1024];
            int offset = inputStream.read(buffer);

            int readLength = 0;
            int lastProgress = 0;
            while (offset != -1 && !mCancel) {
                outputStream.write(buffer, 0, offset);
                readLength += offset;
                // Float math avoids int overflow in readLength * 100; with totalLength 2048, the
                // first 1024-byte chunk gives 50. Listeners are told only when the whole percent
                // rises, not on every chunk.
                int progress = (int) (readLength * 1.0f / totalLength * 100.0f);
                if (progress > lastProgress) {
                    lastProgress = progress;
                    mProgress = progress;
                    if (mListener != null) {
                        mListener.onDownloadProgress(this, progress);
                    }
                }
                offset = inputStream.read(buffer);
            }

            outputStream.flush();
            outputStream.close();
            inputStream.close();
            // A cancel between chunks ends here with the target file untouched; the partial .tmp
            // is deleted below.
            if (mCancel) {
                if (mListener != null) {
                    mListener.onDownloadEnd(this, false);
                }
            } else {
                if (pathFile.exists()) {
                    Log.i(TAG, "file exists,delete it");
                    pathFile.delete();
                }
                // Progress 100 and success are sent only after this rename, so a listener that
                // sees success can open the file under its final name.
                tempFile.renameTo(pathFile);
                mProgress = 100;
                mDownloadSuccess = true;
                if (mListener != null) {
                    mListener.onDownloadProgress(this, 100);
                    mListener.onDownloadEnd(this, true);
                }
            }
            // The successful path has already moved the temp file, so this mainly clears the
            // partial file left by a cancel.
            if (tempFile.exists()) {
                tempFile.delete();
            }
        } catch (MalformedURLException e) {
            // Any URL or I/O failure, including one in the middle of the stream, reports failure
            // without touching the existing target; a partial .tmp may stay behind for
            // deleteAllTmpFile to remove.
            Log.e(TAG, e.getMessage());
            if (mListener != null) {
                mListener.onDownloadEnd(this, false);
            }
        } catch (IOException ioe) {
            Log.e(TAG, ioe.getMessage());
            if (mListener != null) {
                mListener.onDownloadEnd(this, false);
            }
        } finally {
            // The normal path already closed both streams; these calls cover early returns and
            // exceptions.
            closeQuietly(outputStream);
            closeQuietly(inputStream);
            if (connection != null) {
                connection.disconnect();
            }
            // Every exit path, success included, removes the task from the manager's list and sets
            // its cancel flag, so getDownloadTask stops returning it.
            HttpDownloadManager.instance().cancelDownload(this);
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.e(TAG, "close failed: " + e.getMessage());
            }
        }
    }

}
