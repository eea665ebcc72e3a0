package com.dordato.ipclibrary;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dordato.ipclibrary.model.IvyCamera;
import com.dordato.ipclibrary.sdk.ISdkCallback;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

/** Waits for results posted to the main looper, and logs in to the simulated Ivy cameras. */
final class IvyTestSupport {
    static final String YARD = "IVY0000000000001";
    static final String PORCH = "IVY000000000000000000CGK7Q";

    private IvyTestSupport() {
    }

    /** Runs the main looper, its clock going on with the real one, until the value is there (5 s at most). */
    static <T> T await(Supplier<T> value) {
        long end = System.currentTimeMillis() + 5000;
        T v;
        while ((v = value.get()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return v;
    }

    /** A callback that records "ok:<value>", "error:<code>" or "loginError:<code>". */
    static <T> ISdkCallback<T> recorder(AtomicReference<String> out) {
        return new ISdkCallback<T>() {
            @Override
            public void onSuccess(T result) {
                out.set("ok:" + result);
            }

            @Override
            public void onError(int errorCode) {
                out.set("error:" + errorCode);
            }

            @Override
            public void onLoginError(int errorCode) {
                out.set("loginError:" + errorCode);
            }
        };
    }

    static String call(java.util.function.Consumer<ISdkCallback<Object>> call) {
        AtomicReference<String> out = new AtomicReference<>();
        call.accept(recorder(out));
        return await(out::get);
    }

    static IvyCamera login(String uid, String password) {
        IvyCamera camera = new IvyCamera();
        camera.uid = uid;
        camera.usrName = "admin";
        camera.password = password;
        assertNotNull(call(camera::loginDevice));
        return camera;
    }
}
