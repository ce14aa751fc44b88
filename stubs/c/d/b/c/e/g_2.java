/* Stand-in for Play services' check of whether an availability code is one the user can fix. */
package c.d.b.c.e;

public final class g_2 {

    /** Missing (1), update required (2), disabled (3) and invalid (9) can be fixed by the user. */
    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode == 1 || errorCode == 2 || errorCode == 3 || errorCode == 9;
    }
}
