/*
 * Sends one SMS through the Ok01Client singleton to all recipients in one call, URL-encoding the
 * content as UTF-8 and judging success by the returned string. fixPhoneNumber masks a number for
 * display.
 */
package com.dortanix.jweb.sms.ok01;

import com.dortanix.jweb.entity.Sms;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmsOk01Util {

	private static Logger logger = LoggerFactory.getLogger(SmsOk01Util.class);

	public static boolean postMsg(Sms sms) {
		
		String mobiles[] = sms.getPhone();
		
		String mobilesStr = Arrays.toString(mobiles);
		// Arrays.toString gives "[a, b]"; cutting the brackets leaves "a, b", so
		// {"13000000000","13100000000"} becomes "13000000000, 13100000000".
		mobilesStr = mobilesStr.substring(1, mobilesStr.length() - 1);

		String content = "";
		try {
			content = URLEncoder.encode(sms.getContent(), "utf8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		logger.debug("向" + mobilesStr + "发送短信：" + sms.getContent());

		String result_mt = Ok01Client.getInstance().mdSmsSend_u(mobilesStr, content, "", "", "");
		// Only a non-empty result that does not start with "-" counts as success; negative codes
		// mean failure.
		if (!result_mt.startsWith("-") && !result_mt.equals("")) {
			logger.debug("发送成功，返回值为：" + result_mt + "");
			return true;
		} else {
			logger.debug("发送失败！返回值为：" + result_mt + "请查看webservice返回值对照表");
			return false;
		}
	}
	
	public static String fixPhoneNumber(String phone){
		// For example, "13000000000" becomes "130****0000". Input shorter than 7 characters throws.
		return phone.substring(0,3)+"****"+phone.substring(7);
	}

	public static void main(String[] args) {
		postMsg(new Sms("xxx", "13000000000"));
	}

}
