package android.support.v4.app;

import android.app.FragmentTransaction;

/**
 * Stand-in for the support library's FragmentTransaction: hands on to the platform one.
 * a(id, fragment) adds, b(id, fragment) replaces, a() commits.
 */
public class x {

    final FragmentTransaction transaction;

    x(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    public x a(int containerId, android.app.Fragment fragment) {
        transaction.add(containerId, fragment);
        return this;
    }

    public x b(int containerId, android.app.Fragment fragment) {
        transaction.replace(containerId, fragment);
        return this;
    }

    public int a() {
        return transaction.commit();
    }
}
