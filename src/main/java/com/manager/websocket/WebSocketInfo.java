/*
 * Carries one WebSocket event as a mutable object that can be pooled: the socket, a connection
 * state code, three flags and a text or binary payload. Every setter returns this, so an event can
 * be filled in one chained expression. reset empties the object for reuse through ICacheTarget.
 */
package com.manager.websocket;

import com.manager.websocket.pool.ICacheTarget;

import java.io.Serializable;

import okhttp3.WebSocket;

import okio.ByteString;

public class WebSocketInfo implements ICacheTarget<WebSocketInfo>, Serializable {

    private ByteString byteMsg;

    /**
     * 0-断开；
     * 1-已连接；
     * 2-重连；
     * 3-准备重连；
     * 4-接收数据
     */
    public final static int DISCONNECT = 0;
    public final static int CONNECTED = 1;
    public final static int RECONNECTED = 2;
    public final static int PREPARE_RECONNECT = 3;
    public final static int RECEIVE_DATA = 4;
    /**
     * Meant to hold one of the constants above; nothing in this class checks that the value is
     * between 0 and 4.
     */
    private int state;

    private WebSocket webSocket;

    /**
     * This flag and the two below are set independently of state; nothing in this class keeps them
     * consistent with it.
     */
    private boolean connect;

    private boolean reconnect;

    private boolean prepareReconnect;

    private String strMsg;

    public ByteString getByteMsg() {
        return byteMsg;
    }

    public int getState() {
        return state;
    }

    public String getStrMsg() {
        return strMsg;
    }

    public WebSocket getWebSocket() {
        return webSocket;
    }

    public boolean isConnect() {
        return connect;
    }

    public boolean isPrepareReconnect() {
        return prepareReconnect;
    }

    public boolean isReconnect() {
        return reconnect;
    }

    public WebSocketInfo setByteMsg(ByteString byteMsg) {
        this.byteMsg = byteMsg;
        return this;
    }

    public WebSocketInfo setConnect(boolean connect) {
        this.connect = connect;
        return this;
    }

    public WebSocketInfo setPrepareReconnect(boolean prepareReconnect) {
        this.prepareReconnect = prepareReconnect;
        return this;
    }

    public WebSocketInfo setReconnect(boolean reconnect) {
        this.reconnect = reconnect;
        return this;
    }

    public WebSocketInfo setState(int state) {
        this.state = state;
        return this;
    }

    public WebSocketInfo setStrMsg(String strMsg) {
        this.strMsg = strMsg;
        return this;
    }

    public WebSocketInfo setWebSocket(WebSocket webSocket) {
        this.webSocket = webSocket;
        return this;
    }

    @Override
    public WebSocketInfo reset() {
        webSocket = null;
        strMsg = null;
        byteMsg = null;
        connect = false;
        reconnect = false;
        prepareReconnect = false;
        return this;
    }
}
