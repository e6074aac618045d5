/*
 * Lists photo and video files in a directory on a background WorkThread, sorts them by a sort mode
 * shared across all instances, and posts the results through a Handler to the overridable
 * callbacks onResult and onResultList. The public entry points (startScanner, setSortType,
 * searchFileByName, generateHeaderId) start the worker thread on first use and queue request
 * objects, skipping any the thread reports as a duplicate via matchs. startScanner records its
 * newest request in mLastScannerReq, and a scan's result is delivered only if it is still that
 * request when the posted Runnable runs. onDestroy exits the thread, and the next call starts a
 * fresh one.
 */
package com.privaria.gallery;

import android.os.Handler;
import android.util.Log;

import com.privaria.common.util.FileMediaType;
import com.privaria.common.util.Match4Req;
import com.privaria.common.util.WorkReq;
import com.privaria.common.util.WorkThread;
import com.privaria.utils.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * @Description 扫描媒体库
 */
public class FileScanner {

    private static final String TAG = "VEyes_FileScanner";
    /**
     * Sort-mode codes read by getFileSortComp and getDirSortComp; any other value falls back to
     * case-insensitive name order.
     */
    public final static int SORY_BY_NAME = 1;
    public final static int SORY_BY_TIME_UP = 2;
    public final static int SORY_BY_TIME_DOWN = 3;
    public final static int SORY_BY_SIZE_UP = 4;
    public final static int SORY_BY_SIZE_DOWN = 5;
    public final static int SORY_BY_NAME_TIME_DOWN = 6;
    /**
     * Passed as the first argument of onResult so a subclass can tell a directory scan, a search
     * and a re-sort apart.
     */
    public final static int RESULT_TYPE_SCANNER = 1;
    public final static int RESULT_TYPE_SEARCH = 2;
    public final static int RESULT_TYPE_SORT = 3;

    private WorkThread mScannerThread;

    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * builds this FileScanner; every callback runs there, not on the worker thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Static, so a change made through setSortType on any instance also affects later scans,
     * header grouping and readJSONArray.
     */
    private static int mSortType = SORY_BY_TIME_DOWN;
    /**
     * Newest scan request; a posted scan result is dropped unless it is still this object, and it
     * is cleared after delivery or by stopScanner.
     */
    private FileScannerReq mLastScannerReq;

    /**
     * Formats a size with one decimal digit, truncated rather than rounded: 1536 bytes gives 1.5
     * and then "1.5KB"; 1500 bytes gives 1.4648438 and then "1.4KB". The result is empty when the
     * path is not a regular file.
     */
    private static String fileSizeMsg(String filePath) {
        File f = new File(filePath);
        if (!f.isFile()) {
            return "";
        }

        long fileSize = f.length();
        if (fileSize >= 1024 * 1024 * 1024) {
            float size = (float)fileSize / (1024 * 1024 * 1024);
            // Appending zeros makes sure there is at least one character after the decimal point
            // for the substring below.
            String str = String.valueOf(size) + "000";
            int index = str.indexOf(".");
            str = str.substring(0, index + 2);
            str += "GB";
            return str;
        } else if (fileSize >= 1024 * 1024) {
            float size = (float)fileSize / (1024 * 1024);
            String str = String.valueOf(size) + "000";
            int index = str.indexOf(".");
            str = str.substring(0, index + 2);
            str += "MB";
            return str;
        } else if (fileSize >= 1024) {
            float size = (float)fileSize / 1024;
            String str = String.valueOf(size) + "000";
            int index = str.indexOf(".");
            str = str.substring(0, index + 2);
            str += "KB";
            return str;
        } else if (fileSize < 1024) {
            // Below 1 KB the exact byte count is shown, for example "1023B".
            return String.valueOf(fileSize) + "B";
        }
        return "";
    }

