/*
 * Runs queued web-service commands one at a time on a background HandlerThread and reports each
 * outcome as an ordered broadcast whose action is the command's class name. startCommandRequest
 * passes commands to onStartCommand, which appends them to the shared commands list under its lock
 * and wakes the worker with notify. onCreate posts a single message whose handleMessage loops,
 * waiting on the list while it is empty, until onDestroy clears the running flag. For each
 * command, executeSingleCommand runs its pre sub-commands, the main request and its post
 * sub-commands with one RequestSender, then publishes the result. A false return or an exception
 * leads to a failure broadcast instead. Receivers registered through registerCommandReceiver read
 * the status, command and result back with the static getters.
 */
package com.dallelix.androidcontrols.net;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;

/**
 * Network service
 * 
 * 
 */
public class WalkBucksNetworkService extends Service {

	public static final int STATUS_SUCCESS = 0x0;
	/**
	 * Equals 1; getStatus also falls back to this value when the status is missing.
	 */
	public static final int STATUS_FAIL = STATUS_SUCCESS + 1;

	protected ArrayList<Command> commands;
	private static final String EXTRA_COMMAND = "extra_command";
	public static final String SERVICE_NAME = WalkBucksNetworkService.class
			.getCanonicalName();
	/**
	 * Keys are the canonical class name with the suffix appended directly, with no separator.
	 */
	public static final String EXTRA_RESULT = WalkBucksNetworkService.class
			.getCanonicalName() + "result";
	public static final String EXTRA_STATUS = WalkBucksNetworkService.class
			.getCanonicalName() + "status";
	public static final String EXTRA_DATA = WalkBucksNetworkService.class
			.getCanonicalName() + "data";

	/**
	 * Static so the static publish methods can pass it; it is assigned in onCreate.
	 */
	protected static ServiceHandler mServiceHandler;
	private Looper mServiceLooper;

	public boolean onFinishCommands() {
		return false;
	}

	/**
	 * Runs on the caller's thread rather than the worker. A false result becomes a failure
	 * broadcast carrying a plain Exception.
	 */
	public static final void executeSingleSyncCommand(Context ctx, Command cmd) {
		try {
			boolean res = executeSingleCommand(ctx, cmd);
			if (!res) {
				publishFail(ctx, cmd, new Exception());
			}
		} catch (Exception ex) {
			publishFail(ctx, cmd, ex);
		}
	}

	public void onDestroy() {
		try {
			// stop and notify happen under the list's lock, so a worker blocked in wait wakes,
			// sees isRunning false and leaves its loop.
			synchronized (commands) {
				mServiceHandler.stop();
				commands.notify();
			}
			// the thread ends once the loop's message returns
			mServiceLooper.quit();
		} catch (Exception ex) {

		}
		super.onDestroy();
	}

