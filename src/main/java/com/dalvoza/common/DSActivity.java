package com.dalvoza.common;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;

import java.util.ArrayList;

/**
 * Base activity of the signing screens. It keeps its running DSActivityTasks across
 * configuration changes and tells them about its lifecycle. It sets no content view.
 */
public abstract class DSActivity extends FragmentActivity {

    private ArrayList<DSActivityTask<?, ?, ?>> m_Tasks = new ArrayList<DSActivityTask<?, ?, ?>>();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object retained = getLastCustomNonConfigurationInstance();
        if (retained instanceof ArrayList) {
            // Tasks kept by the activity this one replaces after a configuration change.
            m_Tasks = (ArrayList<DSActivityTask<?, ?, ?>>) retained;
            for (DSActivityTask<?, ?, ?> task : m_Tasks) {
                task.setActivity(this);
            }
        }
        for (DSActivityTask<?, ?, ?> task : m_Tasks) {
            task.onActivityCreated();
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        ArrayList<DSActivityTask<?, ?, ?>> kept = new ArrayList<DSActivityTask<?, ?, ?>>();
        for (DSActivityTask<?, ?, ?> task : m_Tasks) {
            if (task.shouldRetainAcrossConfigurationChange()) {
                kept.add(task);
            } else {
                task.cancel(true);
            }
        }
        return kept;
    }

    public void addTask(DSActivityTask<?, ?, ?> task) {
        m_Tasks.add(task);
    }

    public void removeTask(DSActivityTask<?, ?, ?> task, boolean cancel, boolean mayInterruptIfRunning) {
        m_Tasks.remove(task);
        if (cancel) {
            task.cancel(mayInterruptIfRunning);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (DSActivityTask<?, ?, ?> task : m_Tasks) {
            task.onActivityStarted();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        for (DSActivityTask<?, ?, ?> task : m_Tasks) {
            task.onActivityRestarted();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (DSActivityTask<?, ?, ?> task : m_Tasks) {
            task.onActivityResumed();
        }
    }

    @Override
    protected void onPause() {
        for (DSActivityTask<?, ?, ?> task : m_Tasks) {
            task.onActivityPaused();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        for (DSActivityTask<?, ?, ?> task : m_Tasks) {
            task.onActivityStopped();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        for (DSActivityTask<?, ?, ?> task : new ArrayList<DSActivityTask<?, ?, ?>>(m_Tasks)) {
            task.onActivityDestroyed();
            if (isChangingConfigurations()) {
                // Detached until the new activity takes it over in onCreate.
                task.setActivity(null);
            } else {
                // No activity will take the task over; it stays attached so its cancellation
                // can still unregister itself here.
                task.cancel(true);
            }
        }
        super.onDestroy();
    }

    public void showErrorDialog(CharSequence message, CharSequence details) {
        new ErrorDialog(this, message, details).show();
    }

    /**
     * With closeOnFinish, closing the dialog also finishes the activity.
     */
    public void showErrorDialog(CharSequence message, CharSequence details, boolean closeOnFinish) {
        new ErrorDialog(this, message, details, closeOnFinish ? new ErrorDialog.DismissedListener() {
            @Override
            public void dismissed() {
                finish();
            }
        } : null).show();
    }

    /**
     * Shows a progress dialog at once and dismisses it on the first delivery or reset of the
     * loader, before forwarding to callthru. Cancelling the dialog destroys loader loaderId.
     */
    protected <D> LoaderCallbacks<D> wrapLoaderDialog(final int loaderId, String msg, final LoaderCallbacks<D> callthru) {
        final ProgressDialog progress = ProgressDialog.show(this, null, msg);
        progress.setCanceledOnTouchOutside(false);
        progress.setCancelable(true);
        progress.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                getSupportLoaderManager().destroyLoader(loaderId);
            }
        });
        return new LoaderCallbacks<D>() {
            @Override
            public Loader<D> onCreateLoader(int id, Bundle args) {
                return callthru.onCreateLoader(id, args);
            }

            @Override
            public void onLoadFinished(Loader<D> loader, D data) {
                progress.dismiss();
                callthru.onLoadFinished(loader, data);
            }

            @Override
            public void onLoaderReset(Loader<D> loader) {
                progress.dismiss();
                callthru.onLoaderReset(loader);
            }
        };
    }
}
