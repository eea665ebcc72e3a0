/*
 * Checks command and CGI exchanges against the simulated cameras after a login. Whatever a command
 * or CGI call writes, a later read returns. Failures come back as negative result codes with no
 * parsed JSON.
 */
package com.dordato.ipclibrary;

import static com.dordato.ipclibrary.IvyTestSupport.YARD;
import static com.dordato.ipclibrary.IvyTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dordato.ipclibrary.sdk.CmdHelper;
import com.dordato.ipclibrary.sdk.SDKResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sim.SimulatedCameras;

@RunWith(RobolectricTestRunner.class)
public class CmdHelperTest {
    @Before
    public void freshCameras() {
        // Resets the simulated cameras so that a stream type or name written by one test is not
        // seen by the next.
        SimulatedCameras.reset();
    }

    @Test
    public void commandsAndCgiReadWhatWasWritten() throws Exception {
        int handle = login(YARD, "yard1234").getHandle();
        SDKResponse ability = CmdHelper.sendCmd(handle, 1002, null);
        SDKResponse set = CmdHelper.sendCmd(handle, 1004, "{\"streamType\":1}", 5000);
        SDKResponse read = CmdHelper.sendCmd(handle, 1003, "");
        // The name is sent URL-encoded, with %20 for the space, and getDevInfo returns it decoded.
        SDKResponse rename = CmdHelper.sendCGICommand(handle, "cmd=setDevName&devName=Back%20yard");
        SDKResponse info = CmdHelper.sendCGICommand(handle, "cmd=getDevInfo");
        String raw = CmdHelper.doCGI(handle, "cmd=getDevName");
        System.out.println("CmdHelper: " + ability.json + " | " + set.json + " | " + read.json + " | " + rename.json
                + " | " + info.json + " | " + raw);
        assertEquals("HD_720P", ability.json.getJSONArray("resolutions").getString(0));
        // With a wait time, no parameters are sent as {"channel":255} too.
        assertEquals("HD_720P", CmdHelper.sendCmd(handle, 1002, null, 5000).json.getJSONArray("resolutions").getString(0));
        assertEquals(1, read.json.getInt("streamType"));
        assertEquals("0", rename.json.getString("result"));
        assertEquals("Back yard", info.json.getString("devName"));
        assertEquals("IVY-C1", info.json.getString("productName"));
        // doCGI returns the raw XML reply, in which the name comes back with + for the space.
        assertEquals("<CGI_Result><result>0</result><devName>Back+yard</devName></CGI_Result>", raw);
    }

    @Test
    public void failedOrUnreadableExchangesGiveNoJson() throws Exception {
        int handle = login(YARD, "yard1234").getHandle();
        // Not JSON: nothing is sent, so the stream type is missing.
        SDKResponse notJson = CmdHelper.sendCmd(handle, 1004, "streamType=1");
        // The result is -6 for a body that isn't JSON, as it is for the JSON stream type 7 just
        // below.
        assertEquals(-6, notJson.result);
        assertNull(notJson.json);
        assertEquals(-6, CmdHelper.sendCmd(handle, 1004, "{\"streamType\":7}", 5000).result);
        // Command 4242 gets -8 as the call's result, while the reboot CGI reports its -8 inside
        // the JSON reply instead.
        assertEquals(-8, CmdHelper.sendCmd(handle, 4242, null).result);
        assertEquals("-8", CmdHelper.sendCGICommand(handle, "cmd=reboot").json.getString("result"));
        // No login behind the handle.
        SDKResponse failed = CmdHelper.sendCGICommand(0, "cmd=getDevName");
        // Handle 0 has no login: the call fails with -2, and each of the three call forms yields
        // no JSON or raw text.
        assertEquals(-2, failed.result);
        assertNull(failed.json);
        assertNull(CmdHelper.sendCmd(0, 1003, null).json);
        assertNull(CmdHelper.doCGI(0, "cmd=getDevName"));
    }
}
