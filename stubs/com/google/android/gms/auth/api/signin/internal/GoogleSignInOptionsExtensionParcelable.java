/* Stand-in for Play services' sign-in options extension. */
package com.google.android.gms.auth.api.signin.internal;

public class GoogleSignInOptionsExtensionParcelable {
}
