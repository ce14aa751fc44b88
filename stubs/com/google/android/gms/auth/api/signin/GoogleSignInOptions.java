/* Stand-in for Play services' GoogleSignInOptions: the options a sign-in client is built with. */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

import com.google.android.gms.auth.api.signin.internal.GoogleSignInOptionsExtensionParcelable;
import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class GoogleSignInOptions {
    /** Scope added when an id token is requested. */
    public static final Scope n = new Scope("standin.scope.id_token");
    /** Scope dropped when `p` is present. */
    public static final Scope o = new Scope("standin.scope.games");
    public static final Scope p = new Scope("standin.scope.games_lite");

    /** The default options for games sign-in. */
    public static final GoogleSignInOptions r = new GoogleSignInOptions(3, new ArrayList<Scope>(Arrays.asList(p)),
            null, false, false, false, null, null, new HashMap<Integer, GoogleSignInOptionsExtensionParcelable>(), null);

    public final int a;
    public final ArrayList<Scope> b;
    public final Account d;
    /** Id token requested. */
    public final boolean e;
    /** Server auth code requested. */
    public final boolean f;
    /** Force code for refresh token. */
    public final boolean g;
    /** Server client id. */
    public final String h;
    /** Hosted domain. */
    public final String j;
    public final Map<Integer, GoogleSignInOptionsExtensionParcelable> k;
    /** Log session id. */
    public final String l;

    public GoogleSignInOptions(int version, ArrayList<Scope> scopes, Account account, boolean idTokenRequested,
            boolean serverAuthCodeRequested, boolean forceCodeForRefreshToken, String serverClientId,
            String hostedDomain, Map<Integer, GoogleSignInOptionsExtensionParcelable> extensions, String logSessionId) {
        a = version;
        b = scopes;
        d = account;
        e = idTokenRequested;
        f = serverAuthCodeRequested;
        g = forceCodeForRefreshToken;
        h = serverClientId;
        j = hostedDomain;
        k = extensions;
        l = logSessionId;
    }

    /** A copy of the extensions, keyed by type. */
    public static Map<Integer, GoogleSignInOptionsExtensionParcelable> L0(Map<Integer, GoogleSignInOptionsExtensionParcelable> extensions) {
        HashMap<Integer, GoogleSignInOptionsExtensionParcelable> copy = new HashMap<>();
        if (extensions != null) {
            copy.putAll(extensions);
        }
        return copy;
    }
}