    /**
     * Chooses the comparator for file rows; an unknown mode gives name order.
     */
    private static Comparator<FileInfo> getFileSortComp(int type) {
        switch (type) {
            case SORY_BY_TIME_UP:
                return byTimeAscComparator;
            case SORY_BY_TIME_DOWN:
                return byTimeDescComparator;
            case SORY_BY_SIZE_UP:
                return bySizeAscComparator;
            case SORY_BY_SIZE_DOWN:
                return bySizeDescComparator;
            case SORY_BY_NAME_TIME_DOWN:
                return byNameNumberDescComparator;
            case SORY_BY_NAME:
            default:
                return byNameComparator;
        }
    }

    /**
     * Directory rows have only name and time comparators, so the size modes and
     * SORY_BY_NAME_TIME_DOWN sort directories by name.
     */
    private static Comparator<FileInfo> getDirSortComp(int type) {
        switch (type) {
            case SORY_BY_TIME_UP:
                return byTimeAscComparator;
            case SORY_BY_TIME_DOWN:
                return byTimeDescComparator;
            case SORY_BY_NAME:
                return byNameComparator;
            default:
                return byNameComparator;
        }
    }

    static Comparator<FileInfo> byNameComparator = new Comparator<FileInfo>() {

        @Override
        public int compare(FileInfo lhs, FileInfo rhs) {
            return lhs.name.compareToIgnoreCase(rhs.name);
        }

    };

    /**
     * Compares with < and > instead of subtracting, so large long sizes cannot overflow into a
     * wrong int sign.
     */
    static Comparator<FileInfo> bySizeAscComparator = new Comparator<FileInfo>() {

        @Override
        public int compare(FileInfo lhs, FileInfo rhs) {
            if (lhs.lsize == rhs.lsize) {
                return 0;
            } else if (lhs.lsize > rhs.lsize) {
                return 1;
            } else {
                return -1;
            }
        }

    };

    static Comparator<FileInfo> bySizeDescComparator = new Comparator<FileInfo>() {

        @Override
        public int compare(FileInfo lhs, FileInfo rhs) {
            if (lhs.lsize == rhs.lsize) {
                return 0;
            } else if (lhs.lsize < rhs.lsize) {
                return 1;
            } else {
                return -1;
            }
        }

    };

    static Comparator<FileInfo> byTimeAscComparator = new Comparator<FileInfo>() {

        @Override
        public int compare(FileInfo lhs, FileInfo rhs) {
            if (lhs.modifytime == rhs.modifytime) {
                return 0;
            } else if (lhs.modifytime > rhs.modifytime) {
                return 1;
            } else {
                return -1;
            }
        }

    };

    static Comparator<FileInfo> byTimeDescComparator = new Comparator<FileInfo>() {

        @Override
        public int compare(FileInfo lhs, FileInfo rhs) {
            if (lhs.modifytime == rhs.modifytime) {
                return 0;
            } else if (lhs.modifytime < rhs.modifytime) {
                return 1;
            } else {
                return -1;
            }
        }

    };

    /**
     * Keeps only the digits before the first dot and compares them as strings, in descending
     * order. For "a12.jpg" against "b9.jpg" it compares "9" with "12"; '9' is greater than '1', so
     * b9 comes first. Digit runs of equal length, such as timestamps, sort correctly. A name with
     * no dot makes substring throw.
     */
    static Comparator<FileInfo> byNameNumberDescComparator = new Comparator<FileInfo>() {

        @Override
        public int compare(FileInfo lhs, FileInfo rhs) {
            String leftStr = lhs.name.substring(0, lhs.name.indexOf('.'));
            leftStr =leftStr.replaceAll("[^0-9]", "");
            String rightStr = rhs.name.substring(0, rhs.name.indexOf('.'));
            rightStr = rightStr.replaceAll("[^0-9]", "");
            return rightStr.compareTo(leftStr);
        }

    };

