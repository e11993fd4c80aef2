/*
 * Sends through SmsOk01Util and confirms the message in the gateway's log file, including both
 * recipients and the exact content. It also checks that empty content is refused, that a send
 * reports false when the client's URL points at a port with no listener, and that phone numbers
 * are masked.
 */
package com.dortanix.jweb.sms.ok01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dortanix.jweb.entity.Sms;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * Needs the gateway stand-in running with its output in sms-gateway.log, as the README starts it.
 */
public class SmsOk01UtilTest {

    @Test
    public void sendsThroughTheGateway() throws Exception {
        // The Chinese text, & and % exercise form encoding, and nanoTime makes the text unique so
        // that the log check cannot match a line from an earlier run.
        String content = "测试短信 & 100% " + System.nanoTime();
        assertTrue(SmsOk01Util.postMsg(new Sms(content, "13000000000", "13100000000")));
        String log = new String(Files.readAllBytes(Paths.get("sms-gateway.log")), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("to [13000000000, 13100000000]: " + content + "\n"));

        assertFalse(SmsOk01Util.postMsg(new Sms("", "13000000000")));
    }

    @Test
    public void reportsFalseWhenTheGatewayIsDown() throws Exception {
        Ok01Client client = Ok01Client.getInstance();
        // The client is a singleton with a private url field, which is swapped by reflection and
        // restored in finally so that later sends reach the gateway again.
        Field url = Ok01Client.class.getDeclaredField("url");
        url.setAccessible(true);
        Object gateway = url.get(client);
        int closedPort;
        // Binding port 0 yields a free port, and closing the socket leaves it with no listener, so
        // connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        url.set(client, "http://localhost:" + closedPort + "/ok01/send");
        try {
            assertFalse(SmsOk01Util.postMsg(new Sms("down", "13000000000")));
        } finally {
            url.set(client, gateway);
        }
    }

    @Test
    public void masksPhoneNumber() {
        // The first 3 and last 4 of the 11 digits are kept, and the middle 4 become asterisks.
        assertEquals("130****0000", SmsOk01Util.fixPhoneNumber("13000000000"));
    }
}