	/**
	 * Returns true only after publishResult. Any exception, including one from a sub-command or
	 * from parsing, returns false without publishing anything, so the caller sends the failure
	 * broadcast.
	 */
	private static boolean executeSingleCommand(Context ctx, Command cmd) {
		try {
			// The URL is read before the pre commands run, whereas the entity and headers are read
			// after them.
			String requestUrl = cmd.getRequestUrl();
			// make request sender
			RequestSender requestSender = new RequestSender();
			// pre commands
			List<SubCommand> preCmds = cmd.getPreCommands();
			if (preCmds != null) {
				for (SubCommand subCommand : preCmds) {
					HashMap<String, String> headers = subCommand
							.getExtraHeaders();
					InputStream result = requestSender.execRaw(
							subCommand.getRequestUrl(),
							subCommand.getEntity(), headers);
					Serializable res = subCommand.handleResponse(result);
					result.close();
					// Each pre result reaches the command before getEntity and getExtraHeaders are
					// called for the main request, so those calls can use it.
					cmd.handlePreCommand(subCommand, res);
				}
			}

			HttpEntity params = cmd.getEntity();
			HashMap<String, String> headers = cmd.getExtraHeaders();
			// A non-2xx status throws here and ends up as a false return.
			InputStream result = requestSender.exec(requestUrl, params,
					headers);
			BaseBean resObj;
			// a failed parse is reported as a plain failure
			try {
				resObj = cmd.handleResponse(result);
				resObj.parseContent(result);
			} catch (Exception ex) {
				return false;
			} finally {
				result.close();
			}
			// post commands
			List<SubCommand> subCommands = cmd.getPostCommands(resObj);
			if (subCommands != null) {
				for (SubCommand subCommand : subCommands) {
					headers = subCommand.getExtraHeaders();
					InputStream resultSub = requestSender.execRaw(
							subCommand.getRequestUrl(),
							subCommand.getEntity(), headers);
					Serializable res = subCommand.handleResponse(resultSub);
					resultSub.close();
					cmd.handlePostCommand(resObj, subCommand, res);
				}
			}

			publishResult(ctx, cmd, resObj);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	private static void publishFail(Context ctx, Command cmd, Exception ex) {
		// Receivers match on this action, the command's canonical class name.
		Intent bCast = new Intent(cmd.getClass().getCanonicalName());
		bCast.putExtra(EXTRA_STATUS, STATUS_FAIL);
		bCast.putExtra(EXTRA_RESULT, cmd);
		// The data is an empty string, not a BaseBean, so getResult returns null for a failure.
		bCast.putExtra(EXTRA_DATA, "");
		// Only receivers that hold the result permission get it; a sticky broadcast can't require
		// one and stays readable by any app.
		ctx.sendOrderedBroadcast(bCast, getResultPermission(ctx), null, mServiceHandler,
				0, "data", new Bundle());
	}

	private static void publishResult(Context ctx, Command cmd,
			Serializable result) {
		Intent bCast = new Intent(cmd.getClass().getCanonicalName());
		bCast.putExtra(EXTRA_STATUS, STATUS_SUCCESS);
		bCast.putExtra(EXTRA_RESULT, cmd);
		bCast.putExtra(EXTRA_DATA, result);
		ctx.sendOrderedBroadcast(bCast, getResultPermission(ctx), null, mServiceHandler,
				0, "data", new Bundle());
	}

	/**
	 * The app's signature permission that result broadcasts require of their receivers and the
	 * command receivers require of the sender; the manifest declares and uses it.
	 */
	public static final String getResultPermission(Context ctx) {
		// For example, package "com.example" gives "com.example.permission.COMMAND_RESULT".
		return ctx.getPackageName() + ".permission.COMMAND_RESULT";
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY restarts can deliver a null intent, and an intent without the extra queues
		// nothing.
		if (intent != null && intent.hasExtra(EXTRA_COMMAND)) {
			@SuppressWarnings("unchecked")
			List<Command> commandList = (List<Command>) intent
					.getSerializableExtra(EXTRA_COMMAND);
			synchronized (commands) {
				commands.addAll(commandList);
				commands.notify();
			}
		}
		return START_STICKY;
	}

	public String getServiceName() {
		return SERVICE_NAME;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Created before the worker thread starts, because the worker synchronizes on this list.
		commands = new ArrayList<Command>();
		HandlerThread thread = new HandlerThread(getServiceName(),
				Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);
		Message msg = mServiceHandler.obtainMessage();
		// handleMessage ignores arg1; this one message starts the loop that occupies the looper
		// thread until stop is called.
		msg.arg1 = 0;
		mServiceHandler.sendMessage(msg);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	final class ServiceHandler extends Handler {
		boolean isRunning = true;

		public ServiceHandler(Looper looper) {
			super(looper);
		}

		public void stop() {
			this.isRunning = false;
		}

		@Override
		public void handleMessage(Message msg) {
			while (isRunning) {
				Command cmd = null;
				try {
					synchronized (commands) {
						// wait releases the lock until onStartCommand or onDestroy calls notify;
						// the loop then checks the flag and the list again.
						if (commands.size() == 0) {
							// A true return skips the wait and checks the list again at once.
							if (onFinishCommands()) {
								continue;
							}
							commands.wait();
						} else {
							// Removing index 0 takes the oldest entry, so commands run in the
							// order they were added.
							cmd = commands.remove(0);
						}
					}
					// The request runs outside the lock, so onStartCommand can queue more commands
					// meanwhile.
					if (cmd != null) {
						boolean result = executeSingleCommand(
								WalkBucksNetworkService.this, cmd);
						if (!result) {
							publishFail(WalkBucksNetworkService.this, cmd,
									new Exception());
						}
					}
				} catch (Exception ex) {
					// Catching here keeps the loop alive after a failed command or an interrupted
					// wait.
					ex.printStackTrace();
				}

			}
			// Reached only after stop has ended the loop.
			stopSelf();
		}
	}

	public static final Intent getMyIntent(Context ctx) {
		return new Intent(ctx, WalkBucksNetworkService.class);
	}

	public static final void startCommandRequest(Context ctx,
			List<Command> cmds) {
		Intent service = new Intent(ctx, WalkBucksNetworkService.class);
		// The cast needs a Serializable list; both ArrayList and LinkedList are.
		service.putExtra(EXTRA_COMMAND, (Serializable) cmds);
		ctx.startService(service);
	}

	public static final void startCommandRequest(Context ctx, Command... cmd) {
		// The varargs are copied into a LinkedList so they can be passed as a Serializable list.
		List<Command> cmds = new LinkedList<Command>();
		for (Command command : cmd) {
			cmds.add(command);
		}
		startCommandRequest(ctx, cmds);
	}

	public static final void registerCommandReceiver(Context ctx,
			BaseResponseReceiver receiver, String... commands) {
		IntentFilter filter = new IntentFilter();
		// Each action is the canonical class name of a command whose results this receiver should
		// get.
		for (String action : commands) {
			filter.addAction(action);
		}
		// Only broadcasters holding the result permission can reach the receiver; the null
		// scheduler runs onReceive on the main thread.
		ctx.registerReceiver(receiver, filter, getResultPermission(ctx), null);
	}

	public static final void unregisterCommandReceiver(Context ctx,
			BaseResponseReceiver receiver) {
		ctx.unregisterReceiver(receiver);
	}

	public static final int getStatus(Intent data) {
		// A missing intent or missing extra both count as a failure.
		return data != null ? data.getIntExtra(EXTRA_STATUS, STATUS_FAIL)
				: STATUS_FAIL;
	}

	public static final Command getCommand(Intent data) {
		if (data == null) {
			return null;
		}
		Serializable s = data.getSerializableExtra(EXTRA_RESULT);
		return s instanceof Command ? (Command) s : null;
	}

	public static final BaseBean getResult(Intent data) {
		if (data == null) {
			return null;
		}
		Serializable s = data.getSerializableExtra(EXTRA_DATA);
		// Anything that is not a BaseBean, such as a failure's empty string, yields null.
		return s == null || !(s instanceof BaseBean) ? null : (BaseBean) s;
	}
}
