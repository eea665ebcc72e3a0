/*
 * Checks how ParseUrlUtils.parser splits a link at '?' into a "URL" entry plus one entry per
 * key=value pair.
 */
package com.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParseUrlUtilsTest {

    @Test
    public void splitsBaseAndParameters() {
        // A pair with an empty value maps to "", and a part without '=' is stored under the key
        // errorParam.
        HashMap<String, String> map = ParseUrlUtils.parser("xm://open/dev?devId=abc&stream=1&empty=&flag");
        assertEquals("xm://open/dev", map.get("URL"));
        assertEquals("abc", map.get("devId"));
        assertEquals("1", map.get("stream"));
        assertEquals("", map.get("empty"));
        assertEquals("flag", map.get("errorParam"));
    }

    @Test
    public void emptyAndQuestionlessInput() {
        assertTrue(ParseUrlUtils.parser("").isEmpty());
        // Without a '?' the whole text becomes the URL and is still parsed for pairs.
        HashMap<String, String> map = ParseUrlUtils.parser("a=1");
        assertEquals("a=1", map.get("URL"));
        assertEquals("1", map.get("a"));
        // A '?' with nothing after it.
        assertEquals("xm://open/dev", ParseUrlUtils.parser("xm://open/dev?").get("URL"));
    }
}
