/*
 * Tests XMFunVideo's host-facing methods on two camera kinds, started the way the uni-app host
 * starts them. Before each test, the simulated cameras are reset, the application hook runs and
 * the component is built with a page whose fired events are recorded. Tests log in with
 * deviceLogin, then call methods through call. call passes a callback that captures the answer's
 * JSON and pumps the main looper until that answer arrives. The asserts check result codes and
 * data, the host view's children, the simulated cameras' stored configs, the recorded events and
 * the log lines.
 */
package wang.tato.xm_fun_video;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.SurfaceView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dordato.ipclibrary.video.VideoSurfaceView;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import sim.SimulatedCameras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The plug-in's jobs as the uni-app host starts them, on both camera kinds. */
@RunWith(RobolectricTestRunner.class)
public class XMFunVideoTest {
    /**
     * One device id per camera kind; tests log in to XM with type 0 and to IVY with type 1.
     */
    private static final String XM = "xm0000000000001", IVY = "IVY0000000000001";
    private Application application;
    private XMFunVideo video;
    /**
     * Each event is stored as its type followed by its params' JSON, in the order fired.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void startHost() throws Exception {
        // Resetting before each test keeps configs written by an earlier test, such as a changed
        // resolution, from leaking into the next.
        SimulatedCameras.reset();
        application = RuntimeEnvironment.getApplication();
        new XMFunVideoProxy().onCreate(application);
        UniSDKInstance page = new UniSDKInstance(application) {
            @Override
            public void fireEvent(String type, Map<String, Object> params) {
                events.add(type + JSON.toJSONString(params));
            }
        };
        video = new XMFunVideo(page, new AbsVContainer<>(), new AbsComponentData<>());
        // The view must exist before any call, since login places its video surface in the host
        // view.
        video.createView();
    }

    @After
    public void closePage() {
        // logoutAndDestroyReleaseTheDevice already destroys the component itself, so destroy runs
        // twice in that test.
        video.destroy();
    }

    /** The JSON that the method's callback gets ("null" for none), once it is called. */
    private String call(BiConsumer<JSONObject, UniJSCallback> method, String options) {
        // A one-slot array lets the callback lambda store the answer.
        String[] answer = {null};
        // The options strings use unquoted keys and single quotes, which fastjson's parser
        // accepts, e.g. "{streamType:0,resolution:'720P'}".
        method.accept(JSON.parseObject(options), data -> answer[0] = JSON.toJSONString(data));
        // A callback with null data yields the string "null"; if none comes within the wait, Java
        // null is returned.
        waitFor(() -> answer[0] != null);
        return answer[0];
    }

    private String call(Consumer<UniJSCallback> method) {
        // For methods that take only a callback; the "{}" options are never passed on.
        return call((options, callback) -> method.accept(callback), "{}");
    }

    private void waitFor(BooleanSupplier done) {
        // At most 250 rounds of 20 ms, about 5 seconds. The sleeps give background work time, and
        // each idle runs what it posted to the main looper. A timeout does not fail here; the
        // callers' asserts do.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // One last idle runs anything posted after the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JSONObject login(String deviceId, int type, String password) {
        // The username is always admin; only the id, kind and password vary.
        return JSON.parseObject(call(video::deviceLogin,
                "{deviceId:'" + deviceId + "',type:" + type + ",username:'admin',password:'" + password + "'}"));
    }

