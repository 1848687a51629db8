package android.support.v7.a;

/**
 * Stand-in for the support library's ActionBarActivity: hands on to the platform Activity.
 * g() is the action bar, d() invalidates the options menu.
 */
public class b extends android.support.v4.app.m {

    public a g() {
        return new a(getActionBar());
    }

    public void d() {
        invalidateOptionsMenu();
    }
}
