/*
 * Lists the photo and video files found by scanning a camera directory in a sticky-header grid,
 * with a photo tab and a video tab, and lets the user open, multi-select, share or delete them. A
 * FileScanner posts each result list to mMessageHandler as SCAN_FINISHED_END. There the list is
 * split into mPhotoList and mVideoList, and the active tab's list is copied into mFileList, which
 * the grid adapter holds. Selection is recorded both in mSelectFileList and in each FileInfo's
 * selected flag, so every way out of select mode clears both. Deletion runs on a DeleteThread that
 * reports through the same handler, and a successful delete rescans the directory.
 */
package com.privaria.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.application.GlobalApplication;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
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

import welberia.com.general.mysafelock.lock.VIAMainActivity;
import welberia.com.general.privaria.Config;

/**
 * The fragment is its own click, item-click and long-click listener, so onClick dispatches on the
 * view id.
 */
public class TabAlbumFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private static final String TAG = TabAlbumFragment.class.getSimpleName();
	
	private static final String CAMERA_PATH = Config.WELBERIA_CAMERA_PATH;
	/**
	 * Starts at the camera path and is replaced by the path each scan result reports, so refresh
	 * and the rescan after a delete use the last scanned directory.
	 */
	private String mCurrentPath = CAMERA_PATH;

	/**
	 * What codes for mMessageHandler; its switch acts on DISMISS_PROGRESS_DIALOG,
	 * SHOW_PROGRESS_DIALOG, SCAN_FINISHED_END and REFRESH_PAHT.
	 */
	public final static int DISMISS_PROGRESS_DIALOG = 1000;
	public final static int SHOW_PROGRESS_DIALOG = 1001;
	public final static int SCAN_FINISHED = 1002;
	public final static int SCAN_FINISHED_END = 1003;
	public final static int REFRESH_PAHT = 1004;

	private Context mContext;

	private StickyGridHeadersGridView mGridView;
	private FileGridListAdapter mGridViewFileAdapter;

	private ImageView ivBack;
	private TextView mNoFile;
	/**
	 * This list object is the one given to the adapter in initViews, so it is refilled in place
	 * with clear and addAll; assigning a new list would leave the grid showing the old one.
	 */
	private List<FileInfo> mFileList = new ArrayList<FileInfo>();
	private List<FileInfo> mPhotoList = new ArrayList<FileInfo>();
	private List<FileInfo> mVideoList = new ArrayList<FileInfo>();

	/**
	 * Files the user has checked; kept in step with the selected flag of the same FileInfo
	 * objects.
	 */
	private List<FileInfo> mSelectFileList = new ArrayList<FileInfo>();
	private boolean mSelectMode = false;
	private boolean isSharing = false;

	private FileScanner mFileScanner;

	private ProgressDialog mProgressDialog;
	private DeleteThread mDeleteThread;

	private View mSelectedBarView;
	private ImageView mSelectView;
	private AlertDialog mDeleteDialog;


	private Button mBtnPhoto;
	private Button mBtnVideo;
	/**
	 * Chooses which of the two split lists is copied into mFileList after each scan and which
	 * empty-state text is shown.
	 */
	private boolean isPhotoTab = true;

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the fragment, so
	 * messages and runnables posted from the scanner and DeleteThread run on that thread rather
	 * than on the worker.
	 */
	final Handler mMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SCAN_FINISHED_END:
				List<FileInfo> list = (List<FileInfo>) msg.obj;
				mPhotoList.clear();
				mVideoList.clear();
				mFileList.clear();
				// Every entry whose type is not TYPE_PHOTO goes to mVideoList; a scan of 3 photos
				// and 2 videos gives mPhotoList 3, mVideoList 2 and, on the photo tab, mFileList
				// 3.
				for (FileInfo info : list) {
					if (info.fileType == FileMediaType.TYPE_PHOTO)
						mPhotoList.add(info);
					else
						mVideoList.add(info);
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
				mGridViewFileAdapter
						.notifyDataSetChanged();

				// A finished scan ends select mode and empties both selection records, so no
				// selection carries over to the refilled list.
				mSelectMode = false;
				mSelectFileList.clear();
				cleanListSeleted();
				setSelectMode(mSelectMode);
				// Rebuilding the options menu makes onCreateOptionsMenu recompute the select
				// item's title from mSelectMode.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
					((VIAMainActivity) mContext).invalidateOptionsMenu();
				break;
			case DISMISS_PROGRESS_DIALOG:
				// Sent by DeleteThread around its work; the dialog itself is built in initViews.
				mProgressDialog.dismiss();
				break;
			case SHOW_PROGRESS_DIALOG:
				mProgressDialog.show();
				break;
			case REFRESH_PAHT:
				refresh();
				break;
			}
		}
	};

	/**
	 * Resets only the entries now in mFileList; entries of the other tab that are not in mFileList
	 * keep their flags.
	 */
	private void cleanListSeleted() {
		for (FileInfo info : mFileList) {
			info.selected = false;
		}
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		mContext = context;
	}

	private void initViews(View view) {

		mBtnPhoto = (Button) view.findViewById(R.id.btn_album_photo);
		mBtnVideo = (Button) view.findViewById(R.id.btn_album_video);

		ivBack = (ImageView) view.findViewById(R.id.iv_back);

		mBtnPhoto.setOnClickListener(this);
		mBtnVideo.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		mNoFile = (TextView) view.findViewById(R.id.phone_no_file);
		mGridView = (StickyGridHeadersGridView) view.findViewById(R.id.gridview);
		mGridViewFileAdapter = new FileGridListAdapter(mContext, mFileList,
				false);
		mGridView.setAdapter(mGridViewFileAdapter);

		mGridView.setOnItemClickListener(this);
		mGridView.setOnItemLongClickListener(this);
		// Registered here and removed in onDestroy, so the adapter hears about thumbnails only
		// while the fragment lives.
		ThumbnailCacheManager.instance().addThumbnailCacheListener(
				mGridViewFileAdapter);
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage(mContext.getString(R.string.deleting_files));
		// Not cancelable, so it stays up until DeleteThread sends DISMISS_PROGRESS_DIALOG.
		mProgressDialog.setCancelable(false);

		mSelectedBarView = view.findViewById(R.id.id_selected_bar);
		View shareView = view.findViewById(R.id.id_share);
		shareView.setOnClickListener(this);
		mSelectView = (ImageView) mSelectedBarView.findViewById(R.id.id_select);
		mSelectView.setOnClickListener(this);
		View deleteView = view.findViewById(R.id.id_delete);
		deleteView.setOnClickListener(this);

		// Built once and reused; the id_delete click shows it only when it is not already showing.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext,
				AlertDialog.THEME_HOLO_DARK);
		builder.setTitle(mContext.getString(R.string.delete_dlg_title));
		builder.setMessage(mContext.getString(R.string.delete_dlg_msg));
		builder.setPositiveButton(mContext.getString(R.string.delete),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The thread gets its own copy because mSelectFileList is cleared a few
						// lines below, before the thread has finished with it.
						List<FileInfo> list = new ArrayList<FileInfo>();
						list.addAll(mSelectFileList);
						mDeleteThread = new DeleteThread(list);
						mDeleteThread.start();
						mSelectMode = false;
						mSelectFileList.clear();
						cleanListSeleted();
						setSelectMode(mSelectMode);
					}
				});
		builder.setNegativeButton(mContext.getString(R.string.cancel_file),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		mDeleteDialog = builder.create();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.fragment_tab_album, null);
		initViews(mView);
		return mView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			getActivity().finish();
			break;
		case R.id.btn_album_photo:
			onClickPhotoButton();
			break;
		case R.id.btn_album_video:
			onClickVideoButton();
			break;
		case R.id.id_share:
			// Share rules: one video alone, or one to six photos alone. Traced: 2 videos is
			// refused, 1 photo plus 1 video is refused, 7 photos is refused, 3 photos is shared.
			// Files of any other type are counted in neither total, so a selection of only such
			// files gets the select-a-file toast.
			int photoSize = 0, videoSize = 0;
			for (FileInfo info : mSelectFileList) {
				if (info.fileType == FileMediaType.TYPE_PHOTO) {
					photoSize++;
				} else if (info.fileType == FileMediaType.TYPE_VIDEO) {
					videoSize++;
				}
			}
			if (photoSize == 0 && videoSize == 0) {
				GlobalApplication.getInstance().showToast(
						R.string.error_select_more_one_file);
				return;
			} else if (photoSize == 0) {
				if (videoSize > 1) {
					GlobalApplication.getInstance().showToast(
							R.string.share_file_mimetype_not_supported);
					return;
				}
			} else if (videoSize != 0) {
				GlobalApplication.getInstance().showToast(
						R.string.share_file_mimetype_not_supported);
				return;
			} else if (photoSize > 6) {
				GlobalApplication.getInstance().showToast(
						R.string.msg_input_photo_limit_count6);
				return;
			}
			showShareWindow(mSelectFileList);
			break;
		case R.id.id_select:
			// Toggles between select-all and select-none; the icon is set to show the action the
			// next tap will take.
			boolean isSelectedAll = isSelectAll();
			if (!isSelectedAll) {
				mSelectFileList.clear();
				for (FileInfo info : mFileList) {
					info.selected = true;
					mSelectFileList.add(info);
				}
				mSelectView.setImageDrawable(getResources().getDrawable(
						R.drawable.un_select_all));
			} else {
				mSelectFileList.clear();
				cleanListSeleted();
				mSelectView.setImageDrawable(getResources().getDrawable(
						R.drawable.select_all));
			}
			mGridViewFileAdapter.notifyDataSetChanged();
			break;
		case R.id.id_delete:
			// While isSharing is true the delete click is ignored.
			if (isSharing) {
				return;
			}
			// Needs at least one selected file before the confirm dialog is shown.
			if (mSelectFileList.size() == 0) {
				GlobalApplication.getInstance().showToast(
						R.string.error_select_more_one_file);
				return;
			}
			if (!mDeleteDialog.isShowing()) {
				mDeleteDialog.show();
			}
			break;
		}
	}

	/**
	 * Compares sizes only; an empty grid counts as not all selected, so the select button takes
	 * the select-all branch, which adds nothing.
	 */
	private boolean isSelectAll() {
		if (mFileList.size() == 0)
			return false;
		return mFileList.size() == mSelectFileList.size();
	}

	/**
	 * Switches tab from the cached split lists without rescanning; selection state is left as it
	 * is.
	 */
	private void onClickPhotoButton() {
		isPhotoTab = true;
		mFileList.clear();
		mFileList.addAll(mPhotoList);
		mGridViewFileAdapter.notifyDataSetChanged();
		mBtnPhoto.setTextColor(getResources().getColor(R.color.font_text_blue));
		mBtnVideo
				.setTextColor(getResources().getColor(R.color.bg_press_stroke));
		if (mPhotoList.size() == 0) {
			mNoFile.setVisibility(View.VISIBLE);
			mNoFile.setText(getString(R.string.no_photo));
		} else {
			mNoFile.setVisibility(View.GONE);
		}

	}

	private void onClickVideoButton() {
		isPhotoTab = false;
		mFileList.clear();
		mFileList.addAll(mVideoList);
		mGridViewFileAdapter.notifyDataSetChanged();

		mBtnPhoto
				.setTextColor(getResources().getColor(R.color.bg_press_stroke));
		mBtnVideo.setTextColor(getResources().getColor(R.color.font_text_blue));

		if (mVideoList.size() == 0) {
			mNoFile.setVisibility(View.VISIBLE);
			mNoFile.setText(getString(R.string.no_video));
		} else {
			mNoFile.setVisibility(View.GONE);
		}
	}

	/**
	 * Same toggle as the menu item, but without setting the menu title or rebuilding the menu.
	 */
	private void onClickSelectButton() {
		mSelectMode = !mSelectMode;
		mSelectFileList.clear();
		cleanListSeleted();
		setSelectMode(mSelectMode);
		setVisibilityBottomBar(mSelectMode ? true : false);
	}

	/**
	 * The share call receives mSelectFileList itself; the selection is cleared after the call
	 * returns and the menu is rebuilt so its title follows the flipped mSelectMode.
	 */
	private void showShareWindow(List<FileInfo> list) {
		SocialShareUtil.instance().share2Others((Activity) mContext, list,
				false);
		mSelectMode = !mSelectMode;
		mSelectFileList.clear();
		cleanListSeleted();
		((Activity) mContext).invalidateOptionsMenu();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The title is derived from mSelectMode here, which is why each mode change calls
		// invalidateOptionsMenu.
		inflater.inflate(R.menu.phone_files, menu);
		menu.findItem(R.id.multiple).setTitle(
				mSelectMode ? R.string.menu_unselect : R.string.menu_select);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.multiple) {
			mSelectMode = !mSelectMode;
			// Sets the title on the tapped item at once, then rebuilds the menu below where the
			// API level allows.
			item.setTitle(mSelectMode ? R.string.menu_unselect
					: R.string.menu_select);
			mSelectFileList.clear();
			cleanListSeleted();
			setSelectMode(mSelectMode);
			setVisibilityBottomBar(mSelectMode ? true : false);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				((VIAMainActivity) mContext).invalidateOptionsMenu();
			return true;
		}

		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ThumbnailCacheManager.instance().removeThumbnailCacheListener(mGridViewFileAdapter);
	}

	public void refresh() {
		runFileList(mCurrentPath);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume hides the selection bar, clears the adapter's select mode and rescans
		// CAMERA_PATH, not mCurrentPath.
		setVisibilityBottomBar(false);
		setSelectMode(false);
		runFileList(CAMERA_PATH, 1);
	}

	@Override
	public boolean onBackPressed() {
		Log.i(TAG, "onBackPressed()");
		if (isSharing) {
			isSharing = false;
		}
		if (mSelectMode) {
			quitSelectionMode();
			return true;
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		FileInfo item = (FileInfo) mGridViewFileAdapter.getItem(position);
		if (!mSelectMode) {
			// Outside select mode a ".." entry moves to the parent of mCurrentPath, a directory is
			// scanned and a file is opened; in select mode a tap toggles the item.
			if (item.name.equals("..")) {
				runFileList(new File(mCurrentPath).getParent());
				return;
			} else {
				String path = item.getFullPath();
				File file = new File(path);
				if (file.isDirectory()) {
					runFileList(path);
				} else {
					openFile(item);
					mGridViewFileAdapter.setCurrentPosition(position);
				}
			}
		} else {
			// The menu is rebuilt only when a tap crosses the all-selected boundary: with 3 files
			// and 2 selected, selecting the third turns false into true and rebuilds it.
			boolean allSelectedBeforCheck = isSelectAll();
			if (mSelectFileList.contains(item)) {
				item.selected = false;
				mSelectFileList.remove(item);
				mGridViewFileAdapter.setCurrentPosition(position);

			} else {
				item.selected = true;
				mSelectFileList.add(item);
				mGridViewFileAdapter.setCurrentPosition(position);
			}
			boolean allSelectedAfterCheck = isSelectAll();

			if (allSelectedBeforCheck != allSelectedAfterCheck
					&& android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

				((VIAMainActivity) this.getActivity())
						.invalidateOptionsMenu();
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
	
		// The two branches differ only in rebuilding the options menu, done only at
		// ICE_CREAM_SANDWICH or later. In select mode a long press leaves it; otherwise it enters
		// select mode with the pressed item as the only selection.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			if (mGridViewFileAdapter.getItem(position) != null) {
				FileInfo item = (FileInfo) mGridViewFileAdapter.getItem(position);
				if (mSelectMode) {
					mSelectMode = false;
					mSelectFileList.clear();
					cleanListSeleted();
					setSelectMode(mSelectMode);

					((VIAMainActivity) mContext).invalidateOptionsMenu();

				} else {
					mSelectMode = true;
					mSelectFileList.clear();
					cleanListSeleted();
					item.selected = true;
					mSelectFileList.add(item);
					setSelectMode(mSelectMode);

					((VIAMainActivity) mContext).invalidateOptionsMenu();
				}

				setVisibilityBottomBar(mSelectMode ? true : false);
			}
			
		}else{
			if (mGridViewFileAdapter.getItem(position) != null) {
				FileInfo item = (FileInfo) mGridViewFileAdapter.getItem(position);
				if (mSelectMode) {
					mSelectMode = false;
					mSelectFileList.clear();
					cleanListSeleted();
					setSelectMode(mSelectMode);

				} else {
					mSelectMode = true;
					mSelectFileList.clear();
					cleanListSeleted();
					item.selected = true;
					mSelectFileList.add(item);
					setSelectMode(mSelectMode);

				}

				setVisibilityBottomBar(mSelectMode ? true : false);
			}
		}
		
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}

	public void quitSelectionMode() {
		mSelectMode = false;
		mSelectFileList.clear();
		cleanListSeleted();
		setSelectMode(mSelectMode);
		setVisibilityBottomBar(false);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			((VIAMainActivity) mContext).invalidateOptionsMenu();
	}

	/**
	 * The parameter hides the field of the same name; the adapter gets the argument's value.
	 */
	private void setSelectMode(boolean mSelectMode) {
		mGridViewFileAdapter.setSelectMode(mSelectMode);
	}

	private View mParentTabCtlView;

	public void setParentTabCtlView(View mTabView) {
		this.mParentTabCtlView = mTabView;
	}

	/**
	 * Only the hide branch checks for null, so a hide request does nothing until both views are
	 * set; showing requires setParentTabCtlView to have been called.
	 */
	public void setVisibilityBottomBar(boolean show) {
		if (show) {
			mSelectedBarView.setVisibility(View.VISIBLE);
			mParentTabCtlView.setVisibility(View.GONE);
		} else {
			if (mSelectedBarView != null && mParentTabCtlView != null) {
				mSelectedBarView.setVisibility(View.GONE);
				mParentTabCtlView.setVisibility(View.VISIBLE);
			}
		}
	}

	private boolean runFileList(String path) {
		return runFileList(path, 1);
	}

	/**
	 * A null or empty path returns false without scanning. The scanner is built once and reused,
	 * and only command 1 starts a scan; both callers pass 1.
	 */
	private boolean runFileList(String path, int command) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		Log.d(TAG, "runFileList, path=" + path);

		if (mFileScanner == null) {
			mFileScanner = new FileScanner() {
				@Override
				public void onResult(int result, String path,
						ArrayList<FileInfo> list) {
					// Records the scanned path for refresh and delete rescans, and assigns the
					// header ids the sticky grid groups by.
					mCurrentPath = path;
					mFileScanner.generateHeaderId(list);

				}

				@Override
				public void onResultList(List<FileInfo> list) {
					// Dropping a still-pending SCAN_FINISHED_END means that when results arrive
					// faster than the handler runs, only the newest list is applied.
					mMessageHandler.removeMessages(SCAN_FINISHED_END);
					Message msg = new Message();
					msg.what = SCAN_FINISHED_END;
					msg.obj = list;
					mMessageHandler.sendMessage(msg);
				}
			};
		}
		if (command == 1) {
			mFileScanner.startScanner(path, false);
		}

		return true;
	}

	/**
	 * Deletes a fixed list off the main thread; mCancel, set through setCancel, is checked between
	 * items and inside directory recursion.
	 */
	private class DeleteThread extends Thread {
		private List<FileInfo> mDeleteList;

		private boolean mCancel = false;

		public DeleteThread(List<FileInfo> list) {
			mDeleteList = list;
		}

		@Override
		public void run() {
			// Dialogs and views are touched only through the handler, since Android views may only
			// be changed on the thread that owns them.
			mMessageHandler.removeMessages(SHOW_PROGRESS_DIALOG);
			mMessageHandler.sendEmptyMessage(SHOW_PROGRESS_DIALOG);
			boolean success = true;
			for (FileInfo info : mDeleteList) {
				if (mCancel) {
					success = false;
					break;
				}
				// A ".." entry stands for the parent directory and is never deleted.
				if (info.name.equals("..")) {
					continue;
				}
				String path = info.getFullPath();
				File del = new File(path);
				Log.d(TAG, "Delete path=" + path);
				// Existing directories go to delDir and files to delFile; a path that no longer
				// exists is skipped and still counts as success. The first failure stops the loop
				// and leaves the rest of the list in place.
				if (del.exists() && del.isDirectory()
						&& !delDir(del)) {
					success = false;
					break;
				} else if (del.exists() && del.isFile()
						&& !delFile(del)) {
					success = false;
					break;
				}
			}
			mMessageHandler.removeMessages(DISMISS_PROGRESS_DIALOG);
			mMessageHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);

			final boolean succeeded = success;
			// Posted after the dismiss message, so the dialog is gone before the toast; on success
			// mCurrentPath is rescanned, and the bottom bar is hidden in both cases.
			mMessageHandler.post(new Runnable() {

				@Override
				public void run() {
					if (succeeded) {
						GlobalApplication.getInstance().showToast(
								R.string.tip_delete_success);
						Log.d(TAG, "Delete successed");
						runFileList(mCurrentPath);
					} else {
						GlobalApplication.getInstance().showToast(
								R.string.tip_delete_fail);
						Log.d(TAG, "Delete unsuccessed");
					}
					setVisibilityBottomBar(false);
				}
			});
		}

		/**
		 * Deletes children first, depth-first, because File.delete fails on a non-empty directory.
		 * An exception, including one from a null listFiles result, is caught and reported as
		 * false.
		 */
		private boolean delDir(final File dir) {
			try {
				if (dir.exists()) {
					File[] tmp = dir.listFiles();
					for (int i = 0; i < tmp.length; i++) {
						if (mCancel) {
							return false;
						}
						if (tmp[i].exists() && tmp[i].isDirectory()) {
							if (!delDir(tmp[i])) {
								return false;
							}
						} else if (tmp[i].exists()) {
							if (!tmp[i].delete()) {
								return false;
							}
						}
					}
					if (mCancel) {
						return false;
					}
					if (dir.exists()) {
						return dir.delete();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		private boolean delFile(File file) {
			if (mCancel) {
				return false;
			}
			boolean result = true;
			try {

				if (file.exists()) {
					// also delete the copy with the same name in the sibling "Original" directory
					String welberiaFileOrignal = file.getAbsolutePath();
					// Example: "/a/b/Camera/x.jpg" splits into "", "a", "b", "Camera", "x.jpg";
					// the second-to-last part becomes "Original", and rejoining gives
					// "/a/b/Original/x.jpg".
					String[] welberiaFileOrignalTemp = welberiaFileOrignal
							.split("/");
					welberiaFileOrignalTemp[welberiaFileOrignalTemp.length - 2] = "Original";
					String welberiaFileDesPath = "";
					// Starts at index 1 to skip the empty first part that the leading slash
					// produces.
					for (int i = 1; i < welberiaFileOrignalTemp.length; i++) {
						welberiaFileDesPath += "/"
								+ welberiaFileOrignalTemp[i];
					}

					File desFile = new File(welberiaFileDesPath);
					if (desFile.exists()) {
						// The result of this delete is not checked; only the main file's delete
						// decides the return value.
						desFile.delete();
					}

					result = file.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return result;
		}

		public void setCancel(boolean mCancel) {
			this.mCancel = mCancel;
		}
	}

	private void openFile(FileInfo item) {
		Intent intent;
		String filePath = item.getFullPath();
		// Photos open in PhotoActivity and videos in VideoActivity, with the same extras; any
		// other type leaves the intent null.
		if (item.fileType == FileMediaType.TYPE_PHOTO) {
			intent = new Intent(mContext, PhotoActivity.class);
			intent.putExtra("media_url", filePath);
			intent.putExtra("media_is_pir", false);
			// The pano flag is true when the full path contains "Pano" anywhere, directory names
			// included.
			boolean isPano = filePath.contains("Pano");
			intent.putExtra("media_is_pano", isPano);

		} else if (item.fileType == FileMediaType.TYPE_VIDEO) {
			intent = new Intent(mContext, VideoActivity.class);
			intent.putExtra("media_url", filePath);
			intent.putExtra("media_is_pir", false);
			boolean isPano = filePath.contains("Pano");
			intent.putExtra("media_is_pano", isPano);
		} else {
			intent = null;
		}

		try {
			mContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
