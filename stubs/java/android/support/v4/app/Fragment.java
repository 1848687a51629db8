package android.support.v4.app;

import android.content.res.Resources;

/**
 * Stand-in for the support library's Fragment: hands on to the platform Fragment.
 * b(id) is getString, i() getActivity, j() getResources.
 */
public class Fragment extends android.app.Fragment {

    public final String b(int resId) {
        return getString(resId);
    }

    public final m i() {
        return (m) getActivity();
    }

    public final Resources j() {
        return getResources();
    }
}
