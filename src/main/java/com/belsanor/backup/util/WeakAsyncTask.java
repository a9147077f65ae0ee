/*
 * Lets subclasses write background work against a target they do not keep alive. Each final
 * AsyncTask callback reads the reference anew and calls onPreRun, runInBackground or onPostRun
 * only if the target is still there, passing it as a strong local for that call alone. attach and
 * setTarget swap in a new target mid-run, and detach clears it so the remaining steps are skipped.
 * Subclasses must implement runInBackground; the two UI-thread hooks default to doing nothing.
 */
package com.belsanor.backup.util;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * WeakAsyncTask holds its target through a {@link WeakReference}, so the task
 * does not keep the target alive. Each step is skipped when the target has
 * already been collected.
 *
 * @param <Target> Expected target type to be checked before each method call.
 * @param <Param> Parameters to be sent to the {@link #runInBackground(Object, Object...)}
 *            method.
 * @param <Result> Result object returned by the {@link #runInBackground(Object, Object...)}
 *            method, passed along to {@link #onPostRun(Object, Object)} when complete.
 */
public abstract class WeakAsyncTask<Target, Param, Result> extends AsyncTask<Param, Void, Result> {
    /**
     * Never null itself, since detach installs a reference to null, so get() needs no check on the
     * reference, only on its result.
     */
    protected WeakReference<Target> targetRef;

    /**
     * Create a new task around the given target object.
     * @param target
     */
    public WeakAsyncTask(Target target) {
        targetRef = new WeakReference<Target>(target);
    }

    /**
     * Set new target for this task. Useful if target was reloaded.
     * @param target
     */
    public void setTarget(Target target) {
        targetRef = new WeakReference<Target>(target);
    }

    /**
     * Re-links the task to a new target, e.g. an activity created again after a rotation.
     * @param target
     */
    public void attach(Target target) {
        setTarget(target);
    }

    /**
     * Drops the target, e.g. when the activity is destroyed; the task runs on and skips its steps.
     */
    public void detach() {
        targetRef = new WeakReference<Target>(null);
    }

    @Override
    protected final void onPreExecute() {
        Target target = targetRef.get();
        // Skipped when the target is gone, so a task whose target was detached or collected before
        // execute does no UI preparation.
        if (target != null) {
            onPreRun(target);
        }
    }

    @Override
    protected final Result doInBackground(Param... params) {
        Target target = targetRef.get();
        if (target != null) {
            return runInBackground(target, params);
        }
        // A missing target yields a null result, which onPostExecute still hands to onPostRun if a
        // new target was attached meanwhile.
        return null;
    }

    @Override
    protected final void onPostExecute(Result result) {
        Target target = targetRef.get();
        // Read again rather than reusing the earlier target, so a target attached during the
        // background work receives the result.
        if (target != null) {
            onPostRun(target, result);
        }
    }

    /**
     * Work to perform before actually running in background thread. This is useful
     * for preparing user interface, since it is called on UI thread before the
     * background task starts.
     *
     * @param target Target to perform work on.
     */
    protected void onPreRun(Target target) {
        // Subclasses may override when needed.
    }

    /**
     * Abstract method that performs work in a background thread.
     *
     * @param target Target to perform work on
     * @param params Parameters sent from {@link #execute(Object...)}
     * @return A custom result object
     */
    protected abstract Result runInBackground(Target target, Param... params);

    /**
     * Work to perform after actually running in background thread. This usually
     * means you will have to update your user interface.
     *
     * @param target Target to perform work on
     * @param result Result object returned by the
     *            {@link #runInBackground(Object, Object...)} method.
     */
    protected void onPostRun(Target target, Result result) {
        // Subclasses may override when needed.
    }
}
