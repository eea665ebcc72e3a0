/*
 * Runs Bluetooth LE work for one app as a singleton. It scans for devices, turns their adverts
 * into XMBleInfo entries cached by MAC, connects, subscribes to one notify characteristic and
 * sends hex-framed packets that may be XOR-encrypted, split into MTU-sized writes. Notifications
 * arrive in fragments; they are reassembled into frames, parsed by XMBleData and passed to every
 * registered notify listener. startScan must run first because it creates the BluetoothClient, and
 * a connect callback must have stored a GATT profile before notify or write can do anything. A
 * static helper decodes a Wi-Fi configuration reply and registers the device with FunSDK.
 */
package com.manager.bluetooth;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.basic.G;
import com.blankj.utilcode.util.ConvertUtils;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.beacon.Beacon;
import com.inuker.bluetooth.library.beacon.BeaconItem;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleConnectionPriorityResponse;
import com.inuker.bluetooth.library.connect.response.BleMtuResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleUnnotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.model.BleGattService;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.inuker.bluetooth.library.utils.ByteUtils;
import com.lib.FunSDK;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.bluetooth.XMBleData;
import com.lib.sdk.bean.bluetooth.XMBleHead;
import com.lib.sdk.bean.bluetooth.XMBleInfo;
import com.lib.sdk.struct.CONFIG_IPAddress;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.manager.db.XMDevInfo;
import com.utils.BleDistributionUtil;
import com.utils.BleUtils;
import com.utils.EncryptUtils;
import com.utils.LogUtils;
import com.utils.XUtils;

