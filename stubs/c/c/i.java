/* Stand-in for the Facebook SDK's result callback (success, cancel, error). */
package c.c;

import com.facebook.FacebookException;

public interface i<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
