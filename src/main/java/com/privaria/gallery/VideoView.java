/*
 * Plays one video inside a GL media player and wraps it with playback, seek, share, delete,
 * save-copy and panorama controls. The file at mFilePath is played when it exists; otherwise the
 * cloud url is turned into a decrypting source string. A caller is expected to run init, then
 * setTitle and start, because both read the paths and flags init stores. Player callbacks and
 * button taps hand timed work to the handler, which ticks the seek bar once a second, counts the
 * loading percentage up, and replays from the start when playback finishes. During cloud playback
 * the stream is recorded to a part file that is renamed onto mFilePath when recording ends, so a
 * later start finds it locally.
 */
package com.privaria.gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.application.GlobalApplication;
import com.media.tool.GLMediaPlayer;
import com.media.tool.interfaces.Callback;
import com.privaria.camera.animation.BarAnimation;
import com.privaria.camera.animation.FadeAnimation;
import com.privaria.cloud.CloudConfig;
import com.privaria.utils.SocialShareUtil;
import com.privaria.widget.HorizontalImageText;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import welberia.com.general.privaria.Config;

public class VideoView extends RelativeLayout implements View.OnClickListener, Callback {
	
	/**
	 * Message codes that the handler below switches on.
	 */
	public static final String TAG = "VEyes_PirVideoActivity";
	public static final int MSG_DURATION = 1001;
	public static final int MSG_PROGRESS = 1002;
	public static final int MSG_LOADING = 1003;
	public static final int MSG_FINISHED = 1004;
	
	private Context mContext;
	private String mFilePath;
	private String mUrl;
	/**
	 * Set by start from whether mFilePath exists; it picks local or cloud behaviour in the
	 * callbacks and in pause and resume.
	 */
	private boolean mLocal;
	private boolean mIsPir;
	private boolean mIsPano;
	private boolean mIsPlaying;
	private GLMediaPlayer mPlayer;
	private RelativeLayout mTitleBar;
	private RelativeLayout mProgessBar;
	private LinearLayout mBottomBar;
	private LinearLayout mFuncBar;
	private ImageView mPlayBtn;
	private SeekBar mSeekBar;
	private TextView mTitle;
	private TextView mDuration;
	private TextView mTime;
	private ImageView mBack;
	private TextView mPercent;
	private TextView mPirDownload;
	private RelativeLayout mProgressView;
	private ImageView mShare;
	private ImageView mDelete;
	private BarAnimation mBarAnimationTop;
	private BarAnimation mBarAnimationBottom;
	private String mAESKey;
	private AlertDialog mDeleteDialog;
	
	// control include horizontal_bar and pano function bar
	
	private HorizontalImageText[] mDisplayModeViews = new HorizontalImageText[2];
	private HorizontalImageText mInteractiveModeTouchView;
	private HorizontalImageText mInteractiveModeMotionView;
	private ImageView mPlayerSettingView;
	private View mPlayerModeView;
	private FadeAnimation mFadeInAnimation;
	private FadeAnimation mFadeOutAnimation;
	private boolean mIsFullScreen = false;
	private int mDurationTime;
	private ImageView mImgGyroscope;
	private ImageView mImgLinkage;
	private ImageView mImgVR;
	private LinearLayout mViewRightCtlLand;
	private boolean mIsLinkage = false;
	/**
	 * Starts true, so entering full screen on a panorama registers the sensor until the user turns
	 * it off.
	 */
	private boolean mIsGyroscope = true;
	private boolean mIsVR = false;

	public VideoView(Context context) {
		this(context, null);
	}

