/*
 * Base fragment that inflates a layout chosen by the subclass, hands the root view to the subclass
 * to fill, replays saved state first, and keeps the attached activity in a field.
 */
package com.sytarex.musictube.viewcode;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

abstract public class BaseFragment extends Fragment {

    abstract protected void initContent(View view);
    abstract protected int getLayoutId();

    protected Activity activity;

    protected void restoreState(Bundle savedInstanceState) {
        // override for restore some data
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Runs before inflation, so an override sees no views yet; a first creation has no bundle
        // and skips it.
        if (savedInstanceState != null) restoreState(savedInstanceState);
        View rootView = inflater.inflate(getLayoutId(), container, false);
        initContent(rootView);
        return rootView;
    }

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }
}
