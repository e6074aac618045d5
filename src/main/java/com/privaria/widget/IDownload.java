/*
 * Declares starting a download of a FileInfo with a FragmentManager, and stopping it.
 */
package com.privaria.widget;

import androidx.fragment.app.FragmentManager;

import com.privaria.gallery.FileInfo;

public interface IDownload {
    void startDownload(FileInfo file, FragmentManager manager);
    void stopDownload();
}