    // Reads the digits of a file name (before the extension) as a 14- or 16-digit timestamp; 0 if none
    public static long name2Date(String nameStr) {
        long result = 0L;
        if (nameStr == null) {
            return result;
        }
        try {
            // A name without a dot makes substring throw; the catch below then leaves the result
            // at 0.
            nameStr = nameStr.substring(0, nameStr.indexOf('.'));
            nameStr = Utils.stripNameRootRand(nameStr);
            nameStr = nameStr.replaceAll("[^0-9]", "");
            SimpleDateFormat sdf;
            // 14 digits are read to the second. With 16 digits, the final two are read by "SS" as
            // milliseconds, so a trailing "12" adds 12 ms. SimpleDateFormat uses the default time
            // zone.
            if(nameStr.length() ==  14){
                sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            }else if (nameStr.length() ==  16){
                sdf = new SimpleDateFormat("yyyyMMddHHmmssSS");
            }else {
                return result;
            }
            // A parse failure throws and is caught, so the caller gets 0 and uses its own fallback
            // time.
            result = sdf.parse(nameStr).getTime();
        } catch (Exception e) {
            Log.d(TAG, "Name" + nameStr + ", Excepption:" + e.getMessage());
        }

        return result;
    }

    /**
     * Builds FileInfo rows from JSON objects with the keys filename, size, modifytime, url and
     * thumbnailurl, keeping only photos and videos. A row is marked downloaded when a local file
     * exists at getFullPath. A JSONException stops the loop, but the rows read so far are still
     * sorted by the shared mSortType and returned.
     */
    public static ArrayList<FileInfo> readJSONArray(JSONArray arr, boolean needUp) {
        ArrayList<FileInfo> fList = new ArrayList<FileInfo>();
        Log.d(TAG, "readJSONArray() array= " + arr.toString());
        try {
            JSONObject json;
            FileInfo info;
            for (int i = 0; i < arr.length(); i++) {
                json = arr.getJSONObject(i);
            	info = new FileInfo();
                info.name = json.optString("filename");
                info.lsize = json.optLong("size");
                info.isDirectory = false;
                info.modifytime = name2Date(info.name);
                if (info.modifytime == 0L) {
                    // Used only when the name yields no timestamp; the JSON value is multiplied by
                    // 1000, so it is treated as seconds.
                    info.modifytime = json.optLong("modifytime") * 1000;
                }
                info.fileType = FileMediaType.getMediaType(info.name);
                info.url = json.optString("url",null);
                info.thunbnailUrl = json.optString("thumbnailurl",null);
                if(info.fileType == FileMediaType.TYPE_PHOTO || info.fileType == FileMediaType.TYPE_VIDEO ){
                	if(Utils.isFileExist(info.getFullPath())){
                		info.downloaded = true;
                	}
                        fList.add(info);
                        Log.d(TAG, "List add: name=" + info.name);
                }
            }
        } catch (JSONException e) {
            Log.i(TAG, "JSONException = " + e);
        }
        Collections.sort(fList, FileScanner.getFileSortComp(mSortType));

        return fList;
    }

    /**
     * Empty hook for subclasses; called on the Handler's thread with a non-null list for scans,
     * searches and sorts.
     */
    public void onResult(int resultType, String scanPath, ArrayList<FileInfo> result){
    	
    }

    /**
     * Empty hook for subclasses; receives the list that generateHeaderId sorted and labelled in
     * place.
     */
    public void onResultList(List<FileInfo> fileList){

    }

    /**
     * One directory listing, run on the worker thread; two requests count as duplicates when path
     * and list type are equal, whatever their needUp.
     */
    private class FileScannerReq implements WorkReq, Match4Req {
        public String mScanPath;
        public Handler mHandler;
        private boolean mCancel = false;
        private boolean mNeedUp = false;
        public int mListType;

        public FileScannerReq(String scanPath, Handler handler, int listType, boolean needUp) {
            mScanPath = scanPath;
            mHandler = handler;
            mListType = listType;
            mNeedUp = needUp;
        }

