/*
 * Tests NetworkCheckManager's one-shot and periodic checks by pinging a local host or one that
 * cannot resolve, running its ticks through the main looper. The manager is one instance per
 * process, so its private Wi-Fi and mobile callbacks are reached by reflection and called directly
 * to fake network changes.
 */
package com.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkCheckManagerTest {

    /**
     * getInstance hands back the same manager in every test, together with its state and the
     * callbacks it registered.
     */
    private final NetworkCheckManager manager = NetworkCheckManager.getInstance(RuntimeEnvironment.getApplication());

    /**
     * Runs one checkNetworkNow and polls up to 100 times at 100 ms, about 10 s, idling the main
     * looper each time so the posted result arrives; the test fails when none came.
     */
    private static NetworkCheckManager.NetworkResult now(NetworkCheckManager manager, String host) throws InterruptedException {
        NetworkCheckManager.NetworkResult[] result = new NetworkCheckManager.NetworkResult[1];
        manager.checkNetworkNow(host, 10, new NetworkCheckManager.NetworkCallbackNow() {
            @Override
            public void onResult(NetworkCheckManager.NetworkResult r) {
                result[0] = r;
            }
        });
        for (int i = 0; i < 100 && result[0] == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(result[0]);
        return result[0];
    }

    @Test
    public void checkNetworkNowPingsOnce() throws InterruptedException {
        NetworkCheckManager.NetworkResult local = now(manager, "127.0.0.1");
        assertTrue(local.isAvailable());
        // Four echoes a second apart: the round trips alone count, so a fast link is nice.
        assertEquals(NetworkCheckManager.NetworkResult.QUALITY_NICE, local.getQuality());
        // The .invalid top-level domain is reserved and never resolves, so this ping has no host
        // to reach.
        NetworkCheckManager.NetworkResult unknown = now(manager, "no-such-host.invalid");
        assertFalse(unknown.isAvailable());
        assertEquals(NetworkCheckManager.NetworkResult.QUALITY_LOOSE, unknown.getQuality());
    }

    @Test
    public void checkNetworkReportsProgressAndResultEachTick() throws Exception {
        List<Integer> progress = new ArrayList<>();
        List<NetworkCheckManager.NetworkResult> results = new ArrayList<>();
        // Every tick reports both progress and a result, which the equal list sizes below check.
        manager.checkNetwork("127.0.0.1", 10, new NetworkCheckManager.NetworkCallback() {
            @Override
            public void onProgress(int p) {
                progress.add(p);
            }

            @Override
            public void onResult(NetworkCheckManager.NetworkResult result) {
                results.add(result);
            }
        });
        // The first tick starts a ping and reports the no-result state; later ticks see its result.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(results.get(0).isConnectivity());
        // Wi-Fi comes up (the instance outlives each test's ConnectivityManager, so its own callback
        // is called).
        Field field = NetworkCheckManager.class.getDeclaredField("wifiCallback");
        field.setAccessible(true);
        ((ConnectivityManager.NetworkCallback) field.get(manager)).onAvailable(null);
        // The pings take real time, hence the real 4.5 s sleep; the 3 s of looper time after it
        // runs the ticks that report their results.
        Thread.sleep(4500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(results.size(), progress.size());
        assertTrue(results.size() >= 3);
        assertFalse(results.get(0).isAvailable());
        NetworkCheckManager.NetworkResult last = results.get(results.size() - 1);
        assertTrue(last.isAvailable());
        assertTrue(last.isConnectivity());
        assertEquals(1, last.getNetworkCapability());
        assertEquals(NetworkCheckManager.NetworkResult.QUALITY_NICE, last.getQuality());
        assertEquals("Network connection is good", last.getReason());
        // Progress rises from the first tick to the last.
        assertTrue(progress.get(progress.size() - 1) > progress.get(0));
        // Mobile data comes up too: still connected, over wifi.
        field = NetworkCheckManager.class.getDeclaredField("cellularCallback");
        field.setAccessible(true);
        ((ConnectivityManager.NetworkCallback) field.get(manager)).onAvailable(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        last = results.get(results.size() - 1);
        assertTrue(last.isConnectivity());
        // After this check mobile is reported lost again, so the shared manager carries no mobile
        // link into later tests.
        assertEquals(1, last.getNetworkCapability());
        ((ConnectivityManager.NetworkCallback) field.get(manager)).onLost(null);
    }
}
