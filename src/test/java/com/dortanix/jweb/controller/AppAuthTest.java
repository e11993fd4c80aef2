/*
 * Tests AppAuth.verify against requests signed in the test itself: a current, correctly signed
 * request must pass without calling the handler, while missing parameters, a wrong token, an old
 * timestamp or values moved between parameters must reach the handler with the expected Code.
 * HANDLER turns each error into a JWebException so assertRefused can catch it and compare code and
 * message.
 */
package com.dortanix.jweb.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dortanix.jweb.enums.Code;
import com.dortanix.jweb.exceptions.JWebException;
import com.dortanix.jweb.handler.AppAuthHandler;
import com.dortanix.jweb.utils.SecurityUtils;

import java.util.Arrays;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class AppAuthTest {

    private static final String TOKEN = "token-42";

    /**
     * Throws the code, as a controller's handler does.
     */
    private static final AppAuthHandler HANDLER = new AppAuthHandler() {
        public void onError(Code code) {
            throw new JWebException(code);
        }
    };

    /**
     * Signed as the README says: name=value for each parameter and the token, sorted, joined, MD5.
     */
    private static MockHttpServletRequest signedRequest(String token, long timestamp) {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addParameter("userId", "1001");
        request.addParameter("timestamp", String.valueOf(timestamp));
        request.addParameter("ver", "2");
        // "_" is left out of the signed values below, so the test expects verify to ignore that
        // parameter.
        request.addParameter("_", "ignored");
        // signature itself is not signed, and the token goes in bare. Sorted, the order is
        // timestamp=..., token-42, userId=1001, ver=2, since "ti" sorts before "to".
        String[] values = {"userId=1001", "timestamp=" + timestamp, "ver=2", token};
        Arrays.sort(values);
        request.addParameter("signature", SecurityUtils.encodeByMD5(String.join("", values)));
        return request;
    }

    private static void assertRefused(MockHttpServletRequest request, String token, Code code) {
        try {
            // fail throws an AssertionError, which the JWebException catch does not swallow, so an
            // accepted request still fails the test.
            AppAuth.verify(request, token, HANDLER);
            fail("accepted");
        } catch (JWebException e) {
            assertEquals(code, e.getErrorCode());
            assertEquals(code.getMsg(), e.getMessage());
        }
    }

    @Test
    public void acceptsSignedRequest() {
        AppAuth.verify(signedRequest(TOKEN, System.currentTimeMillis()), TOKEN, new AppAuthHandler() {
            public void onError(Code code) {
                fail("handler called with " + code);
            }
        });
    }

    @Test
    public void refusesMissingParameters() {
        // Each of the three is required; dropping any one should give ERROR_PARAM.
        for (String name : new String[]{"signature", "userId", "timestamp"}) {
            MockHttpServletRequest request = signedRequest(TOKEN, System.currentTimeMillis());
            request.removeParameter(name);
            assertRefused(request, TOKEN, Code.ERROR_PARAM);
        }
    }

    @Test
    public void refusesWrongSignatureTokenOrTime() {
        long now = System.currentTimeMillis();
        assertRefused(signedRequest("other", now), TOKEN, Code.ERROR_PERMIT);
        // An empty token on both sides must still be refused.
        assertRefused(signedRequest("", now), "", Code.ERROR_PERMIT);
        // Two hours old; the test expects such a timestamp to fall outside the accepted window.
        assertRefused(signedRequest(TOKEN, now - 2 * 3600000L), TOKEN, Code.ERROR_PERMIT);

        // Moving 1001 from userId to ver keeps the same values but changes the name=value pairs,
        // so the signature no longer matches.
        MockHttpServletRequest swapped = signedRequest(TOKEN, now);
        swapped.setParameter("userId", "2");
        swapped.setParameter("ver", "1001");
        assertRefused(swapped, TOKEN, Code.ERROR_PERMIT);
    }
}
