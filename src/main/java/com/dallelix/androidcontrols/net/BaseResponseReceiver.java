package com.dallelix.androidcontrols.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Response receiver
 * 
 */
public abstract class BaseResponseReceiver extends BroadcastReceiver {

	/**
	 * Final so every subclass gets the same cleanup: handler errors are printed and swallowed, the
	 * ordered broadcast is stopped here, and any sticky copy is removed so it is not redelivered.
	 */
	@Override
	public final void onReceive(Context context, Intent intent) {
		int status = WalkBucksNetworkService.getStatus(intent);
		Command cmd = WalkBucksNetworkService.getCommand(intent);
		BaseBean bean = WalkBucksNetworkService.getResult(intent);

		try {
			handleResponse(context, intent, status, cmd, bean);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (this.isOrderedBroadcast()) {
			this.abortBroadcast();
		}
		context.removeStickyBroadcast(intent);
	}

	protected abstract void handleResponse(Context ctx, Intent data,
			int status, Command command, BaseBean result) throws Exception;
}
