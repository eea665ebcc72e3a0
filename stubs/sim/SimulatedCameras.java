package sim;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in support, not part of the app: the simulated accounts and cameras that the device SDK
 * stand-ins under stubs/ serve. They are read once from stubs/sim-cameras.json (another file by the
 * system property "sim.cameras.file"); what the stand-ins change stays in memory until reset().
 */
public final class SimulatedCameras {
    public static final String FILE_PROPERTY = "sim.cameras.file";
    private static JSONObject data;

    private SimulatedCameras() {
    }

    public static synchronized JSONObject data() {
        if (data == null) {
            String path = System.getProperty(FILE_PROPERTY, "stubs/sim-cameras.json");
            try {
                data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException("simulated cameras not readable: " + path, e);
            }
        }
        return data;
    }

    /** The camera with this id or uid, or null when there is none. */
    public static JSONObject camera(String id) {
        return id == null ? null : data().getJSONObject("cameras").getJSONObject(id);
    }

    /** The account with this user name, or null when there is none. */
    public static JSONObject account(String user) {
        return user == null ? null : data().getJSONObject("accounts").getJSONObject(user);
    }

    /** Forgets every change: the next read loads the file again. */
    public static synchronized void reset() {
        data = null;
    }
}
