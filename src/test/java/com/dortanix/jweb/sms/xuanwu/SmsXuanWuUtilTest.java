/*
 * Sends through SmsXuanWuUtil and expects a two-number send to succeed while the number "12345" is
 * refused. The reply test first drains anything already queued, then posts one reply straight to
 * the gateway's queue with queueReply. It expects getMos to return exactly that reply once and an
 * empty array on the next call, since a fetch removes replies from the queue.
 */
package com.dortanix.jweb.sms.xuanwu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dortanix.jweb.entity.Sms;
import com.esms.MOMsg;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;

import org.junit.Test;

/**
 * Needs the gateway stand-in running, as the README starts it.
 */
public class SmsXuanWuUtilTest {

    @Test
    public void sendsEachNumberThroughTheGateway() {
        assertTrue(SmsXuanWuUtil.postMsg(new Sms("测试短信", "13000000000", "13100000000")));
        assertFalse(SmsXuanWuUtil.postMsg(new Sms("测试短信", "12345")));
    }

    @Test
    public void fetchesQueuedReplies() throws Exception {
        // This call drains replies left by earlier runs, so that the count of 1 below holds.
        SmsXuanWuUtil.getMos();
        queueReply("13000000000", "收到 ok");

        MOMsg[] mos = SmsXuanWuUtil.getMos();
        assertEquals(1, mos.length);
        assertEquals("MOMsg[phone=13000000000, content=收到 ok]", mos[0].toString());
        assertEquals(0, SmsXuanWuUtil.getMos().length);
    }

    /**
     * A phone's reply, as it reaches the gateway.
     */
    private static void queueReply(String phone, String content) throws Exception {
        // The queue address is built from sms.properties on the classpath, with the host taken
        // from the mt entry and the port from the mo entry.
        Properties props = new Properties();
        props.load(SmsXuanWuUtilTest.class.getResourceAsStream("/sms.properties"));
        URL url = new URL("http", props.getProperty("sms.xuanwu.mt.ip"),
                Integer.parseInt(props.getProperty("sms.xuanwu.mo.port")), "/xuanwu/mo/queue");
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            // The content is URL-encoded as UTF-8, but the phone is sent as is, so it must contain
            // only form-safe characters.
            out.write(("phone=" + phone + "&content=" + URLEncoder.encode(content, "UTF-8")).getBytes("UTF-8"));
        }
        try (InputStream in = conn.getInputStream()) {
            // read returns the first byte of the response, which must be the character '0' that
            // the gateway answers with on success.
            assertEquals('0', in.read());
        }
    }
}
