package com.evririo.android.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.evririo.android.library.log.Logger;

import java.io.Serializable;

/**
 * Base class of fragment, that contains some useful helper methods.
 *
 */
public class BaseFragment extends Fragment {

    /**
     * Searches for the view with needed id.
     *
     * @throws ClassCastException if view found don't have needed view class.
     */
    protected final <E extends View> E findViewById(final int viewId) {
        try {
            // Returns null while the fragment has no view, i.e. before onCreateView or after the
            // view is destroyed.
            return getView() == null ? null : (E) getView().findViewById(viewId);
        } catch (final ClassCastException ex) {
            Logger.e("Could not cast View to concrete class.", ex);
            throw ex;
        }
    }

    /**
     * Converts serializable object from fragment arguments to instance of
     * {@link Serializable}.
     *
     * @param <T>
     *            Invocation target type.
     * @param key
     *            procided key for {@link Bundle}
     * @return instance of needed object
     * @throws ClassCastException if result object couldn't be converted to type T
     */
    protected <T extends Serializable> T getSerializable(final String key) {
        try {
            // Returns null when no arguments were set or the key is absent.
            return getArguments() != null ? (T) getArguments().getSerializable(key) : null;
        } catch (ClassCastException ex) {
            Logger.e("Could not cast View to concrete class.", ex);
            throw ex;
        }
    }

    /** Returns application context */
    protected Context getApplicationContext() {
        // Null whenever the fragment is not attached to an activity.
        return getActivity() == null ? null : getActivity().getApplicationContext();
    }

    protected LayoutInflater getLayoutInflater() {
        return getLayoutInflater(null);
    }

    public boolean getBoolean(final int resId) {
        return getResources().getBoolean(resId);
    }

    public int getInteger(final int resId) {
        return getResources().getInteger(resId);
    }

    protected String getClassSimpleName(final Object object) {
        return object.getClass().getSimpleName();
    }
}
