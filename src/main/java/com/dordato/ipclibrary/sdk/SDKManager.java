/*
 * Singleton front for the native SDK: setup and logging, LAN discovery, Wi-Fi provisioning
 * payloads as QR text or sound-wave packets, password generation from a uid, and TS to MP4
 * conversion. The static account_zone, set through setAccountZone, chooses the C:EN or C:CN prefix
 * in the text built by createIvyQRInfo and getSoundWaveResult. Sound-wave setup goes from
 * startSoundWaveAdd or startIvySoundWaveAdd through getSoundWaveResult and one of two
 * encrypt-and-split methods into startSoundWaveConn. startSoundWaveConn plays the packets in a
 * loop on a shared VoicePlayer until stopSoundWavePlay sets isStopSoundWave.
 */
package com.dordato.ipclibrary.sdk;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.fos.crypt.FosCryptJNI;
import com.ivy.iCrypto.iCrypto;
import com.ivyio.crypto.IvyCryptoJni;
import com.ivyio.sdk.DiscoveryNode;
import com.ivyio.sdk.IvyIoSdkJni;
import com.dordato.ipclibrary.common.Global;
import com.dordato.ipclibrary.common.Logs;
import com.dordato.ipclibrary.model.DiscoveryDev;
import com.dordato.ipclibrary.model.EIvyAccountZone;
import com.dordato.ipclibrary.util.StringUtils;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import voice.encoder.DataEncoder;
import voice.encoder.VoicePlayer;
import voice.encoder.VoicePlayerListener;

/**
 * SDK管理
 */
public class SDKManager {

    /**
     * Handler() binds to the Looper of the thread that loads this class, so the class must first
     * be touched on a thread that has a Looper, normally the main thread. TS2MP4 callbacks and the
     * delayed sound-wave replay run there.
     */
    private static Handler mainThread = new Handler();

    private static final String HEX = "0123456789ABCDEF";
    /**
     * The uid patterns below classify a uid by a single character. This one checks index 21 for A
     * to D, so it needs at least 23 characters. REG_NEW_IOT_TOKEN_UID is its C/D subset, so every
     * match of that pattern also matches this one. The last three patterns check index 22 and need
     * at least 24 characters.
     */
    public static final String REG_IVY_TOKEN_UID = "^[0-9A-Za-z]{21}[AaBbCcDd][0-9A-Za-z]+$";
    public static final String REG_NEW_IOT_TOKEN_UID = "^[0-9A-Za-z]{21}[CcDd][0-9A-Za-z]+$";
    public static final String REG_UID_SUPPORT_SWITCH_ZONE = "^[0-9A-Za-z]{22}[GgHhIiJj][0-9A-Za-z]+$";
    public static final String REG_UID_FEELING_IPC = "^[0-9A-Za-z]{22}[89AaBbGgHh][0-9A-Za-z]+$";
    public static final String REG_UID_UNFEELING_IPC = "^[0-9A-Za-z]{22}[CcDdEeFfIiJj][0-9A-Za-z]+$";
    public static EIvyAccountZone account_zone = EIvyAccountZone.CN;
    /**
     * Shared by the player listener, the delayed replay and stopSoundWavePlay. It is reset to
     * false only when a start actually begins playing a packet.
     */
    private boolean isStopSoundWave = false;

    //播放声波
    private VoicePlayer player;

    /**
     * Holder-class idiom: INSTANCE is built on the first getInstance call, and JVM class
     * initialization makes that creation happen once.
     */
    private static class SDKManagerInstance {
        private static final SDKManager INSTANCE = new SDKManager();
    }

    public static SDKManager getInstance() {
        return SDKManagerInstance.INSTANCE;
    }

    public void init(Context context) {
        IvyIoSdkJni.init();
    }

    public void initIvySDKLog(String ivyLogDir, int level) {
        IvyIoSdkJni.setLog(level, ivyLogDir, 0);
    }

