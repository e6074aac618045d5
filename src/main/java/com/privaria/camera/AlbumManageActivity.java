/*
 * Shows the photos and videos from the camera directory in a grid with sticky headers, split into
 * a photo tab and a video tab, and lets the user open, share or delete them. Each resume starts a
 * FileScanner scan whose result is posted to messageHandler as SCAN_FINISHED_END; the handler
 * splits it into mPhotoList and mVideoList and copies the current tab's list into mFileList, the
 * list the adapter was built with. Selection is kept twice, in mSelectFileList and in each entry's
 * selected flag, and every path that leaves select mode clears both. Deletion runs on
 * DeleteThread, which reports back through messageHandler and then rescans on success.
 */
package com.privaria.camera;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.application.GlobalApplication;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.privaria.BaseActivity;
import com.privaria.common.ThumbnailCacheManager;
import com.privaria.common.util.FileMediaType;
import com.privaria.gallery.FileGridListAdapter;
import com.privaria.gallery.FileInfo;
import com.privaria.gallery.FileScanner;
import com.privaria.gallery.PhotoActivity;
import com.privaria.gallery.VideoActivity;
import com.privaria.utils.SocialShareUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import welberia.com.general.privaria.Config;

public class AlbumManageActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private static final String TAG = AlbumManageActivity.class.getSimpleName();
    
    private StickyGridHeadersGridView mGridView;

    private FileScanner mFileScanner;

    private FileGridListAdapter mGridViewFileAdapter;

    private static final String CAMERA_PATH = Config.WELBERIA_CAMERA_PATH;

    /**
     * Overwritten by the scanner's onResult with the scanned path; refresh and the rescan after a
     * successful delete use it.
     */
    private String mCurrentPath = CAMERA_PATH;

    /**
     * Handed to the adapter in initViews, so it is only cleared and refilled in place, never
     * replaced; a new list would leave the adapter showing the old one.
     */
    private List<FileInfo> mFileList = new ArrayList<FileInfo>();

    private List<FileInfo> mPhotoList = new ArrayList<FileInfo>();

    private List<FileInfo> mVideoList = new ArrayList<FileInfo>();

    /**
     * Holds the same FileInfo objects whose selected flag is true, so the two must be changed
     * together.
     */
    private List<FileInfo> mSelectFileList = new ArrayList<FileInfo>();

    private boolean mSelectMode = false;

    private ProgressDialog mProgressDialog;

    private View mSelectedBarView;

    private ImageView mSelectView;

    private boolean isSharing = false;

    private Button mBtnPhoto;
    private Button mBtnVideo;
    private ImageView ivBack;
    private TextView mNoFile;

    /**
     * Decides which of the two split lists a finished scan copies into mFileList, so a rescan
     * keeps the user on the same tab.
     */
    private boolean isPhotoTab = true;
    private AlertDialog mDeleteDialog;

    private DeleteThread mDeleteThread;

    /**
     * Message codes read by messageHandler; DeleteThread sends the two progress-dialog codes from
     * its worker thread.
     */
    public static final int DISMISS_PROGRESS_DIALOG = 1000;

    public static final int SHOW_PROGRESS_DIALOG = 1001;

    public static final int SCAN_FINISHED = 1002;

    public static final int SCAN_FINISHED_END = 1003;

    public static final int REFRESH_PAHT = 1004;

    /**
     * Built without a Looper, so it binds to the thread that constructs the activity, the main
     * thread; every view change requested from other threads goes through here.
     */
    final Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case (DISMISS_PROGRESS_DIALOG): {
                    mProgressDialog.dismiss();
                    break;
                }
                case (SHOW_PROGRESS_DIALOG): {
                    mProgressDialog.show();
                    break;
                }
                case SCAN_FINISHED_END:
                    // The list passed to onResultList by the scanner.
                    List<FileInfo> fileList = (List<FileInfo>) msg.obj;
                    mPhotoList.clear();
                    mVideoList.clear();
                    mFileList.clear();
                    // Any type other than TYPE_PHOTO falls into the video list.
                    for (FileInfo info : fileList) {
                        if (info.fileType == FileMediaType.TYPE_PHOTO) {
                            mPhotoList.add(info);
                        } else {
                            mVideoList.add(info);
                        }
                    }
                    if (isPhotoTab) {
                        mFileList.addAll(mPhotoList);
                        mNoFile.setText(getString(R.string.no_photo));
                    } else {
                        mFileList.addAll(mVideoList);
                        mNoFile.setText(getString(R.string.no_video));
                    }
                    if (mFileList.size() > 0) {
                        mNoFile.setVisibility(View.GONE);
                    } else {
                        mNoFile.setVisibility(View.VISIBLE);
                    }
                    Log.d(TAG, "SCAN_FINISHED_END size=" + mFileList.size());
                    mGridViewFileAdapter.notifyDataSetChanged();
                    // A new scan replaces the entries, so any selection is dropped and select mode
                    // is left.
                    mSelectMode = false;
                    mSelectFileList.clear();
                    cleanListSeleted();
                    setSelectMode(mSelectMode);
                    // invalidateOptionsMenu needs API 14, hence the version check.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        invalidateOptionsMenu();
                    }
                    break;
                case REFRESH_PAHT:
                    refresh();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Resets flags only on entries currently in mFileList, that is, the visible tab.
     */
    private void cleanListSeleted() {
        for (FileInfo info : mFileList) {
            info.selected = false;
        }
    }

    private void initViews() {
        mBtnPhoto = (Button) findViewById(R.id.btn_album_photo);
        mBtnVideo = (Button) findViewById(R.id.btn_album_video);
        ivBack = (ImageView) findViewById(R.id.iv_back);

        mBtnPhoto.setOnClickListener(this);
        mBtnVideo.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        mNoFile = (TextView) findViewById(R.id.phone_no_file);
        mGridView = (StickyGridHeadersGridView) findViewById(R.id.gridview);

        // The adapter holds a reference to mFileList itself; notifyDataSetChanged after each
        // in-place change is what refreshes the grid.
        mGridViewFileAdapter = new FileGridListAdapter(this, mFileList, false);
        mGridView.setAdapter(mGridViewFileAdapter);
        mGridView.setOnItemClickListener(this);
        mGridView.setOnItemLongClickListener(this);
        // Paired with the removal in onDestroy so the cache stops calling back into an adapter of
        // a destroyed activity.
        ThumbnailCacheManager.instance().addThumbnailCacheListener(mGridViewFileAdapter);

        // Not cancelable, so it stays up until DeleteThread sends DISMISS_PROGRESS_DIALOG.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.deleting_files));
        mProgressDialog.setCancelable(false);

        mSelectedBarView = findViewById(R.id.id_selected_bar);
        findViewById(R.id.id_share).setOnClickListener(this);
        mSelectView = (ImageView) mSelectedBarView.findViewById(R.id.id_select);
        mSelectView.setOnClickListener(this);
        findViewById(R.id.id_delete).setOnClickListener(this);

        // Built once and reused; onClick only shows it when it is not already showing.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
        builder.setTitle(getString(R.string.delete_dlg_title));
        builder.setMessage(getString(R.string.delete_dlg_msg));
        builder.setPositiveButton(getString(R.string.delete),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // A copy is needed because mSelectFileList is cleared on the next lines
                        // while the thread may still be iterating its list.
                        List<FileInfo> deleteList = new ArrayList<FileInfo>();
                        deleteList.addAll(mSelectFileList);
                        mDeleteThread = new DeleteThread(deleteList);
                        mDeleteThread.start();
                        mSelectMode = false;
                        mSelectFileList.clear();
                        cleanListSeleted();
                        setSelectMode(mSelectMode);
                    }
                }
                );
        builder.setNegativeButton(getString(R.string.cancel_file),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
                );
        mDeleteDialog = builder.create();
    }

    /**
     * Compares sizes only; an empty tab never counts as all selected. For example, 3 shown files
     * with 3 selected gives true, and 0 with 0 gives false.
     */
    private boolean isSelectAll() {
        return mFileList.size() == 0 ? false : mFileList.size() == mSelectFileList.size();
    }

    /**
     * Reuses mPhotoList from the last scan; no rescan happens on a tab switch.
     */
    private void onClickPhotoButton() {
        isPhotoTab = true;
        mFileList.clear();
        mFileList.addAll(mPhotoList);
        mGridViewFileAdapter.notifyDataSetChanged();
        mBtnPhoto.setTextColor(getResources().getColor(R.color.font_text_blue));
        mBtnVideo.setTextColor(getResources().getColor(R.color.bg_press_stroke));
        if (mPhotoList.size() == 0) {
            mNoFile.setVisibility(View.VISIBLE);
            mNoFile.setText(getString(R.string.no_photo));
        } else {
            mNoFile.setVisibility(View.GONE);
        }
    }

    private void onClickSelectButton() {
        mSelectMode = !mSelectMode;
        mSelectFileList.clear();
        cleanListSeleted();
        setSelectMode(mSelectMode);
    }

    private void onClickVideoButton() {
        isPhotoTab = false;
        mFileList.clear();
        mFileList.addAll(mVideoList);
        mGridViewFileAdapter.notifyDataSetChanged();
        mBtnPhoto.setTextColor(getResources().getColor(R.color.bg_press_stroke));
        mBtnVideo.setTextColor(getResources().getColor(R.color.font_text_blue));
        if (mVideoList.size() == 0) {
            mNoFile.setVisibility(View.VISIBLE);
            mNoFile.setText(getString(R.string.no_video));
        } else {
            mNoFile.setVisibility(View.GONE);
        }
    }

    /**
     * Select mode state for the grid lives in the adapter; this only forwards the flag.
     */
    private void setSelectMode(boolean selectMode) {
        mGridViewFileAdapter.setSelectMode(selectMode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_album_photo:
                onClickPhotoButton();
                break;
            case R.id.btn_album_video:
                onClickVideoButton();
                break;
            // Delete needs at least one selected file, and the dialog is only shown, not stacked,
            // on repeated taps.
            case R.id.id_delete:
                if (isSharing) {
                    return;
                }
                if (mSelectFileList.size() == 0) {
                    GlobalApplication.getInstance().showToast(R.string.error_select_more_one_file);
                    return;
                }
                if (!mDeleteDialog.isShowing()) {
                    mDeleteDialog.show();
                }
                break;
            case R.id.id_select:
                // Toggles between selecting every visible entry and clearing all, and swaps the
                // icon to offer the opposite action next time.
                if (!isSelectAll()) {
                    mSelectFileList.clear();
                    for (FileInfo info : mFileList) {
                        info.selected = true;
                        mSelectFileList.add(info);
                    }
                    mSelectView.setImageDrawable(getResources().getDrawable(R.drawable.un_select_all));
                } else {
                    mSelectFileList.clear();
                    for (FileInfo info : mFileList) {
                        info.selected = false;
                    }
                    mSelectView.setImageDrawable(getResources().getDrawable(R.drawable.select_all));
                }
                mGridViewFileAdapter.notifyDataSetChanged();
                break;
            case R.id.id_share: {
                // Sharing allows either one to six photos or exactly one video, never a mix. For
                // example, 2 photos plus 1 video is rejected, 0 photos and 1 video passes, and 7
                // photos hit the limit toast. Other file types are not counted, so a selection of
                // only those gets the no-selection toast.
                int photoCount = 0;
                int videoCount = 0;
                for (FileInfo info : mSelectFileList) {
                    if (info.fileType == FileMediaType.TYPE_PHOTO) {
                        photoCount++;
                    } else if (info.fileType == FileMediaType.TYPE_VIDEO) {
                        videoCount++;
                    }
                }
                if (photoCount == 0 && videoCount == 0) {
                    GlobalApplication.getInstance().showToast(R.string.error_select_more_one_file);
                    return;
                }
                if (photoCount == 0) {
                    if (videoCount > 1) {
                        GlobalApplication.getInstance().showToast(
                                R.string.share_file_mimetype_not_supported);
                        return;
                    }
                } else {
                    if (videoCount != 0) {
                        GlobalApplication.getInstance().showToast(
                                R.string.share_file_mimetype_not_supported);
                        return;
                    } else {
                        if (photoCount > 6) {
                            GlobalApplication.getInstance().showToast(
                                    R.string.msg_input_photo_limit_count6);
                            return;
                        }
                    }
                }
                showShareWindow(mSelectFileList);
            }
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * After handing the files to the share utility, it flips mSelectMode, so when reached from
     * select mode it leaves select mode and clears the selection.
     */
    private void showShareWindow(List<FileInfo> fileInfos) {
        SocialShareUtil.instance().share2Others(this, fileInfos, false);
        mSelectMode = !mSelectMode;
        mSelectFileList.clear();
        cleanListSeleted();
        setSelectMode(mSelectMode);
        invalidateOptionsMenu();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_tab_album);
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ThumbnailCacheManager.instance().removeThumbnailCacheListener(mGridViewFileAdapter);
    }

    /**
     * Outside select mode a ".." entry scans the parent of mCurrentPath, a directory is scanned,
     * and a file is opened; in select mode the tap toggles that entry in both selection stores.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FileInfo info = (FileInfo) mGridViewFileAdapter.getItem(position);
        if (!mSelectMode) {
            if (info.name.equals("..")) {
                String parentPath = new File(mCurrentPath).getParent();

                runFileList(parentPath);
            } else {
                String path = info.getFullPath();
                File file = new File(path);
                if (file.isDirectory()) {

                    runFileList(path);
                } else {
                    openFile(info);
                    // Tells the adapter which cell was last touched.
                    mGridViewFileAdapter.setCurrentPosition(position);
                }
            }
        } else {
            isSelectAll();
            if (mSelectFileList.contains(info)) {
                info.selected = false;
                mSelectFileList.remove(info);
                mGridViewFileAdapter.setCurrentPosition(position);
            } else {
                info.selected = true;
                mSelectFileList.add(info);
                mGridViewFileAdapter.setCurrentPosition(position);
            }
            isSelectAll();
        }
    }

    /**
     * Long press toggles select mode; entering it starts a fresh selection holding only the
     * pressed item. Returning true consumes the press so no item click follows.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        int sdkVerson = Build.VERSION.SDK_INT;
        if (mGridViewFileAdapter.getItem(position) != null) {
            FileInfo info = (FileInfo) mGridViewFileAdapter.getItem(position);
            if (mSelectMode) {
                mSelectMode = false;
                mSelectFileList.clear();
                cleanListSeleted();
                setSelectMode(mSelectMode);
                if (sdkVerson >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    invalidateOptionsMenu();
                }
            } else {
                mSelectMode = true;
                mSelectFileList.clear();
                cleanListSeleted();
                info.selected = true;
                mSelectFileList.add(info);
                setSelectMode(mSelectMode);
                if (sdkVerson >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    invalidateOptionsMenu();
                }
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.multiple) {//启动多选面板的"多选"选项。
            mSelectMode = !mSelectMode;
            item.setTitle(mSelectMode ? R.string.menu_unselect : R.string.menu_select);
            mSelectFileList.clear();
            cleanListSeleted();
            setSelectMode(mSelectMode);
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Every resume rescans from CAMERA_PATH rather than mCurrentPath, so a browsed subdirectory is
     * reset to the camera root.
     */
    @Override
    public void onResume() {
        super.onResume();
        setSelectMode(false);
        runFileList(CAMERA_PATH, 1);
    }

    public void refresh() {
        runFileList(mCurrentPath);
    }

    /**
     * The panorama flag is true when the path contains "Pano" anywhere; a failure to start the
     * viewer is caught and printed instead of crashing.
     */
    private void openFile(FileInfo info) {
        Intent intent = null;
        String path = info.getFullPath();
        if (info.fileType == FileMediaType.TYPE_PHOTO) {
            intent = new Intent(this, PhotoActivity.class);
            intent.putExtra("media_url", path);
            intent.putExtra("media_is_pir", false);
            intent.putExtra("media_is_pano", path.contains("Pano"));
        } else if (info.fileType == FileMediaType.TYPE_VIDEO) {
            intent = new Intent(this, VideoActivity.class);
            intent.putExtra("media_url", path);
            intent.putExtra("media_is_pir", false);
            intent.putExtra("media_is_pano", path.contains("Pano"));
        }
        try {
            startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shorthand for a scan with type 1.
     */
    private boolean runFileList(String path) {
        return runFileList(path, 1);
    }

    /**
     * Returns false without scanning for a null or empty path. The scanner is created once and
     * reused; only type 1 starts a scan, and other values just ensure it exists.
     */
    private boolean runFileList(String path, int type) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        Log.d(TAG, "runFileList, path=" + path);
        if (mFileScanner == null) {
            mFileScanner = new FileScanner() {

                @Override
                public void onResult(int result, String path, ArrayList<FileInfo> arrayList) {
                    // Records the scanned path and lets the scanner assign header ids that group
                    // the grid's sticky headers.
                    mCurrentPath = path;
                    mFileScanner.generateHeaderId(arrayList);
                }

                @Override
                public void onResultList(List<FileInfo> list) {
                    // Dropping a pending older result means only the newest list is applied when
                    // scans overlap.
                    messageHandler.removeMessages(SCAN_FINISHED_END);

                    Message msg = new Message();
                    msg.what = SCAN_FINISHED_END;
                    msg.obj = list;
                    messageHandler.sendMessage(msg);
                }
            };
        }
        if (type == 1) {
            mFileScanner.startScanner(path, false);
        }

        return true;
    }

    /**
     * Deletes a fixed list off the main thread and reports through messageHandler, since it may
     * not touch views itself.
     */
    private class DeleteThread extends Thread {

        private List<FileInfo> mDeleteList;

        private boolean mCancel = false;

        public DeleteThread(List<FileInfo> list) {
            mDeleteList = list;
        }

        @Override
        public void run() {
            // Shows the progress dialog through the handler; removing a pending copy first keeps
            // only one request queued.
            messageHandler.removeMessages(SHOW_PROGRESS_DIALOG);
            messageHandler.sendEmptyMessage(SHOW_PROGRESS_DIALOG);
            boolean result = true;
            // Stops at the first failure or cancel, leaving files already deleted gone. Entries
            // named ".." are skipped, and paths that are neither an existing file nor a directory
            // are passed over and count as success.
            for (FileInfo info : mDeleteList) {
                if (mCancel) {
                    result = false;
                    break;
                }
                if (info.name.equals("..")) {
                    continue;
                }
                String path = info.getFullPath();
                File file = new File(path);

                Log.d(TAG, "Delete path=" + path);
                if (file.exists() && file.isDirectory()) {
                    if (!delDir(file)) {
                        result = false;
                        break;
                    }
                } else if (file.exists() && file.isFile()) {
                    if (!delFile(file)) {
                        result = false;
                        break;
                    }
                }
            }
            messageHandler.removeMessages(DISMISS_PROGRESS_DIALOG);
            messageHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);

            // Copied into a final local so the posted Runnable can read it.
            final boolean success = result;
            // Posted after the dismiss message on the same queue, so the toast and rescan run
            // after the dialog closes.
            messageHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (success) {
                                GlobalApplication.getInstance().showToast(R.string.tip_delete_success);
                                Log.d(TAG, "Delete successed");
                                // Only a fully successful run rescans; on failure the grid keeps
                                // the old entries.
                                runFileList(mCurrentPath);
                            } else {
                                GlobalApplication.getInstance().showToast(R.string.tip_delete_fail);
                                Log.d(TAG, "Delete unsuccessed");
                            }
                        }
                    }
            );
        }

        /**
         * Checked between entries and at each step of directory recursion.
         */
        public void setCancel(boolean cancel) {
            mCancel = cancel;
        }

        /**
         * Deletes depth first, children before the directory itself, and returns false on the
         * first child that cannot be deleted or on cancel. If listFiles returns null the resulting
         * exception is caught and the method returns false.
         */
        private boolean delDir(File path) {
            try {
                if (path.exists()) {
                    File[] files = path.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        if (mCancel) {
                            return false;
                        }

                        if (!files[i].exists()) {
                            continue;
                        }

                        if (files[i].isDirectory()) {
                            boolean result = delDir(files[i]);
                            if (!result) {
                                return false;
                            }
                            continue;
                        }

                        boolean result = files[i].delete();
                        if (!result) {
                            return false;
                        }
                    }

                    if (mCancel) {
                        return false;
                    }
                    if (path.exists()) {
                        return path.delete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        /**
         * Before deleting a file, also deletes a companion whose path has the parent directory
         * name replaced by "Original". For example, /sdcard/DCIM/x/a.jpg splits into ["",
         * "sdcard", "DCIM", "x", "a.jpg"], index 3 becomes "Original", and joining from index 1
         * gives /sdcard/DCIM/Original/a.jpg. The companion's delete result is ignored; only the
         * main file's result is returned, and a missing file returns true.
         */
        private boolean delFile(File file) {
            if (mCancel) {
                return false;
            }
            try {
                boolean result = true;
                if (file.exists()) {
                    //modify file path to origin path
                    String absoluteFilepath = file.getAbsolutePath();
                    String[] temp = absoluteFilepath.split("/");
                    temp[temp.length - 2] = "Original";
                    String origin_path = "";
                    // Starts at index 1 because the leading "/" makes index 0 an empty string.
                    for (int i = 1; i < temp.length; i++) {
                        origin_path += "/" + temp[i];
                    }
                    File originFile = new File(origin_path);
                    if (originFile.exists()) {
                        originFile.delete();
                    }

                    result = file.delete();
                }
                return result;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }
}
