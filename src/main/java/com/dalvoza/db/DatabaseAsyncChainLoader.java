/*
 * Base for loaders whose work runs after another loader's Result<T>, handing the context and that
 * upstream loader to AsyncChainLoader; abandoning defers to the parent.
 */
package com.dalvoza.db;

import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.Loader;

import com.dalvoza.forklift.AsyncChainLoader;
import com.dalvoza.forklift.Result;

public abstract class DatabaseAsyncChainLoader<T> extends AsyncChainLoader<T> {

    public DatabaseAsyncChainLoader(Context context, Loader<Result<T>> chain) {
        super(context, chain);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dalvoza.ink.ACTION_LOGOUT");
        filter.setPriority(2);
    }

    @Override
    protected void onAbandon() {
        super.onAbandon();
    }
}
