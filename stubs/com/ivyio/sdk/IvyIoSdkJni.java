package com.ivyio.sdk;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import sim.SimulatedCameras;

/**
 * Stand-in for the Ivy camera native SDK, not the SDK itself. It serves the simulated Ivy cameras
 * (type 1) of stubs/sim-cameras.json: a handle per login checked against the camera's user and
 * password; commands and CGI answered from the camera's data, which a set command changes; generated
 * decoded video (ARGB) and 8 kHz PCM audio frames for an open stream; talk data counted into the
 * camera's "talkBytesReceived"; the camera's recording as playback audio; WLAN discovery of the
 * online cameras that have a "net" entry. ts2mp4 only repacks the video stream of a TS file into an
 * ISO media file's data box, it doesn't build a playable index.
 */
public final class IvyIoSdkJni {
    private static final int OK = 0, ERR_FAILED = -1, ERR_HANDLE = -2, ERR_USR_PWD = -3, ERR_OFFLINE = -4,
            ERR_NOT_OPEN = -5, ERR_ARGS = -6, ERR_NO_DATA = -7, ERR_UNSUPPORTED = -8;
    /** Tag of the last frame of a recording. */
    private static final int PLAYBACK_END_TAG = 0x46454E50;
    private static final int AUDIO_FRAME_BYTES = 960, AUDIO_FRAME_MS = 60;
    private static final Map<Integer, Session> sessions = new ConcurrentHashMap<>();
    private static final AtomicInteger nextHandle = new AtomicInteger(1);
    private static volatile int discoveryState = 1;
    private static volatile String logPath;
    private static volatile int logLevel;

    private static final class Session {
        final String uid, user, password;
        boolean loggedIn, audio, talk;
        int videoStream = -1, videoFrames, audioFrames, playbackFrames;
        long videoStart, audioStart;

        Session(String uid, String user, String password) {
            this.uid = uid;
            this.user = user;
            this.password = password;
        }
    }

    private IvyIoSdkJni() {
    }

    public static void init() {
        discoveryState = 0;
        log(2, "init");
    }

    public static void setLog(int level, String path, int fileSizeMb) {
        logLevel = level;
        logPath = path;
        log(2, "log level " + level);
    }

    public static String version() {
        return "IvyIoSdk stand-in 1.0";
    }

    public static int createHandle(String uid, String user, String password) {
        int handle = nextHandle.getAndIncrement();
        sessions.put(handle, new Session(uid, user, password));
        return handle;
    }

    public static int login(int handle, int timeout) {
        Session s = sessions.get(handle);
        if (s == null) return ERR_HANDLE;
        JSONObject cam = SimulatedCameras.camera(s.uid);
        int ret;
        if (cam == null || cam.getIntValue("type") != 1 || !cam.getBooleanValue("online")) ret = ERR_OFFLINE;
        else if (!cam.getString("user").equals(s.user) || !cam.getString("password").equals(s.password)) ret = ERR_USR_PWD;
        else ret = OK;
        s.loggedIn = ret == OK;
        log(2, "login " + s.uid + " handle " + handle + " ret " + ret);
        return ret;
    }

    public static void destroyHandle(int handle) {
        sessions.remove(handle);
    }

