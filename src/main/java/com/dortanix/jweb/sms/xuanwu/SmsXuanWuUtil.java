/*
 * Sends an SMS to each number in turn through the XuanWuClient singleton, and fetches reply
 * messages, logging each step.
 */
package com.dortanix.jweb.sms.xuanwu;

import com.esms.MOMsg;
import com.esms.common.entity.GsmsResponse;
import com.dortanix.jweb.entity.Sms;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmsXuanWuUtil {

	private static Logger logger = LoggerFactory.getLogger(SmsXuanWuUtil.class);

	public static boolean postMsg(Sms sms) {
		String[] phones = sms.getPhone();
		String content = sms.getContent();
		GsmsResponse resp = null;
		try{
			// An exception stops the loop, so later numbers in the array are not sent to.
			for(String phone:phones){
				resp = XuanWuClient.getInstance().doSendSms(phone, content);
				logger.debug("短信接口：向"+phone+"发送："+content+",返回："+resp.toString());
			}
		}catch(Exception e){
			logger.error("",e);
		}
		// Only the last response counts: true means the last completed send returned code 0. An
		// empty phone array gives false.
		return resp!=null && resp.getResult()==0;
	}

	public static MOMsg[] getMos() {
		MOMsg[] mos=null;
		try{
			// On failure mos stays null and null is returned.
			mos = XuanWuClient.getInstance().doGetMos();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		if(mos!=null && mos.length>0){
			// 遍历
			for(MOMsg mo:mos){
				logger.debug("短信回复:{}",mo.toString());
			}
		}else{
			logger.debug("没有收到短信回复");
		}
		
		return mos;
	}

	public static void main(String[] args) {
		postMsg(new Sms("测试短信", "13000000000"));
	}

}
