/*
 * Stand-in for the XuanWu SMS SDK (com.esms), which no registry serves. It speaks plain HTTP
 * forms to the gateway stand-in in stubs/sms-gateway: sends go to the cm host, reply fetches to
 * the ws host.
 */
package com.esms;

import com.esms.common.entity.Account;
import com.esms.common.entity.GsmsResponse;
import com.esms.common.entity.MTPack;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class PostMsg {

    /**
     * A gateway address.
     */
    public static class Host {

        private String ip;
        private int port;

        public void setHost(String ip, int port) {
            this.ip = ip;
            this.port = port;
        }
    }

    private final Host cmHost = new Host();
    private final Host wsHost = new Host();

    public Host getCmHost() {
        return cmHost;
    }

    public Host getWsHost() {
        return wsHost;
    }

    /**
     * Sends the pack's messages; the gateway answers with its result code and a message.
     */
    public GsmsResponse post(Account account, MTPack pack) throws IOException {
        StringBuilder form = new StringBuilder(accountForm(account));
        form.append("&batchId=").append(pack.getBatchID());
        for (MessageData msg : pack.getMsgs()) {
            form.append("&phone=").append(URLEncoder.encode(msg.getPhone(), "UTF-8"));
            form.append("&content=").append(URLEncoder.encode(msg.getContent(), "UTF-8"));
        }
        String[] status = request(cmHost, "/xuanwu/mt", form.toString()).get(0).split(" ", 2);
        return new GsmsResponse(Integer.parseInt(status[0]), status.length > 1 ? status[1] : "");
    }

    /**
     * Fetches up to max waiting replies; each is taken off the gateway's queue.
     */
    public MOMsg[] getMOMsgs(Account account, int max) throws IOException {
        List<String> lines = request(wsHost, "/xuanwu/mo", accountForm(account) + "&max=" + max);
        if (!lines.get(0).startsWith("0 ")) {
            throw new IOException("Fetching replies refused: " + lines.get(0));
        }
        MOMsg[] mos = new MOMsg[lines.size() - 1];
        for (int i = 0; i < mos.length; i++) {
            String[] fields = lines.get(i + 1).split(" ", 2);
            mos[i] = new MOMsg(URLDecoder.decode(fields[0], "UTF-8"), URLDecoder.decode(fields[1], "UTF-8"));
        }
        return mos;
    }

    private static String accountForm(Account account) throws IOException {
        return "name=" + URLEncoder.encode(account.getName(), "UTF-8")
                + "&password=" + URLEncoder.encode(account.getPassword(), "UTF-8");
    }

    private static List<String> request(Host host, String path, String form) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL("http", host.ip, host.port, path).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(10000);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.setDoOutput(true);
        OutputStream out = conn.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        List<String> lines = new ArrayList<String>();
        BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            lines.add(line);
        }
        in.close();
        return lines;
    }
}