    public static int sendCommand(int handle, int cmd, String args, Response response, int timeout) {
        JSONObject cam = camera(handle);
        if (cam == null) return ERR_HANDLE;
        JSONObject in;
        try {
            in = args == null || args.isEmpty() ? new JSONObject() : JSON.parseObject(args);
        } catch (RuntimeException e) {
            return ERR_ARGS;
        }
        JSONObject out = new JSONObject();
        synchronized (cam) {
            JSONArray resolutions = cam.getJSONArray("resolutions");
            JSONArray definition = cam.getJSONArray("definition");
            int stream = cam.getIntValue("streamType");
            switch (cmd) {
                case 1001: // device info
                    out.putAll(info(cam));
                    break;
                case 1002: // abilities and resolutions
                    out.putAll(cam.getJSONObject("abilities"));
                    JSONArray names = new JSONArray();
                    for (int i = 0; i < resolutions.size(); i++) names.add(resolutions.getJSONObject(i).getString("name"));
                    out.put("resolutions", names);
                    out.put("definition", definition);
                    break;
                case 1003: // stream type
                    out.put("streamType", stream);
                    break;
                case 1004: // set stream type
                    Integer type = in.getInteger("streamType");
                    if (type == null || type < 0 || type >= definition.size()) return ERR_ARGS;
                    cam.put("streamType", type);
                    out.put("streamType", type);
                    break;
                case 1005: // set the definition of the current stream by its index in the resolutions
                    Integer index = in.getInteger("index");
                    if (index == null || index < 0 || index >= resolutions.size()) return ERR_ARGS;
                    definition.set(stream, resolutions.getJSONObject(index).getString("name"));
                    out.put("streamType", stream);
                    out.put("resolution", definition.get(stream));
                    break;
                default:
                    return ERR_UNSUPPORTED;
            }
        }
        response.resp = out.toJSONString();
        log(3, "cmd " + cmd + " " + args + " -> " + response.resp);
        return OK;
    }