    private boolean logged(String text) {
        // Searches every log line of the test, under any tag.
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void applicationStartReadsTheManifestAndSetsUpBothSdks() {
        assertTrue(logged("initXMFunSDK: demo-app-uuid, 2"));
        assertTrue(logged("IvySDK version: "));
        // The hook creates its log file in the app's external files directory.
        assertTrue(new File(application.getExternalFilesDir(null), "ivy_video.log").exists());
    }

    @Test
    public void deviceSdkLoginGivesMainAndSubResolutionsAndTurnsBlendOff() {
        JSONObject data = login(XM, 0, "").getJSONObject("data");
        assertEquals("[\"720P\",\"1080P\",\"4M\"]", data.getString("mainResolutions"));
        assertEquals("[\"CIF\",\"D1\",\"VGA\"]", data.getString("subResolutions"));
        assertTrue(video.getHostView().getChildAt(0) instanceof SurfaceView);
        // Reads back the simulated camera's stored config; login has set EncodeBlend to false in
        // the first VideoWidget entry.
        JSONObject widget = SimulatedCameras.camera(XM).getJSONObject("liveConfigs").getJSONArray("AVEnc.VideoWidget").getJSONObject(0);
        assertFalse(widget.getJSONObject("TimeTitleAttribute").getBooleanValue("EncodeBlend"));
        // No type: the device SDK too.
        assertEquals(0, JSON.parseObject(call(video::deviceLogin, "{deviceId:'" + XM + "',username:'admin',password:''}")).getIntValue("code"));
    }

    @Test
    public void ivyLoginGivesResolutionsAndFallsBackToTheFactoryPassword() {
        assertEquals("[\"HD_720P\",\"SD_480P\",\"LD_360P\"]", login(IVY, 1, "yard1234").getJSONObject("data").getString("resolutions"));
        // The IVY kind places a VideoSurfaceView in the host view, where XM placed a plain
        // SurfaceView.
        assertTrue(video.getHostView().getChildAt(0) instanceof VideoSurfaceView);
        assertEquals("Yard", video.getDevInfo().devName);
        // This other IVY id logs in with an empty password and still returns code 0.
        assertEquals(0, login("IVY000000000000000000CGK7Q", 1, "").getIntValue("code"));
    }

    @Test
    public void logoutAndDestroyReleaseTheDevice() {
        login(XM, 0, "");
        video.deviceLogout();
        assertEquals(0, video.getHostView().getChildCount());
        // After logout, openVoice gives -10, the same code startDoubleTalk gives before any login.
        assertEquals(-10, JSON.parseObject(call(video::openVoice)).getIntValue("code"));
        login(IVY, 1, "yard1234");
        video.destroy();
        assertEquals(0, video.getHostView().getChildCount());
        // destroy empties the host view and clears the device ability as well.
        assertNull(video.getDevAbility());
    }

    @Test
    public void startMonitorPlaysOnBothKinds() {
        login(XM, 0, "");
        video.startMonitor();
        waitFor(() -> logged(XM + " start, stream 1"));
        // waitFor does not fail on timeout, so the condition is asserted again.
        assertTrue(logged(XM + " start, stream 1"));
        login(IVY, 1, "yard1234");
        video.startMonitor();
        waitFor(() -> logged("open video firstFrameDone"));
        assertTrue(logged("open video firstFrameDone"));
    }

    @Test
    public void setStreamResolutionSwitchesTheStreamAndWritesTheResolution() {
        login(XM, 0, "");
        JSONObject data = JSON.parseObject(call(video::setStreamResolution, "{streamType:0,resolution:'720P'}")).getJSONObject("data");
        // streamType 0 selects the main stream, and the chosen resolution is also written into the
        // camera's stored config.
        assertEquals(0, data.getIntValue("currentStreamType"));
        assertEquals("720P", data.getString("currentMainResolution"));
        assertTrue(SimulatedCameras.camera(XM).getJSONObject("liveConfigs").toJSONString().contains("\"Resolution\":\"720P\""));
        login(IVY, 1, "yard1234");
        data = JSON.parseObject(call(video::setStreamResolution, "{streamType:1,resolution:'LD_360P'}")).getJSONObject("data");
        // streamType 1 selects the sub stream on the IVY kind.
        assertEquals(1, data.getIntValue("currentStreamType"));
        assertEquals("LD_360P", data.getString("currentSubResolution"));
    }

    @Test
    public void voiceOpensAndClosesOnBothKinds() {
        login(XM, 0, "");
        // "null" means the callback answered with no data.
        assertEquals("null", call(video::openVoice));
        assertEquals("null", call(video::closeVoice));
        // The list holds exactly these two events, so the login itself fired none.
        assertEquals("[changevoice{\"detail\":{\"opened\":true}}, changevoice{\"detail\":{\"opened\":false}}]", events.toString());
        login(IVY, 1, "yard1234");
        assertEquals("null", call(video::openVoice));
        assertEquals("null", call(video::closeVoice));
    }

    @Test
    public void doubleTalkStartsAndStopsOnBothKinds() {
        // Without this grant, startDoubleTalk returns -9 after login on both kinds, as
        // checkedMistakesGiveTheirCodes shows.
        shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO);
        login(XM, 0, "");
        assertEquals("null", call(video::startDoubleTalk));
        assertTrue(events.contains("changetalk{\"detail\":{\"isTalking\":true}}"));
        assertEquals("null", call(video::stopDoubleTalk));
        assertTrue(events.contains("changetalk{\"detail\":{\"isTalking\":false}}"));
        login(IVY, 1, "yard1234");
        assertEquals("null", call(video::startDoubleTalk));
        assertEquals("null", call(video::stopDoubleTalk));
    }

    @Test
    public void checkedMistakesGiveTheirCodes() {
        // An empty deviceId is refused with -1.
        assertEquals(-1, login("", 0, "").getIntValue("code"));
        assertEquals(-5, JSON.parseObject(call(video::setStreamResolution, "{resolution:'720P'}")).getIntValue("code"));
        assertEquals(-10, JSON.parseObject(call(video::startDoubleTalk)).getIntValue("code"));
        // A wrong XM password yields -11301; for IVY only a negative code is checked.
        assertEquals(-11301, login(XM, 0, "wrong").getIntValue("code"));
        assertTrue(login(IVY, 1, "wrong").getIntValue("code") < 0);
        login(IVY, 1, "yard1234");
        assertEquals(-9, JSON.parseObject(call(video::startDoubleTalk)).getIntValue("code"));
        login(XM, 0, "");
        assertEquals(-9, JSON.parseObject(call(video::startDoubleTalk)).getIntValue("code"));
    }

    @Test
    public void resolutionChangeNeedsTheEncodeList() {
        // This device reports an empty sub-resolution list, and with it setStreamResolution
        // returns -6.
        JSONObject data = login("xm0000000000003", 0, "hall1234").getJSONObject("data");
        assertEquals("[]", data.getString("subResolutions"));
        assertEquals(-6, JSON.parseObject(call(video::setStreamResolution, "{resolution:'720P'}")).getIntValue("code"));
    }
}
