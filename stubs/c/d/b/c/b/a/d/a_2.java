/* Stand-in for Play services' sign-in result: the Status (`a`) and the account (`b`, may be null). */
package c.d.b.c.b.a.d;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

public class a_2 {
    public final Status a;
    public final GoogleSignInAccount b;

    public a_2(GoogleSignInAccount account, Status status) {
        a = status;
        b = account;
    }
}
