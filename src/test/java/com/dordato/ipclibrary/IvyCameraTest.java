/*
 * Exercises the Ivy camera API against the simulated cameras. It covers a login followed by info,
 * ability and definition reads, a stream type that outlives the session, and video opened and
 * closed through VideoSurfaceView. It also checks the error code that each mistake produces.
 * Results are recorded as "ok:", "error:" or "loginError:" strings, and Listener collects the
 * video callbacks as event text, so each check compares plain strings.
 */
package com.dordato.ipclibrary;

import static com.dordato.ipclibrary.IvyTestSupport.PORCH;
import static com.dordato.ipclibrary.IvyTestSupport.YARD;
import static com.dordato.ipclibrary.IvyTestSupport.await;
import static com.dordato.ipclibrary.IvyTestSupport.call;
import static com.dordato.ipclibrary.IvyTestSupport.login;
import static com.dordato.ipclibrary.IvyTestSupport.recorder;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.robolectric.RuntimeEnvironment;

import com.dordato.ipclibrary.model.DevAbility;
import com.dordato.ipclibrary.model.DevInfo;
import com.dordato.ipclibrary.model.EDefinitionItem;
import com.dordato.ipclibrary.model.IvyCamera;
import com.dordato.ipclibrary.video.IVideoListener;
import com.dordato.ipclibrary.video.VideoSurfaceView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import sim.SimulatedCameras;

@RunWith(RobolectricTestRunner.class)
public class IvyCameraTest {
    @Before
    public void freshCameras() {
        // Each test starts from reset cameras, so the stream type set in the first test cannot
        // leak into another.
        SimulatedCameras.reset();
    }

    @Test
    public void loginReadsTheCameraAndASetDefinitionIsWhatTheVideoShows() {
        IvyCamera camera = login(YARD, "yard1234");
        AtomicReference<String> info = new AtomicReference<>(), ability = new AtomicReference<>(), definition = new AtomicReference<>();
        camera.getDevInfo(IvyTestSupport.<DevInfo>recorder(info));
        camera.getDevAbility(IvyTestSupport.<DevAbility>recorder(ability));
        // Stream type 1 is set before the definition change, so the result reports streamType=1
        // with SD_480P.
        camera.setStreamType(1);
        camera.changeDefinition(1, IvyTestSupport.<EDefinitionItem>recorder(definition));
        System.out.println("Ivy login: " + await(info::get) + " | " + await(ability::get) + " | " + await(definition::get));
        assertEquals("ok:DevInfo{devName=Yard, productName=IVY-C1, firmwareVer=2.1.4, hardwareVer=1.0, mac=0062E4C09A01}", info.get());
        assertEquals("ok:DevAbility{audio=true, talk=true, resolutions=[HD_720P, SD_480P, LD_360P]}", ability.get());
        assertEquals("ok:EDefinitionItem{streamType=1, resolutionMode=SD_480P}", definition.get());
        // Destroying the object and logging in again shows that the stream type is kept by the
        // camera, not by the object.
        camera.destroy();

        IvyCamera again = login(YARD, "yard1234");
        assertEquals(1, again.getStreamType());
        List<String> events = new ArrayList<>();
        VideoSurfaceView view = new VideoSurfaceView(RuntimeEnvironment.getApplication());
        view.openVideo(again, new Listener(events));
        // Waits for the open and first-frame events; the 640x480 frame matches the SD_480P
        // definition set above.
        await(() -> events.size() >= 2 ? events : null);
        view.closeVideo();
        // The close is awaited as a third event.
        await(() -> events.size() >= 3 ? events : null);
        System.out.println("Ivy video: " + events);
        assertEquals("[openVideoSucc, firstFrameDone 640x480, closeVideoSucc]", events.toString());
    }

    @Test
    public void mistakesReportErrorCodes() {
        IvyCamera camera = new IvyCamera();
        camera.usrName = "admin";
        // With a user name but no uid, login fails with ERR_EMPTY_UID.
        assertEquals("error:" + IvyCamera.ERR_EMPTY_UID, call(camera::loginDevice));
        camera.uid = YARD;
        camera.password = "wrong";
        // A wrong password is reported as a login error, -3, and leaves the handle at 0.
        assertEquals("loginError:-3", call(camera::loginDevice));
        assertEquals(0, camera.getHandle());
        // Without a handle, opening audio fails with -2, as opening video does below.
        assertEquals("error:-2", call(camera::openAudio));
        camera.uid = "IVY9999999999999";
        // A uid that no simulated camera has gives login error -4.
        assertEquals("loginError:-4", call(camera::loginDevice));

        List<String> events = new ArrayList<>();
        new VideoSurfaceView(RuntimeEnvironment.getApplication()).openVideo(camera, new Listener(events));
        assertEquals("[openVideoFail -2]", String.valueOf(await(() -> events.isEmpty() ? null : events)));

        IvyCamera porch = login(PORCH, "456o5z4qhiza");
        // On PORCH, opening talk is refused with -8, and definition 5 is refused with -6.
        assertEquals("error:-8", call(porch::openTalk));
        AtomicReference<String> definition = new AtomicReference<>();
        porch.changeDefinition(5, recorder(definition));
        assertEquals("error:-6", await(definition::get));
    }

    /**
     * Turns each video callback into an event string. Speed refreshes and snapshots are ignored,
     * so the list holds only open, frame and close events.
     */
    private static final class Listener implements IVideoListener {
        private final List<String> events;

        Listener(List<String> events) {
            this.events = events;
        }

        @Override
        public void firstFrameDone(Bitmap bitmap) {
            events.add("firstFrameDone " + bitmap.getWidth() + "x" + bitmap.getHeight());
        }

        @Override
        public void netFlowSpeedRefresh(String netFlowSpeed) {
        }

        @Override
        public void openVideoSucc() {
            events.add("openVideoSucc");
        }

        @Override
        public void openVideoFail(int errorCode) {
            events.add("openVideoFail " + errorCode);
        }

        @Override
        public void closeVideoSucc() {
            events.add("closeVideoSucc");
        }

        @Override
        public void closeVideoFail(int errorCode) {
            events.add("closeVideoFail " + errorCode);
        }

        @Override
        public void snapFinished(byte[] bmap) {
        }
    }
}
