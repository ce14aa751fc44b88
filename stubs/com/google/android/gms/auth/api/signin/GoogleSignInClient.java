/* Stand-in for Play services' GoogleSignInClient: silent sign-in, sign-in intent and sign-out. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import c.d.b.c.e.j.b_2;
import c.d.b.c.o.b0;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Callable;

public class GoogleSignInClient {

    /** Action of the sign-in intent (`e()`). */
    public static final String ACTION_SIGN_IN = "standin.gms.SIGN_IN";

    /** Test setting: whether the silent sign-in (`g()`) succeeds. */
    public static boolean silentSignInSucceeds = true;
    /** Test setting: the status code of a failed sign-in (4: sign-in required). */
    public static int failureCode = 4;

    public GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
    }

    /** Silent sign-in: an account, or a failed task with status failureCode. */
    public Task<GoogleSignInAccount> g() {
        return b0.run(new Callable<GoogleSignInAccount>() {
            @Override
            public GoogleSignInAccount call() throws Exception {
                if (!silentSignInSucceeds) {
                    throw new b_2(new Status(failureCode));
                }
                return new GoogleSignInAccount();
            }
        });
    }

    /** The intent that starts the sign-in activity. */
    public Intent e() {
        return new Intent(ACTION_SIGN_IN);
    }

    public Task<Void> f() {
        return b0.run(new Callable<Void>() {
            @Override
            public Void call() {
                return null;
            }
        });
    }

    /**
     * The data the sign-in activity returns: an account under "googleSignInAccount" when signed
     * in, else a Status with failureCode under "googleSignInStatus".
     */
    public static Intent resultData(boolean signedIn) {
        Intent data = new Intent();
        if (signedIn) {
            data.putExtra("googleSignInAccount", new GoogleSignInAccount());
        } else {
            data.putExtra("googleSignInStatus", new Status(failureCode));
        }
        return data;
    }
}
