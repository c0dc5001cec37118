package com.dallelix.boardwalkbucks;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's managed dialogs differ from a device's: showDialog(id, args) asks
 * onCreateDialog(id) without the args, and removeDialog leaves the dialog showing. This hands both
 * back to Activity's own code.
 */
@Implements(Activity.class)
public class ShadowManagedDialogActivity extends ShadowActivity {
	@RealObject
	private Activity realActivity;

	@Implementation
	protected boolean showDialog(int id, Bundle args) {
		// @Direct runs Activity's own showDialog, so the args reach onCreateDialog(id, args) and
		// onPrepareDialog.
		return reflector(ManagedDialogs.class, realActivity).showDialog(id, args);
	}

	@Implementation
	protected void removeDialog(int id) {
		// Activity's own removeDialog dismisses the dialog if it is showing before forgetting it.
		reflector(ManagedDialogs.class, realActivity).removeDialog(id);
	}

	@ForType(Activity.class)
	interface ManagedDialogs {
		@Direct
		boolean showDialog(int id, Bundle args);

		@Direct
		void removeDialog(int id);
	}
}
