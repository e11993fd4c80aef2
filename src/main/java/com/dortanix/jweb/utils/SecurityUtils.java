package com.dortanix.jweb.utils;

import java.nio.charset.StandardCharsets;

import org.springframework.util.DigestUtils;

/**
 * 加密工具类.
 */
public class SecurityUtils {

    /**
     * MD5 of the UTF-8 bytes, as 32 lowercase hex characters.
     */
    public static String encodeByMD5(String str) {
        return DigestUtils.md5DigestAsHex(str.getBytes(StandardCharsets.UTF_8));
    }
}
