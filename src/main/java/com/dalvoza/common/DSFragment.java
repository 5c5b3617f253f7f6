/*
 * Base fragment that binds to a callback interface of type T, supplied by its parent fragment or,
 * if there is none, by its activity. It also manages progress dialogs tied to loaders.
 * wrapLoaderDialog shows a dialog at once and returns callbacks that forward to the caller's
 * callbacks and close the dialog when the load finishes or resets. The open dialogs are shown
 * again in onActivityCreated and dismissed in onDestroyView, so they follow the view's lifetime.
 * getLoaderManager returns the wrapping DSLoaderManager, which exists only after onAttach.
 */
package com.dalvoza.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;

import com.draderio.dialog.BaseDialogFragment;

import java.util.ArrayList;

public abstract class DSFragment<T> extends BaseDialogFragment {
    private final Class<T> m_Interface;
    protected static final int REQUEST_FIRST_USER = 2;
    private DSLoaderManager mLoaderManager;

    public DSFragment(Class<T> inter) {
        m_Interface = inter;
        mProgressDialogs = new ArrayList<ProgressDialog>();
    }

    /**
     * Throws ClassCastException when the host does not implement T.
     */
    protected T getInterface() {
        Object parentFragment = getParentFragment();
        Object host = parentFragment != null ? parentFragment : getActivity();
        return m_Interface.cast(host);
    }

    private final ArrayList<ProgressDialog> mProgressDialogs;

    @Override
    public LoaderManager getLoaderManager() {
        return mLoaderManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // In debug builds the cast is done here, so a host that lacks T fails at attach rather
        // than at first use.
        if (DSApplication.isDebuggable())
            getInterface();

        // Rebuilt on each attach; getLoaderManager returns null before the first attach.
        mLoaderManager = new DSLoaderManager(super.getLoaderManager());
        IntentFilter filter = new IntentFilter();
        filter.addAction(DSApplication.ACTION_LOGOUT);
        filter.setPriority(1);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        for (ProgressDialog p : mProgressDialogs) {
            p.show();
        }
    }

    @Override
    public void onDestroyView() {
        for (ProgressDialog p : mProgressDialogs) {
            p.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected <D> LoaderCallbacks<D> wrapLoaderDialog(final int loaderId, String msg,
                                                      LoaderCallbacks<D> callthru) {
        return wrapLoaderDialog(loaderId, msg, null, callthru);
    }

    protected <D> LoaderCallbacks<D> wrapLoaderDialog(final int loaderId, String msg,
                                                      final OnCancelListener onCancelListener, final LoaderCallbacks<D> callthru) {
        final ProgressDialog mProgress = ProgressDialog.show(getActivity(), null, msg);
        mProgress.setCanceledOnTouchOutside(false);
        // Back cancels the dialog but touching outside it does not. Cancelling destroys the loader
        // through this fragment's loader manager, then calls the optional listener.
        mProgress.setCancelable(true);
        mProgress.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                getLoaderManager().destroyLoader(loaderId);
                if (onCancelListener != null) {
                    onCancelListener.onCancel(dialog);
                }
            }
        });
        mProgressDialogs.add(mProgress);
        return new LoaderCallbacks<D>() {
            @Override
            public Loader<D> onCreateLoader(int id, Bundle args) {
                return callthru.onCreateLoader(id, args);
            }

            @Override
            public void onLoadFinished(Loader<D> loader, D data) {
                // The dialog is dismissed and dropped from the list before forwarding, so it is
                // not shown again after a view rebuild.
                mProgress.dismiss();
                mProgressDialogs.remove(mProgress);
                callthru.onLoadFinished(loader, data);
            }

            @Override
            public void onLoaderReset(Loader<D> loader) {
                mProgress.dismiss();
                mProgressDialogs.remove(mProgress);
                callthru.onLoaderReset(loader);
            }
        };
    }

    /**
     * Requires the hosting activity to be a DSActivity.
     */
    public void showErrorDialog(CharSequence message, CharSequence details) {
        ((DSActivity) getActivity()).showErrorDialog(message, details);
    }

    public void showErrorDialog(CharSequence message, CharSequence details, boolean closeOnFinish) {
        ((DSActivity) getActivity()).showErrorDialog(message, details, closeOnFinish);
    }

    @Override

    public void startActivityForResult(Intent intent, int requestCode) {
        // A nested fragment routes the request through its parent with the code shifted left one
        // bit. REQUEST_FIRST_USER, 2, becomes 4, and each further level of nesting doubles it
        // again.
        if (getParentFragment() != null) {
            getParentFragment().startActivityForResult(intent, requestCode << 1);
        } else {
            super.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
