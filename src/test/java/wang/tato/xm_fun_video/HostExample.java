package wang.tato.xm_fun_video;

import android.app.Application;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * The uni-app host's part, run under Robolectric: starts the plug-in's application hook, creates the
 * XMFunVideo component with its host view, and calls its JS methods by name with the options of a
 * calls file, printing each callback's JSON, each fired event and the cameras' log lines.
 * mvn -q test -Dtest=HostExample -Dplugin.calls=FILE (default: host-calls.json beside this class).
 * A call is {"method": name, "options": {...}}; {"grant": permission} is the app granting it and
 * "destroy" the page closing.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    private static final List<String> TAGS = Arrays.asList("XM_FUN_VIDEO", "IvyLibrary", "MonitorManager", "TalkManager");
    private int logsShown;
    private final Set<String> logsOfCall = new HashSet<>();

    @Test
    public void run() throws Exception {
        String file = System.getProperty("plugin.calls", "src/test/java/wang/tato/xm_fun_video/host-calls.json");
        Application application = RuntimeEnvironment.getApplication();
        new XMFunVideoProxy().onCreate(application);
        UniSDKInstance page = new UniSDKInstance(application) {
            @Override
            public void fireEvent(String type, Map<String, Object> params) {
                showLogs();
                System.out.println("  event " + type + " " + JSON.toJSONString(params));
            }
        };
        XMFunVideo video = new XMFunVideo(page, new AbsVContainer<>(), new AbsComponentData<>());
        video.createView();
        for (Object item : JSON.parseArray(new String(Files.readAllBytes(Paths.get(file)), "UTF-8"))) {
            JSONObject call = (JSONObject) item;
            if (call.containsKey("grant")) {
                System.out.println("grant " + call.getString("grant"));
                shadowOf(application).grantPermissions(call.getString("grant"));
                continue;
            }
            System.out.println(call.getString("method") + " " + (call.containsKey("options") ? call.getJSONObject("options") : ""));
            callByName(video, call.getString("method"), call.containsKey("options") ? call.getJSONObject("options") : new JSONObject());
        }
    }

    private void callByName(XMFunVideo video, String name, JSONObject options) throws Exception {
        for (Method method : video.getClass().getMethods()) {
            if (!method.getName().equals(name) || (method.getAnnotation(UniJSMethod.class) == null && !name.equals("destroy"))) {
                continue;
            }
            logsOfCall.clear();
            boolean[] answered = {false};
            Object[] args = new Object[method.getParameterCount()];
            for (int i = 0; i < args.length; i++) {
                Class<?> type = method.getParameterTypes()[i];
                args[i] = type == UniJSCallback.class ? (UniJSCallback) data -> {
                    answered[0] = true;
                    showLogs();
                    System.out.println("  callback " + JSON.toJSONString(data));
                } : options;
            }
            boolean waitsForAnswer = Arrays.asList(method.getParameterTypes()).contains(UniJSCallback.class);
            method.invoke(video, args);
            long end = System.currentTimeMillis() + (waitsForAnswer ? 5000 : 400);
            while (System.currentTimeMillis() < end && !(waitsForAnswer && answered[0])) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
                showLogs();
            }
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            showLogs();
            return;
        }
        System.out.println("  no JS method " + name);
    }

    private void showLogs() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsShown < logs.size(); logsShown++) {
            ShadowLog.LogItem log = logs.get(logsShown);
            // A line that repeats one of the same call but for its numbers (talk and audio blocks) is left out.
            if (TAGS.contains(log.tag) && logsOfCall.add(log.msg.replaceAll("[0-9]", ""))) {
                System.out.println("  log " + log.tag + ": " + log.msg);
            }
        }
    }
}