    public void initIvyAppLog(String ivyLogDir, boolean printLog) {
        Logs.initLogConfig(ivyLogDir, printLog);
    }

    public void setAccountZone(EIvyAccountZone account_zone) {
        SDKManager.account_zone = account_zone;
    }

    public String getSdkVersion() {
        return IvyIoSdkJni.version();
    }

    /**
     * 发现wifi设备
     */
    public DiscoveryDev[] discoveryDeviceInWLAN() {
        // When the native discovery state reads 1, discovery is restarted before results are read.
        int state = IvyIoSdkJni.getDiscoveryState();
        Logs.i("IvyIoSdkJni.getDiscoveryState=" + state);
        if (1 == state) {
            IvyIoSdkJni.restartDiscovery();
        }
        // At most 50 nodes are read. devCnt sizes the result, so the returned array holds only the
        // devices found and may be empty.
        DiscoveryNode[] discoveryNodes = new DiscoveryNode[50];
        int devCnt = IvyIoSdkJni.discovery(discoveryNodes, 50);
        DiscoveryDev[] devList = new DiscoveryDev[devCnt];
        for (int idx = 0; idx < devCnt; idx++) {
            DiscoveryDev dd = new DiscoveryDev();
            dd.version = discoveryNodes[idx].version;
            dd.type = discoveryNodes[idx].type;
            dd.ip = discoveryNodes[idx].ip;
            dd.mask = discoveryNodes[idx].mask;
            dd.dns = discoveryNodes[idx].dns;
            dd.port = discoveryNodes[idx].port;
            dd.mac = discoveryNodes[idx].mac;
            dd.uid = discoveryNodes[idx].uid;
            dd.name = discoveryNodes[idx].name;
            dd.state = discoveryNodes[idx].state;
            String did = discoveryNodes[idx].devId;

            dd.macId = dd.mac;
            if(!TextUtils.isEmpty(did)){
                dd.mac = did;//有devId时用devId替换mac，原mac保存在macId中
            }
            devList[idx] = dd;
        }
        return devList;
    }

    /**
     * 获取wifi设备信息
     *
     * @param uid
     */
    public DiscoveryNode discoveryDeviceInWLAN(String uid) {
        int state = IvyIoSdkJni.getDiscoveryState();
        Logs.i("IvyIoSdkJni.getDiscoveryState=" + state);
        if (1 == state) {
            IvyIoSdkJni.restartDiscovery();
        }
        DiscoveryNode[] discoveryNodes = new DiscoveryNode[50];
        int devCnt = IvyIoSdkJni.discovery(discoveryNodes, 50);
        for (int idx = 0; idx < devCnt; idx++) {
            if (discoveryNodes[idx].uid.equals(uid)) {
                if (!discoveryNodes[idx].ip.equals("0.0.0.0") && !discoveryNodes[idx].ip.equals("192.168.233.233")) {
                    return discoveryNodes[idx];
                }
            }
        }
        return null;
    }

    /**
     * 创建二维码文本
     *
     * @param ssid    ssid
     * @param psw     psw
     */
    public String createQRInfo(final String ssid, final String psw) {

            // No escaping is done; ssid "Home" with psw "pw" gives <S>Home</S><P>pw</P><T>255</T>.
            String s = "<S>" + ssid + "</S>";
            String p = "<P>" + psw + "</P>";
            String t = "<T>" + 255 + "</T>";
            return s + p + t;
    }

    /**
     * 开始声波配置 注意：不可重复调用
     *
     * @param version: 0：老版本的加密 1:新版本的加密（在app上配置ivy_切换动态密码，才有token信息）
     */
    public void startSoundWaveAdd(String uid, String ssid, String psw, int version) {
        // Version 0 goes through getSoundWaveEncryptContentIvy, which accepts an empty uid and
        // builds zone-prefixed text. Any other version returns silently for an empty uid. The
        // token is passed as an empty string, so no K: part is added.
        String[] sound_wave_contents;
        if (version == 0) {
            sound_wave_contents = getSoundWaveEncryptContentIvy(uid, ssid, psw, "");
            startSoundWaveConn(sound_wave_contents);
        } else {
            if (TextUtils.isEmpty(uid)) {
                return;
            }
            sound_wave_contents = getSoundWaveEncryptContent(uid, ssid, psw, "");
            startSoundWaveConn(sound_wave_contents);
        }
    }

