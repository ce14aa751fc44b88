/* Stand-in for Play games' options for the games clients: `a(account)` for a signed-in account. */
package c.d.b.c.i;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class c_2 {
    public final GoogleSignInAccount account;

    private c_2(GoogleSignInAccount account) {
        this.account = account;
    }

    public static c_2 a(GoogleSignInAccount account) {
        return new c_2(account);
    }
}
