package com.dortanix.jweb.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * URL工具类.
 */
public class URLUtils {

    /**
     * Sets name=value in the url's query: a value already given for that name is replaced,
     * otherwise the pair is appended after "?" or "&" as the url needs. The value is URL-encoded
     * as UTF-8.
     */
    public static String addQueryString(String url, String name, String value) {
        String encodedValue;
        try {
            encodedValue = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        int queryStart = url.indexOf('?');
        if (queryStart == -1) {
            return url + "?" + name + "=" + encodedValue;
        }
        Matcher matcher = Pattern.compile("[?&]" + Pattern.quote(name) + "=([^&#]*)").matcher(url);
        if (matcher.find(queryStart)) {
            return url.substring(0, matcher.start(1)) + encodedValue + url.substring(matcher.end(1));
        }
        String separator = (url.endsWith("?") || url.endsWith("&")) ? "" : "&";
        return url + separator + name + "=" + encodedValue;
    }
}
