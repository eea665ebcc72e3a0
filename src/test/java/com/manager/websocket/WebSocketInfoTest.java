/*
 * Checks that each WebSocketInfo setter returns the same instance, so calls chain, and that reset
 * clears the message and all three flags.
 */
package com.manager.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WebSocketInfoTest {

    @Test
    public void chainedSettersThenResetClearsAllButState() {
        WebSocketInfo info = new WebSocketInfo();
        assertSame(info, info.setStrMsg("hello").setConnect(true).setReconnect(true).setPrepareReconnect(true)
                .setState(WebSocketInfo.CONNECTED));
        assertTrue(info.isConnect());
        assertSame(info, info.reset());
        assertNull(info.getStrMsg());
        assertFalse(info.isConnect());
        assertFalse(info.isReconnect());
        assertFalse(info.isPrepareReconnect());
        // The state survives reset, so the reset info still reports CONNECTED.
        assertEquals(WebSocketInfo.CONNECTED, info.getState());
    }
}
