package com.privaria.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.ed.happlyhome.R;
import com.ed.happlyhome.application.GlobalApplication;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.privaria.cloud.CloudConfig;
import com.privaria.common.util.FileMediaType;
import com.privaria.gallery.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SocialShareUtil {
    private static final String TAG = "VPAI_" + SocialShareUtil.class.getSimpleName();

    /**
     * Created on the first call to instance() and returned by every later call.
     */
    private static SocialShareUtil mInstance = null;

    //share type
    public static final String SHARE_TYPE = "share_type";

    public static final int SHARE_2_UNKNOWN  = 0;

    public static final int SHARE_2_FACEBOOK = 1;

    public static final int SHARE_2_YOUTUBE  = 2;

    public static final int SHARE_2_VPAICLOUD = 3;

    public static final int SHARE_2_OTHERS = 4;

    public static final int SHARE_2_WEIXIN = 5;

    /**
     * sharePhoto2Facebook calls this on the UI thread when the dialog can't show and the current
     * token lacks publish_actions, so the caller can decide whether to call
     * requestFacebookPublishPermission.
     */
    public interface MyFacebookShareCallback
    {
        void onNeedPublishPermission();
    }

    private SocialShareUtil(){

    }

    /**
     * The first call creates the instance; later calls return that same object.
     */
    public static SocialShareUtil instance(){
        if(mInstance == null){
            mInstance = new SocialShareUtil();
        }

        return mInstance;
    }

    /**
     * The Facebook app counts as installed exactly when the package manager resolves its package
     * name; NameNotFoundException means it is absent.
     */
    private boolean isFacebookInstalled(Activity activity) {
        PackageManager pm = activity.getPackageManager();
        try {
            pm.getPackageInfo("com.facebook.katana",  PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return  false;
        }
        return  true;
    }

    /**
     * True only when the SDK reports it can show both video and photo content; if either check
     * fails the result is false.
     */
    public boolean canFacebookShowDialog() {
        if (!ShareDialog.canShow(ShareVideoContent.class)) {
            return false;
        }
        if (!ShareDialog.canShow(SharePhotoContent.class)) {
            return false;
        }

        return true;
    }

    /**
     * @param fileItems
     * @return 1- image, 2- video, 0- both or none
     */
    public int getMediaListType(List<FileInfo> fileItems) {
        // Null and empty lists both give 0. Items of types other than photo or video are not
        // counted. For example, three photos give TYPE_PHOTO, two photos and one video give 0, and
        // one photo plus one other-type file gives TYPE_PHOTO.
        if (fileItems == null) {
            return 0;
        }

        if (fileItems.size() == 0) {
            return 0;
        }

        int photoCount = 0;
        int videoCount = 0;
        for (FileInfo item : fileItems) {
            if (item.fileType == FileMediaType.TYPE_PHOTO) {
                photoCount++;
            }
            else if (item.fileType == FileMediaType.TYPE_VIDEO) {
                videoCount++;
            }
        }

        // Stays 0 when both counts are non-zero, or when neither is, as with a list of other-type
        // files only.
        int type = 0;
        if (photoCount == 0 && videoCount >= 1) {
            type = FileMediaType.TYPE_VIDEO;
        }
        else if (videoCount == 0 && photoCount >= 1) {
            type = FileMediaType.TYPE_PHOTO;
        }

        return type;
    }

    public boolean hasFacebookPublishPermission()
    {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        // The null check comes first, so with no logged-in token the result is false and
        // getPermissions is never called.
        boolean hasPermission  = accessToken != null && accessToken.getPermissions().contains("publish_actions");
        return  hasPermission;
    }

    public void requestFacebookPublishPermission(Activity activity){
        // Starts the SDK login flow for publish_actions; its outcome comes back through the
        // activity result, so the caller's CallbackManager has to be fed that result.
        LoginManager.getInstance().logInWithPublishPermissions(activity, Arrays.asList("publish_actions"));
    }

    public void share2Facebook(Activity activity, final List<FileInfo> fileItems, CallbackManager callbackManager, FacebookCallback<Sharer.Result> facebookShareCallback, MyFacebookShareCallback shareCallback) {
        // Null or empty input returns with no toast and no callback. A mixed list gets type 0 and
        // nothing is shared.
        if (fileItems == null) {
            return;
        }

        if (fileItems.size() == 0) {
            return;
        }

        int mediaType = getMediaListType(fileItems);
        // URIs are added in list order, one per item, so positions match fileItems.
        List<Uri> fileUrlList = new ArrayList<Uri>();
        for (FileInfo item : fileItems) {
            fileUrlList.add(Uri.fromFile(new File(item.getFullPath())));
        }

        if (mediaType == FileMediaType.TYPE_VIDEO) {
            // videos are not shared from here
        }
        else if (mediaType == FileMediaType.TYPE_PHOTO){
            shareMultiplyPhoto2Facebook(activity, fileUrlList, callbackManager, facebookShareCallback, shareCallback);
        }
    }

    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);

        Uri imageUri = null;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = Uri.parse("content://media/external/images/media");
                imageUri = Uri.withAppendedPath(baseUri, "" + id);
            }
            // Closed whether or not a row matched.
            cursor.close();
        }

        if (imageUri == null) {
            imageUri = FileProvider.getUriForFile(context, "com.ed.happlyhome.fileprovider", imageFile);
        }

        return imageUri;
    }

    /**
     * Uses the same path lookup against the video table. When no row matches, a new MediaStore row
     * is inserted with only DATA set, and the URI returned by insert is used; that URI can be
     * null.
     */
    public static Uri getVideoContentUri(Context context, File videoFile) {
        String filePath = videoFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Video.Media.DATA + "=? ",
                new String[] { filePath }, null);

        Uri videoUri = null;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = Uri.parse("content://media/external/video/media");
                videoUri = Uri.withAppendedPath(baseUri, "" + id);
            }
            cursor.close();
        }

        if (videoUri == null) {
            ContentValues cv = new ContentValues();
            cv.put(MediaStore.Video.Media.DATA, filePath);
            videoUri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cv);
        }

        return videoUri;
    }

    public void share2Others(Activity activity, List<FileInfo> fileItems) {
        int sysVer = Build.VERSION.SDK_INT;
        int mediaType = getMediaListType(fileItems);
        List<Uri> fileUrlList = new ArrayList<Uri>();

        boolean targetSdk26 = activity.getApplicationInfo().targetSdkVersion >= 26;
        if (targetSdk26) {
            if (sysVer >= 24) {
                //fileUrlList content uri instead file uri
                for (FileInfo item : fileItems) {
                    File file = new File(item.getFullPath());

                    Uri fileUri = null;
                    // The media type is the same for every item, so all URIs in one list come from
                    // the same lookup.
                    if (mediaType == FileMediaType.TYPE_VIDEO) {
                        fileUri = getVideoContentUri(activity, file);
                    }
                    else if (mediaType == FileMediaType.TYPE_PHOTO){
                        fileUri = getImageContentUri(activity, file);
                    }

                    fileUrlList.add(fileUri);
                }
            }
            else {
                for (FileInfo item : fileItems) {
                    fileUrlList.add(Uri.fromFile(new File(item.getFullPath())));
                }
            }
        }
        else {
            for (FileInfo item : fileItems) {
                fileUrlList.add(Uri.fromFile(new File(item.getFullPath())));
            }
        }

        Intent intent = new Intent();

        // Only the first URI is attached for a video list, even if several videos were passed.
        if (mediaType == FileMediaType.TYPE_VIDEO) {
            intent.setType(FileMediaType.getOpenMIMEType(FileMediaType.TYPE_VIDEO));
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, fileUrlList.get(0));
        }
        else if (mediaType == FileMediaType.TYPE_PHOTO) {
            intent.setType(FileMediaType.getOpenMIMEType(FileMediaType.TYPE_PHOTO));
            // One photo goes out with ACTION_SEND and a single stream. Two or more use
            // ACTION_SEND_MULTIPLE with the whole list.
            if (fileUrlList.size() == 1) {
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, fileUrlList.get(0));
            }
            else {
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                // The cast holds because fileUrlList was created as an ArrayList above.
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, (ArrayList<? extends Parcelable>) fileUrlList);
            }
        }

        try {
            // Grants the receiving app read access to the content URIs that this method builds on
            // API 24+.
            if (sysVer >= 24) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            // Failures from startActivity are printed and swallowed, so the caller gets no error.
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.others_share_tips)));
       } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void share2VPaiCloud(Activity activity, List<FileInfo> fileItems, boolean bPublic, boolean weixin) {
        int mediaType = getMediaListType(fileItems);
        List<Uri> fileUrlList = new ArrayList<Uri>();

        for (FileInfo item : fileItems) {
            Log.v(TAG, "share2VPaiCloud " + item.name + ", url " + item.url);

            //remote link exists
            if (item.url != null) {
                fileUrlList.add(Uri.parse(item.url));
            }
            else {
                fileUrlList.add(Uri.fromFile(new File(item.getFullPath())));
            }
        }

        Intent intent = new Intent();

        if (mediaType == FileMediaType.TYPE_VIDEO) {
            intent.setType(FileMediaType.getOpenMIMEType(FileMediaType.TYPE_VIDEO));
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, fileUrlList.get(0));
            intent.putExtra(FileInfo.class.getSimpleName(), fileItems.get(0));
            if (weixin)
                intent.putExtra(SocialShareUtil.SHARE_TYPE, SocialShareUtil.SHARE_2_WEIXIN);
            else
                intent.putExtra(SocialShareUtil.SHARE_TYPE, SocialShareUtil.SHARE_2_VPAICLOUD);
        }

        try {
            // Started directly rather than through a chooser; exceptions are printed and ignored.
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void shareFile2Others(Activity activity, Uri file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        String type = activity.getContentResolver().getType(file);
        intent.setType(type != null ? type : "*/*");
        intent.putExtra(Intent.EXTRA_STREAM, file);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_to)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void shareLink2Facebook(Activity activity, FileInfo item, boolean isCloud) {
        // Shows a toast and returns when the Facebook app is missing; no share content is built.
        if (!isFacebookInstalled(activity)) {
            GlobalApplication.getInstance().showToast(R.string.not_install_facebook);
            return;
        }

        String linkUrl = item.url;
        if (isCloud) {
            if (!CloudConfig.curUser().isCloudLogin()) {
            }
            else {
            }

            // The item's url is used as both the link and the image URL, with the item name as
            // title and a single space as description.
            shareLink2Facebook(activity, linkUrl, item.name, linkUrl, " ");
        }
        else {
            shareLink2Facebook(activity, linkUrl, item.name, linkUrl, " ");
        }
    }

    public void shareLink2Facebook(Activity activity, String url, String title, String imgUrl, String description) {
        // Both strings go through Uri.parse with no further check. The dialog is shown through the
        // static helper with no callback registered, so the share result is not reported back.
        Uri linkUri = Uri.parse(url);
        Uri imgUri = Uri.parse(imgUrl);

        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(linkUri)
                .setContentTitle(title)
                .setImageUrl(imgUri)
                .setContentDescription(description)
                .build();

        ShareDialog.show(activity, content);
    }

    /**
     * When the SDK can show photo content, the dialog opens in AUTOMATIC mode. Otherwise the photo
     * is posted directly through ShareApi if the token holds publish_actions, or the caller is
     * asked for that permission. The dialog and ShareApi report to the same facebookCallback.
     */
    public void sharePhoto2Facebook(final Activity activity, Uri fileUrl, CallbackManager callbackManager, FacebookCallback<Sharer.Result> facebookCallback, final MyFacebookShareCallback shareCallback) {
        if (!isFacebookInstalled(activity)) {
            GlobalApplication.getInstance().showToast(R.string.not_install_facebook);
            return;
        }

        SharePhoto photo0 = new SharePhoto.Builder()
                .setImageUrl(fileUrl)
                .build();

        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo0)
                .build();

        ShareDialog shareDialog = new ShareDialog(activity);
        // The callback has to be registered before show() so that dialog results delivered through
        // callbackManager reach facebookCallback.
        shareDialog.registerCallback(callbackManager,facebookCallback);
        // Logs the instance-level canShow result only; the branch below uses the static
        // class-level check.
        Log.d(TAG, "shareDialog.canShow(SharePhotoContent)=" + shareDialog.canShow(content));

        if (ShareDialog.canShow(SharePhotoContent.class)){
            shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
        }
        else{
            if (hasFacebookPublishPermission())
            {
                ShareApi.share(content, facebookCallback);
            }else
            {
                // Posted to the UI thread so the caller can open UI, such as a login prompt, from
                // the callback.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        shareCallback.onNeedPublishPermission();
                    }
                });
            }
        }
    }

    public void shareMultiplyPhoto2Facebook(final Activity activity, List<Uri> fileUrlList, CallbackManager callbackManager, FacebookCallback<Sharer.Result> facebookShareCallback, MyFacebookShareCallback shareCallback) {
        // A null activity, a null or empty list, or more than six URIs all return silently. Six is
        // allowed and seven is rejected.
        if (activity == null) {
            return;
        }

        if (fileUrlList == null) {
            return;
        }

        if (fileUrlList.size() == 0) {
            return;
        }

        if (fileUrlList.size() > 6) {
            return;
        }

        if (!isFacebookInstalled(activity)) {
            GlobalApplication.getInstance().showToast(R.string.not_install_facebook);
            return;
        }

        List<SharePhoto> photoList = new ArrayList<SharePhoto>();
        for (Uri item : fileUrlList) {
            SharePhoto photo = new SharePhoto.Builder()
                    .setImageUrl(item)
                    .build();
            photoList.add(photo);
        }

        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhotos(photoList)
                .build();

        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager,facebookShareCallback);
        Log.d(TAG, "shareDialog.canShow(SharePhotoContent)=" + shareDialog.canShow(content));

        ShareDialog.Mode mode = ShareDialog.Mode.NATIVE;
        // Only NATIVE mode is tried. If the native dialog can't show this content, the
        // not-installed toast is shown on the UI thread.
        if (shareDialog.canShow(content, mode))
        {
            shareDialog.show(content, mode);
        }
        else
        {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GlobalApplication.getInstance().showToast(R.string.not_install_facebook);
                }
            });
        }
    }

    /**
     * Sends one photo URI as given, under the photo MIME type, through a chooser; this method adds
     * no URI grant flag.
     */
    public void sharePhoto2Others(Activity activity, Uri fileUrl) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType(FileMediaType.getOpenMIMEType(FileMediaType.TYPE_PHOTO));
        intent.putExtra(Intent.EXTRA_STREAM, fileUrl);

        try {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_to)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void shareVideo2Facebook(Activity activity, String fileUrl, CallbackManager callbackManager, FacebookCallback<Sharer.Result> facebookCallback, MyFacebookShareCallback shareCallback) {
        shareVideo2Facebook(activity, Uri.fromFile(new File(fileUrl)), callbackManager, facebookCallback, shareCallback);
    }

    public void shareVideo2Others(Activity activity, Uri fileUrl) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType(FileMediaType.getOpenMIMEType(FileMediaType.TYPE_VIDEO));
        intent.putExtra(Intent.EXTRA_STREAM, fileUrl);

        try {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_to)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds video content from the URI as a local URL and tries only the NATIVE dialog. If that
     * can't show, it posts the not-installed toast to the UI thread.
     */
    public void shareVideo2Facebook(final Activity activity, Uri fileUrl, CallbackManager callbackManager, FacebookCallback<Sharer.Result> facebookCallback, MyFacebookShareCallback shareCallback) {
        if (!isFacebookInstalled(activity)) {
            GlobalApplication.getInstance().showToast(R.string.not_install_facebook);
            return;
        }

        ShareVideo sharedVideo = new ShareVideo.Builder()
                .setLocalUrl(fileUrl)
                .build();

        ShareVideoContent content = new ShareVideoContent.Builder()
                .setVideo(sharedVideo)
                .build();

        ShareDialog shareDialog = new ShareDialog(activity);

        shareDialog.registerCallback(callbackManager, facebookCallback);
        Log.d(TAG, "shareDialog.canShow(content)=" + shareDialog.canShow(content));

        ShareDialog.Mode mode = ShareDialog.Mode.NATIVE;
        if (shareDialog.canShow(content, mode))
        {
            shareDialog.show(content, mode);
        }
        else
        {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GlobalApplication.getInstance().showToast(R.string.not_install_facebook);
                }
            });
        }
    }

    /**
     * Sends the link as plain text in EXTRA_TEXT, so receivers that accept text/plain appear in
     * the chooser.
     */
    public void shareLink2Others(Activity activity, String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, url);
        intent.setType("text/plain");

        try {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_to)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void shareLink2Others(Activity activity, List<FileInfo> fileItems) {
        // Returns without sharing unless the current cloud user is logged in.
        if (!CloudConfig.curUser().isCloudLogin()) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);

        for (FileInfo item : fileItems) {
        }

        intent.putExtra(Intent.EXTRA_TEXT, "");
        intent.setType("text/plain");

        try {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_to)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void share2Others(Activity activity, List<FileInfo> fileItems, boolean isCloud) {
        // Cloud items take the link-sharing path; local items take the file-stream path.
        if (isCloud) {
            shareLink2Others(activity, fileItems);
        }
        else {
            share2Others(activity, fileItems);
        }
    }

    public boolean share2Youtube(Activity activity, List<FileInfo> fileItems) {
        return true;
    }
}
