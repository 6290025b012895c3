package com.callalin.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class GameExampleTest {

    @Test
    public void exampleGetsAResultForEachCall() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        GameExample.play(new PrintStream(printed, true, "UTF-8"));
        String[] lines = printed.toString("UTF-8").trim().split("\n");
        assertEquals(7, lines.length);
        assertTrue(lines[0].startsWith("guest login: {\"result\":{\"npSN\":"));
        assertTrue(lines[1].contains("\"productId\":\"gem_100\""));
        assertEquals("notice page: http://127.0.0.1:18765/page/notice", lines[2]);
        assertTrue(lines[3].contains("\"screenName\":\"webview\""));
        assertEquals("log sent: true", lines[4]);
        assertEquals("local push: due in 60 s", lines[5]);
        assertTrue(lines[6].startsWith("game platform: {\"errorCode\":0"));
    }
}