        @Override
        public void cancel() {
            mCancel = true;
        }


        /**
         * Always false, so guardRun never collects subdirectories and dirList holds at most the
         * ".." row.
         */
        private boolean isNeedDir() {
            return false;
        }

        /**
         * 65535 accepts every name; otherwise mListType is a bitmask that must contain every bit
         * of the file's type. With mask 0b0110, type 0b0010 matches and type 0b1000 does not.
         */
        private boolean isMatchListType(String fileName) {
            if (mListType == 65535) {
                return true;
            }
            int type = FileMediaType.getMediaType(fileName);
            return (mListType & type) == type;
        }

        /**
         * Scans, then posts delivery to the Handler. The Runnable checks both identity with
         * mLastScannerReq and the cancel flag, because a newer startScanner or a stopScanner can
         * happen between the post and the run.
         */
        @Override
        public void execute() {
            final ArrayList<FileInfo> result = guardRun();
            if (mCancel) {
                return;
            }
            this.mHandler.post(new Runnable() {
                public void run() {
                    if (mLastScannerReq != FileScannerReq.this) {
                        return;
                    }
                    if (!FileScannerReq.this.mCancel) {
                        if (result == null) {
                            // A null scan result (missing directory, failed listing or abort) is
                            // reported as an empty list.
                            onResult(RESULT_TYPE_SCANNER, mScanPath, new ArrayList<FileInfo>());
                        } else {
                            onResult(RESULT_TYPE_SCANNER, mScanPath, result);
                        }
                    }
                    // Clearing this makes getScanneringPath return null once the result has been
                    // handed over.
                    mLastScannerReq = null;
                }
            });
        }

        /**
         * Returns null for a path that is not a readable directory or when cancelled. Otherwise it
         * returns the optional ".." row followed by the matching photo and video rows in sort
         * order, each with path set to the scan path plus "/". Names starting with "." are
         * skipped.
         */
        public ArrayList<FileInfo> guardRun() {
            File dir = new File(mScanPath);
            if (!dir.isDirectory() || !dir.exists()) {
                return null;
            }
            File[] files = dir.listFiles();
            if (files == null) {
                return null;
            }
            String pathPrefix = mScanPath + "/";
            ArrayList<FileInfo> dirList = new ArrayList<FileInfo>();

            if (isNeedDir()) {
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    if (file.isDirectory()) {
                        String name = file.getName();
                        if (name.length() > 0 && !name.startsWith(".") && file.canRead()) {
                            FileInfo fi = new FileInfo(name, true);
                            fi.modifytime = file.lastModified();
                            fi.isDirectory = true;
                            fi.lsize = 0l;
                            fi.sub = file.listFiles().length;
                            dirList.add(fi);
                        }
                    }

                    if (mCancel) {
                        Log.d(TAG, "scan abort1: " + i + "/"
                                + files.length);
                        return null;
                    }
                }
                Collections.sort(dirList, FileScanner.getDirSortComp(mSortType));
            }

            if (mNeedUp) {
                // Added after sorting and at index 0, so the parent row always stays on top.
                FileInfo dirUpFile = new FileInfo("..", true);
                dirUpFile.modifytime = System.currentTimeMillis();
                dirUpFile.isDirectory = true;
                dirUpFile.lsize = 0l;
                dirList.add(0, dirUpFile);
            }