    /**
     * 开始声波配置 带有口令的配置
     *
     * @param version: 0：老版本的加密 1:新版本的加密（在app上配置ivy_切换动态密码，才有token信息）
     */
    public void startIvySoundWaveAdd(String uid, String ssid, String psw, String tokenStr, int version) {
        // Same routing as startSoundWaveAdd, but tokenStr is passed on as the auth part of the
        // sound-wave text.
        String[] sound_wave_contents;
        if (version == 0) {
            sound_wave_contents = getSoundWaveEncryptContentIvy(uid, ssid, psw, tokenStr);
            startSoundWaveConn(sound_wave_contents);
        } else {
            if (TextUtils.isEmpty(uid)) {
                return;
            }
            sound_wave_contents = getSoundWaveEncryptContent(uid, ssid, psw, tokenStr);
            startSoundWaveConn(sound_wave_contents);
        }
    }

    private void startSoundWaveConn(final String[] sound_wave_contents) {
        // A null packet array comes from failed encryption or an empty uid or ssid. It makes the
        // start a no-op and leaves isStopSoundWave as it was.
        if (sound_wave_contents == null) {
            return;
        }
        if (player == null) {
            // One player is created lazily and reused. Each start only replaces its listener.
            player = new VoicePlayer(44100, 8000);
        }
        // Each start gets its own listener, so it plays its own packets from the first one.
        player.setListener(new VoicePlayerListener() {
                // Index of the packet now playing, kept per listener so each start counts from 0.
                int playCount = 0;

                @Override
                public void onPlayStart() {

                }

                @Override
                public void onPlayEnd() {
                    // With 3 packets, the ends of packets 0 and 1 start packets 1 and 2. The end
                    // of packet 2 makes playCount 3, equal to the length, so after 2000 ms the
                    // round restarts from packet 0. This repeats until the stop flag is set.
                    playCount++;
                    if (isStopSoundWave) {
                        return;
                    }
                    if (playCount < sound_wave_contents.length) {
                        player.play(sound_wave_contents[playCount]);
                    }
                    if (playCount == sound_wave_contents.length) {
                        if (isStopSoundWave) {
                            mainThread.removeCallbacks(this::onPlayEnd);
                            return;
                        }
                        mainThread.postDelayed(() -> {
                            // The flag is checked again because a stop can arrive during the 2000
                            // ms delay.
                            if (isStopSoundWave) return;
                            if (sound_wave_contents.length > 0) {
                                playCount = 0;
                                player.play(sound_wave_contents[playCount]);
                            }
                        }, 2000);
                    }
                }
            });
        if (sound_wave_contents.length > 0) {
            player.play(sound_wave_contents[0]);
            // The flag is cleared only after the first packet starts, so an empty array does not
            // undo an earlier stop.
            isStopSoundWave = false;
        }
    }

