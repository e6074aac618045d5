/*
 * Holds one gallery file, local or on a server, together with the display state the grid adapter
 * reads and writes. That state covers selection, download progress, header grouping and the cached
 * size text. The local path is built from Config.WELBERIA_CAMERA_PATH and the file name.
 * setServerFileName derives a thumbnail file name, which createThumbnail must follow to place the
 * thumbnail beside the file. deleteThumbnail and getThumbnailSize then act on that stored
 * thumbnail path.
 */
package com.privaria.gallery;

import com.privaria.utils.BitmapUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;

import welberia.com.general.privaria.Config;

public class FileInfo implements Serializable {

	public String name;
	public String path;
	public String thumbnailPath;
	/**
	 * Display text that the adapter fills from lsize when it is null or empty.
	 */
	public String size;
	public String sduration;
	public boolean selected;
	
	public int fileType = 0;
	public boolean isDirectory;
	public long modifytime;
	public long lsize = 0;
	public int width;
	public int height;
	public int duration;
	public boolean downloading = false;
	public int downloadProgress = 0;
	public int sub = 0; 
	// try to download from url
	public String url = null;
	public String thunbnailUrl = null;
	public String shareUrl;
	public String serverFileName;
	public String serverThumbnailFileName;
	public boolean downloaded = false;
	/**
	 * Items with equal values are grouped under one sticky header.
	 */
	public int headerId;
	
	public FileInfo() {
	}
	
	public int getHeaderId() {
		return headerId;
	}
	
	public void setHeaderId(int id) {
		headerId = id;
	}
	
	public FileInfo(String name, boolean isDirectory) {
		this.name = name;
		this.isDirectory = isDirectory;
		this.selected = false;
	}
	
	public void createThumbnail() {
		// setServerFileName must run first, because the thumbnail name comes from
		// serverThumbnailFileName; the file goes in the same directory as the full file.
		thumbnailPath = new File(new File(getFullPath()).getParentFile(),
				serverThumbnailFileName).getAbsolutePath();

		try {
			// A missing source is only printed, and thumbnailPath stays set even though no
			// thumbnail file was written.
			BitmapUtil.ratioAndGenThumb(getFullPath(),
					thumbnailPath, 480, 240, false);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * call this function to remove the thumbnail file only!
	 */
	public void deleteThumbnail() {
		// thumbnailPath must already be set, since new File(null) throws NullPointerException.
		File file = new File(thumbnailPath);
		if (file.exists()) {
			file.delete();
		}
	}
	
	public String getFullPath() {
		return Config.WELBERIA_CAMERA_PATH + "/" + name;
	}
	
	/**
	 * A download URL, when present, takes precedence over the local path.
	 */
	public String getUrl() {
		if (this.url != null) {
			return url;
		} else {
			return getFullPath();
		}
	}
	
	/**
	 * Returns 0 when no thumbnail file exists yet.
	 */
	public long getThumbnailSize() {
		File file = new File(thumbnailPath);
		if (file.exists()) {
			return file.length();
		} else {
			return 0;
		}
	}
	
	public void setServerFileName(String filename) {
		this.serverFileName = filename;
		
		// "clip.mp4" becomes "clip_thumbnail.mp4". A name without a dot gives -1 here, and the
		// substring call then throws StringIndexOutOfBoundsException.
		int pos = filename.lastIndexOf(".");
		this.serverThumbnailFileName = filename.substring(0, pos) + "_thumbnail" + filename.substring(pos);
	}
	
	@Override
	public String toString() {
		return "FileInfo{" +
				"name='" + name + '\'' +
				", path='" + path + '\'' +
				", thumbnailPath='" + thumbnailPath + '\'' +
				", size='" + size + '\'' +
				", sduration='" + sduration + '\'' +
				", selected=" + selected +
				", fileType=" + fileType +
				", isDirectory=" + isDirectory +
				", modifytime=" + modifytime +
				", lsize=" + lsize +
				", width=" + width +
				", height=" + height +
				", duration=" + duration +
				", downloading=" + downloading +
				", downloadProgress=" + downloadProgress +
				", sub=" + sub +
				", url='" + url + '\'' +
				", thunbnailUrl='" + thunbnailUrl + '\'' +
				", shareUrl='" + shareUrl + '\'' +
				", serverFileName='" + serverFileName + '\'' +
				", serverThumbnailFileName='" + serverThumbnailFileName + '\'' +
				", downloaded=" + downloaded +
				", headerId=" + headerId +
				'}';
	}
}