            for (int i = 0; i < dirList.size(); i++) {
                dirList.get(i).path = pathPrefix;
                dirList.get(i).size = "";
            }
            LinkedList<FileInfo> fileList = new LinkedList<FileInfo>();
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (!file.isDirectory()) {
                    String name = file.getName();
                    if (name.length() > 0 && !name.startsWith(".") && isMatchListType(name)) {

                        FileInfo fi = new FileInfo(name, false);
                        // Keeps both the display text and the raw byte count; the size comparators
                        // use lsize.
                        fi.size = fileSizeMsg(file.getPath());
                        fi.lsize = file.length();
                        // A timestamp in the file name takes priority over the file system
                        // modification time.
                        fi.modifytime = name2Date(name);
                        if (fi.modifytime == 0L) {
                            fi.modifytime = file.lastModified();
                        }
                        fi.fileType = FileMediaType.getMediaType(name);
                        fi.isDirectory = false;
                        // Even when the list-type mask accepts other media, only photos and videos
                        // are kept.
                        if(fi.fileType == FileMediaType.TYPE_PHOTO || fi.fileType == FileMediaType.TYPE_VIDEO ){
                            fileList.add(fi);
                        }
                    }
                }

                // Checked after each entry, so a cancel aborts a long listing partway and returns
                // null.
                if (mCancel) {
                    Log.d(TAG, "scan abort2: " + i + "/"
                            + files.length);
                    return null;
                }
            }
            Collections.sort(fileList, FileScanner.getFileSortComp(mSortType));
            for (int i = 0; i < fileList.size(); i++) {
                fileList.get(i).path = pathPrefix;
            }
            // Directory rows first, then files; FileSortReq relies on this order when it counts
            // leading directories.
            dirList.addAll(fileList);