    /*
    获取Base128声波密文 老版本
     */
    private String[] getSoundWaveEncryptContent(String uid, String ssid, String psw, String auth) {

        // Returns null for an empty uid or ssid, which makes startSoundWaveConn do nothing.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(ssid))
            return null;
        String soundContent = getSoundWaveResult(uid, ssid, psw, auth);
        // The key bytes are the characters at positions 8 to 23 of StringUtils.md5encoding(uid).
        String iv = StringUtils.md5encoding(uid).substring(8, 24);//加密key
        //FOS加密
        int length = soundContent.length() * 2;
        byte[] ret = new byte[length];
        int total = FosCryptJNI.AesEncrypt(soundContent.getBytes(), soundContent.getBytes().length, ret, iv.getBytes());
        String totalHex = toHex(ret, total);
        Logs.e("发送的总内容：" + totalHex);
        //封包大小
        final int maxLength = MAXPACKLENGTH;
        //总包数
        int packetCount = (totalHex.length() - 1) / maxLength + 1;
        String[] pArray = new String[packetCount];
        int i = 0;
        while (i < packetCount) {
            int start = i * maxLength;
            int end = (packetCount == (i + 1)) ? totalHex.length() : (start + maxLength);
            // The header is the packet count followed by the index, as decimal text: "30", "31",
            // "32" for three packets. With ten or more packets the header grows, for example
            // "1210".
            String pHeadPayload = packetCount + "" + i;
            String pPay = totalHex.substring(start, end);
            //拼接包序和总包数
            pHeadPayload += pPay;
            //base128编码完整本条声波内容
            String pContentE = DataEncoder.encodeString(pHeadPayload);
            Logs.e("总包数：" + packetCount + ";包序：" + i + ";\n发送文本：" + pHeadPayload + "\n编码后文本：" + pContentE);
            pArray[i] = pContentE;
            i++;
        }
        return pArray;
    }

    private static String toHex(byte[] encrypt_data, int d_length) {
        // Returns "" for a null array or for a d_length longer than the array.
        if (encrypt_data == null || d_length > encrypt_data.length) {
            return "";
        }
        int length = d_length * 2;
        StringBuffer ret = new StringBuffer(length);
        for (int i = 0; i < d_length; i++) {
            appendHex(ret, encrypt_data[i]);
        }
        return ret.toString();
    }

    private static void appendHex(StringBuffer sb, byte b) {
        // Each byte becomes two uppercase hex digits. The 0x0f masks keep sign extension out, so
        // (byte)0xA5 gives "A5".
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }

