package android.support.v7.a;

import android.app.ActionBar;

/**
 * Stand-in for the support library's ActionBar: hands on to the platform one.
 * a(boolean) is setDisplayHomeAsUpEnabled.
 */
public class a {

    final ActionBar actionBar;

    a(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void a(boolean showHomeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }
}
