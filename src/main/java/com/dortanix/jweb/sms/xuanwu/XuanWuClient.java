/*
 * Wraps the esms PostMsg API for a platform account read from sms.properties, shared as a lazily
 * created singleton. The constructor sets the account and the send and query hosts. doSendSms
 * packs one number and text into a fresh batch, and doGetMos fetches reply messages with the same
 * account.
 */
package com.dortanix.jweb.sms.xuanwu;

import com.esms.MOMsg;
import com.esms.MessageData;
import com.esms.PostMsg;
import com.esms.common.entity.Account;
import com.esms.common.entity.GsmsResponse;
import com.esms.common.entity.MTPack;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XuanWuClient {

	private final static Logger logger = LoggerFactory.getLogger(XuanWuClient.class);

	private static XuanWuClient client;

	private Account account;

	private PostMsg postMsg;

	public XuanWuClient() {

		Properties props = new Properties();
		// The send and query hosts share sms.xuanwu.mt.ip, with mt.port and mo.port. The port
		// parsing runs outside this try, so a missing port key throws out of the constructor.
		try (InputStream in = XuanWuClient.class.getResourceAsStream("/sms.properties")) {
			props.load(in);
		} catch (Exception e) {
			logger.error("缺少sms.properties文件，初始化失败");
			// Returning here leaves account and postMsg null. getInstance then keeps this instance, so
			// later calls fail instead of reloading the file.
			return;
		}

		// 第1步，初始化平台账号
		account = new Account(props.getProperty("sms.xuanwu.name"), props.getProperty("sms.xuanwu.password"));

		// 第2步，初始化发送服务
		postMsg = new PostMsg();

		// 第3步，设置cm发送服务器地址(企信通)
		postMsg.getCmHost().setHost(props.getProperty("sms.xuanwu.mt.ip"), Integer.parseInt(props.getProperty("sms.xuanwu.mt.port")));

		// 第4步，设置ws(查询mo等服务，包括余额查询，及信息通知电子邮件重置)
		postMsg.getWsHost().setHost(props.getProperty("sms.xuanwu.mt.ip"), Integer.parseInt(props.getProperty("sms.xuanwu.mo.port")));
	}

	/**
	 * Synchronized, so concurrent first calls create only one instance. A constructor that throws
	 * leaves client null and the next call tries again.
	 */
	public static synchronized XuanWuClient getInstance() {
		if (client == null) {
			client = new XuanWuClient();
		}
		return client;
	}

	/**
	 * Each call gets a new random batch ID and duplicate filtering is off, so repeated identical
	 * sends all go out. Errors from post reach the caller.
	 */
	public GsmsResponse doSendSms(String phone, String content) throws Exception {

		// 第1步，组装消息包(示例为普通短信)
		MTPack pack = new MTPack();
		// 设置发送方式，MASS:大量号码及内容都想同的群发方式；GROUP:小量号码对应内容相同的群发方式；SINGLE:一对一的个性化发送方式；NOTIFY
		// :点对点的个性化通知发送方式(发送前请和云讯平台联系是否支持)
		pack.setSendType(MTPack.SendType.MASS);

		// 设置此次发送批次，相当于一个ID，便于区分不同批次的发送；UUID为自动生成，也可以换成自己的另外的生成算法
		pack.setBatchID(UUID.randomUUID());

		// 设置此次发送批次名称，便于统计分析
		pack.setBatchName("未知");

		// 设置信息类型，支持普通短信业务：SMS，闪信业务：FLASH等
		pack.setMsgType(MTPack.MsgType.SMS);

		// 设置业务类型:BIZ_MESSAGE:行业信息，BIZ_NEWS:行业动态，BIZ_ALARM:行业告警，BIZ_NOTICE:行业通知，BIZ_ADVERT:广告营销，BIZ
		// _OTHER其它；详见"数据结构说明".doc中MTPack.BizType类
		pack.setBizType(0);

		// 设置相同内容同一号码是否过滤
		pack.setDistinctFlag(false);

		// 设置信息包(对应的每条信息)
		ArrayList<MessageData> msgs = new ArrayList<MessageData>();
		// The pack holds one message, so the MASS send type covers a single number here.
		msgs.add(new MessageData(phone, content));
		pack.setMsgs(msgs);

		// 第2步，发送该mt消息
		return postMsg.post(account, pack);
	}

	public MOMsg[] doGetMos() throws Exception {
		// Failures reach the caller; SmsXuanWuUtil.getMos catches them.
		return postMsg.getMOMsgs(account, 100);
	}

}