    /*
    获取ivy裸连密码
     */
    public String getUnfeelingPassword(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return "";
        }
        // A password is generated only for uids that match one of the two IPC patterns; any other
        // uid gets "".
        if (uid.matches(REG_UID_FEELING_IPC) || uid.matches(REG_UID_UNFEELING_IPC)) {
            return IvyCryptoJni.generatePassword(uid);
        } else {
            return "";
        }
    }

    /*
    获取公版的出厂密码(用uid计算出来的)
     */
    public String getFactoryPassword(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return "";
        }
        // Same check and generator as getUnfeelingPassword, so both return the same value for a
        // given uid.
        if (uid.matches(REG_UID_FEELING_IPC) || uid.matches(REG_UID_UNFEELING_IPC)) {
            return IvyCryptoJni.generatePassword(uid);
        } else {
            return "";
        }
    }

    /*
    停止播放声波
     */
    public void stopSoundWavePlay() {
        // The flag is set before stop so that any later onPlayEnd, or a pending delayed replay,
        // returns without playing.
        isStopSoundWave = true;
        if (player != null) {
            player.stop();
        }
    }

    /*
    创建ivy二维码文本
     */
    public String createIvyQRInfo(String uid, String s, String p, String token) {
        // With an empty uid, s and p must be non-null because replaceAll is called on them. Colons
        // are doubled, so in the COM zone s "a:b", p "pw" and no token give C:ENS:a::bP:pw.
        if (TextUtils.isEmpty(uid)) {
            if (account_zone == EIvyAccountZone.COM) {
                s = "C:EN" + "S:" + s.replaceAll(":", "::") + "P:" + p.replaceAll(":", "::");
            } else {
                //中国
                s = "C:CN" + "S:" + s.replaceAll(":", "::") + "P:" + p.replaceAll(":", "::");
            }
            if (TextUtils.isEmpty(token)) {
                return s;
            } else {
                s = s + "K:" + token;
            }
            return s;
        }
        // K: is added only for token uids with a non-empty token, C: only for switch-zone uids,
        // and colons are doubled only for REG_NEW_IOT_TOKEN_UID. A uid with C at index 21 and no G
        // to J at index 22 gives S:a::bP:pwK:tok.
        if (uid.matches(REG_UID_SUPPORT_SWITCH_ZONE) || uid.matches(REG_IVY_TOKEN_UID)) {

            String k = "";
            if (uid.matches(REG_IVY_TOKEN_UID)) {
                if (!TextUtils.isEmpty(token)) {
                    k = "K:" + token;
                }
            }
            String c = "";
            if (uid.matches(REG_UID_SUPPORT_SWITCH_ZONE)) {
                if (account_zone == EIvyAccountZone.COM) {
                    c = "C:EN";
                } else {
                    c = "C:CN";
                }
            }
            if (uid.matches(REG_NEW_IOT_TOKEN_UID)) {
                s = s.replaceAll(":", "::");
                p = p.replaceAll(":", "::");
            }
            s = c + "S:" + s + "P:" + p + k;
            return s;
        } else {
            // Any other uid gets the tag form. A non-empty token replaces the <T>255</T> part with
            // <K>token</K>.
            if (TextUtils.isEmpty(token)) {
                s = "<S>" + s + "</S>";
                p = "<P>" + p + "</P>";
                String t = "<T>" + 255 + "</T>";
                return s + p + t;
            } else {
                s = "<S>" + s + "</S>";
                p = "<P>" + p + "</P>";
                String k = "<K>" + token + "</K>";
                return s + p + k;
            }


        }
    }

    /**
     * Builds the same text as createIvyQRInfo for empty and pattern-matching uids. Any other uid
     * gets [S:ssid][P:psw], and auth is dropped.
     */
    private String getSoundWaveResult(String uid, String ssid, String psw, String auth) {
        String soundContent = "";
        if (TextUtils.isEmpty(uid)) {
            if (account_zone == EIvyAccountZone.COM) {
                soundContent = "C:EN" + "S:" + ssid.replaceAll(":", "::") + "P:" + psw.replaceAll(":", "::");
            } else {
                //中国
                soundContent = "C:CN" + "S:" + ssid.replaceAll(":", "::") + "P:" + psw.replaceAll(":", "::");
            }
            if (TextUtils.isEmpty(auth)) {
                return soundContent;
            } else {
                soundContent = soundContent + "K:" + auth;
            }
        } else {
            if (uid.matches(REG_UID_SUPPORT_SWITCH_ZONE) || uid.matches(REG_IVY_TOKEN_UID)) {
                String k = "";
                if (uid.matches(REG_IVY_TOKEN_UID)) {
                    if (!TextUtils.isEmpty(auth)) {
                        k = "K:" + auth;
                    }
                }
                String c = "";
                if (uid.matches(REG_UID_SUPPORT_SWITCH_ZONE)) {
                    if (account_zone == EIvyAccountZone.COM) {
                        c = "C:EN";
                    } else {
                        c = "C:CN";
                    }
                }
                if (uid.matches(REG_NEW_IOT_TOKEN_UID)) {
                    ssid = ssid.replaceAll(":", "::");
                    psw = psw.replaceAll(":", "::");
                }
                soundContent = c + "S:" + ssid + "P:" + psw + k;
            } else {
                soundContent = "[S:" + ssid + "][P:" + psw + "]";
            }
        }
        return soundContent;
    }

    /*
    iot ivy io声波设备
     */
    private String[] getSoundWaveEncryptContentIvy(String uid, String ssid, String psw, String auth) {
        // The encoding mode is 2, or 3 when the text holds a character in the
        // ISCONTAINCHINESE_CODE_MATCH range. The output buffer is sized to the text's byte length.
        String soundContent = getSoundWaveResult(uid, ssid, psw, auth);
        Log.e("------", "wifi 信息");

        //加密算法
        int result = 2;  //编码模式，包含中文时为3
        byte[] total = new byte[soundContent.getBytes().length];
        Matcher matcher = Pattern.compile(ISCONTAINCHINESE_CODE_MATCH).matcher(soundContent);
        int encryptLen;
        if (matcher.find()) {
            result = 3;
            encryptLen = iCrypto.VoiceEncrypt(3, soundContent.getBytes(StandardCharsets.UTF_8), soundContent.getBytes(StandardCharsets.UTF_8).length, total, total.length, "@*402kfjKD@*}:?>".getBytes(), "@*402kfjKD@*}:?>".getBytes().length);
        } else {
            encryptLen = iCrypto.VoiceEncrypt(2, soundContent.getBytes(), soundContent.getBytes().length, total, total.length, "@*402kfjKD@*}:?>".getBytes(), "@*402kfjKD@*}:?>".getBytes().length);
        }
        // A negative native result yields null, and no playback starts.
        if (encryptLen < 0) {
            return null;
        }

        //封包大小
        final int maxLength = MAXPACKLENGTH;
        //总包数
        int packetCount = (encryptLen - 1) / maxLength + 1;
        String[] pArray = new String[packetCount];
        int i = 0;
        while (i < packetCount) {
            byte[] tempContent1 = new byte[total.length];
            System.arraycopy(total, 0, tempContent1, 0, total.length);
            int start = i * maxLength;
            int end = (packetCount == (i + 1)) ? encryptLen : (start + maxLength);
            byte[] tempContent = new byte[end - start];
            System.arraycopy(tempContent1, start, tempContent, 0, tempContent.length);

            byte[] pHeadPayload = null;
            //首包包头带编码模式
            if (i == 0) {
                // Only the first header carries the mode digit. Two packets in mode 2 get headers
                // "202" and "21". The header bytes and payload bytes are joined and then passed to
                // encodeStringEx.
                pHeadPayload = (packetCount + "" + i + result).getBytes();
                byte[] pal = new byte[pHeadPayload.length + tempContent.length];
                //拼头
                System.arraycopy(pHeadPayload, 0, pal, 0, pHeadPayload.length);
                //拼尾
                System.arraycopy(tempContent, 0, pal, pHeadPayload.length,
                        tempContent.length);
                pArray[i] = DataEncoder.encodeStringEx(pal, pal.length);
            } else {
                pHeadPayload = (packetCount + "" + i).getBytes();
                byte[] pal = new byte[pHeadPayload.length + tempContent.length];
                //拼头
                System.arraycopy(pHeadPayload, 0, pal, 0, pHeadPayload.length);
                //拼尾
                System.arraycopy(tempContent, 0, pal, pHeadPayload.length, tempContent.length);
                pArray[i] = DataEncoder.encodeStringEx(pal, pal.length);
            }
            i++;
        }
        return pArray;
    }

    /**
     * Packet size, counted in hex characters in getSoundWaveEncryptContent and in encrypted bytes
     * in getSoundWaveEncryptContentIvy.
     */
    private static final int MAXPACKLENGTH = 32;
    private static final String ISCONTAINCHINESE_CODE_MATCH = "[\\u4e00-\\u9fa5]";  //用来判断密码和名称中是否包含中文

    /**
     * ts文件转成mp4文件
     *
     * @param filePath 文件路径
     * @param outPath  输出路径
     */
    public static void TS2MP4(String filePath, String outPath, final ISdkCallback sdkCallback) {
        final String src = filePath;
        final String dst = outPath;
        // Conversion runs on Global.single_es, off the calling thread. Once ts2mp4 returns,
        // onSuccess(null) is posted to mainThread when a callback was given.
        Global.single_es.execute(new Runnable() {
            @Override
            public void run() {
                Logs.d("ts2mp4 start.");
                IvyIoSdkJni.ts2mp4(src, dst, 1);
                Logs.d("ts2mp4 end.");
                if (sdkCallback != null) {
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            sdkCallback.onSuccess(null);
                        }
                    });
                }
            }
        });
    }
}
