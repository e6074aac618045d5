/*
 * Feeds a sticky-header grid with one cell per FileInfo, grouping cells under headers keyed by
 * each item's headerId and labelled with its modify date. Each cell shows a thumbnail, a video
 * badge, download status, a time, a size and a selection state. Remote lists load thumbnails from
 * the network through VPaiPicasso, while local lists read them from ThumbnailCacheManager. The
 * cache callback, setCurrentPosition and setSelectMode each end in notifyDataSetChanged, so the
 * grid rebinds every visible cell through getView. Cell height is fixed once, in the constructor,
 * from the screen width.
 */
package com.privaria.gallery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ed.happlyhome.R;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.privaria.common.ThumbnailCacheManager;
import com.privaria.common.util.FileMediaType;
import com.privaria.utils.VPaiPicasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FileGridListAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter,
														ThumbnailCacheManager.ThumbnailCacheListener{
	private static final String TAG = "VEyes_FileGridListAdapter";
	public static final int UNSELECT = 0;
	public static final int COLOR_UNSELECT = Color.WHITE;
	public static final int COLOR_SELECTED = 0xFFC71585;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * One shared formatter gives the day text shown in headers, such as 2-digit month and day
	 * after the year.
	 */
	private SimpleDateFormat mSdf = new SimpleDateFormat("yyyy-MM-dd");
	private List<FileInfo> mFileInfos = null;
	private boolean mSelectMode = false;
	/**
	 * -1 means no current item; getView compares each position against this to decide whether to
	 * reset text colours.
	 */
	private int mCurrentPosition = -1;
	private int mGridItemHeight;
	/**
	 * Chooses the thumbnail source in getView and which cache callbacks cause a rebind.
	 */
	private boolean mRemote;

	public FileGridListAdapter(Context context,
			List<FileInfo> fileInfos, boolean remote) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mFileInfos = fileInfos;
		mRemote = remote;
		// The context must be an Activity, or this cast throws ClassCastException.
		WindowManager manager = ((Activity)mContext).getWindowManager();
		int width = manager.getDefaultDisplay().getWidth();
		// Only the list size at construction counts. For example, at a width of 1080 px and
		// density 3, one item gives 540 + 30 = 570 px and several items give 360 + 60 = 420 px.
		if (fileInfos.size() == 1) {
			mGridItemHeight = width/2 + dip2px(10);
		} else {
			mGridItemHeight = width/3 + dip2px(20);
		}
	}

	private int dip2px(float dpValue) {
		final float scale = mContext.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
		// 27.5 + 0.5 = 28.
		return (int) (dpValue * scale + 0.5f);
	}
	
	@Override
	public int getCount() {
		// getHeaderId, getHeaderView and getView index the list directly, so they are reached only
		// when this count is positive.
		return mFileInfos == null ? 0 : mFileInfos.size();
	}

	@Override
	public long getHeaderId(int position) {
		// Adjacent items with equal ids share one header, whose text comes from the item at that
		// position.
		return mFileInfos.get(position).getHeaderId();
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		FileInfo file = mFileInfos.get(position);
		HeaderViewHolder headerHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_header, null);
			headerHolder = new HeaderViewHolder();
			headerHolder.headerDateText = (TextView) convertView.findViewById(R.id.title_date);
			convertView.setTag(headerHolder);
		} else {
			headerHolder = (HeaderViewHolder) convertView.getTag();
		}
		
		// modifytime is read as milliseconds since the epoch.
		Date date = new Date(file.modifytime);
		headerHolder.headerDateText.setText(mSdf.format(date));
		
		return convertView;
	}

	@Override
	public Object getItem(int position) {
		return mFileInfos == null ? null : mFileInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FileInfo file = mFileInfos.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.grid_item, null);

			// The height is set only on a fresh inflate; recycled views keep the height they
			// already have.
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mGridItemHeight));
			
			holder = new ViewHolder();
			holder.itemContainer = convertView.findViewById(R.id.item_container);
			holder.dateText = (TextView) convertView.findViewById(R.id.item_date);
			holder.sizeText = (TextView) convertView.findViewById(R.id.item_size);
			holder.downloadProgressText = (TextView) convertView.findViewById(R.id.download_progress);
			holder.thumbnailImage = (ImageView) convertView.findViewById(R.id.item_img);
			holder.typeImage = (ImageView) convertView.findViewById(R.id.item_type);
			holder.selectBox = (CheckBox) convertView.findViewById(R.id.select_box);
			holder.downloadProgressBar = (SquareProgressBar) convertView.findViewById(R.id.download_progressbar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The background is reset on every bind because recycled views may carry another item's
		// state.
		holder.itemContainer.setBackgroundResource(R.drawable.press_selector);
		
		if (mRemote) {
			String pic = file.thunbnailUrl;
			if (pic == null) {
				pic = file.url;
			}
			
			VPaiPicasso.networkPicasso(mContext)
						.load(pic)
						.resize(320, 320)
						.centerCrop()
						.placeholder(R.drawable.download_loading)	// 指定于下载地址返回null的显示
						.error(R.drawable.download_loading)	// 出错时显示
						.into(holder.thumbnailImage);
		} else {
			String thumbnailPath = file.getFullPath();
			// The full path serves as both key arguments, with type 3. A miss shows the sample
			// drawable until onThumbnailCacheDone reports that path and triggers a rebind.
			Bitmap bmp = ThumbnailCacheManager.instance().getThumbnail(
					thumbnailPath, thumbnailPath, 3);
			if (bmp != null) {
				holder.thumbnailImage.setImageBitmap(bmp);
			} else {
				holder.thumbnailImage.setImageResource(R.drawable.device_snap_sample);
			}
		}
		
		// media type 2 marks a video file
		if (FileMediaType.getMediaType(file.name) == FileMediaType.TYPE_VIDEO) {
			holder.typeImage.setVisibility(View.VISIBLE);
		} else {
			holder.typeImage.setVisibility(View.GONE);
		}
		
		// Progress 0 shows the waiting text, and 45 shows "45%". A finished download hides the bar
		// and keeps the text. Any other file hides both and clears the text so that a recycled
		// cell shows no stale status.
		if (file.downloading) {
			holder.downloadProgressBar.setVisibility(View.VISIBLE);
			holder.downloadProgressBar.setProgress(file.downloadProgress);
			
			holder.downloadProgressText.setVisibility(View.VISIBLE);
			if (file.downloadProgress == 0) {
				holder.downloadProgressText.setText(R.string.wait_for_download);
			} else {
				holder.downloadProgressText.setText(file.downloadProgress + "%");
			}
		} else if (file.downloaded) {
			holder.downloadProgressBar.setVisibility(View.INVISIBLE);
			holder.downloadProgressText.setVisibility(View.VISIBLE);
			holder.downloadProgressText.setText(R.string.download_completed);
		} else {
			holder.downloadProgressText.setVisibility(View.INVISIBLE);
			holder.downloadProgressBar.setVisibility(View.INVISIBLE);
			holder.downloadProgressText.setText("");
		}
		
		// A time parsed from the file name wins. Otherwise the modify time is shown, and
		// applyPattern replaces the constructor's pattern so only HH:mm:ss appears.
		String timeFromName = Util.name2TimeString(file.name);
		if (timeFromName == null) {
			long dateTime = file.modifytime;
			SimpleDateFormat timeFormat = 
									new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			timeFormat.applyPattern("HH:mm:ss");
			timeFromName = timeFormat.format(new Date(dateTime));
		}
		holder.dateText.setText(timeFromName);
		
		// The formatted size is stored back into the FileInfo, so later binds reuse it instead of
		// reformatting lsize.
		if (file.size == null || (file.size != null && file.size.isEmpty())) {
			file.size = Util.fileSizeMsg(file.lsize);
		}
		
		holder.sizeText.setText(file.size);

		// For the current position the colours are not reset here.
		if (mCurrentPosition != position) {
			holder.sizeText.setTextColor(Color.parseColor("#A3A3A3"));
			holder.dateText.setTextColor(
					mContext.getResources().getColor(R.color.hint_font_color));
		}

		// In select mode the selection state overrides the colours chosen above in both branches.
		if (mSelectMode) {
			holder.selectBox.setVisibility(View.VISIBLE);
			holder.selectBox.setChecked(file.selected);

			if (file.selected) {
				holder.sizeText.setTextColor(0xFF907B4F);
				holder.dateText.setTextColor(0xFF907B4F);
			} else {
				holder.sizeText.setTextColor(Color.parseColor("#A3A3A3"));
				holder.dateText.setTextColor(
						mContext.getResources().getColor(R.color.hint_font_color));
			}
		} else {
			holder.selectBox.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public void onThumbnailCacheDone(String path, String id, int mimeType,
			Bitmap bmp) {
		// A remote adapter rebinds on types 1 or 2 for any path. A local adapter rebinds only on
		// type 3, the type its getView requests, and only when the path belongs to a listed file.
		if (mRemote && (mimeType == 1
				|| mimeType == 2)) {
			notifyDataSetChanged();
		} else if (!mRemote && mimeType == 3) {
			for (FileInfo fileInfo : mFileInfos) {
				if (path.equals(fileInfo.getFullPath())) {
					notifyDataSetChanged();
					break;
				}
			}
		}
	}
	
	/**
	 * Marks one position as current and rebinds, so that position skips the colour reset in
	 * getView.
	 */
	public void setCurrentPosition(int pos) {
		mCurrentPosition = pos;
		notifyDataSetChanged();
	}
	
	/**
	 * Switching mode in either direction clears the current position.
	 */
	public void setSelectMode(boolean selectMode) {
		mSelectMode = selectMode;
		mCurrentPosition = -1;
		notifyDataSetChanged();
	}
	
	private class HeaderViewHolder {
		TextView headerDateText;
	}
	
	private class ViewHolder {
		View itemContainer;
		TextView dateText;
		TextView sizeText;
		TextView downloadProgressText;
		ImageView thumbnailImage;
		ImageView typeImage;
		CheckBox selectBox;
		SquareProgressBar downloadProgressBar;
	}
}
