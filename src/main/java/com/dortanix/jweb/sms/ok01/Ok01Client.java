package com.dortanix.jweb.sms.ok01;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Posts messages to the Ok01 gateway named in /sms.properties. getInstance creates one shared
 * client lazily.
 */
public class Ok01Client {

	private final static Logger logger = LoggerFactory.getLogger(Ok01Client.class);

	private static Ok01Client client;

	private String url;

	private String name;

	private String password;

	public Ok01Client() {
		Properties props = new Properties();
		try {
			props.load(Ok01Client.class.getResourceAsStream("/sms.properties"));
		} catch (Exception e) {
			logger.error("缺少sms.properties文件，初始化失败");
			return;
		}
		url = props.getProperty("sms.ok01.url");
		name = props.getProperty("sms.ok01.name");
		password = props.getProperty("sms.ok01.password");
	}

	public static synchronized Ok01Client getInstance() {
		if (client == null) {
			client = new Ok01Client();
		}
		return client;
	}

	/**
	 * Sends one message to the mobiles, separated by commas. content must already be URL-encoded
	 * as UTF-8; the other fields are encoded here. Returns the gateway's reply: a batch number, or
	 * a negative code when refused; "" when the gateway can't be reached.
	 */
	public String mdSmsSend_u(String mobile, String content, String ext, String stime, String rrid) {
		try {
			String body = "name=" + URLEncoder.encode(name, "UTF-8")
					+ "&password=" + URLEncoder.encode(password, "UTF-8")
					+ "&mobile=" + URLEncoder.encode(mobile, "UTF-8")
					+ "&content=" + content
					+ "&ext=" + URLEncoder.encode(ext, "UTF-8")
					+ "&stime=" + URLEncoder.encode(stime, "UTF-8")
					+ "&rrid=" + URLEncoder.encode(rrid, "UTF-8");
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();

			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) != -1; ) {
				reply.write(buffer, 0, n);
			}
			in.close();
			return reply.toString("UTF-8").trim();
		} catch (Exception e) {
			logger.error("短信网关" + url + "连接失败", e);
			return "";
		}
	}
}