            return dirList;
        }

        @Override
        public boolean matchs(WorkReq req) {
            if (req instanceof FileScannerReq) {
                FileScannerReq r = (FileScannerReq)req;
                if (mScanPath.equals(r.mScanPath) && mListType == r.mListType) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Sorts the caller's list in place on the worker thread, then gives entries on the same local
     * calendar day a shared header id, numbered from 1.
     */
    private class HeaderIdReq implements WorkReq, Match4Req {
        public List<FileInfo> mFileList;
        public boolean mCancel = false;

        public HeaderIdReq(List<FileInfo> fileList) {
            mFileList = fileList;
        }

        @Override
        public void cancel() {
            mCancel = true;
        }

        @Override
        public void execute() {
            Collections.sort(mFileList, getFileSortComp(mSortType));
            if (mFileList != null && !mFileList.isEmpty()) {
                long first = 0L;
                int lastIndex = 1;
                // Ids change only when the day differs from the previous entry, so grouping
                // follows the current order. With a time sort, days D, D, D-1 give ids 1, 1, 2;
                // with a name or size sort, one day can get several ids.
                for (FileInfo f : mFileList) {
                    // Whole days since the epoch in the default time zone, so days split at local
                    // midnight.
                    long second = (f.modifytime + TimeZone.getDefault().getOffset(f.modifytime))
                            / 86400000L;
                    if (first == 0L) {
                        first = second;
                    }
                    if (first == second) {
                        f.setHeaderId(lastIndex);
                    } else {
                        lastIndex++;
                        f.setHeaderId(lastIndex);
                        first = second;
                    }
                }
            }
            // The list has already been changed by this point; cancelling only suppresses the
            // callback.
            if (mCancel) {
                return;
            }
            mHandler.post(new Runnable() {
                public void run() {
                	onResultList(mFileList);
                }
            });
        }

        /**
         * Duplicate only when both requests hold the same list object.
         */
        @Override
        public boolean matchs(WorkReq req) {
            if (req instanceof HeaderIdReq) {
                HeaderIdReq r = (HeaderIdReq)req;
                if (mFileList == r.mFileList) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Re-sorts a list shaped like guardRun output in place: the directory count is taken as the
     * length of the leading directory block. For [.., a.jpg, b.jpg] the count is 1, so ".." is
     * sorted alone and stays first, and the two files are sorted with the file comparator for
     * mType.
     */
    private class FileSortReq implements WorkReq, Match4Req {
        public ArrayList<FileInfo> mFileList;
        public boolean mCancel = false;
        public int mType;
        private String mFilePath;

        public FileSortReq(int type, ArrayList<FileInfo> fileList, String filePath) {
            mFileList = fileList;
            mType = type;
            mFilePath = filePath;
        }

        @Override
        public void cancel() {
            mCancel = true;
        }

        @Override
        public void execute() {
            if (mFileList == null) {
                return;
            }
            int directoryCount = 0;
            Iterator< FileInfo> it
                = mFileList.iterator();

            Log.i(TAG, "mFileList.size() : " + mFileList.size());
            while (it.hasNext()) {
                if (it.next().isDirectory) {
                    directoryCount++;
                }
            }
            // subList views write the sorted order straight back into mFileList.
            Collections.sort(mFileList.subList(0, directoryCount),
                    FileScanner.getDirSortComp(mType));
            Collections.sort(mFileList.subList(directoryCount, mFileList.size()),
                    FileScanner.getFileSortComp(mType));

            if (mCancel) {
                return;
            }
            mHandler.post(new Runnable() {
                public void run() {
                    FileScanner.this.onResult(RESULT_TYPE_SORT, mFilePath, mFileList);
                }
            });
        }

        @Override
        public boolean matchs(WorkReq req) {
            if (req instanceof FileSortReq) {
                FileSortReq r = (FileSortReq)req;
                if (mType == r.mType && mFileList == r.mFileList) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Walks the tree under mFilePath, collecting directories and files whose names contain mKey as
     * a case-sensitive substring. Results stay in traversal order, unsorted, with all matching
     * directories placed before all matching files. An empty key matches every name that does not
     * start with ".".
     */
    private class SearchReq implements WorkReq, Match4Req {
        public ArrayList<FileInfo> mSearchDirList = new ArrayList<FileInfo>();
        public ArrayList<FileInfo> mSearchFileList = new ArrayList<FileInfo>();
        public String mFilePath;
        public String mKey;
        public boolean mCancel;

        public SearchReq(String filePath, String key) {
            mCancel = false;
            mFilePath = filePath;
            mKey = key;
        }

        public void cancel() {
            mCancel = true;
        }

        public void execute() {
            mSearchDirList.clear();
            mSearchFileList.clear();
            File searchFileTree = new File(mFilePath);
            searchFile(searchFileTree);
            // mSearchDirList becomes the combined result that is passed to onResult.
            mSearchDirList.addAll(mSearchFileList);

            if (mCancel) {
                return;
            }
            mHandler.post(new Runnable() {
                public void run() {
                    onResult(RESULT_TYPE_SEARCH, mFilePath, mSearchDirList);
                }
            });
        }

        private void searchFile(File file) {
            // Checked on entry to each directory, so a cancel stops the recursion at the next
            // level.
            if (mCancel) {
                return;
            }
            if (file != null && file.isDirectory() && file.exists()) {
                File[] files = file.listFiles();
                if (files == null) {
                    return;
                }
                int i = 0;
                while (i < files.length) {
                    String name;
                    File fileFiltered = files[i];
                    name = fileFiltered.getName();
                    if (fileFiltered.isDirectory()) {
                        if (name.length() > 0 && !name.startsWith(".") && name.indexOf(mKey) >= 0) {
                            FileInfo fi = new FileInfo(name, true);
                            fi.path = fileFiltered.getParentFile().getPath()+"/";
                            Log.i(TAG, "TRUE name : " + name);
                            fi.modifytime = fileFiltered.lastModified();
                            mSearchDirList.add(fi);
                        }
                        // Recurses into every subdirectory, including hidden ones and ones whose
                        // names do not match; the name filter only decides what is reported.
                        searchFile(fileFiltered);
                    } else {
                        if (name.length() > 0 && !name.startsWith(".") && name.indexOf(mKey) >= 0) {
                            FileInfo fi = new FileInfo(name, false);
                            Log.i(TAG, "FALSE  name : " + name);
                            fi.path = fileFiltered.getParentFile().getPath()+"/";
                            fi.size = fileSizeMsg(fileFiltered.getPath());
                            fi.lsize = fileFiltered.length();
                            fi.modifytime = fileFiltered.lastModified();
                            // Unlike a scan, a search keeps files of every media type.
                            fi.fileType = FileMediaType.getMediaType(name);
                            mSearchFileList.add(fi);
                        }
                    }
                    i++;
                }
            }
        }

        public boolean matchs(WorkReq req) {
            if (req instanceof SearchReq) {
                SearchReq r = (SearchReq)req;
                // Duplicate when both the root path and the key are equal.
                if (mFilePath.equals(r.mFilePath) && mKey.equals(r.mKey)) {
                    return true;
                }
            }
            return false;
        }
    }

    public void onDestroy() {
        if (mScannerThread != null) {
            mScannerThread.exit();
        }
        // Setting the field to null lets a later request start a new WorkThread.
        mScannerThread = null;
    }

    /**
     * Null arguments are ignored. Unlike startScanner, this does not cancel other queued work.
     */
    public void searchFileByName(String filePath, String key) {
        if (filePath == null || key == null) {
            return;
        }
        if (mScannerThread == null) {
            mScannerThread = new WorkThread();
            mScannerThread.start();
        }
        SearchReq searchReq = new SearchReq(filePath, key);
        if (!mScannerThread.isDuplicateWorking(searchReq)) {
            mScannerThread.addReq(searchReq);
        }
    }

    public void setSortType(int type, ArrayList<FileInfo> fileList, String filePath) {
        // The shared mode is updated even when fileList is null, so later scans use it without a
        // re-sort.
        mSortType = type;
        if (fileList == null) {
            return;
        }
        if (mScannerThread == null) {
            mScannerThread = new WorkThread();
            mScannerThread.start();
        }
        FileSortReq fileSortReq = new FileSortReq(type, fileList, filePath);
        if (!mScannerThread.isDuplicateWorking(fileSortReq)) {
            mScannerThread.addReq(fileSortReq);
        }
    }

    public void startScanner(String scanPath,  boolean needUp) {
        // 65535 is the mask that isMatchListType accepts for every name.
        startScanner(scanPath, 65535, needUp);
    }

    public void stopScanner() {
        if (mScannerThread != null) {
            mScannerThread.cancelReqsList();
        }
        // Clearing the latest request makes any already posted scan Runnable drop its result.
        mLastScannerReq = null;
    }

    public void startScanner(String scanPath, int listType, boolean needUp) {
    	if(scanPath == null) return;
        if (mScannerThread == null) {
            mScannerThread = new WorkThread();
            mScannerThread.start();
        }
        FileScannerReq req = new FileScannerReq(scanPath, mHandler, listType, needUp);
        // When a matching scan is already working, nothing is cancelled or queued and
        // mLastScannerReq keeps its current value; otherwise other queued work is cancelled before
        // the new scan is queued.
        if (!mScannerThread.isDuplicateWorking(req)) {
            mScannerThread.cancelReqsList();
            mScannerThread.addReq(req);
            mLastScannerReq = req;
        }
    }

    /**
     * Path of the scan whose result is still pending; null once it has been delivered or stopped.
     */
    public String getScanneringPath() {
        if (mLastScannerReq != null) {
            return mLastScannerReq.mScanPath;
        }
        return null;
    }

    /**
     * Null lists are ignored; the list passed in is sorted and labelled in place on the worker
     * thread before onResultList receives it.
     */
    public void generateHeaderId(List<FileInfo> fileList) {
        if (fileList == null) {
            return;
        }
        if (mScannerThread == null) {
            mScannerThread = new WorkThread();
            mScannerThread.start();
        }
        HeaderIdReq req = new HeaderIdReq(fileList);
        if (!mScannerThread.isDuplicateWorking(req)) {
            mScannerThread.addReq(req);
        }
    }
}
