package android.support.v4.app;

import android.app.Activity;
import android.app.ListFragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Stand-in for the support library's ListFragment: hands on to the platform ListFragment.
 * The lifecycle hooks a(Bundle) onCreate, a(Activity) onAttach, c() onDetach,
 * d(Bundle) onActivityCreated, r() onDestroy and a(ListView, View, int, long) onListItemClick
 * are called by the platform methods they stand for.
 */
public class ad extends ListFragment {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        a(savedInstanceState);
    }

    public void a(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onAttach(Activity activity) {
        a(activity);
    }

    public void a(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public final void onDetach() {
        c();
    }

    public void c() {
        super.onDetach();
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        d(savedInstanceState);
    }

    public void d(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public final void onDestroy() {
        r();
    }

    public void r() {
        super.onDestroy();
    }

    @Override
    public final void onListItemClick(ListView l, View v, int position, long id) {
        a(l, v, position, id);
    }

    public void a(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
    }

    public final ListView a() {
        return getListView();
    }

    public final void a(CharSequence text) {
        setEmptyText(text);
    }

    public final void a(boolean shown) {
        setListShown(shown);
    }

    public final CharSequence a(int resId) {
        return getText(resId);
    }

    public final String b(int resId) {
        return getString(resId);
    }

    public final void a(ListAdapter adapter) {
        setListAdapter(adapter);
    }

    public final ListAdapter b() {
        return getListAdapter();
    }

    public final void d(boolean retain) {
        setRetainInstance(retain);
    }

    public final void g(Bundle args) {
        setArguments(args);
    }

    public final Bundle h() {
        return getArguments();
    }

    public final m i() {
        return (m) getActivity();
    }

    public final Resources j() {
        return getResources();
    }

    public final View o() {
        return getView();
    }
}
