package com.sina.weibo.sdk.a;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Subclasses put the background work in l() and get its result back on the main thread through
 * onPostExecute. L starts at b.U and becomes b.W only after onPostExecute has run.
 */
public abstract class c<Params, Progress, Result> {
    volatile int L = b.U;

    Params[] P;

    // 线程优先级
    int O = 5;
    
    // Send Result to UI thread and update it
    Handler x = new Handler(Looper.getMainLooper()) {
        @Override
        @SuppressWarnings("unchecked")
        public final void handleMessage(Message msg) {
            a taskMessage = (a) msg.obj;
            switch (msg.what) {
                case 1:
                    c task = taskMessage.S;
                    // T holds exactly one element, the result packed by done().
                    task.onPostExecute(taskMessage.T[0]);
                    task.L = b.W;
                    // Clearing obj drops the message's reference to the task once the message is
                    // handled.
                    msg.obj = null;
                    break;
            }
        }
    };
    
    // Do work with background thread
    final d<Params, Result> M = 
            new d<Params, Result>() {
        @Override
        public final Result call() {
            // 设置线程的优先级
            Process.setThreadPriority(O);
            // do real background work
            return l();
        }
    };
    
    // A task to be run in background and return with result
    final FutureTask<Result> N =
            new FutureTask<Result>(M) {
        @Override
        protected final void done() {
            try {
                // result will be used in onPostExecute on UiThread
                Object result = get();
                x.obtainMessage(1,
                        new a(c.this, new Object[] { result })).sendToTarget();
            }
            catch (InterruptedException ex) {
                // On interruption no message is sent, so onPostExecute is never called and L stays
                // unchanged.
                android.util.Log.w("", ex);
            }
            catch (ExecutionException ex1) {
                // A failure inside l() is rethrown unchecked on the thread that completed the
                // task, not on the UI thread.
                throw new RuntimeException(ex1.getCause());
            }
        }
    };
    
    protected void onPostExecute(Result result) {
        // Do nothing
    }
    
    // Real background call
    protected abstract Result l();

    public static final class b {
        // Indicates that the task has not been executed yet.
        public static final int U = 1;
        
        // Indicates that the task is running.
        public static final int V = 2;
        
        // Indicates that the task has finished.
        public static final int W = 3;

        private static final int[] X = new int[]{1, 2, 3};

        /**
         * Returns a copy, so callers cannot change X.
         */
        public static int[] m() {
            return X.clone();
        }

        protected b() {
        }
    }
    
    static final class a<Data> {
        final c S;
        final Data[] T;

        @SuppressWarnings("unchecked")
        a(c task, Data... data) {
            S = task;
            T = data;
        }
    }
    
    abstract static class d<Params, Result> implements Callable<Result> {
        Params[] Y;

        int priority = Process.THREAD_PRIORITY_BACKGROUND;
    }
    
    abstract class c_2 extends FutureTask<Result> implements Comparable<Object> {
        int priority;

        @SuppressWarnings("unchecked")
        public c_2(d callable) {
            super(callable);
            // Takes the priority from the callable, so changes made to it later are not seen.
            priority = callable.priority;
        }
    }
}
