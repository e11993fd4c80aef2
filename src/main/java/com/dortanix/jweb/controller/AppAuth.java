/*
 * Checks a signed request in four steps: required parameters, a caller-supplied token, a one-hour
 * clock window, then an MD5 signature over the sorted parameters plus the token. Each failure is
 * reported to the handler as a Code. onError does not end verify, so the later checks still run
 * unless the handler throws.
 */
package com.dortanix.jweb.controller;

import com.dortanix.jweb.enums.Code;
import com.dortanix.jweb.handler.AppAuthHandler;
import com.dortanix.jweb.utils.SecurityUtils;
import com.dortanix.jweb.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppAuth {
    private final static Logger logger = LoggerFactory.getLogger(AppAuth.class);


    public static void verify(HttpServletRequest request, String token, AppAuthHandler handler) {
        Enumeration<String> paramNames = request.getParameterNames();
        String sign = request.getParameter("signature");
        String userId = request.getParameter("userId");
        String timestamp = request.getParameter("timestamp");
        String ver = request.getParameter("ver");
        if ((StringUtils.isBlank(sign)) || (StringUtils.isBlank(userId)) || (StringUtils.isBlank(timestamp)) || (StringUtils.isBlank(timestamp))) {
            logger.info("参数错误:signature={},userId={},ver={},timestamp={}", new Object[]{sign, userId, ver, timestamp});
            handler.onError(Code.ERROR_PARAM);
        }

        if (StringUtils.isEmpty(token)) {
            handler.onError(Code.ERROR_PERMIT);
        }

        // Timestamps are compared in milliseconds, and 3600000 is one hour in either direction.
        // Server 10,000,000 against client 6,000,000 differs by 4,000,000 and fails. A non-numeric
        // timestamp makes parseLong throw NumberFormatException.
        long newtimestamp = System.currentTimeMillis();

        if (Math.abs(newtimestamp - Long.parseLong(timestamp)) > 3600000L) {
            handler.onError(Code.ERROR_PERMIT);
        }

        List<String> params = new ArrayList<>();
        while (paramNames.hasMoreElements()) {
            String paramName = paramNames.nextElement();
            // Skipped names never enter the signature, so a client can add or change them without
            // affecting it.
            if ((!paramName.equals("signature")) && (!paramName.equals("_")) && (!paramName.equals("callback")) && (!paramName.startsWith("qq")) && (!paramName.startsWith("file"))) {
                String[] paramValues = request.getParameterValues(paramName);

                // Each value is signed with its name, so swapping two values changes the signature.
                for (String paramValue : paramValues) {
                    if (paramValue != null) {
                        params.add(paramName + "=" + paramValue);
                    }
                }
            }
        }

        // The token goes in as a bare entry and is sorted with the rest, so a=1, b=2 and token t
        // join as "a=1b=2t".
        params.add(token);
        Collections.sort(params);


        StringBuilder builder = new StringBuilder();
        for (String param : params) {
            builder.append(param);
        }

        String signNow = SecurityUtils.encodeByMD5(builder.toString());
        // The comparison is exact and case-sensitive.
        if (!signNow.equals(sign)) {
            logger.debug("ServerSign={},ClientSign={}", new Object[]{signNow, sign});

            handler.onError(Code.ERROR_PERMIT);
        }
    }

}
