/*
 * Wraps another LoaderManager and forwards each of its six operations unchanged, returning
 * whatever the wrapped manager returns. Loader ids, callbacks and dump output therefore all belong
 * to the wrapped instance.
 */
package com.dalvoza.common;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/**
 * Hands every call on to the wrapped loader manager.
 */
public class DSLoaderManager extends LoaderManager {

    /**
     * Set once by the constructor; every method forwards to it, so all loader state lives there.
     */
    private final LoaderManager mWrapped;

    public DSLoaderManager(LoaderManager wrapped) {
        mWrapped = wrapped;
    }

    @Override
    public <D> Loader<D> initLoader(int id, Bundle args, LoaderCallbacks<D> callback) {
        // The Loader returned is the one the wrapped manager tracks under this id.
        return mWrapped.initLoader(id, args, callback);
    }

    @Override
    public <D> Loader<D> restartLoader(int id, Bundle args, LoaderCallbacks<D> callback) {
        return mWrapped.restartLoader(id, args, callback);
    }

    @Override
    public void destroyLoader(int id) {
        mWrapped.destroyLoader(id);
    }

    @Override
    public <D> Loader<D> getLoader(int id) {
        return mWrapped.getLoader(id);
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        mWrapped.dump(prefix, fd, writer, args);
    }

    @Override
    public boolean hasRunningLoaders() {
        return mWrapped.hasRunningLoaders();
    }
}
