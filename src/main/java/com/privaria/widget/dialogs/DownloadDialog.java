/*
 * Downloads one file while showing a progress dialog. startDownload checks free space and whether
 * the file already exists, shows the dialog and hands a DownloadTask to HttpDownloadManager. The
 * listener callbacks become messages to handler, which updates the bar and percentage and, at the
 * end, shows a success or error toast and dismisses. The cancel button, back and a touch outside
 * all go through stopDownload, which cancels the task and closes the dialog.
 */
package com.privaria.widget.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.ed.happlyhome.R;
import com.ed.happlyhome.application.GlobalApplication;
import com.privaria.gallery.FileInfo;
import com.privaria.utils.DownloadTask;
import com.privaria.utils.HttpDownloadManager;
import com.privaria.utils.Utils;
import com.privaria.widget.IDownload;

import welberia.com.general.privaria.Config;

/**
 * @description 显示文件下载的弹窗
 */
public class DownloadDialog extends DialogFragment implements IDownload,View.OnClickListener{
    private static final String TAG = DownloadDialog.class.getSimpleName();
    private static final int MSG_PROGRESS_CHANGE = 0;
    private static final int MSG_DOWNLOAD_FINISH = 1;
    private static final String KEY_SUCCESS = "KEY_SUCCESS";

    private TextView tv_download;
    private ProgressBar pb_download;
    private Button bt_cancel;

    /**
     * Created without a looper argument, so it handles messages on the thread that builds the
     * dialog; download callbacks reach the views only through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_PROGRESS_CHANGE:
                    pb_download.setProgress(msg.arg1);
                    // arg1 is shown as a whole percentage, so 42 becomes "42%".
                    tv_download.setText(msg.arg1 +"%");
                    break;
                case MSG_DOWNLOAD_FINISH:
                    // The dialog may be gone already (closed by back, a touch outside or cancel).
                    if (!isAdded()) {
                        break;
                    }
                    // The outcome travels in the message's data bundle under KEY_SUCCESS.
                    String content = msg.getData().getBoolean(KEY_SUCCESS)?
                            getResources().getString(R.string.download_success):
                            getResources().getString(R.string.download_error);
                    GlobalApplication.sVEyesToast.show(content);
                    dismiss();
                    break;
            }
        }
    };
    private HttpDownloadManager.OnDownloadListener onDownloadListener = new HttpDownloadManager.OnDownloadListener() {
        @Override
        public void onDownloadStart(final DownloadTask task) {
        }

        @Override
        public void onDownloadProgress(DownloadTask task, int pro) {
            Message msg = Message.obtain();
            msg.arg1 = pro;
            msg.what = MSG_PROGRESS_CHANGE;
            handler.sendMessage(msg);
        }

        @Override
        public void onDownloadEnd(final DownloadTask task, boolean success) {
            //通知UI下载完毕
            Message msg = Message.obtain();
            msg.what = MSG_DOWNLOAD_FINISH;
            // getData() creates the bundle if the message has none, so the flag can be stored
            // directly.
            msg.getData().putBoolean(KEY_SUCCESS,success);
            handler.sendMessage(msg);
        }
    };
    private DownloadTask downloadTask;

    @Override
    public void onClick(View view) {
        stopDownload();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_download,null);
        bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
        tv_download = (TextView) view.findViewById(R.id.tv_download);
        pb_download = (ProgressBar) view.findViewById(R.id.pb_download);
        bt_cancel.setOnClickListener(this);
        getDialog().setTitle(getResources().getString(R.string.wait_for_download));
        return view;
    }

    /**
     * Back or a touch outside closes the dialog; the download stops with it, as with cancel.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        stopDownload();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 开始下载文件
     */
    @Override
    public void startDownload(FileInfo info, FragmentManager fragmentManager) {
        if (isDownload(info)){
            // The dialog is shown only when the checks pass; otherwise isDownload has already
            // shown a toast saying why.
            show(fragmentManager,TAG);
            downloadFile(info);
        }
    }

    /**
     * 下载文件
     * @param info 文件信息
     */
    private void downloadFile(FileInfo info) {
        // Any task the manager already holds for the same URL is cancelled before a new one is
        // made.
        DownloadTask task = HttpDownloadManager.instance().getDownloadTask(info.url);
        if (task != null) {
            HttpDownloadManager.instance().cancelDownload(task);
        }
        downloadTask = new DownloadTask(info.name,info.url, onDownloadListener);
        // The FileInfo is registered against the new task in the manager's map before the download
        // is requested.
        HttpDownloadManager.instance().getDownloadInfos().put(downloadTask, info);
        HttpDownloadManager.instance().requestDownload(downloadTask);
    }

    /**
     * 判断是否需要下载
     */
    private boolean isDownload(FileInfo info) {
        boolean ret = true;
        // Refuses the file unless it fits with 300000000 left over: with 1000000000 free, anything
        // larger than 700000000 fails.
        long sdFree = Utils.getAvailableSpace(Config.WELBERIA_CAMERA_PATH);
        long needFree = info.lsize;
        if (needFree > (sdFree - 300000000L)) {
            ret = false;
            GlobalApplication.showToast(R.string.download_low_storage);
        }

        // Both checks always run, so both toasts can show for one file.
        if (Utils.isFileExist(info.getFullPath())){
            ret = false;
            GlobalApplication.showToast(R.string.already_downloaded);
        }
        return ret;
    }

    /**
     * 停止下载文件
     */
    @Override
    public void stopDownload() {
        // A dialog the system recreated (after a rotation) has no task of its own.
        if (downloadTask != null) {
            downloadTask.cancelDownload();
        }
        dismiss();
    }
}
