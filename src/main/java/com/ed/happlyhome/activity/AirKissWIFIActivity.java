/*
 * Broadcasts Wi-Fi settings as a run of UDP packets and then waits for a reply. The packets'
 * lengths are the values that AirKissEncoder builds from the network name and password. initView
 * reads the "ssid" and "pwd" extras, starts both config animations and launches an AirKissTask.
 * The task starts a reply listener thread in onPreExecute, sends one broadcast packet per encoded
 * value in doInBackground, and shows success or failure in onPostExecute. The volatile mDone flag
 * is shared by the UI thread, the sending thread and the listener: the listener sets it once
 * enough reply bytes match the task's random char, and the sender polls it to stop early. After a
 * failed run, the finish button starts a new task, which first retires the previous listener so
 * the reply port can be bound again.
 */
package com.ed.happlyhome.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.application.GlobalApplication;
import com.ed.happlyhome.utils.AirKissEncoder;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class AirKissWIFIActivity extends BaseActivity {

    @BindView(R.id.iv_left)
    ImageView ivBack;

    @BindView(R.id.tv_title_bar)
    TextView tvTitle;

    @BindView(R.id.iv_right)
    TextView ivRight;

    @BindView(R.id.iv_config1)
    ImageView ivConfig1;

    @BindView(R.id.iv_config2)
    ImageView ivConfig2;

    @BindView(R.id.btn_finish)
    Button btnFinish;

    @BindView(R.id.tv_tips)
    TextView tvTips;

    @BindView(R.id.ll_connection)
    LinearLayout llConnection;

    /**
     * Written by the listener thread and read by the sender loop, onPostExecute and onClick, which
     * run on three different threads. Nothing sets it from true back to false, so once a run
     * succeeds it stays true for the life of the activity.
     */
    private volatile boolean mDone = false;

    /**
     * The reply listener of the latest run, and its socket.
     */
    private Thread mReceiver;
    /**
     * Assigned by the listener thread and read by the next task's onPreExecute on the UI thread.
     */
    private volatile DatagramSocket mReceiverSocket;

    private AnimationDrawable aDrawable1;
    private AnimationDrawable aDrawable2;

    /**
     * Kept so that a retry can build a new encoder from the same values.
     */
    private String ssid;
    private String password;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_air_kiss_wifi;
    }

    @Override
    protected void initView() {

        // The starting intent must carry extras; getExtras() returns null when there are none, and
        // the next line would then throw.
        Bundle bundle = getIntent().getExtras();
        ssid = bundle.getString("ssid");
        password = bundle.getString("pwd");

        tvTitle.setText(getString(R.string.configuration));
        ivBack.setOnClickListener(this);
        ivRight.setVisibility(View.GONE);

        // The two images must hold AnimationDrawables, or these casts throw.
        aDrawable1 = (AnimationDrawable)ivConfig1.getDrawable();
        aDrawable1.start();
        aDrawable2 = ( AnimationDrawable)ivConfig2.getDrawable();
        aDrawable2.start();

        btnFinish.setOnClickListener(this);

        // Registers this activity with the application object, through which the finish button's
        // closeActivity() call goes after a success.
        GlobalApplication.getInstance().setActivity(this);

        new AirKissTask(this,new AirKissEncoder(ssid, password)).execute();

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.iv_left:
                finish();
                break;
            case R.id.btn_finish:
                // A true mDone means the last run confirmed a reply. Otherwise the button is the
                // retry button that onPostExecute labelled after a failure.
                if(mDone){
                    GlobalApplication.getInstance().closeActivity();
                } else {
                    // Puts the screen back into its in-progress look. The button stays hidden
                    // until the new run's onPostExecute shows it again.
                    tvTips.setText(R.string.device_connected_network);
                    llConnection.setBackgroundResource(R.drawable.icon_connection_success);
                    aDrawable1 = (AnimationDrawable)ivConfig1.getDrawable();
                    aDrawable1.start();
                    aDrawable2 = ( AnimationDrawable)ivConfig2.getDrawable();
                    aDrawable2.start();

                    btnFinish.setVisibility(View.GONE);

                    // An AsyncTask can execute only once, so a retry needs a new task, and with it
                    // a new encoder.
                    new AirKissTask(this,new AirKissEncoder(ssid, password)).execute();
                }
                break;
        }
    }

    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    private class AirKissTask extends AsyncTask<Void, Void, Void> implements DialogInterface.OnDismissListener {
        /**
         * The reply listener's port, and the broadcast's unless the setting happlyhome.lan.port
         * (like happlyhome.lan.broadcast for the address) names another.
         */
        private static final int PORT = 10000;
        /**
         * A reply is confirmed only after more than 5 matches, that is, at least 6 bytes equal to
         * mRandomChar counted over all packets received in one run.
         */
        private static final int REPLY_BYTE_CONFIRM_TIMES = 5;

        /**
         * Its contents are never written; only the length of each packet varies. An encoded value
         * outside 0 to 1500 makes the DatagramPacket constructor throw, and the catch below skips
         * that packet.
         */
        private final byte[] DUMMY_DATA = new byte[1500];
        private DatagramSocket mSocket;
        private Context mContext;
        private AirKissEncoder mAirKissEncoder;
        /**
         * Copied from the encoder so the listener thread can compare reply bytes with it.
         */
        private char mRandomChar;

        public AirKissTask(Activity context, AirKissEncoder encoder) {
            mContext = context;
            mRandomChar = encoder.getRandomChar();
            mAirKissEncoder = encoder;
        }

        /**
         * Sends one packet of the given length to the broadcast address and port read from system
         * properties, then pauses 4 ms. Any failure is printed and swallowed, so the rest of the
         * sequence still goes out. At 4 ms each, 1000 values take at least 4 seconds.
         */
        private void sendPacketAndSleep(int length) {
            try {
                DatagramPacket packet = new DatagramPacket(DUMMY_DATA, length,
                        InetAddress.getByName(System.getProperty("happlyhome.lan.broadcast", "255.255.255.255")), Integer.getInteger("happlyhome.lan.port", PORT));
                mSocket.send(packet);
                Thread.sleep(4);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        @TargetApi(Build.VERSION_CODES.CUPCAKE)
        protected Void doInBackground(Void... params) {
            try {
                // Each run opens its own unbound socket, with broadcast enabled so that a
                // broadcast address is accepted as the destination.
                mSocket = new DatagramSocket();
                mSocket.setBroadcast(true);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            int[] airKissData = mAirKissEncoder.getEncodedData();
            int timeCount = airKissData.length;
            for (int time = 0; time < timeCount; time++) {
                sendPacketAndSleep(airKissData[time]);
                // The check runs after the packets at index 0, 200, 400 and so on. With 1000
                // values it happens five times, at least 800 ms apart, so a confirmed reply can
                // take that long to stop the sending.
                if (time % 200 == 0 && (isCancelled() || mDone)) {
                    return null;
                }
            }
            return null;
        }

        @Override
        protected void onCancelled(Void result) {
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs only when doInBackground returns without cancellation; after cancel() AsyncTask
            // calls the empty onCancelled instead, and the screen keeps its in-progress look.
            btnFinish.setVisibility(View.VISIBLE);
            aDrawable1.stop();
            aDrawable2.stop();

            if(mDone){
                llConnection.setBackgroundResource(R.drawable.icon_connection_success);
                tvTips.setText(R.string.connection_success);
                btnFinish.setText(getString(R.string.finish));
            } else {
                mDone = false;
                llConnection.setBackgroundResource(R.drawable.icon_connection_fails);
                tvTips.setText(R.string.connection_fail);
                btnFinish.setText(getString(R.string.tautology));
            }
        }

        @Override
        @TargetApi(Build.VERSION_CODES.CUPCAKE)
        public void onDismiss(DialogInterface d) {
            // Once a reply is confirmed, the run is left to finish on its own; otherwise dismissal
            // cancels it and interrupts the sending thread.
            if (mDone == true) {
                return;
            }
            cancel(true);
        }

        @Override
        protected void onPreExecute() {
            // The listener of a finished run holds the port for up to a second more: a retry
            // closes its socket, and its own listener waits for it to end before binding the port.
            if (mReceiverSocket != null) {
                mReceiverSocket.close();
            }
            // Captured before mReceiver is replaced, so the new listener can wait for exactly the
            // listener of the previous run.
            final Thread previous = mReceiver;
            /**
             * 监听PORT端口的回复信息
             */
            mReceiver = new Thread(new Runnable() {
                @Override
                @TargetApi(Build.VERSION_CODES.CUPCAKE)
                public void run() {
                    byte[] buf = new byte[15000];
                    // Binding PORT while the previous listener still holds it would throw. Joining
                    // first lets that listener see its closed socket and its finished task, and
                    // end.
                    if (previous != null) {
                        try {
                            previous.join();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        // Bound to PORT itself, not to the port property used for sending. It is
                        // published in the field so that the next retry can close it. If binding
                        // fails, the catch below ends the listener without touching mDone.
                        DatagramSocket receiver_socket = mReceiverSocket = new DatagramSocket(PORT);
                        DatagramPacket packet = new DatagramPacket(buf, buf.length);
                        int match_times = 0;
                        boolean running = true;
                        // The one-second timeout makes receive return regularly, so the loop can
                        // check the task status even when no replies arrive.
                        receiver_socket.setSoTimeout(1000);
                        while (running == true) {
                            // getStatus() is the enclosing AirKissTask's; it becomes FINISHED
                            // after onPostExecute returns, so the listener ends within about one
                            // timeout after its run ends.
                            if (getStatus() == Status.FINISHED) {
                                break;
                            }
                            try {
                                receiver_socket.receive(packet);
                                byte[] data_array = packet.getData();
                                // Matches add up across packets: two replies with 3 matching bytes
                                // each reach 6 and confirm. Each byte and the char are widened to
                                // int before they are compared.
                                for(byte b: data_array){
                                    if(b == mRandomChar){
                                        match_times++;
                                    }
                                }
                                // Stops listening at once; the sender sees mDone at its next
                                // check.
                                if (match_times > REPLY_BYTE_CONFIRM_TIMES) {
                                    mDone = true;
                                    running = false;
                                }
                            } catch (SocketTimeoutException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // The port stays bound until this point, unless a retry has closed the
                        // socket already (onPreExecute).
                        receiver_socket.close();
                    } catch (SocketException e) {
                        e.printStackTrace();
                    }
                }
            });
            mReceiver.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null checks cover destruction before initView has assigned the drawables.
        if(aDrawable1 !=null){
            aDrawable1.stop();
        }

        if(aDrawable2 != null){
            aDrawable2.stop();
        }
    }
}
