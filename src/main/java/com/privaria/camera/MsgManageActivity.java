/*
 * Lets the user clear alarm messages while keeping the last 3 or 7 days, or clear all of them, and
 * shows the current message count. A confirmed choice deletes entries and date flags from the
 * local message store and sends a cloud delete request. It then starts DeleteMsgThread, which
 * removes alarm files under the alarm directory but keeps day folders named for the retained
 * dates. When the thread ends it signals mHandler, which posts a MESSAGE_EDIT_TYPE event and
 * refreshes the count. Message list events from EventBus trigger a delayed count refresh.
 */
package com.privaria.camera;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ed.happlyhome.R;
import com.privaria.BaseActivity;
import com.privaria.cloud.CloudConfig;
import com.privaria.cloud.CloudEvent;
import com.privaria.cloud.CloudUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import welberia.com.general.privaria.Config;

public class MsgManageActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = MsgManageActivity.class.getSimpleName();

    private static final int MSG_DELETE_FINISH = 5000;
    private static final int MSG_LIST_COME = 5001;

    private ImageView mBack;
    private TextView mTotalMsg;
    private ArrayList<String> mArrayListEditFlag = new ArrayList<>();  //存放要保留的日期
    private DeleteMsgThread mDeleteMsgThread;
    private ProgressBar mMsgEditProgress;
    private RelativeLayout mClear3Before, mClear7Before, mClearAll;
    private AlertDialog mDeleteDialog;

    /**
     * Only 3, 7 and -1 are accepted and pick the dialog text; any other value returns before a
     * dialog is shown.
     */
    private void alertDlg(final int intflag) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
        builder.setTitle(R.string.quit_title);
        switch (intflag) {
            case 3:
                builder.setMessage(R.string.msg_clear_3);
                break;
            case 7:
                builder.setMessage(R.string.msg_clear_7);
                break;
            case -1:
                builder.setMessage(R.string.msg_clear_all);
                break;
            default:
                return;
        }
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // The count stays hidden and the progress bar shows until MSG_DELETE_FINISH
                // restores them.
                mTotalMsg.setVisibility(View.INVISIBLE);
                mMsgEditProgress.setVisibility(View.VISIBLE);
                CloudConfig.getMsgStorage().deleteMsg(intflag);
                CloudConfig.getMsgStorage().deleteDateFlaginfo(intflag);
                if (intflag == -1) {
                    // -1 sends a delete-all request with an empty id list.
                    CloudUtil.getInstance().msgDelete("", true, new long[0], 0, 0);
                }
                else if (intflag == 3 || intflag == 7) {
                    // 当天零点（秒），再往前推 intflag 天
                    long now = System.currentTimeMillis();
                    int offset = TimeZone.getDefault().getOffset(now);
                    long endTime = ((now + offset) / 86400000L) * 86400000L - offset;
                    // endTime is the current time shifted into local time by the zone's offset,
                    // floored to a whole day in ms, shifted back, then converted to seconds.
                    // Daylight saving in effect now is included. For UTC+8 the shift is 28,800,000 ms.
                    endTime /= 1000L;
                    // The start is intflag whole days before local midnight in seconds: for 3 that
                    // is 259,200 s earlier, for 7 it is 604,800 s earlier.
                    long startMilis = endTime - (intflag * 86400);
                    CloudUtil.getInstance().msgDelete("", false, new long[0], 0, startMilis);
                }
                // Each confirmation starts a new thread and replaces this reference; file removal
                // runs off the main thread.
                mDeleteMsgThread = new DeleteMsgThread(intflag);
                mDeleteMsgThread.start();
            }
        });
        builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        // Kept so onDestroy can dismiss a dialog that is still on screen.
        mDeleteDialog = builder.create();
        mDeleteDialog.show();
    }

    // 功能：删除指定路径下的所有文件包括文件夹
    // param filePath:确定要删除的根文件夹( 当 Index 变量为 3 | 7 时,会保留对应的 3 天 | 7 天的数据)
    private void deleteDir(String filePath, int index) {
        File file = new File(filePath);
        // Only 3, 7 and -1 act; any other index leaves the directory untouched.
        switch (index) {
            default:
                break;
            case 3:
                //  清除三天
                deleteDirWithFile(file, getDayString(index));
                break;
            case 7:
                //  清除七天
                deleteDirWithFile(file, getDayString(index));
                break;
            case -1:
                //  删除所有文件
                deleteDirWithFile(file, null);
        }
    }

    /**
     * 使用方法：删除指定路径下的所有文件包括文件夹
     *
     * @param dir    要删除的目录
     * @param tmpStr 要保留的子目录日期，为 null 时全部删除
     */
    private void deleteDirWithFile(File dir, String tmpStr) {
        // Missing paths and paths that are not directories are ignored.
        if (dir == null || !dir.exists() || !dir.isDirectory()) {
            return;
        }
        // java.io.File deletes only empty directories, so in this branch the final delete of dir
        // succeeds only when no day folder was kept.
        if (tmpStr != null) {
            // Loose files are always deleted. A subdirectory is kept only if its name occurs
            // inside tmpStr, a substring test on the list string, and is otherwise removed
            // completely.
            for (File file : dir.listFiles()) {
                if (file.isFile()) {
                    //得到一个文件则直接删除
                    file.delete();
                }
                else if (file.isDirectory()) {
                    //根据list里面的日期进行过滤删除
                    if (!tmpStr.contains(file.getName())) {
                        Log.d(TAG, "filter delete dir:" + file.getName());
                        deleteDirWithFile(file, null);
                    }
                }
            }
            //循环完后，将子目录中的内容都删除，最后在删除dir的目录
            dir.delete();
        }
        else {
            // With no filter, every file and subdirectory is removed, then dir itself.
            for (File file : dir.listFiles()) {
                if (file.isFile()) {
                    //得到一个文件则直接删除
                    file.delete();
                }
                else if (file.isDirectory()) {
                    Log.d(TAG, "delete dir:" + file.getName());
                    deleteDirWithFile(file, null);
                }
            }
            //循环完后，将子目录中的内容都删除，最后在删除dir的目录
            dir.delete();
        }
    }

    //  功能：从当天往前推 index 天，获得要保留的日期，拼成字符串返回，用于筛选出不在其中的目录
    private synchronized String getDayString(int index) {
        // Rebuilds the shared list on each call; synchronized because it runs on DeleteMsgThread
        // and more than one such thread can run at once.
        mArrayListEditFlag.clear();
        Date date = new Date();
        Calendar calendar = new GregorianCalendar();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        calendar.setTime(date);
        mArrayListEditFlag.add(simpleDateFormat.format(calendar.getTime()));
        // Today plus index - 1 earlier days, each formatted yyyy-MM-dd: index 3 yields three dates
        // and 7 yields seven, while any other index yields only today. ArrayList.toString joins
        // them as [a, b, c].
        if (index == 3 || index == 7) {
            for (int i = 0; i < (index - 1); i++) {
                calendar.add(Calendar.DATE, -1);
                mArrayListEditFlag.add(simpleDateFormat.format(calendar.getTime()));
            }
        }
        return mArrayListEditFlag.toString();
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Runs on the main thread since the handler was created there. The
                // MESSAGE_EDIT_TYPE event lets other EventBus subscribers react to the edit; this
                // activity's own subscriber ignores that type.
                case MSG_DELETE_FINISH:
                    long msgcnt = 0;
                    CloudEvent event = new CloudEvent(CloudEvent.MESSAGE_EDIT_TYPE);
                    EventBus.getDefault().post(event);
                    msgcnt = CloudConfig.getMsgStorage().getMsgCount();
                    mTotalMsg.setText(String.valueOf(msgcnt));
                    mTotalMsg.setVisibility(View.VISIBLE);
                    mMsgEditProgress.setVisibility(View.GONE);
                    break;
                case MSG_LIST_COME:
                    // Only the count text is refreshed here, since a list event does not touch the
                    // progress bar.
                    msgcnt = CloudConfig.getMsgStorage().getMsgCount();
                    mTotalMsg.setText(String.valueOf(msgcnt));
                    break;
                default:
                    break;
            }
        }
    };

    // 功能描述: 后台线程删除本地告警文件，完成后通知界面刷新
    private class DeleteMsgThread extends Thread {

        private int mDeleteDayFlag;

        public DeleteMsgThread(int day) {
            mDeleteDayFlag = day;
        }

        @Override
        public void run() {
            deleteDir(Config.WELBERIA_ALARM_PATH, mDeleteDayFlag);
            // Finish is signalled 1000 ms after deletion ends, so the progress bar stays up at
            // least that long.
            mHandler.sendEmptyMessageDelayed(MSG_DELETE_FINISH, 1000);
        }
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.msg_manage_back);
        mBack.setOnClickListener(this);
        mTotalMsg = (TextView) findViewById(R.id.layout_total_msg_detail);
        mMsgEditProgress = (ProgressBar) findViewById(R.id.msgedit_progressBarNormal);
        mClear3Before = (RelativeLayout) findViewById(R.id.layout_clear_3);
        mClear7Before = (RelativeLayout) findViewById(R.id.layout_clear_7);
        mClearAll = (RelativeLayout) findViewById(R.id.layout_clear_all);
        mClear3Before.setOnClickListener(this);
        mClear7Before.setOnClickListener(this);
        mClearAll.setOnClickListener(this);
        // The initial count comes straight from the local message store.
        long msgcnt = CloudConfig.getMsgStorage().getMsgCount();
        mTotalMsg.setText(String.valueOf(msgcnt));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventOnCloudSocketEvent(CloudEvent event) {
        if (event == null) {
            return;
        }

        switch (event.getType()) {
            case CloudEvent.MSGLIST_TYPE:
                // Waits 2000 ms before rereading the count.
                mHandler.sendEmptyMessageDelayed(MSG_LIST_COME, 2000);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.msg_manage_back:
                onBackPressed();
                break;
            case R.id.layout_clear_3:
                alertDlg(3);
                break;
            case R.id.layout_clear_7:
                alertDlg(7);
                break;
            case R.id.layout_clear_all:
                alertDlg(-1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_manage);
        initView();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Dismissed before super.onDestroy so a confirm dialog is not left attached to the
        // finishing activity.
        if (mDeleteDialog != null && mDeleteDialog.isShowing()) {
            mDeleteDialog.dismiss();
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item returns true; only the home item goes back.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
        }
        return true;
    }
}