import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class XMBleManager implements IXMBleManager {

    /**
     * Holds the single manager; release sets it to null, so the next getInstance builds a fresh
     * object with empty maps.
     */
    private static IXMBleManager instance;

    public static synchronized IXMBleManager getInstance() {
        if (instance == null) {
            instance = new XMBleManager();
        }
        return instance;
    }

    /**
     * Created on the first startScan; connect, notify, unNotify and write return early while it is
     * still null.
     */
    private BluetoothClient bluetoothClient;
    /**
     * Scan results keyed by MAC. startScan creates this map, and stopScan and release discard it,
     * so getAllXMBleInfos and getXMBleInfoByMac return null once a scan has stopped.
     */
    private HashMap<String, XMBleInfo> bleInfoMap;
    /**
     * Profile from the most recent connect callback. This one field is shared by all MACs, so
     * notify and write use the services of whichever device answered last.
     */
    private BleGattProfile gattProfile;
    /**
     * In milliseconds; used only to work out how many 10-second scan rounds startScan asks for.
     */
    private int timeOut = 60 * 1000;
    /**
     * Keyed by mac concatenated with the listener's hashCode. dispatchData ignores the key's MAC
     * and calls every listener in here for every frame.
     */
    private HashMap<String, IXMBleManagerListener> notifyListeners;
    /**
     * Keyed by mac + ":send". Each write replaces the entry, so only the latest caller for a MAC
     * is told when its chunks finish.
     */
    private HashMap<String, IXMBleManagerListener> sendListeners;
    private HashMap<String, AtomicInteger> sendCounters;
    /**
     * Holds two kinds of value per device: a ByteBuffer under mac and an Integer expected frame
     * length under mac + ":allDataLen". That is why values are Object and get cast when read.
     */
    private HashMap<String, Object> receiveBuffers;
    /**
     * Chunk size in bytes per MAC, set by setMtu or defaulted to 512 by the first send.
     */
    private HashMap<String, Integer> mtuMap;
    private String loginPassword;
    private String loginRandom;
    /**
     * Key passed to EncryptUtils.xorHexWithKey for outgoing payloads and to XMBleData.parseData
     * for incoming frames.
     */
    private String cipherKey;

    /**
     * Every map except bleInfoMap is created here; bleInfoMap appears only when a scan starts.
     */
    private XMBleManager() {
        notifyListeners = new HashMap<>();
        sendListeners = new HashMap<>();
        sendCounters = new HashMap<>();
        receiveBuffers = new HashMap<>();
        mtuMap = new HashMap<>();
    }

    /**
     * Affects only scans started afterwards; returns the singleton so calls can be chained.
     */
    @Override
    public IXMBleManager setTimeOut(int timeOut) {
        this.timeOut = timeOut;
        return instance;
    }

    /**
     * Reuses the existing client and cache on repeat calls, so devices found by an earlier scan
     * stay in bleInfoMap until stopScan.
     */
    @Override
    public void startScan(Context context, IXMBleManagerListener listener) {
        if (null == context) {
            throw new NullPointerException("Context null");
        }

        if (null == bluetoothClient) {
            bluetoothClient = new BluetoothClient(context);
        }

        if (null == bleInfoMap) {
            bleInfoMap = new HashMap<>();
        }

        SearchRequest.Builder builder = new SearchRequest.Builder();
        // Scans in 10-second rounds, with enough rounds to cover timeOut: 60000 ms gives
        // 60000/10000f = 6.0, so 6 rounds; 65000 ms gives 6.5, rounded up to 7.
        builder.searchBluetoothLeDevice(10000, (int) Math.ceil(timeOut / 10000f));
        SearchRequest request = builder.build();

        bluetoothClient.search(request, new SearchResponse() {
            @Override
            public void onSearchStarted() {

            }

            @Override
            public void onDeviceFounded(SearchResult device) {
                // Nothing is cached without a listener. Adverts that parseSearchResult rejects are
                // dropped, and a MAC seen again replaces its earlier entry.
                if (device != null && null != listener) {
                    XMBleInfo info = parseSearchResult(device);
                    // bleInfoMap is checked again because stopScan sets it to null while search
                    // callbacks can still arrive.
                    if (info != null && null != bleInfoMap) {
                        bleInfoMap.put(info.getMac(), info);
                        listener.onBleScanResult(info);
                    }

                }
            }

            @Override
            public void onSearchStopped() {

            }

            @Override
            public void onSearchCanceled() {

            }
        });

    }

    @Override
    public void stopScan() {

        if (null != bluetoothClient) {
            bluetoothClient.stopSearch();
        }

        if (null != bleInfoMap) {
            bleInfoMap.clear();
            bleInfoMap = null;
        }

    }

    @Override
    public void connect(final String mac, final IXMBleManagerListener listener) {

        if (null == mac) {
            return;
        }

        // Without a prior startScan there is no client, and the listener gets no callback at all.
        if (null == bluetoothClient) {

            return;
        }

        BleConnectOptions options = new BleConnectOptions.Builder()
                .setConnectRetry(3)   // 连接如果失败重试3次
                .setConnectTimeout(30 * 1000)   // 连接超时30s
                .setServiceDiscoverRetry(3)  // 发现服务如果失败重试3次
                .setServiceDiscoverTimeout(20 * 1000)  // 发现服务超时20s
                .build();

        bluetoothClient.connect(mac, options, new BleConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile data) {
                LogUtils.debugInfo("[APP_BLE]->", "BleManager->connect ble failed:" + code);

                // Stored whatever the result code is, so a later notify or write uses this
                // callback's profile.
                gattProfile = data;
                // A 512-byte MTU is requested after each connect response. The result is only
                // logged; chunk sizes come from mtuMap, not from this reply.
                bluetoothClient.requestMtu(mac, 512, new BleMtuResponse() {
                    @Override
                    public void onResponse(int code, Integer data) {
                        LogUtils.debugInfo("[APP_BLE]->", "requestMtu() called with: code = [" + code + "], data = [" + data + "]");
                    }
                });
                if (null != listener) {
                    listener.onConnectBleResult(mac, code);
                }
            }
        });
    }

    /**
     * Clears notify listeners for every device, not just this MAC. It also removes this MAC's
     * send, reassembly and MTU entries, so a later session starts with empty buffers and the
     * default chunk size.
     */
    @Override
    public void disConnect(String mac) {

        if (null == mac) {
            return;
        }

        if (null != notifyListeners) {
            notifyListeners.clear();
        }

        if (null != sendListeners) {
            sendListeners.remove(mac + ":send");
        }

        if (null != sendCounters) {
            sendCounters.remove(mac + ":send");
        }

        if (null != receiveBuffers) {
            receiveBuffers.remove(mac);
            receiveBuffers.remove(mac + ":allDataLen");
        }

        if (null != mtuMap) {
            mtuMap.remove(mac);
        }

        if (bluetoothClient != null) {
            bluetoothClient.disconnect(mac);
        }

    }

    /**
     * Stores the password and a new 4-character random value, then sends the random value's bytes
     * as hex in an unencrypted frame of type "01" with protocol "0020". The password itself is not
     * sent by this method.
     */
    @Override
    public void loginDevByBle(final String mac, final String password, final IXMBleManagerListener listener) {
        loginPassword = password;
        loginRandom = XUtils.generateRandomString(4);
        String random = ByteUtils.byteToString(loginRandom.getBytes(StandardCharsets.UTF_8));
        sendPrivateData(mac, "01", "0020", random, false, listener);

    }


    /**
     * Returns null rather than an empty list when there are no cached results.
     */
    @Override
    public List<XMBleInfo> getAllXMBleInfos() {

        if (null == bleInfoMap || bleInfoMap.isEmpty()) {
            return null;
        }

        List<XMBleInfo> infoList = new ArrayList<>();
        for (Map.Entry<String, XMBleInfo> infoEntry : bleInfoMap.entrySet()) {
            if (infoEntry != null) {
                infoList.add(infoEntry.getValue());
            }
        }

        return infoList;
    }

    public XMBleInfo getXMBleInfoByMac(String mac) {

        if (null != bleInfoMap && null != mac) {
            return bleInfoMap.get(mac);
        }

        return null;
    }

    @Override
    public void addNotifyManager(String mac, IXMBleManagerListener listener) {
        if (null != notifyListeners && null != listener) {
            // The same listener object registered twice for the same MAC keeps a single entry;
            // registering it for another MAC adds a second entry, so it then receives each frame
            // twice.
            notifyListeners.put(mac + listener.hashCode(), listener);
        }
    }

    /**
     * The listener is registered even when the subscription cannot be made because the client,
     * profile or service is missing; in that case no error callback is made.
     */
    @Override
    public void notify(final String mac, final IXMBleManagerListener listener) {


        if (null == mac) {
            return;
        }

        addNotifyManager(mac, listener);

        // Notifications come from characteristic 2b10 under service 1910; sendPacketChunks writes
        // to 2b11 under the same service.
        BleGattService service = null != gattProfile
                ? gattProfile.getService(UUID.fromString("00001910-0000-1000-8000-00805f9b34fb")) : null;
        UUID characterUUID = UUID.fromString("00002b10-0000-1000-8000-00805f9b34fb");

        if (bluetoothClient != null && null != gattProfile && null != service)

            bluetoothClient.notify(mac, service.getUUID(), characterUUID, new BleNotifyResponse() {
                @Override
                public void onNotify(UUID service, UUID character, byte[] value) {

                    handleReceivedPacket(mac, value, listener);

                }

                @Override
                public void onResponse(int code) {
                    // Only a failed subscription is reported; code 0 produces no callback.
                    if (code != 0) {

                        if (null != listener) {
                            listener.onResponse(mac, null, code);
                        }
                    }
                }
            });

    }

    /**
     * The listener is removed before unsubscribing, so an unsubscribe failure is reported to the
     * remaining listeners and not to this one.
     */
    @Override
    public void unNotify(String mac, IXMBleManagerListener listener) {

        if (null == mac) {
            return;
        }

        removeNotifyManager(mac, listener);

        if (null == bluetoothClient || null == gattProfile) {
            return;
        }

        BleGattService service = gattProfile.getService(UUID.fromString("00001910-0000-1000-8000-00805f9b34fb"));
        UUID characterUUID = UUID.fromString("00002b10-0000-1000-8000-00805f9b34fb");

        if (null != service)
            bluetoothClient.unnotify(mac, service.getUUID(), characterUUID, new BleUnnotifyResponse() {
                @Override
                public void onResponse(int code) {

                    if (code != 0) {

                        Set<String> set = notifyListeners.keySet();
                        for (String key : set) {
                            IXMBleManagerListener bleListener = notifyListeners.get(key);
                            if (null != bleListener) {
                                bleListener.onResponseResult(mac, code);
                            }
                        }
                    }
                }
            });
    }

    @Override
    public void removeNotifyManager(String mac, IXMBleManagerListener listener) {
        if (null != notifyListeners && null != listener) {
            // Matches only the same MAC string together with a listener whose hashCode equals the
            // one used in addNotifyManager.
            if (notifyListeners.containsKey(mac + listener.hashCode())) {
                notifyListeners.remove(mac + listener.hashCode());
            }
        }
    }

    /**
     * Returns true once chunking has run, not when the device has acknowledged anything;
     * completion arrives through onWriteBleResult via handleWriteResult.
     */
    @Override
    public boolean write(final String mac, byte[] data, IXMBleManagerListener managerListener) {

        if (null == mac) {
            LogUtils.debugInfo("[APP_BLE]->", "mac is null");
            return false;
        }

        if (null == data) {
            LogUtils.debugInfo("[APP_BLE]->", "data is null");
            return false;
        }

        if (null == bluetoothClient || null == gattProfile) {
            LogUtils.debugInfo("[APP_BLE]->", "bluetoothClient is null or bleGattProfile is null");
            return false;
        }

        sendPacketChunks(mac, data, managerListener);

        return true;
    }

    /**
     * Builds a frame as hex text: header, a 2-byte payload length, the payload (XORed with
     * cipherKey when encrypted) and a check code. data must be hex text of even length. Example:
     * data "31323334" is 8 hex characters, so the length field is "0004".
     */
    @Override
    public void sendPrivateData(String mac, String type, String protocol, String data, boolean isEncrypted, final IXMBleManagerListener managerListener) {


        StringBuilder builderData = new StringBuilder();
        builderData.append(data);

        StringBuilder builderPacket = new StringBuilder();
        StringBuilder builderEnData = new StringBuilder();

        String encryptFlag = "00";

        if (isEncrypted) {
            encryptFlag = "01";
        }

        String version = "01";

        String header = BleDistributionUtil.combineFlameHeader(type, version, protocol, encryptFlag);

        builderPacket.append(header);
        // Counts bytes, not characters, by halving the hex length; %04x keeps the field four hex
        // digits wide.
        String dataSize = String.format("%04x", builderData.length() / 2);
        builderPacket.append(dataSize);

        if (isEncrypted) {
            // builderEnData copies header and length before the payload is added, so only the
            // payload is XORed and the header stays readable.
            builderEnData.append(builderPacket);
            builderEnData.append(EncryptUtils.xorHexWithKey(builderData.toString(), cipherKey));
        }

        builderPacket.append(builderData);

        // The check code is always computed over the plain packet
        String checkCode = BleDistributionUtil.createCheckCode(builderPacket.toString());
        LogUtils.debugInfo("[APP_BLE]->", "checkCode:" + checkCode);

        if (isEncrypted)
            builderEnData.append(checkCode);
        else
            builderPacket.append(checkCode);

        // The chosen hex text is upper-cased before being converted to bytes and handed to write.
        String hexData = isEncrypted ? builderEnData.toString().toUpperCase() : builderPacket.toString().toUpperCase();

        LogUtils.debugInfo("[APP_BLE]->", "hexData:" + hexData);

        write(mac, ConvertUtils.hexString2Bytes(hexData.toUpperCase()), managerListener);

    }

    /**
     * A notification longer than 9 bytes that BleUtils.isXMBleData accepts is treated as a frame
     * start, and its header gives the expected size. Any other notification is a continuation
     * appended to this MAC's buffer. Once the buffer reaches the expected size, the bytes go to
     * dispatchData. Returns false only when a header fails to parse or the buffer would overflow.
     */
    private boolean handleReceivedPacket(String mac, byte[] value, IXMBleManagerListener listener) {

        int expectedLength = 0;

        LogUtils.debugInfo("[APP_BLE]->", "packetRevData:" + ConvertUtils.bytes2HexString(value));

        if (value.length > 9 && BleUtils.isXMBleData(value)) {
            XMBleHead xmHead = new XMBleHead();
            if (xmHead.parseHead(value)) {
                int dataLen = xmHead.getContentDataLen();
                // The frame size is the content length plus 10 bytes; for example, content length
                // 20 means a 30-byte frame.
                expectedLength = dataLen + 10;

                if (expectedLength != value.length) {

                    // A version-1 frame one byte short of the usual size still counts as complete.
                    // For example, with dataLen 20, a 29-byte notification is dispatched at once.
                    if ((value.length == dataLen + 9) && (xmHead.getVersion() == 1)) {
                        dispatchData(mac, value, listener);
                    } else {

                        // Start of a frame split over several notifications
                        ByteBuffer buffer = (ByteBuffer) receiveBuffers.get(mac);
                        // If a buffer from an earlier unfinished frame already exists, these bytes
                        // are appended after it and the length stored then is kept.
                        if (null == buffer) {
                            // Fixed capacity; when a fragment would not fit, the partial frame and
                            // its stored length are both dropped.
                            buffer = ByteBuffer.allocate(65545);
                            receiveBuffers.put(mac, buffer);
                            receiveBuffers.put(mac + ":allDataLen", expectedLength);
                        }

                        if (buffer.remaining() < value.length) {
                            receiveBuffers.remove(mac);
                            receiveBuffers.remove(mac + ":allDataLen");
                            return false;
                        }

                        buffer.put(value);

                    }
                    // Fragment stored; nothing is dispatched until later continuations fill the
                    // buffer.
                    return true;

                } else {
                    dispatchData(mac, value, listener);
                }

                return true;
            }

            return false;
        }

        // Continuation path: a buffer is created here too, so stray bytes that arrive before any
        // frame start are kept as well.
        ByteBuffer buffer = (ByteBuffer) receiveBuffers.get(mac);
        if (null == buffer) {
            buffer = ByteBuffer.allocate(65545);
            receiveBuffers.put(mac, buffer);
        }

        if (buffer.remaining() < value.length) {
            receiveBuffers.remove(mac);
            receiveBuffers.remove(mac + ":allDataLen");
            return false;
        }

        buffer.put(value);

        LogUtils.debugInfo("[APP_BLE]->", "buffer position:" + buffer.position());

        // Uses the stored length, or reads it from the buffered header once at least 9 bytes are
        // present; until then the placeholder 10 is used. Example: a first 5-byte fragment gets
        // 10, so the code waits for more.
        expectedLength = receiveBuffers.containsKey(mac + ":allDataLen") ? (int) receiveBuffers.get(mac + ":allDataLen") : updateExpectedLength(mac, buffer);

        // Uses >= so bytes beyond the expected size are dispatched along with the frame. The
        // buffer is not reset here; dispatchData removes it when the parse succeeds.
        if (buffer.position() >= expectedLength) {

            int dataLen = buffer.position();
            byte[] data = new byte[dataLen];
            System.arraycopy(buffer.array(), 0, data, 0, dataLen);

            dispatchData(mac, data, listener);

        }

        return true;
    }

    /**
     * Overrides the chunk size for later writes to this MAC; nothing is negotiated with the
     * device.
     */
    @Override
    public void setMtu(String mac, int mtu) {
        mtuMap.put(mac, mtu);
    }

    /**
     * Cuts data into mtuMap-sized chunks and writes each one to characteristic 2b11, pausing 50 ms
     * after each chunk on the caller's thread. Each chunk increments a counter and each write
     * callback decrements it; handleWriteResult reports once it drops to zero. Example: 1200 bytes
     * with MTU 512 go out as 512, 512 and 176.
     */
    private void sendPacketChunks(String mac, byte[] data, final IXMBleManagerListener listener) {

        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        if (!mtuMap.containsKey(mac)) {
            mtuMap.put(mac, 512);
        }

        // A new counter and listener replace any earlier ones for this MAC. handleWriteResult
        // looks them up by key each time a callback arrives.
        AtomicInteger atomicInteger = new AtomicInteger();
        sendCounters.put(mac + ":send", atomicInteger);
        sendListeners.put(mac + ":send", listener);

        while (byteBuffer.hasRemaining()) {
            byte[] buffer = new byte[mtuMap.get(mac)];
            // The last chunk is shorter than the MTU, and it is copied into a right-sized array so
            // no zero padding is sent.
            int length = Math.min(buffer.length, byteBuffer.remaining());
            byteBuffer.get(buffer, 0, length);

            byte[] real = new byte[length];
            System.arraycopy(buffer, 0, real, 0, length);

            atomicInteger.incrementAndGet();

            // The service is looked up again for each chunk from the shared profile; if it is
            // missing, the chunk is not written.
            BleGattService service = gattProfile.getService(UUID.fromString("00001910-0000-1000-8000-00805f9b34fb"));
            if (null != service) {
                UUID characterUUID = UUID.fromString("00002b11-0000-1000-8000-00805f9b34fb");

                LogUtils.debugInfo("[APP_BLE]->", "packetSendData:" + ConvertUtils.bytes2HexString(real));

                final String deviceMac = mac;
                bluetoothClient.write(mac, service.getUUID(), characterUUID, real,
                        new BleWriteResponse() {
                            @Override
                            public void onResponse(int code) {

                                LogUtils.debugInfo("[APP_BLE]->", "code:" + code);

                                handleWriteResult(deviceMac, code);

                            }
                        }
                );
            }

            try {
                // The sleep blocks whichever thread called write, for 50 ms per chunk.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Accepts an advert only if it has a manufacturer-specific (0xFF) item whose hex matches one
     * of the marker patterns. Serial, status and a number are pulled from one of two layouts, then
     * a product id is taken from the service-data item. Returns null whenever a required part is
     * missing.
     */
    private XMBleInfo parseSearchResult(SearchResult result) {
        if (null == result) {
            return null;
        }

        Beacon beacon = new Beacon(result.scanRecord);

        HashMap<Integer, BeaconItem> beaconItemHashMap = beacon.mItems;
        if (null == beaconItemHashMap || beaconItemHashMap.isEmpty()) {
            return null;
        }

        BeaconItem beaconItem = null;

        // 0xFF: manufacturer specific data
        if (beaconItemHashMap.containsKey(255)) {
            beaconItem = beaconItemHashMap.get(255);
        }

        if (null == beaconItem) {
            return null;
        }

        // The raw bytes are rendered as hex text, so every offset below counts hex characters and
        // two characters make one byte.
        String data = ByteUtils.byteToString(beaconItem.bytes);

        Log.d("BleManager", data);
        // Accepted if the data ends with "8B8B8B8B" or starts with either prefix. Data matching
        // only the ending keeps a null serial and status 0.
        if (TextUtils.isEmpty(data) || !(data.endsWith("8B8B8B8B") || data.startsWith("8B8B") || data.startsWith("8BB88B8B8B8B"))) {
            return null;
        }

        String sn = null;
        int status = 0;
        int randomNumber = 0;

        // First layout (needs at least 48 hex characters): characters 4–44 hold a 20-byte serial
        // decoded as text, 44–46 the status and 46–48 the number that later goes to setVersion.
        // Data ending in "8B" skips this branch.
        if (data.startsWith("8B8B") && !data.endsWith("8B")) {

            String manufacturerData = ByteUtils.byteToString(beaconItem.bytes);

            if (manufacturerData.length() >= 48) {

                String snHex = manufacturerData.substring(4, 44);

                sn = new String(ConvertUtils.hexString2Bytes(snHex));

                String strStatu = manufacturerData.substring(44, 46);
                String strRandomNum = manufacturerData.substring(46, 48);

                status = ConvertUtils.hexString2Int(strStatu);

                randomNumber = ConvertUtils.hexString2Int(strRandomNum);
            }

        } else if (data.startsWith("8BB88B8B8B8B")) {

            String manufacturerDataWithRandom = ByteUtils.byteToString(beaconItem.bytes);

            if (manufacturerDataWithRandom.length() >= 52) {

                String snHex = manufacturerDataWithRandom.substring(12, 52);

                sn = new String(ConvertUtils.hexString2Bytes(snHex));
            }

            if (manufacturerDataWithRandom.length() >= 54) {
                String strStatu = manufacturerDataWithRandom.substring(52, 54);
                status = ConvertUtils.hexString2Int(strStatu);
            }

        }

        // 0x16: 16-bit UUID service data
        if (beaconItemHashMap.containsKey(22)) {
            // With no 0x16 item, beaconItem still holds the manufacturer item, so the product id
            // is read from that instead.
            beaconItem = beaconItemHashMap.get(22);
        }

        if (null == beaconItem) {
            return null;
        }

        XMBleInfo info = null;

        String productId = ByteUtils.byteToString(beaconItem.bytes);

        if (!TextUtils.isEmpty(productId)) {

            info = new XMBleInfo();
            info.setBleStatusCode(status);

            String name;

            try {
                // The advertised name is URL-decoded; a null name or a bad %-escape leaves it
                // empty.
                name = URLDecoder.decode(result.getName(), "UTF-8");
            } catch (Exception e) {
                // No name, or a malformed percent sequence.
                e.printStackTrace();
                name = "";
            }

            info.setName(name);
            info.setMac(result.getAddress());
            // The first two bytes (four hex characters) of the item are skipped, and the rest is
            // converted to text as the product id.
            info.setProductId(new String(ConvertUtils.hexString2Bytes(productId.substring(4))));
            info.setRssi(result.rssi);

            if (!StringUtils.isStringNULL(sn)) {
                info.setDevSn(sn);
            }

            // Only the first layout sets this number; otherwise version is 0.
            info.setVersion(randomNumber);
        }

        return info;
    }

    /**
     * Called once per chunk callback. The listener fires when the counter reaches zero or less,
     * with that callback's code, so earlier chunk failures are not passed on separately.
     */
    private void handleWriteResult(String mac, int code) {
        // Gone after a disconnect or release while writes were pending.
        AtomicInteger counter = null != sendCounters ? sendCounters.get(mac + ":send") : null;
        if (null != counter && counter.decrementAndGet() <= 0) {

            IXMBleManagerListener listener = sendListeners.get(mac + ":send");

            if (null != listener) {
                listener.onWriteBleResult(mac, code);
            }
        }
    }

    /**
     * Computes the frame size only when none is stored and at least 9 bytes are buffered: it
     * parses the header from a copy of the buffered bytes and stores content length + 10. In every
     * other case it returns 10 without storing anything, so a later call can try again.
     */
    private int updateExpectedLength(String mac, ByteBuffer receivedBuffer) {
        if (!receiveBuffers.containsKey(mac + ":allDataLen") && receivedBuffer.position() >= 9) {
            int dataLen = receivedBuffer.position();
            //从头中获取原始数据的长度
            byte[] data = new byte[dataLen];
            System.arraycopy(receivedBuffer.array(), 0, data, 0, dataLen);

            XMBleHead xmHead = new XMBleHead();
            if (xmHead.parseHead(data)) {
                dataLen = xmHead.getContentDataLen();
                int allDataLength = dataLen + 10;
                receiveBuffers.put(mac + ":allDataLen", allDataLength);

                LogUtils.debugInfo("[APP_BLE]->", "allDataLen:" + allDataLength);

                return allDataLength;
            }
        }

        return 10;
    }

    /**
     * Finds the last "8B8B" in the hex text and returns the bytes from there on. A marker found
     * only at index 0, or none at all, gives null. Example: hex "AA8B8B01" has index 2, giving the
     * 3 bytes 8B 8B 01.
     */
    private byte[] extractFrame(byte[] data) {

        String hexStr = ConvertUtils.bytes2HexString(data);
        int index = hexStr.lastIndexOf("8B8B");

        if (index > 0) {
            return ConvertUtils.hexString2Bytes(hexStr.substring(index));
        }

        return null;
    }

    /**
     * A successful parse clears this MAC's reassembly state. On failure, the tail from the last
     * marker is kept as the start of a new frame, or the state is dropped when there is no marker.
     * Either way every notify listener gets the data, or null on failure, with code 0.
     */
    private void dispatchData(String mac, byte[] data, IXMBleManagerListener listener) {

        XMBleData xmBleData = new XMBleData();
        boolean isSuccess = xmBleData.parseData(data, cipherKey);
        if (isSuccess) {
            receiveBuffers.remove(mac);
            receiveBuffers.remove(mac + ":allDataLen");
        } else {

            // Keep the last frame start and wait for the rest of it
            byte[] frame = extractFrame(data);
            if (frame != null) {
                ByteBuffer byteBuffer = (ByteBuffer) receiveBuffers.get(mac);
                // A frame that came whole in one notification has no buffer yet.
                if (null == byteBuffer) {
                    byteBuffer = ByteBuffer.allocate(65545);
                    receiveBuffers.put(mac, byteBuffer);
                }
                // clear resets the position so the kept frame starts at index 0 and old bytes are
                // overwritten.
                byteBuffer.clear();
                byteBuffer.put(frame);
                updateExpectedLength(mac, byteBuffer);
            } else {
                receiveBuffers.remove(mac);
                receiveBuffers.remove(mac + ":allDataLen");
            }
        }

        Set<String> set = notifyListeners.keySet();
        for (String key : set) {
            IXMBleManagerListener managerListener = notifyListeners.get(key);
            if (null != managerListener) {
                managerListener.onResponse(mac, isSuccess ? xmBleData : null, 0);
            }
        }

    }

    /**
     * The result is only logged; the listener passed in receives no callback.
     */
    @Override
    public void requestConnectionPriority(String mac, int priority, IXMBleManagerListener listener) {
        bluetoothClient.requestConnectionPriority(mac, priority, new BleConnectionPriorityResponse() {

            @Override
            public void onResponse(int code, Integer data) {
                LogUtils.debugInfo("[APP_BLE]->", "requestConnectionPriority() called with: code = [" + code + "], data = [" + data + "]");
            }

        });
    }

    /**
     * The Wi-Fi credentials payload is built by BleDistributionUtil and written as raw bytes, not
     * wrapped by sendPrivateData. The caller's listener gets onConnectWiFiResult with the code of
     * the write that completes the chunk count.
     */
    @Override
    public void connectWiFi(final String mac, String ssid, String psd, String wifiEncrypt, final IXMBleManagerListener listener) {

        int wifiEncry = BleDistributionUtil.getWifiEncrypt(wifiEncrypt);
        String wifiConnect = BleDistributionUtil.combineWiFiSSIDToHexStr(ssid, psd, wifiEncry, "");

        LogUtils.debugInfo("[APP_BLE]->", "Connect WiFi:" + ssid);
        write(mac, ConvertUtils.hexString2Bytes(wifiConnect), new IXMBleManagerListener() {
            @Override
            public void onWriteBleResult(String mac, int code) {
                super.onWriteBleResult(mac, code);
                if (null != listener) {
                    listener.onConnectWiFiResult(mac, code);
                }
            }
        });

    }

    /**
     * Reads a hex reply: a 1-byte bind status, then three length-prefixed fields, a 4-byte IP, a
     * 6-byte MAC and, while text remains, a token, a pid, a reset flag and a DHCP flag. Status 0
     * stores the credentials with FunSDK and fills devInfo; any other status returns errorId. Any
     * exception, such as text too short for substring, gives isSuccess false.
     */
    public static HashMap parseBleWiFiConfigResult(final String devId, final String data) {
        HashMap result = new HashMap();
        if (data == null) {
            result.put("isSuccess", false);
            return result;
        }
        try {
            String tempStr = data.substring(0, 2);
            int isBindDev = ConvertUtils.hexString2Int(tempStr);
            int dhcpDnsFlg = -1;
            int resetDevFlg = -1;
            byte[] pszSSID = "".getBytes();
            byte[] pszPswd = "".getBytes();
            byte[] pszMac = "".getBytes();
            byte[] pszToken = null;
            CONFIG_IPAddress ipAddressParam = new CONFIG_IPAddress();
            StringBuffer sbDeviceMac = new StringBuffer();

            // step is the hex index just past the current length byte. Example: an SSID length of
            // 3 at characters 2–4 takes characters 4–10, and step then moves to 12 for the
            // password length.
            int step = 4;
            //解析用户名和长度
            tempStr = data.substring(2, step);
            int ssidLength = ConvertUtils.hexString2Int(tempStr);
            if (ssidLength > 0) {
                String ssidHexStr = data.substring(step, step + ssidLength * 2);
                pszSSID = ConvertUtils.hexString2Bytes(ssidHexStr);
                step += ssidLength * 2;
            }
            step += 2;
            //解析密码名称和长度
            tempStr = data.substring(step - 2, step);
            int pswdLength = ConvertUtils.hexString2Int(tempStr);
            if (pswdLength > 0) {
                String pszPswdHexStr = data.substring(step, step + pswdLength * 2);
                pszPswd = ConvertUtils.hexString2Bytes(pszPswdHexStr);
                step += pswdLength * 2;
            }
            step += 2;
            //解析MAC地址名称和长度
            tempStr = data.substring(step - 2, step);
            int macLength = ConvertUtils.hexString2Int(tempStr);
            if (macLength > 0) {
                String pszMacHexStr = data.substring(step, step + macLength * 2);
                pszMac = ConvertUtils.hexString2Bytes(pszMacHexStr);
                step += macLength * 2;
            }

            //解析设备IP地址
            step += 8;
            String ipAddressParamHexStr = data.substring(step - 8, step);
            byte[] ipAddressParamBytes = ConvertUtils.hexString2Bytes(ipAddressParamHexStr);
            ipAddressParam.setIp(ipAddressParamBytes[3], ipAddressParamBytes[2], ipAddressParamBytes[1], ipAddressParamBytes[0]);

            //解析设备Mac
            step += 12;
            String mac = data.substring(step - 12, step);
            // Puts a colon between byte pairs: "AABBCCDDEEFF" becomes "AA:BB:CC:DD:EE:FF".
            for (int i = 0; i < (mac.length() / 2); i++) {
                sbDeviceMac.append(mac.substring(2 * i, 2 * i + 2));
                if (i < (mac.length() / 2) - 1) {
                    sbDeviceMac.append(":");
                }
            }

            int step2 = step;

            //解析token
            if (data.length() > step2) {
                step2 += 2;
                int tokenLength = ConvertUtils.hexString2Int(data.substring(step2 - 2, step2));
                if (tokenLength > 0) {
                    String pszTokenHexStr = data.substring(step2, step2 + tokenLength * 2);
                    pszToken = ConvertUtils.hexString2Bytes(pszTokenHexStr);
                    step2 += tokenLength * 2;
                }
            }
            byte[] pszPid = null;
            //解析pszPid
            if (data.length() > step2) {
                step2 += 2;
                int pidLength = ConvertUtils.hexString2Int(data.substring(step2 - 2, step2));
                if (pidLength > 0) {
                    String pszPidHexStr = data.substring(step2, step2 + pidLength * 2);
                    pszPid = ConvertUtils.hexString2Bytes(pszPidHexStr);
                    step2 += pidLength * 2;
                }
            }

            if (data.length() > step2) {
                step2 += 2;
                resetDevFlg = ConvertUtils.hexString2Int(data.substring(step2 - 2, step2));
            }

            if (data.length() > step2) {
                step2 += 2;
                dhcpDnsFlg = ConvertUtils.hexString2Int(data.substring(step2 - 2, step2));
            }

            String _devSSID = new String(pszMac, StandardCharsets.UTF_8);
            String _userName = new String(pszSSID, StandardCharsets.UTF_8);
            String _passWord = new String(pszPswd, StandardCharsets.UTF_8);
            String _devIp = ipAddressParam.getIp();
            String _devMac = sbDeviceMac.toString();
            String _devToken = pszToken != null ? new String(pszToken, StandardCharsets.UTF_8) : null;
            String _devPid = pszPid != null ? new String(pszPid, StandardCharsets.UTF_8) : null;
            // An empty or missing pid falls back to the devId the caller passed in.
            if (TextUtils.isEmpty(_devPid)) {
                _devPid = devId;
            }

            StringBuilder sb = new StringBuilder();
            sb.append("BleManger:->");
            sb.append(_devSSID).append(" ");
            sb.append(_userName).append(" ");
            sb.append(_devIp).append(" ");
            sb.append(_devMac).append(" ");
            sb.append(_devPid);
            LogUtils.debugInfo("[APP_BLE]->", sb.toString());

            // The default applies after logging, so the log line shows the user name as received.
            if (TextUtils.isEmpty(_userName)) {
                _userName = "admin";
            }
            // Only status 0 leads to storing; on this path dnsFlg is added only when the DHCP flag
            // was present.
            if (isBindDev == 0) {
                SDBDeviceInfo deviceInfo = new SDBDeviceInfo();
                G.SetValue(deviceInfo.st_0_Devmac, _devSSID);
                G.SetValue(deviceInfo.st_4_loginName, _userName);
                G.SetValue(deviceInfo.st_2_Devip, _devIp);

                XMDevInfo xmDevInfo = new XMDevInfo();
                xmDevInfo.sdbDevInfoToXMDevInfo(deviceInfo);
                xmDevInfo.setDevUserName(_userName);
                xmDevInfo.setDevPassword(_passWord);
                xmDevInfo.setDevToken(_devToken);
                xmDevInfo.setDevIp(_devIp);
                xmDevInfo.setMac(_devMac);
                xmDevInfo.setPid(_devPid);

                FunSDK.DevSetDevInfoToLocal(xmDevInfo.getDevId(),
                        xmDevInfo.getDevUserName(), xmDevInfo.getDevPassword(), xmDevInfo.getDevToken());
                addDeviceToLanCache(xmDevInfo, ipAddressParam);

                result.put("isSuccess", true);
                if (dhcpDnsFlg >= 0) {
                    result.put("dnsFlg", dhcpDnsFlg);
                }
                result.put("devInfo", xmDevInfo);
            } else {
                result.put("isSuccess", false);
                if (resetDevFlg >= 0) {
                    result.put("resetDevFlg", resetDevFlg);
                }
                result.put("errorId", isBindDev);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.put("isSuccess", false);
        }
        return result;
    }

    /**
     * Builds one SDK_CONFIG_NET_COMMON_V2 entry holding the device id as serial, the MAC, host IP,
     * TCP port 34567 and the user name and password. It serialises the entry with G.ObjToBytes and
     * passes it to FunSDK with a count of 1.
     */
    private static void addDeviceToLanCache(XMDevInfo xmDevInfo, CONFIG_IPAddress ipDeviceParam) {
        SDK_CONFIG_NET_COMMON_V2[] pNetLanList = new SDK_CONFIG_NET_COMMON_V2[1];
        pNetLanList[0] = new SDK_CONFIG_NET_COMMON_V2();
        G.SetValue(pNetLanList[0].st_14_sSn, xmDevInfo.getDevId());
        G.SetValue(pNetLanList[0].st_13_sMac, xmDevInfo.getMac());
        pNetLanList[0].st_01_HostIP = ipDeviceParam;
        pNetLanList[0].st_05_TCPPort = 34567;
        G.SetValue(pNetLanList[0].st_18_sRandomUser, xmDevInfo.getDevUserName());
        G.SetValue(pNetLanList[0].st_19_sRandomPwd, xmDevInfo.getDevPassword());
        byte[] pAddLan = G.ObjToBytes(pNetLanList);
        FunSDK.AddLANDevsToCache(pAddLan, 1);
    }

    /**
     * Disconnects each MAC in the scan cache, which also clears that MAC's buffers and MTU, and
     * only when both the client and the cache exist. It then empties the send maps, stops
     * searching and drops the client and the singleton.
     */
    @Override
    public void release() {

        if (null != bleInfoMap && null != bluetoothClient) {
            for (Map.Entry<String, XMBleInfo> infoEntry : bleInfoMap.entrySet()) {
                String mac = infoEntry.getKey();
                if (null != mac) {
                    disConnect(mac);
                }
            }
            bleInfoMap.clear();
            bleInfoMap = null;
        }

        if (null != sendCounters) {
            sendCounters.clear();
            sendCounters = null;
        }

        if (null != sendListeners) {
            sendListeners.clear();
            sendListeners = null;
        }

        if (null != bluetoothClient) {
            bluetoothClient.stopSearch();
            bluetoothClient = null;
        }

        instance = null;

    }

}