	public VideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	/**
	 * Returns true when the file is already absent, so a missing file counts as a successful
	 * delete.
	 */
	private boolean delFile(File file) {
		try {
			if (file.exists()) {
				return file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	private void deleteCureentFile() {
		// Returns early while a dialog from an earlier tap is still open, so repeated taps stack
		// no dialogs.
		boolean showing = mDeleteDialog != null && mDeleteDialog.isShowing();
		if (showing)
			return;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_DARK);
		builder.setTitle(R.string.delete_dlg_title);
		builder.setMessage(R.string.delete_dlg_msg);
		builder.setPositiveButton(R.string.delete,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The delete runs later as a posted runnable on the handler, not inside
						// the button callback; on success the hosting activity is closed.
						handler.post(new Runnable() {
							public void run() {
								boolean succed = delFile(new File(mFilePath));
								if(succed){
									GlobalApplication.getInstance().showToast(R.string.tip_delete_success);
									((Activity)mContext).finish();
								}else{
									GlobalApplication.getInstance().showToast(R.string.tip_delete_fail);
								}
							}
						});
						mDeleteDialog.dismiss();
					}
				});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mDeleteDialog.dismiss();
			}
		});
		mDeleteDialog = builder.create();
		mDeleteDialog.show();
	}

	/**
	 * Produces a 14-digit timestamp, the same pattern name2DateString parses, so titles can later
	 * be built from the names of saved copies.
	 */
	private String getHumanTime(long currentTimeMillis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String fileName = format.format(new Date(currentTimeMillis));
        return fileName;
	}
	
	/**
	 * Joins every element after the first with "/", dropping the host part; a one-element array
	 * gives an empty string.
	 */
	private String getUrl(String[] urls) {
		String url = "";
		for (int i = 1; i < urls.length; i++) {
			if (i == urls.length - 1) {
				url += urls[i];
			} else {
				url += urls[i] + "/";
			}
		}
		return url;
	}

	private void initView() {
		mContext = getContext();

		// Inflates the layout into this view itself; all the lookups below depend on ids from that
		// layout.
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.video_view, this);

		mBack = (ImageView) view.findViewById(R.id.back_image);
		mBack.setOnClickListener(this);

		mTitle = (TextView) view.findViewById(R.id.file_title);
		mPlayer = (GLMediaPlayer) view.findViewById(R.id.gl_media_player);
		mPlayer.registerCallback(this);
		mBottomBar = (LinearLayout) view.findViewById(R.id.video_bar_bottom);
		mProgessBar = (RelativeLayout)view.findViewById(R.id.progress_bar);
		mFuncBar = (LinearLayout) view.findViewById(R.id.function_bar);
		mTitleBar = (RelativeLayout) view.findViewById(R.id.video_title_layout);

		mBarAnimationTop = new BarAnimation(mTitleBar, R.anim.bar_top_in, R.anim.bar_top_out);
		mBarAnimationBottom = new BarAnimation(mBottomBar, R.anim.bar_bottom_in, R.anim.bar_bottom_out);

		mPlayBtn = (ImageView) view.findViewById(R.id.video_play);
		mPlayBtn.setOnClickListener(this);

		mDuration = (TextView) view.findViewById(R.id.video_duration);
		mSeekBar = (SeekBar) view.findViewById(R.id.player_seekbar);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Seek bar units are milliseconds, because its maximum is set to the duration in
				// the MSG_DURATION handler.
				mPlayer.seekTo(seekBar.getProgress());
				if (mIsPlaying) {
					mPlayBtn.setImageResource(R.drawable.btn_pause);
					mPlayer.start();
				}
				// The tick is restarted even when paused, so the time label catches up with the
				// new position.
				handler.sendEmptyMessage(MSG_PROGRESS);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Pausing and stopping ticks while dragging keeps progress updates from moving the
				// thumb under the finger.
				mPlayer.pause();
				handler.removeMessages(MSG_PROGRESS);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});

		mTime = (TextView) view.findViewById(R.id.video_time);
		
		
		mProgressView = (RelativeLayout)view.findViewById(R.id.progress_view);
		mPercent = (TextView)view.findViewById(R.id.percent_tv);
		
		// Must run after mPercent is bound, since it reads that view's text to begin counting.
		updateLoadingProgress();
		
		mShare = (ImageView)  view.findViewById(R.id.id_share);
		mShare.setOnClickListener(this);
		
		mDelete = (ImageView) view.findViewById(R.id.id_delete);
		mDelete.setOnClickListener(this);
		
		mDisplayModeViews[0] = (HorizontalImageText)findViewById(R.id.displaymode_panorama);
		mDisplayModeViews[0].setOnClickListener(this);
		mDisplayModeViews[1] = (HorizontalImageText)findViewById(R.id.displaymode_vr);
		mDisplayModeViews[1].setOnClickListener(this);
		
		mDisplayModeViews[0].setSelect(true);
		mDisplayModeViews[1].setSelect(false);
		
		mInteractiveModeTouchView = (HorizontalImageText)findViewById(R.id.interactivemode_touch);
		mInteractiveModeTouchView.setOnClickListener(this);
		mInteractiveModeMotionView = (HorizontalImageText)findViewById(R.id.interactivemode_motion);
		mInteractiveModeMotionView.setOnClickListener(this);
		mPlayerSettingView = (ImageView)findViewById(R.id.id_player_setting);
		mPlayerModeView = findViewById(R.id.player_mode_view);
		mPlayerModeView.setVisibility(View.GONE);
		
		mFadeInAnimation = new FadeAnimation(0.0f, 1.0f);
		mFadeInAnimation.setDuration(300);
		mFadeOutAnimation = new FadeAnimation(1.0f, 0.0f);
		mFadeOutAnimation.setDuration(300);
		
		mPirDownload = (TextView)findViewById(R.id.id_download_pir);
		mPirDownload.setOnClickListener(this);
		
		mImgGyroscope = (ImageView) view.findViewById(R.id.pano_land_gyroscope);
		mImgGyroscope.setOnClickListener(this);
		mImgLinkage = (ImageView) view.findViewById(R.id.pano_land_linkage);
		mImgLinkage.setOnClickListener(this);
		mImgVR = (ImageView) view.findViewById(R.id.pano_land_vr);
		mImgVR.setOnClickListener(this);
		mViewRightCtlLand = (LinearLayout)view.findViewById(R.id.control_view_pano_land_rightbar);

	}
	
	private void changeProjectionModeViews(int homologous) {
		// Kept, as PreviewActivity keeps it, so the next tap on the mode entry moves on from it.
		Config.instance().setProjectionMode(homologous);
	}

	/**
	 * Takes the text before the first dot, keeps its last hyphen-separated piece and reparses it
	 * from yyyyMMddHHmmss into a two-line date and time. A missing dot or an unparsable piece
	 * throws inside the try, and null is returned.
	 */
	public static String name2DateString(String name) {
		try {
			name = name.substring(0, name.indexOf('.'));
			String date = null;
			date = name.split("-")[name.split("-").length - 1];

			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			Date d = dateFormat.parse(date);
			dateFormat.applyPattern("yyyy-MM-dd\nHH:mm:ss");
			date = dateFormat.format(d);
			return date;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Steps the projection mode 0 to 1 and 1 to 2; any other stored value, including 2, falls back
	 * to 0. The player gets the new mode first, then it is stored for the next tap.
	 */
	private void onClickMode() {
		int curMode = Config.instance().getProjectionMode();
		int nextMode = 0;
		switch (curMode) {
		case 0:
			nextMode = 1;
			break;
		case 1:
			nextMode = 2;
			break;
		default:
			break;
		}
		mPlayer.onMode(nextMode);
		changeProjectionModeViews(nextMode);
	}

	private void showPlayerModeView(int visibility) {
		if(visibility == View.VISIBLE){
			mFadeInAnimation.start(mPlayerModeView);
		}else {
			mFadeOutAnimation.start(mPlayerModeView);
		}
	}

	private void startCloudGLMediaPlayer() {
		mPlayer.stop();

		CloudConfig.curUser();
		// For a url whose host is b1.h1 and whose path is d/f.mp4, the bucket is b1, the end point
		// is h1 and the file is d/f.mp4.
		String str = mUrl.replace("http://", "");
		String[] st = str.split("/");
		String endPoint = st[0];
		String bucketName = endPoint.split("\\.")[0];
		endPoint = endPoint.replace(bucketName + ".", "");
		String mediaOssUrl = getUrl(st);

		// The key is always part of the source string; end point, bucket and file are added only
		// when all three are non-empty.
		String strUrl = "url://aeskey=" + mAESKey;
		if (!endPoint.isEmpty() && !bucketName.isEmpty() && !mediaOssUrl.isEmpty()) {
			strUrl += "//ep=" + endPoint;
			strUrl += "//bk=" + bucketName;
			strUrl += "//file=" + mediaOssUrl;
		}
		mPlayer.setParameter("media-decrypt-key", mAESKey);
		mPlayer.setDataSource(strUrl, false);
		mPlayer.start();
		// Cloud playback hides the seek bar layout, which startLocalGLMediaPlayer shows again for
		// local files.
		mProgessBar.setVisibility(View.GONE);
	}

	private void startLocalGLMediaPlayer() {
		mPlayer.stop();
		mProgessBar.setVisibility(View.VISIBLE);
		// The save-copy button is shown only for PIR files.
		if(mIsPir){
			mPirDownload.setVisibility(View.VISIBLE);
		}
		mPlayer.setDataSource("file://" + mFilePath, false);
		mPlayer.start();
		mPlayBtn.setImageResource(R.drawable.btn_pause);
		mIsPlaying = true;
		mDuration.setText(stringForTime(mPlayer.getDuration()));
		mTime.setText(stringForTime(mPlayer.getDuration()));
	}

	/**
	 * Long inputs are cast to int before dividing. For example, 3725000 ms is 3725 s and gives
	 * 1:02:05, while 65000 ms gives 01:05 with no hour field.
	 */
	private String stringForTime(long ms) {
		int totalSeconds = (int) ms / 1000;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		if (hours > 0) {
			return String.format("%d:%02d:%02d", hours, minutes, seconds).toString();
		} else {
			return String.format("%02d:%02d", minutes, seconds).toString();
		}
	}

	private void toggleControlTopView() {
		if(mPlayerModeView.getVisibility() == View.VISIBLE){
			showPlayerModeView(View.INVISIBLE);
		}else{
			showPlayerModeView(View.VISIBLE);
		}
	}

	/**
	 * Drops the last character (the % sign) and parses the rest. For example, with "42%" shown, a
	 * MSG_LOADING carrying 43 is queued for one second later; the handler shows it and calls back
	 * here, and counting stops once the text reads 85%.
	 */
	private void updateLoadingProgress(){
		String text = mPercent.getText().toString();
		int percent = Integer.parseInt(text.subSequence(0, text.length()-1).toString());
		if(percent == 85)return;
		Message msg = new Message();
		msg.what = MSG_LOADING;
		msg.arg1 = ++percent;
		handler.sendMessageDelayed(msg, 1000);
	}
	
	private void updateProgress() {
		if(mPlayer != null){
			int curTime = mPlayer.getCurrentPosition();
			// Holds the label at the duration once the reported position reaches or passes it. For
			// example, with a duration of 30000 and a position of 30040, 00:30 is shown.
			if (mDurationTime > 0 && mDurationTime - curTime <= 0) {
				curTime = mDurationTime;
			}
			mTime.setText(stringForTime(curTime));
			mSeekBar.setProgress(curTime);
		}
	}
	
	/**
	 * Both selected maps to 3, touch only to 2 and motion only to 1. When neither is selected
	 * nothing is applied; the click handling never lets both be cleared.
	 */
	private void updateInteractiveMode(boolean touchOrientation, boolean motionSensor){
		if(touchOrientation && motionSensor){
			Config.instance().setPlayerInteractiveMode(3);
			mPlayer.setInteractiveMode(3);
		}else if(touchOrientation){
			Config.instance().setPlayerInteractiveMode(2);
			mPlayer.setInteractiveMode(2);
		}else if(motionSensor){
			Config.instance().setPlayerInteractiveMode(1);
			mPlayer.setInteractiveMode(1);
		}
	}

	public void init(String aesKey, boolean isPano, boolean isPir, String filePath, String url) {
		Log.d(TAG, "init: isPano = " + isPano + "  mIsPir = " + isPir + "  mFilePath = " + filePath + "  mUrl = " + url);
		mAESKey = aesKey;
		mFilePath = filePath;
		mUrl = url;
		mIsPir = isPir;
		mIsPano = isPano;
		// The second argument selects the panorama player type (1) or the plain type (0).
		if (isPano) {
			mPlayer.setPlayerType(0, 1);
		} else {
			mPlayer.setPlayerType(0, 0);
		}
		
		boolean touchOrientation = false;
		int interactiveMode = Config.instance().getPlayerInteractiveMode();
		// only the motion-only mode (1) turns touch orientation off
		if (interactiveMode == 2 || interactiveMode != 1) {
			touchOrientation = true;
		}
		mInteractiveModeTouchView.setSelect(touchOrientation);
		// The stored mode 1 gives motion only, 2 gives touch only, and any other value turns both
		// on.
		boolean motionSensor = interactiveMode != 2;
		mInteractiveModeMotionView.setSelect(motionSensor);
		updateInteractiveMode(touchOrientation, motionSensor);
	}

	@Override
	public void onBuffering(boolean start) {
	}

	@Override
	public void onClick() {
		mBarAnimationTop.startToggle();
		// The top bar is toggled on every tap, but the bottom bar only for panoramas or local
		// files.
		if (mIsPano || mLocal) {
			mBarAnimationBottom.startToggle();
		}
	}

	@Override
	public void onDoubleClick() {
		// In split display only the linkage button is offered; otherwise gyroscope and VR are
		// offered instead.
		if(mPlayer.getSplitStatus()){
			mImgLinkage.setVisibility(View.VISIBLE);
			mImgGyroscope.setVisibility(View.INVISIBLE);
			mImgVR.setVisibility(View.INVISIBLE);
		}else{
			mImgLinkage.setVisibility(View.INVISIBLE);
			mImgGyroscope.setVisibility(View.VISIBLE);
			mImgVR.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onMediaErr(int error) {
		
	}

	@Override
	public void onMediaSeekComplete() {
		
	}

	@Override
	public void onMediaPrepared() {
		Log.d(TAG, "onMediaPrepared: ");
		mPlayBtn.setImageResource(R.drawable.btn_pause);
		mIsPlaying = true;
		
		mProgressView.setVisibility(View.GONE);
		// The duration is sent through the handler only when positive; the first progress tick
		// comes one second later.
		mDurationTime = mPlayer.getDuration();

		if (mDurationTime > 0) {
			Message message = handler.obtainMessage(MSG_DURATION, mDurationTime, 0);
			handler.sendMessage(message);
		}
		handler.sendEmptyMessageDelayed(MSG_PROGRESS, 1000);
	}

	@Override
	public void onPlaybackComplete() {
		Log.d(TAG, "onPlaybackComplete: ");
		// Cloud playback records the stream, so recording is stopped before MSG_FINISHED restarts
		// playback.
		if(!mLocal){
			mPlayer.stopRecord();
		}
		handler.removeMessages(MSG_PROGRESS);
		handler.sendEmptyMessage(MSG_FINISHED);
	}

	@Override
	public void onEndOfFile() {
		Log.d(TAG, "onEndOfFile: ");
		if(!mLocal){
			// Records into the part file rather than mFilePath; onRecorderDone moves it into
			// place.
			mPlayer.startRecord(getTmpFilePath(), 60);
		}
	}

	@Override
	public void onRecorderDone() {
		Log.d(TAG, "onRecorderDone");
		// Renaming onto mFilePath lets the next start find the file and play it as a local file.
		final File file = new File(getTmpFilePath());
		if(file.exists()){
			file.renameTo(new File(mFilePath));
		}
	}
	
	@Override
	public void onFirstFrame() {
	}
	
	public String getTmpFilePath(){
		// Keeps everything before the first dot and appends part.mp4, so /d/clip.mp4 becomes
		// /d/clippart.mp4.
		return mFilePath.split("\\.")[0] + "part" + ".mp4";
	}
	
	@Override
	public void onDownloadSize(int size) {
	}

	@Override
	public void onStreamMode(int mode) {
	}

	@Override
	public void onStartUnixTime(int unix) {
	}

	@Override
	public void onVideoResolutionChanged(int width, int height) {
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.video_play:
			if (mIsPlaying) {
				mPlayBtn.setImageResource(R.drawable.btn_play);
				mPlayer.pause();
				handler.removeMessages(MSG_PROGRESS);
			} else {
				mPlayBtn.setImageResource(R.drawable.btn_pause);
				mPlayer.start();
				handler.sendEmptyMessage(MSG_PROGRESS);
			}
			// The flag flips after the branch, so each branch tests the state from before the tap.
			mIsPlaying = !mIsPlaying;
			break;
		case R.id.back_image:
			((Activity) mContext).finish();
			break;
		case R.id.displaymode_panorama:
			onClickMode();
			break;
		case R.id.displaymode_vr:
			// Turning VR on also forces the motion sensor on and asks for sensor landscape unless
			// already in full screen.
			if (mDisplayModeViews[1].isSelected()) {
				mDisplayModeViews[1].setSelect(false);
				mPlayer.setVR(false);
			} else {
				mDisplayModeViews[1].setSelect(true);
				mInteractiveModeMotionView.setSelect(true);
				updateInteractiveMode(mInteractiveModeTouchView.isSelected(), true);
				
				if(!mIsFullScreen){
					((Activity)mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				}
				mPlayer.setVR(true);
			}
			break;
		case R.id.interactivemode_touch:
			// A tap that would clear the only selected interaction mode is ignored, so at least
			// one of touch or motion stays on.
			if (mInteractiveModeTouchView.isSelected() && !mInteractiveModeMotionView.isSelected()) {
				return;
			}
			mInteractiveModeTouchView.setSelect(!mInteractiveModeTouchView.isSelected());
			updateInteractiveMode(mInteractiveModeTouchView.isSelected(), mInteractiveModeMotionView.isSelected());
			break;
		case R.id.interactivemode_motion:
			if (mInteractiveModeMotionView.isSelected() && !mInteractiveModeTouchView.isSelected()) {
				return;
			}
			mInteractiveModeMotionView.setSelect(!mInteractiveModeMotionView.isSelected());
			updateInteractiveMode(mInteractiveModeTouchView.isSelected(), mInteractiveModeMotionView.isSelected());
			break;
		case R.id.id_download_pir:
			// The copy is named with the current timestamp, with a different prefix for panoramas.
			String filePath = Config.WELBERIA_CAMERA_PATH + "/livestream-" 
					+ getHumanTime(System.currentTimeMillis()) + ".mp4";
			if (mIsPano) {
				filePath = Config.WELBERIA_CAMERA_PATH + "/Panolivestream-" 
						+ getHumanTime(System.currentTimeMillis()) + ".mp4";
			}
			FileChannel inputChannel = null;
			FileChannel outputChannel = null;
			try {
				inputChannel = new FileInputStream(new File(mFilePath)).getChannel();
				outputChannel = new FileOutputStream(new File(filePath)).getChannel();
				outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
				inputChannel.close();
				outputChannel.close();
                GlobalApplication.getInstance().showToast(R.string.msg_live_storaged);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (inputChannel != null) inputChannel.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					if (outputChannel != null) outputChannel.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.id_delete:
			deleteCureentFile();
			break;
		case R.id.id_share:
			// Apps targeting newer SDKs pass a content Uri on API 24 and above, where handing file
			// Uris to other apps can be refused; all other cases share a file Uri.
			if(mContext.getApplicationInfo().targetSdkVersion >= 26) {
				if(android.os.Build.VERSION.SDK_INT >= 24){
					File into = new File(mFilePath);
					Uri contentUri = SocialShareUtil.getVideoContentUri(mContext, into);
					SocialShareUtil.instance().shareVideo2Others((Activity)mContext, contentUri);
				} else {
					SocialShareUtil.instance().shareVideo2Others((Activity)mContext, Uri.fromFile(new File(mFilePath)));
				}
			} else {
				SocialShareUtil.instance().shareVideo2Others((Activity)mContext, Uri.fromFile(new File(mFilePath)));
			}
			break;
		case R.id.pano_land_linkage:
			if(mIsLinkage){
				mPlayer.setLinkage(false);
				mIsLinkage = false;
				mImgLinkage.setImageResource(R.drawable.linkage);
			}else{
				mPlayer.setLinkage(true);
				mIsLinkage = true;
				mImgLinkage.setImageResource(R.drawable.linkage_state_on);
			}
			break;
		case R.id.pano_land_gyroscope:
			if(mIsGyroscope){
				mPlayer.unregisterSensor();
				mIsGyroscope = false;
				mImgGyroscope.setImageResource(R.drawable.gyro);
			}else{
				mPlayer.registerSensor();
				mIsGyroscope = true;
				mImgGyroscope.setImageResource(R.drawable.gyro_state_on);
			}
			break;
		case R.id.pano_land_vr:
			if(mIsVR){
				mIsVR = false;
				mPlayer.setVR(false);
				mImgVR.setImageResource(R.drawable.vr);
			}else{
				mIsVR = true;
				mPlayer.setVR(true);
				mImgVR.setImageResource(R.drawable.vr_state_on);
			}
			break;
		}

	}

	/**
	 * Recording is stopped before playback, and the callback is removed before destroy, so no
	 * further events reach this view.
	 */
	protected void release() {
		if (mPlayer != null) {
			mPlayer.stopRecord();
			mPlayer.stop();
			mPlayer.unregisterCallback(this);
			mPlayer.destroy();
		}
	}

	protected final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DURATION:
				mSeekBar.setMax(msg.arg1);
				Log.d(TAG, "handleMessage: " + msg.arg1);
				mDuration.setText(stringForTime(msg.arg1));
				break;
			case MSG_PROGRESS:
				// Clearing any queued tick before queueing the next keeps a single one-second
				// loop, even when several callers send MSG_PROGRESS.
				removeMessages(MSG_PROGRESS);
				sendEmptyMessageDelayed(MSG_PROGRESS, 1000);
				updateProgress();
				break;
			case MSG_LOADING:
				mPercent.setText(msg.arg1 + "%");
				updateLoadingProgress();
				break;
			case MSG_FINISHED:
				mTitleBar.setVisibility(View.VISIBLE);
				mPlayBtn.setImageResource(R.drawable.btn_play);
				// Replays the same source from position zero.
				start();
				break;
			}
		}
	};

	protected void resumePlayback() {
		// Resumes only local files that were playing before; pausePlayback leaves mIsPlaying
		// unchanged so this check still sees it.
		if (mPlayer != null && mLocal && mIsPlaying) {
			mPlayer.start();
			mPlayBtn.setImageResource(R.drawable.pause);
			handler.sendEmptyMessage(MSG_PROGRESS);
		}
	}
	
	protected void pausePlayback(){
		if(mLocal){
			if (mPlayer != null) {
				mPlayer.pause();
				mPlayBtn.setImageResource(R.drawable.play);
			}
		}else{
			((Activity) mContext).finish();
		}
		handler.removeMessages(MSG_PROGRESS);
	}

	public void setFullScreen(boolean isFullScreen){
		mIsFullScreen = isFullScreen;
		if(isFullScreen){
			if(mIsPano){
				mViewRightCtlLand.setVisibility(View.VISIBLE);
				mImgLinkage.setVisibility(View.VISIBLE);
				mImgGyroscope.setVisibility(View.INVISIBLE);
				mImgVR.setVisibility(View.INVISIBLE);
				
				// Full screen reapplies the stored gyroscope choice to the player, and VR is reset
				// to off.
				if(mIsGyroscope){
					mPlayer.registerSensor();
					mImgGyroscope.setImageResource(R.drawable.gyro_state_on);
				}else{
					mPlayer.unregisterSensor();
					mImgGyroscope.setImageResource(R.drawable.gyro);
				}
				
				mIsVR = false;
				mPlayer.setVR(false);
				mImgVR.setImageResource(R.drawable.vr);
			}
		}else{
			mViewRightCtlLand.setVisibility(View.GONE);
		}
	}
	
	public void setTitle(String title){
		// For non-PIR files the passed title is ignored in favour of a date from the file name, or
		// the file's modification time when the name does not parse.
		if(!mIsPir){
			String[] splitName = mFilePath.split("/");
			String time = splitName[splitName.length - 1];
			time = name2DateString(time);
			if(time == null){
				time = new SimpleDateFormat("yyyy/MM/dd\nHH:mm:ss", Locale.US)
						.format(new Date(new File(mFilePath).lastModified()));
			}
			title = time;
		}
		mTitle.setText(title);
	}
	
	public void start(){
		// Only an empty-string url stops playback; a null url gets past this check.
		if("".equals(mUrl)){
			return;
		}
		mPlayer.seekTo(0);
		mSeekBar.setProgress(0);
		
		mLocal = new File(mFilePath).exists();
		if(mLocal){
			startLocalGLMediaPlayer();
		}else{
			startCloudGLMediaPlayer();
		}
	}

}
