package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the support library's FragmentActivity: hands on to the platform Activity.
 * f() is its fragment manager.
 */
public class m extends Activity {

    public n f() {
        return new n(getFragmentManager());
    }
}
