/* Stand-in for the Facebook login's activity-result callback: answers the login with o.answer. */
package com.facebook.login;

import android.content.Intent;

import c.c.i;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.internal.e_2;

public class m implements e_2.a_2 {
    private final o loginManager;
    private final i<LoginResult> callback;

    public m(o loginManager, i<LoginResult> callback) {
        this.loginManager = loginManager;
        this.callback = callback;
    }

    @Override
    public boolean a(int resultCode, Intent data) {
        // Ignores resultCode and data, which Facebook's login reads; o.answer decides instead.
        if ("cancel".equals(o.answer)) {
            callback.onCancel();
        } else if ("error".equals(o.answer)) {
            callback.onError(new FacebookException("login error"));
        } else {
            AccessToken.current = o.loginToken;
            callback.onSuccess(new LoginResult());
        }
        return true;
    }
}
