package android.support.v4.app;

import android.os.Bundle;

/**
 * Stand-in for the support library's DialogFragment: hands on to the platform DialogFragment.
 * a(Bundle) is onCreate, d() setRetainInstance, i() getActivity, b() setCancelable,
 * a() dismiss, a(manager, tag) show.
 */
public class DialogFragment extends android.app.DialogFragment {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        a(savedInstanceState);
    }

    public void a(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public final void d(boolean retain) {
        setRetainInstance(retain);
    }

    public final m i() {
        return (m) getActivity();
    }

    public final void b(boolean cancelable) {
        setCancelable(cancelable);
    }

    public void a() {
        dismiss();
    }

    public void a(n manager, String tag) {
        show(manager.manager, tag);
    }
}
