package com.dalvoza.forklift;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.Loader;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs loaders to completion from worker threads.
 */
public final class Forklift {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Forklift() {
    }

    /**
     * Returns the first result of loader that is not PARTIAL. An AsyncChainLoader runs on the
     * calling thread, so nested calls need no other thread. Any other loader is started on the
     * main thread while the caller waits, so it must not be called from the main thread.
     */
    public static <T> Result<T> getSync(Loader<Result<T>> loader) {
        if (loader == null) {
            return Result.failure(new ChainLoaderException("no loader"));
        }
        if (loader instanceof AsyncChainLoader) {
            return ((AsyncChainLoader<T>) loader).loadSync();
        }
        final Result<?>[] last = new Result<?>[1];
        follow(loader, new Sink<T>() {
            @Override
            public boolean put(Result<T> result) {
                last[0] = result;
                return result.getType() == Result.Type.PARTIAL;
            }
        });
        @SuppressWarnings("unchecked")
        Result<T> result = (Result<T>) last[0];
        return result;
    }

    /**
     * Starts loader on the main thread and hands each of its results to sink on the calling
     * thread, until a result that is not PARTIAL or until sink returns false. The loader is then
     * unregistered and reset. An interrupt ends the wait with a FAILURE.
     */
    static <T> void follow(final Loader<Result<T>> loader, Sink<T> sink) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("cannot wait for a loader on the main thread");
        }
        final BlockingQueue<Result<T>> queue = new LinkedBlockingQueue<Result<T>>();
        final Loader.OnLoadCompleteListener<Result<T>> listener = new Loader.OnLoadCompleteListener<Result<T>>() {
            @Override
            public void onLoadComplete(Loader<Result<T>> l, Result<T> data) {
                queue.add(data);
            }
        };
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                loader.registerListener(0, listener);
                loader.startLoading();
            }
        });
        try {
            while (true) {
                Result<T> result = queue.take();
                if (!sink.put(result) || result.getType() != Result.Type.PARTIAL) {
                    break;
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            sink.put(Result.<T>failure(new ChainLoaderException(e)));
        } finally {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    loader.unregisterListener(listener);
                    loader.reset();
                }
            });
        }
    }
}
