/*
 * Tracks whether a wifi or cellular transport is up through two ConnectivityManager callbacks that
 * the singleton registers once, and rates whether a host can be reached by running the system ping
 * command on a single-thread executor. checkNetwork drives a CountDownTimer, and each one-second
 * tick builds a NetworkResult from the transport flags and the last finished ping, then starts a
 * new ping unless one is still running. The ping's exit status and grade land in shared volatile
 * fields that a later tick reads. checkNetworkNow instead runs one ping and posts one graded
 * result to the main thread, without touching those shared fields.
 */
package com.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;

import demo.xm.com.libxmfunsdk.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 用于检测网络的工具类：
 * <p>
 * 手机网络是否连接，是否连接 wifi或者蜂窝
 * 链接质量分4档，通过ping进行检测
 *
 */
public class NetworkCheckManager {

    private static final String TAG = NetworkCheckManager.class.getSimpleName();
    /**
     * Created lazily by getInstance under the class lock, so there is one per process.
     */
    private static NetworkCheckManager instance;
    private final ConnectivityManager connectivityManager;
    private CountDownTimer timer;
    /**
     * Written on the ConnectivityManager callback thread and read by publishResult on the timer's
     * thread, hence volatile.
     */
    private volatile boolean wifiAvailable = false;
    private volatile boolean cellularAvailable = false;
    /**
     * Sets or clears wifiAvailable as a wifi-transport network appears or goes away.
     */
    private final ConnectivityManager.NetworkCallback wifiCallback = new ConnectivityManager.NetworkCallback() {

        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            wifiAvailable = true;

        }

