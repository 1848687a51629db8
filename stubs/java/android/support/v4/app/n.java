package android.support.v4.app;

import android.app.FragmentManager;

/**
 * Stand-in for the support library's FragmentManager: hands on to the platform one.
 * a(id) finds a fragment by id, a() begins a transaction.
 */
public class n {

    final FragmentManager manager;

    n(FragmentManager manager) {
        this.manager = manager;
    }

    public android.app.Fragment a(int id) {
        return manager.findFragmentById(id);
    }

    public x a() {
        return new x(manager.beginTransaction());
    }
}
