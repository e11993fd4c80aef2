/*
 * Lists the result codes, each with a number, a name and a msg. JWebException passes the name as
 * its base message and returns the msg from getMessage. valueOf(int) maps a number back to its
 * constant.
 */
package com.dortanix.jweb.enums;

public enum Code {
	ERROR(0, "功能升级中", "未知错误"),
	SUCCESS(1, "成功", "成功"),
	ERROR_PARAM(2, "版本异常，请升级", "参数错误"),
	ERROR_INSIDE(3, "网络堵车，请稍后再试", "服务器内部错误"),
	ERROR_OVERTIME(5, "请求超时，请稍后重试", "请求超时"),
	ERROR_OVERDUE(6, "登录信息已失效，请重新登录", "登录信息已失效，请重新登录"),
	ERROR_PERMIT(7, "权限验证失败", "权限验证失败"),
	ERROR_CLIENT_TIME(11, "手机与北京时间不同步", "手机与北京时间不同步"),
	ERROR_REPEAT(13, "操作已执行，请刷新查看", "重复操作"),
	INIT(15, "功能升级中", "数据库没有初始化"),
	ACTION_NOT_EXIST(16, "功能升级中", "接口不存在 "),
	UUID_EXPIRY(17, "二维码已过期，请重新获取", "二维码过期"),
	INPUT_ERROR(18, "内容有误", "内容有误"),
	ERROR_PLEASE_REPEAT(19, "请重新执行", "请重新执行"),
	ERROR_FLUSH_REPEAT(20, "请刷新后再试", "请刷新后再试"),
	INTERFACE_EXPIRY(21, "接口过期", "接口过期"),
	NAME_REPEAT(22, "名称已存在", "名称已存在"),
	ERROR_DATA(23, "请刷新后再试", "数据错误"),
	ERROR_SAVED(24, "已保存", "已保存"),
	ERROR_QUERY_EXPIRY(25, "查询过期", "查询过期"),
	ERROR_VIEW_CREATED(26, "数据异常(26)", "数据库错误"),
	ERROR_TABLE_CREATED(27, "数据异常(27)", "数据库错误"),
	ERROR_FILE_ERROR(28, "文件错误", "文件错误"),
	ERROR_SQL_ERROR(29, "sql语句有误", "sql语句有误"),
	CUSTOM(-1, "", "");

	private int value;

	private String name;
	private String msg;

	private Code(int value, String name, String msg) {
		this.value = value;
		this.name = name;
		this.msg = msg;
	}

	public int getValue() {
		return this.value;
	}

	public String getName() {
		return this.name;
	}

	public String getMsg() {
		return this.msg;
	}

	/**
	 * Returns the constant's identifier, such as "ERROR_PARAM", not the name field.
	 */
	public String getCode() {
		return name();
	}

	/**
	 * Scans every constant and keeps the last match. An unknown number such as 4 falls back to
	 * ERROR, and -1 gives CUSTOM.
	 */
	public static Code valueOf(int value) {
		Code result = ERROR;
		for (Code e : values()) {
			if (e.getValue() == value) {
				result = e;
			}
		}
		return result;
	}
	
}
