/*
 * Callback that receives the Code for each failed check in AppAuth.verify.
 */
package com.dortanix.jweb.handler;

import com.dortanix.jweb.enums.Code;

public interface AppAuthHandler {
    void onError(Code code);
}
