package com.dortanix.jweb.utils;

/**
 * 字符串工具类，沿用 commons-lang 的 StringUtils.
 */
public class StringUtils extends org.apache.commons.lang.StringUtils {
}
