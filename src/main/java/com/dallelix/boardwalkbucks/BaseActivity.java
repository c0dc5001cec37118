/*
 * Base activity that keeps a reference to the WalkBucksApplication and gives subclasses two
 * managed dialogs: a progress spinner and an information alert. Callers pass the dialog text to
 * showDialog in a Bundle. onCreateDialog builds each dialog once per id, and onPrepareDialog
 * reapplies the Bundle's values every time the dialog is shown. Subclasses override
 * onProgressCanceled to react when the progress dialog goes away.
 */
package com.dallelix.boardwalkbucks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class BaseActivity extends Activity {

	protected WalkBucksApplication mApp;
	
	protected void showProgressDialog(String message, boolean cancelable) {
		Bundle bundle = new Bundle();
		bundle.putString(extra_message, message);
		bundle.putBoolean(extra_cancel, cancelable);
		showDialog(DIALOG_PROGRESS, bundle);
	}
	
	protected void hideProgressDialog() {
		try {
			// removeDialog discards the managed instance, so the next showProgressDialog builds a
			// fresh one; exceptions are swallowed, so this can be called whether or not a dialog
			// is up.
			removeDialog(DIALOG_PROGRESS);
		} catch (Exception e) {
			
		}
	}
	
	protected void showInformationDialog(String title, String message) {
		Bundle bundle = new Bundle();
		bundle.putString(extra_message, message);
		bundle.putString(extra_title, title);
		showDialog(DIALOG_INFORMATION, bundle);
	}
	
	private static final int DIALOG_PROGRESS = 1000;
	private static final int DIALOG_INFORMATION = 1001;
	
	private static final String extra_cancel = "extra_cancel";
	private static final String extra_message = "extra_message";
	private static final String extra_title = "extra_title";
	
	protected void onProgressCanceled() {
		
	}
	
	protected Dialog onCreateDialog(int id, Bundle arg) {
		Dialog result = null;
		switch (id) {
		case DIALOG_PROGRESS:
			ProgressDialog pDialog = new ProgressDialog(this);
			result = pDialog;
			pDialog.setCanceledOnTouchOutside(false);
			// A dismiss listener fires on every dismissal, not only on a user cancel, so
			// onProgressCanceled also runs when code hides the dialog.
			pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					onProgressCanceled();
				}
			});
			pDialog.setMessage(arg.getString(extra_message));
			break;
		case DIALOG_INFORMATION:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(arg.getString(extra_title));
			builder.setMessage(arg.getString(extra_message));
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			result = builder.create();
			break;
		default:
			result = super.onCreateDialog(id, arg);
			break;
		}
		return result;
	}
	
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		switch (id) {
		case DIALOG_PROGRESS:
			ProgressDialog pDialog = (ProgressDialog) dialog;
			// Cancelability is set only here, because onCreateDialog leaves it at the default.
			pDialog.setCancelable(args.getBoolean(extra_cancel));
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.setMessage(args.getString(extra_message));
			break;
		case DIALOG_INFORMATION:
			AlertDialog aDialog = (AlertDialog) dialog;
			aDialog.setMessage(args.getString(extra_message));
			aDialog.setTitle(args.getString(extra_title));
			break;
		}
		super.onPrepareDialog(id, dialog, args);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires getApplication() to return a WalkBucksApplication; any other class
		// throws ClassCastException.
		mApp = (WalkBucksApplication) getApplication();
	}
}
