package com.dalvoza.forklift;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.Loader;

/**
 * A loader that computes its own answer in {@link #doLoad()} on a worker thread and, when it has a
 * chain, then asks the chained loader (e.g. the server under a database table). A local answer
 * followed by a chain is delivered as PARTIAL first. Each chain result passes through
 * {@link #onFallbackDelivered} before it is delivered.
 */
public abstract class AsyncChainLoader<T> extends Loader<Result<T>> {

    /** Thrown by doLoad when there is no local answer, so the chain alone decides. */
    protected static final ChainLoaderException NO_RESULT = new ChainLoaderException("no result");

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Loader<Result<T>> mChain;
    private Result<T> mResult;
    private LoadTask mTask;

    public AsyncChainLoader(Context context, Loader<Result<T>> chain) {
        super(context.getApplicationContext());
        mChain = chain;
    }

    /** Runs on a worker thread. */
    public abstract T doLoad() throws ChainLoaderException;

    /**
     * Called on the worker thread for each SUCCESS or PARTIAL result of the chain. What it
     * returns is delivered in its place.
     */
    protected T onFallbackDelivered(T data, Result.Type type) throws ChainLoaderException {
        return data;
    }

    public final Loader<Result<T>> getChain() {
        return mChain;
    }

    /** Runs the whole pipeline on the calling thread and returns its final result. */
    public Result<T> loadSync() {
        final Result<?>[] last = new Result<?>[1];
        run(new Sink<T>() {
            @Override
            public boolean put(Result<T> result) {
                last[0] = result;
                return true;
            }
        });
        @SuppressWarnings("unchecked")
        Result<T> result = (Result<T>) last[0];
        return result;
    }

    /** Hands every result to sink; the last one it hands over is never PARTIAL. */
    void run(final Sink<T> sink) {
        T local = null;
        boolean hasLocal;
        try {
            local = doLoad();
            hasLocal = true;
        } catch (ChainLoaderException e) {
            if (e != NO_RESULT) {
                sink.put(Result.<T>failure(e));
                return;
            }
            hasLocal = false;
        } catch (RuntimeException e) {
            sink.put(Result.<T>failure(new ChainLoaderException(e)));
            return;
        }
        if (mChain == null) {
            sink.put(hasLocal ? Result.success(local) : Result.<T>failure(new ChainLoaderException("no result")));
            return;
        }
        if (hasLocal && !sink.put(Result.partial(local))) {
            return;
        }
        final boolean[] done = new boolean[1];
        Sink<T> fallback = new Sink<T>() {
            @Override
            public boolean put(Result<T> result) {
                if (done[0]) {
                    return false;
                }
                Result<T> out = result;
                if (result.getType() != Result.Type.FAILURE) {
                    try {
                        out = result.getType() == Result.Type.PARTIAL
                                ? Result.partial(onFallbackDelivered(result.get(), result.getType()))
                                : Result.success(onFallbackDelivered(result.get(), result.getType()));
                    } catch (ChainLoaderException e) {
                        out = Result.failure(e);
                    } catch (RuntimeException e) {
                        out = Result.failure(new ChainLoaderException(e));
                    }
                }
                done[0] = out.getType() != Result.Type.PARTIAL;
                return sink.put(out) && !done[0];
            }
        };
        if (mChain instanceof AsyncChainLoader) {
            ((AsyncChainLoader<T>) mChain).run(fallback);
        } else {
            Forklift.follow(mChain, fallback);
        }
        if (!done[0]) {
            sink.put(Result.<T>failure(new ChainLoaderException("no result")));
        }
    }

    /** Keeps the result and hands it on unless the loader was reset. Main thread only. */
    @Override
    public void deliverResult(Result<T> result) {
        if (isReset()) {
            return;
        }
        mResult = result;
        if (isStarted()) {
            super.deliverResult(result);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mResult != null) {
            deliverResult(mResult);
        }
        boolean changed = takeContentChanged();
        if (changed || mTask == null && (mResult == null || mResult.getType() == Result.Type.PARTIAL)) {
            forceLoad();
        }
    }

    @Override
    protected void onForceLoad() {
        onCancelLoad();
        mTask = new LoadTask();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(mTask);
    }

    @Override
    protected boolean onCancelLoad() {
        if (mTask == null) {
            return false;
        }
        mTask.mCancelled = true;
        mTask = null;
        return true;
    }

    @Override
    protected void onStopLoading() {
        onCancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        mResult = null;
        if (mChain != null) {
            mChain.reset();
        }
    }

    @Override
    protected void onAbandon() {
        if (mChain != null) {
            mChain.abandon();
        }
    }

    /** One run of the pipeline on the pool; its results are posted to the main thread. */
    private final class LoadTask implements Runnable, Sink<T> {
        volatile boolean mCancelled;

        @Override
        public void run() {
            AsyncChainLoader.this.run(this);
        }

        @Override
        public boolean put(final Result<T> result) {
            if (mCancelled) {
                return false;
            }
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    if (mTask != LoadTask.this) {
                        return;
                    }
                    if (result.getType() != Result.Type.PARTIAL) {
                        mTask = null;
                    }
                    deliverResult(result);
                }
            });
            return true;
        }
    }
}