    /** CGI as "cmd=name&key=value...", replied as URL-encoded XML: getDevInfo, getDevName, setDevName. */
    public static int doCGI(int handle, String cgi, Response response, int timeout) {
        JSONObject cam = camera(handle);
        if (cam == null) return ERR_HANDLE;
        Map<String, String> in = new LinkedHashMap<>();
        try {
            for (String pair : cgi.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) in.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return ERR_ARGS;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        synchronized (cam) {
            String cmd = String.valueOf(in.get("cmd"));
            if (cmd.equals("getDevInfo")) {
                out.putAll(info(cam));
            } else if (cmd.equals("getDevName")) {
                out.put("devName", cam.getString("name"));
            } else if (cmd.equals("setDevName") && in.get("devName") != null) {
                cam.put("name", in.get("devName"));
            } else {
                out.put("result", ERR_UNSUPPORTED);
            }
        }
        StringBuilder xml = new StringBuilder("<CGI_Result>");
        if (!out.containsKey("result")) xml.append("<result>0</result>");
        try {
            for (Map.Entry<String, Object> e : out.entrySet()) {
                xml.append('<').append(e.getKey()).append('>').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"))
                        .append("</").append(e.getKey()).append('>');
            }
        } catch (UnsupportedEncodingException e) {
            return ERR_FAILED;
        }
        response.resp = xml.append("</CGI_Result>").toString();
        log(3, "cgi " + cgi + " -> " + response.resp);
        return OK;
    }

    public static int openVideo(int handle, int streamType, int timeout) {
        Session s = sessions.get(handle);
        if (camera(handle) == null) return ERR_HANDLE;
        if (streamType < 0 || streamType > 1) return ERR_ARGS;
        s.videoStream = streamType;
        s.videoFrames = 0;
        s.videoStart = System.currentTimeMillis();
        return OK;
    }

    public static int closeVideo(int handle) {
        Session s = sessions.get(handle);
        if (s == null || s.videoStream < 0) return ERR_NOT_OPEN;
        s.videoStream = -1;
        return OK;
    }

    /** The next decoded frame of the open stream, due at the camera's "fps"; ERR_NO_DATA before then. */
    public static int getVideoData(int handle, FrameData frame) {
        JSONObject cam = camera(handle);
        Session s = sessions.get(handle);
        if (cam == null) return ERR_HANDLE;
        if (s.videoStream < 0) return ERR_NOT_OPEN;
        long due = (System.currentTimeMillis() - s.videoStart) * cam.getIntValue("fps") / 1000;
        if (s.videoFrames > due) return ERR_NO_DATA;
        int w, h;
        synchronized (cam) {
            String name = cam.getJSONArray("definition").getString(s.videoStream);
            JSONObject res = cam.getJSONArray("resolutions").stream().map(o -> (JSONObject) o)
                    .filter(o -> o.getString("name").equals(name)).findFirst().get();
            w = res.getIntValue("width");
            h = res.getIntValue("height");
        }
        int len = w * h * 4;
        if (frame.data == null || frame.data.length < len) frame.data = new byte[len];
        // The camera's name gives the picture's colour, the frame number a bar moving across it.
        int background = 0xFF000000 | (s.uid.hashCode() & 0x7F7F7F), bar = (s.videoFrames * 16) % w;
        ByteBuffer pixels = ByteBuffer.wrap(frame.data);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) pixels.putInt(x >= bar && x < bar + w / 16 ? 0xFFFFFFFF : background);
        }
        frame.width = w;
        frame.height = h;
        frame.dataLen = len;
        frame.pts = s.videoFrames * 1000L / Math.max(1, cam.getIntValue("fps"));
        frame.frameTag = s.videoFrames++;
        return OK;
    }

    public static int openAudio(int handle, int timeout) {
        JSONObject cam = camera(handle);
        if (cam == null) return ERR_HANDLE;
        if (!cam.getJSONObject("abilities").getBooleanValue("audio")) return ERR_UNSUPPORTED;
        Session s = sessions.get(handle);
        s.audio = true;
        s.audioFrames = 0;
        s.audioStart = System.currentTimeMillis();
        return OK;
    }

    public static int closeAudio(int handle) {
        Session s = sessions.get(handle);
        if (s == null || !s.audio) return ERR_NOT_OPEN;
        s.audio = false;
        return OK;
    }

    /** The next 60 ms of live audio (960 bytes), a tone at the camera's "audioToneHz". */
    public static int getAudioData(int handle, FrameData frame) {
        JSONObject cam = camera(handle);
        Session s = sessions.get(handle);
        if (cam == null) return ERR_HANDLE;
        if (!s.audio) return ERR_NOT_OPEN;
        if (s.audioFrames * AUDIO_FRAME_MS > System.currentTimeMillis() - s.audioStart) return ERR_NO_DATA;
        tone(frame, s.audioFrames++, cam.getIntValue("audioToneHz"));
        return OK;
    }

    public static int openTalk(int handle, int timeout) {
        JSONObject cam = camera(handle);
        if (cam == null) return ERR_HANDLE;
        if (!cam.getJSONObject("abilities").getBooleanValue("talk")) return ERR_UNSUPPORTED;
        sessions.get(handle).talk = true;
        return OK;
    }

    public static int closeTalk(int handle) {
        Session s = sessions.get(handle);
        if (s == null || !s.talk) return ERR_NOT_OPEN;
        s.talk = false;
        return OK;
    }

    public static int sendTalkData(int handle, byte[] data, int len, int timeout) {
        JSONObject cam = camera(handle);
        if (cam == null) return ERR_HANDLE;
        if (!sessions.get(handle).talk) return ERR_NOT_OPEN;
        if (data == null || len <= 0 || len > data.length) return ERR_ARGS;
        synchronized (cam) {
            cam.put("talkBytesReceived", cam.getLongValue("talkBytesReceived") + len);
        }
        return OK;
    }

    /** The camera's recording ("recordSeconds" long) as 960-byte audio frames; type 1 is audio. */
    public static int getPlaybackRawStreamData(int handle, int type, FrameData frame, IvyIoInteger index, int timeout) {
        JSONObject cam = camera(handle);
        if (cam == null) return ERR_HANDLE;
        if (type != 1) return ERR_UNSUPPORTED;
        Session s = sessions.get(handle);
        int count = cam.getIntValue("recordSeconds") * 1000 / AUDIO_FRAME_MS;
        if (s.playbackFrames >= count) return ERR_NO_DATA;
        tone(frame, s.playbackFrames, cam.getIntValue("audioToneHz"));
        index.value = s.playbackFrames++;
        if (s.playbackFrames == count) frame.frameTag = PLAYBACK_END_TAG;
        return OK;
    }

    public static int getDiscoveryState() {
        return discoveryState;
    }

    public static void restartDiscovery() {
        discoveryState = 0;
    }

    public static int discovery(DiscoveryNode[] nodes, int max) {
        if (discoveryState != 0) return 0;
        int n = 0;
        for (Map.Entry<String, Object> e : SimulatedCameras.data().getJSONObject("cameras").entrySet()) {
            JSONObject cam = (JSONObject) e.getValue();
            JSONObject net = cam.getJSONObject("net");
            if (n >= max || cam.getIntValue("type") != 1 || net == null || !cam.getBooleanValue("online")) continue;
            DiscoveryNode node = new DiscoveryNode();
            node.uid = e.getKey();
            node.name = cam.getString("name");
            node.version = cam.getString("firmware");
            node.type = cam.getIntValue("type");
            node.ip = net.getString("ip");
            node.mask = net.getString("mask");
            node.dns = net.getString("dns");
            node.port = net.getIntValue("port");
            node.mac = cam.getString("mac");
            node.devId = cam.getString("devId");
            node.state = 1;
            nodes[n++] = node;
        }
        return n;
    }

    /** Gathers the first video stream's payload (PES headers dropped) of the TS file into an mdat box. */
    public static int ts2mp4(String src, String dst, int flag) {
        try {
            byte[] ts = Files.readAllBytes(Paths.get(src));
            if (ts.length == 0 || ts.length % 188 != 0) return ERR_ARGS;
            ByteArrayOutputStream es = new ByteArrayOutputStream();
            int videoPid = -1;
            for (int p = 0; p < ts.length; p += 188) {
                if (ts[p] != 0x47) return ERR_ARGS;
                int pid = ((ts[p + 1] & 0x1F) << 8) | (ts[p + 2] & 0xFF);
                boolean start = (ts[p + 1] & 0x40) != 0;
                int pos = p + 4 + ((ts[p + 3] & 0x20) != 0 ? 1 + (ts[p + 4] & 0xFF) : 0);
                if (start && ts[pos] == 0 && ts[pos + 1] == 0 && ts[pos + 2] == 1 && (ts[pos + 3] & 0xF0) == 0xE0) {
                    if (videoPid < 0) videoPid = pid;
                    if (pid == videoPid) pos += 9 + (ts[pos + 8] & 0xFF);
                }
                if (pid == videoPid && pos < p + 188) es.write(ts, pos, p + 188 - pos);
            }
            if (videoPid < 0) return ERR_NO_DATA;
            ByteBuffer out = ByteBuffer.allocate(32 + es.size());
            out.putInt(24).put("ftypisom".getBytes()).putInt(512).put("isomiso2".getBytes());
            out.putInt(8 + es.size()).put("mdat".getBytes()).put(es.toByteArray());
            Files.write(Paths.get(dst), out.array());
            log(2, "ts2mp4 " + src + " -> " + dst + " " + es.size() + " bytes");
            return OK;
        } catch (IOException | IndexOutOfBoundsException e) {
            return ERR_FAILED;
        }
    }

    private static JSONObject camera(int handle) {
        Session s = sessions.get(handle);
        return s != null && s.loggedIn ? SimulatedCameras.camera(s.uid) : null;
    }

    private static Map<String, Object> info(JSONObject cam) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("devName", cam.getString("name"));
        info.put("productName", cam.getString("model"));
        info.put("firmwareVer", cam.getString("firmware"));
        info.put("hardwareVer", cam.getString("hardware"));
        info.put("mac", cam.getString("mac"));
        return info;
    }

    private static void tone(FrameData frame, int index, int hz) {
        if (frame.data == null || frame.data.length < AUDIO_FRAME_BYTES) frame.data = new byte[AUDIO_FRAME_BYTES];
        int first = index * AUDIO_FRAME_BYTES / 2;
        for (int i = 0; i < AUDIO_FRAME_BYTES / 2; i++) {
            short v = (short) (8000 * Math.sin(2 * Math.PI * hz * (first + i) / 8000.0));
            frame.data[2 * i] = (byte) v;
            frame.data[2 * i + 1] = (byte) (v >> 8);
        }
        frame.dataLen = AUDIO_FRAME_BYTES;
        frame.pts = (long) index * AUDIO_FRAME_MS;
        frame.frameTag = 0;
    }

    private static synchronized void log(int level, String line) {
        if (logPath == null || level > logLevel) return;
        try (FileWriter w = new FileWriter(logPath, true)) {
            w.write("[IvyIoSdk] " + line + "\n");
        } catch (IOException ignored) {
        }
    }
}