        @Override
        public void onLost(Network network) {
            wifiAvailable = false;
        }
    };
    private final ConnectivityManager.NetworkCallback cellularCallback = new ConnectivityManager.NetworkCallback() {

        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            cellularAvailable = true;
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            cellularAvailable = false;
        }
    };
    /**
     * Lets checkNetworkNow deliver its result on the main thread rather than on the executor
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Application context, so the singleton keeps no Activity alive; it is used only to load the
     * reason strings.
     */
    private final Context appContext;
    /**
     * Exit status of the latest finished timer ping, where 0 means ping got replies; -200 marks an
     * exec failure or no transport, and it is the starting value, so checks made before any ping
     * report the host as unreachable.
     */
    private volatile int pingResult = -200;
    /**
     * True from the moment startPing queues a PingTask until that task reports back, which keeps a
     * second timer ping from being queued.
     */
    private volatile boolean pinging = false;
    /**
     * Grade of the latest timer ping; publishResult reads it only when pingResult is 0.
     */
    private volatile int quality = 0;
    /**
     * One thread, so pings run one at a time in the order they were submitted; a checkNetworkNow
     * ping can wait behind a running timer ping.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();

    private NetworkCheckManager(Context context) {
        appContext = context.getApplicationContext();
        connectivityManager = ContextCompat.getSystemService(context, ConnectivityManager.class);
        // Registering here means the callbacks are registered once per process, because the
        // constructor only runs from getInstance.
        registerNetworkCallbacks();
    }

    /**
     * The context is used only on the first call; later calls return the existing instance and
     * ignore their argument.
     */
    public synchronized static NetworkCheckManager getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkCheckManager(context);
        }
        return instance;
    }

    /**
     * ping 30 s
     */
    public void checkNetwork(NetworkCallback callback) {
        checkNetwork("www.baidu.com", 30, callback);
    }

    /**
     * ping 5 s
     */
    public void checkNetworkNow(NetworkCallbackNow callbackNow) {
        checkNetworkNow("www.baidu.com", 5, callbackNow);
    }

    /**
     * Stops only the timer; the network callbacks and the executor stay active. onFinish also
     * calls this when a run ends.
     */
    public void release() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void registerNetworkCallbacks() {
        Log.e(TAG, "registerNetworkCallback ");
        NetworkRequest wifiConfig = new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build();
        connectivityManager.registerNetworkCallback(wifiConfig, wifiCallback);
        NetworkRequest cellularConfig = new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR).build();
        connectivityManager.registerNetworkCallback(cellularConfig, cellularCallback);
    }

    /**
     * 根据网络状况检测连接状态，不可用时返回原因
     * <p>
     * 包含链接质量
     *
     * @param host
     * @param callback
     */
    public void checkNetwork(String host, NetworkCallback callback) {
        checkNetwork(host, 30, callback);
    }

    public void checkNetworkNow(int timeoutSec, NetworkCallbackNow callback) {
        checkNetworkNow("www.baidu.com", timeoutSec, callback);
    }

    public void checkNetwork(int timeoutSec, NetworkCallback callback) {
        checkNetwork("www.baidu.com", timeoutSec, callback);
    }


    public void checkNetworkNow(String host, NetworkCallbackNow callback) {
        checkNetworkNow(host, 5, callback);
    }


    /**
     * Any earlier run is cancelled first, so only one timer reports at a time. The ping deadline
     * equals the length of the whole run, and onFinish sends no final result.
     */
    public void checkNetwork(final String host, final int timeoutSec, final NetworkCallback
            callback) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // The 1000L factor keeps the product in long arithmetic; the timer ticks once per second
        // for timeoutSec seconds.
        timer = new CountDownTimer(timeoutSec * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The listener gets each tick's result before that tick's progress value.
                publishResult(host, timeoutSec, callback);
                // timeoutSec is a divisor here, so it must be at least 1. With 30 s, 27 s left gives
                // 100 - 2700 / 30 = 10.
                callback.onProgress(100 - (int) (100 * (millisUntilFinished / 1000) / timeoutSec));
            }

            @Override
            public void onFinish() {
                release();
            }
        };
        timer.start();
    }

    /**
     * Grades a single ping against the given timeout: with 5 s, up to 3000 ms is NICE, up to 4000
     * ms is LOW, anything slower is POOR, and a nonzero exit status is LOOSE. Connectivity and
     * capability keep their defaults of false and 0.
     */
    public void checkNetworkNow(String host, int timeout, NetworkCallbackNow callbackNow) {
        executor.execute(new PingTask(host, timeout, (state, ping_time) -> {
            NetworkResult result = new NetworkResult();
            result.setAvailable(0 == state);
            if (0 == state) {
                if (ping_time <= 3000) {
                    result.setQuality(NetworkResult.QUALITY_NICE);
                } else if (ping_time <= timeout*1000 * 0.8) {
                    result.setQuality(NetworkResult.QUALITY_LOW);
                } else {
                    result.setQuality(NetworkResult.QUALITY_POOR);
                }
            } else
                result.setQuality(NetworkResult.QUALITY_LOOSE);
            mainHandler.post(() -> callbackNow.onResult(result));
        }));
    }


    /**
     * Because startPing only queues work, the ping status read here comes from a ping started on
     * an earlier tick or an earlier run, not from the one started just below.
     */
    private void publishResult(String host, int timeoutSec, NetworkCallback callback) {
        NetworkResult result = new NetworkResult();
        // 网络能力：0 无网络，1 wifi（蜂窝同时可用时也是 wifi），2 仅蜂窝
        if (wifiAvailable || cellularAvailable) {
            // With both transports up, wifi is the one in use, so it counts as wifi.
            if (wifiAvailable) {
                // The availability written here is only a placeholder; the ping check below always
                // overwrites it.
                result.setAvailable(false);
                result.setConnectivity(true);
                result.setNetworkCapability(1);
            } else if (!wifiAvailable && cellularAvailable) {
                result.setAvailable(false);
                result.setConnectivity(true);
                result.setNetworkCapability(2);
            }
        } else {
            result.setAvailable(false);
            result.setConnectivity(false);
            result.setNetworkCapability(0);
            // Forcing the status to unreachable means that, with no transport, this tick reports
            // no connection even if an older ping had succeeded.
            pingResult = -200;
        }
        startPing(host, timeoutSec);
        // If the previous ping succeeded, quality comes from its grade, and the reason string is
        // picked from that grade; if it failed, the result is unavailable with LOOSE quality.
        if (0 == pingResult) {
            result.setQuality(quality);
            if (quality == NetworkResult.QUALITY_NICE) {
                result.setReason(appContext.getString(R.string.libfunsdk_network_connect_nice));
            } else if (quality == NetworkResult.QUALITY_LOW) {
                result.setReason(appContext.getString(R.string.libfunsdk_network_connect_low));
            } else {
                result.setReason(appContext.getString(R.string.libfunsdk_network_connect_poor));
            }
            result.setAvailable(true);
        } else {
            result.setAvailable(false);
            result.setQuality(NetworkResult.QUALITY_LOOSE);
            result.setReason(appContext.getString(R.string.libfunsdk_network_connect_non));
        }
        callback.onResult(result);
    }

    /**
     * Returns at once while a ping is in flight, so a 30-second run with slow pings starts far
     * fewer pings than it has ticks.
     */
    private void startPing(String host, int timeoutSec) {
        if (pinging == false) {
            pinging = true;
        } else {
            Log.d(TAG, "has ping , leave");
            return;
        }
        executor.execute(new PingTask(host, timeoutSec, (state, ping_time) -> {
            synchronized (NetworkCheckManager.class) {
                pingResult = state;
                Log.d(TAG, "Ping state-->" + state + " Ping time-->" + ping_time+" Thread-->"+Thread.currentThread().getName());
                pinging = false;
            }

            // With a 30 s timeout, up to 3000 ms is NICE, up to 18000 ms is LOW, up to 30000 ms is
            // POOR, and beyond that LOOSE. An exec failure reports 0 ms and so grades NICE, but
            // its status of -200 keeps that grade from being used.
            if (ping_time <= 3000) {
                quality = NetworkResult.QUALITY_NICE;
            } else if(ping_time <= 1000*timeoutSec*0.6){
                quality = NetworkResult.QUALITY_LOW;
            }else if(ping_time >1000*timeoutSec*0.6 && ping_time <=1000L*timeoutSec ){
                quality = NetworkResult.QUALITY_POOR;
            } else {
                quality = NetworkResult.QUALITY_LOOSE;
            }
        }));
    }

    /**
     * For checkNetwork, onResult fires on every tick, and onProgress follows with a value that
     * rises toward 100 as the timer runs down.
     */
    public interface NetworkCallback {
        void onProgress(int progress);

        void onResult(NetworkResult result);
    }

    /**
     * Supplies an empty onProgress so that checkNetworkNow callers implement only onResult;
     * checkNetworkNow never calls onProgress.
     */
    public static abstract class NetworkCallbackNow implements NetworkCallback {

        @Override
        public void onProgress(int progress) {

        }
    }

    /**
     * Plain holder for one check. The quality codes run from 0, the best, to 3, unreachable, and
     * networkCapability is 0 for none, 1 for wifi and 2 for cellular only.
     */
    public static class NetworkResult {
        public static final int QUALITY_NICE = 0;
        public static final int QUALITY_LOW = 1;
        public static final int QUALITY_POOR = 2;
        public static final int QUALITY_LOOSE = 3;
        /**
         * Whether any transport is up; isAvailable instead records whether the ping succeeded.
         */
        private boolean isConnectivity;
        private String reason;
        private int quality;
        private boolean isAvailable;
        private int networkCapability;

        public int getNetworkCapability() {
            return networkCapability;
        }

        public int getQuality() {
            return quality;
        }

        public String getReason() {
            return reason;
        }

        public boolean isAvailable() {
            return isAvailable;
        }

        public boolean isConnectivity() {
            return isConnectivity;
        }

        public void setAvailable(boolean available) {
            isAvailable = available;
        }

        public void setConnectivity(boolean connectivity) {
            isConnectivity = connectivity;
        }

        public void setNetworkCapability(int networkCapability) {
            this.networkCapability = networkCapability;
        }

        public void setQuality(int quality) {
            this.quality = quality;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }
    }

    /**
     * state is the ping process's exit status, or -200 if starting or reading it threw; ping_time
     * is in milliseconds.
     */
    interface PingCallback {
        void onPingResult(int state, long ping_time);
    }

    static class PingTask implements Runnable {
        private final String host;
        private final int timeoutSec;
        private final PingCallback callback;

        public PingTask(String host, int timeoutSec, PingCallback callback) {
            this.host = host;
            this.timeoutSec = timeoutSec;
            this.callback = callback;
        }

        @Override
        public void run() {
            Process process = null;
            try {
                long start_time = System.currentTimeMillis();
                Log.d(NetworkCheckManager.TAG, "start ping----");
                // -c 4 sends four echo requests and -w sets an overall deadline in seconds, so the
                // process ends by timeoutSec even without replies.
                process = Runtime.getRuntime().exec("ping -c 4 -w " + timeoutSec + " " + host);
                InputStream input = process.getInputStream();
                BufferedReader in = new BufferedReader(new InputStreamReader(input));
                StringBuilder stringBuilder = new StringBuilder();
                String s;
                // Reading stdout to its end waits until ping closes its output; the text is only
                // logged, not parsed.
                while ((s = in.readLine()) != null) {
                    stringBuilder.append(s);
                }
                Log.d(NetworkCheckManager.TAG, "result content : " + stringBuilder);
                // Wall time of the whole ping process less the three one-second waits between the
                // four requests, so about the round trips alone.
                long time_consum = System.currentTimeMillis() - start_time - 3000;
                Log.e(TAG, " End Ping time" + time_consum);
                // waitFor returns the exit status once the process has ended.
                callback.onPingResult(process.waitFor(), time_consum);
            } catch (Exception e) {
                // Any exception is reported as status -200 with a time of 0.
                callback.onPingResult(-200, 0);
            } finally {
                // Ends the child if it still runs and closes its streams.
                if (process != null) {
                    process.destroy();
                }
            }
        }
    }
}
