/*
 * Ties a WeakAsyncTask to a ProgressDialog that follows whichever context currently owns the task.
 * The WeakAsyncTask hooks onPreRun, onPostRun and setTarget go to showProgress, onResult and
 * relink. A new owner, such as an activity recreated on rotation, therefore gets the dialog back
 * while the task is still running. The dialog is held weakly in dialogRef, and cancelling it
 * cancels a running task.
 */
package com.belsanor.backup.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * An abstract background task with a progression dialog attached (optional)
 * Can be re-linked to a different context throughout its life cycle (e.g. on orientation changes)
 *
 */
@SuppressWarnings("rawtypes")
public abstract class ProgressTask extends WeakAsyncTask implements DialogInterface.OnCancelListener {


	/** A pointer to the current progress dialog showed for this task */
	protected WeakReference dialogRef;	
	/** A pointer the dialog profile to look after */
	protected DialogConfig config;
	
	// Internal for WeakAsyncTask
	@Override
	protected final void onPreRun(Object context) {
		showProgress((Context) context);
	}

	// Internal for WeakAsyncTask
	@Override
	protected final void onPostRun(Object context, Object result) {
		onResult((Context) context, result);
	}

	// Internal for WeakAsyncTask
	@Override
	public final void setTarget(Object context) {
		relink((Context) context);
	}

	/**
	 * Default constructor
	 * 
	 * @param owner Initial owner of the task
	 * @param config Profile for the progression dialog 
	 */
	public ProgressTask(Context owner, DialogConfig config) {
		super(owner);
		this.config = config;
	}
	
	/**
	 * Re-links the task to a new context, showing the dialog again while running
	 * 
	 * @param target The new owning context
	 */
	public final void relink(Context target) {
		// The new target is stored before the dialog is rebuilt on it. A task that is no longer
		// running only loses its old dialog.
		super.setTarget(target);
		if (getStatus() == AsyncTask.Status.RUNNING)
			showProgressDialog(target);
		else {
			dismissProgress();
		}
	}
	
	/**
	 * Unlinks the task from its context, dismissing the dialog without showing it again
	 */
	@Override
	public final void detach() {
		// The dialog is dismissed before unlinking so it does not stay on the old window.
		dismissProgress();
		super.detach();
	}

	/**
	 * Block in charge of showing an initial dialog, when the task is actually started
	 * 
	 * @param context The owning activity, used to create the dialog
	 */
	protected void showProgress(Context context) {
		showProgressDialog(context);
	}
	
	/**
	 * Post-execution callback
	 * 
	 * @param context Owning activity by that point
	 * @param result Result dispatched by the current target context
	 */
	protected void onResult(Context context, Object result) {
		// An override that does not call this leaves the dialog showing after the result.
		dismissProgress();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Called when the user backs out of a cancelable dialog. cancel(true) also interrupts the
		// background thread.
		if (getStatus() == AsyncTask.Status.RUNNING)
			cancel(true);
	}
	
	/**
	 * Block in charge of showing a progression dialog within the process 
	 * 
	 * @param context The owning activity, used to create the dialog
	 */
	private void showProgressDialog(Context context) {
		// Any earlier dialog is dismissed first, so only one is showing at a time. With no config
		// no dialog is made, and this task is the dialog's cancel listener.
		dismissProgress();
		if (config!=null) {
			ProgressDialog dialog =
				ProgressDialog.show(context, config.title, config.message, config.indeterminate, config.cancelable, this);
			dialogRef = new WeakReference<ProgressDialog>(dialog);
		}
	}
	
	/**
	 * Dismisses the progression dialog, if it is still there
	 */
	public final void dismissProgress() {
		if (dialogRef!=null) {
			ProgressDialog dialog = (ProgressDialog) dialogRef.get();
			if (dialog!=null) dialog.dismiss();
		}
	}

}
