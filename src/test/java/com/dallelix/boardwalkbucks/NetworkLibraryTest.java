/*
 * Tests the command flow of WalkBucksNetworkService against a TestServer that answers /pre, /main
 * and /post with a, b and c. Main is a Fetch whose pre and post command lists each add one Fetch,
 * and it records every answer handed to it. Receiver is registered under Main's canonical name
 * before each test and keeps what the service delivers. Queued commands go through
 * startCommandRequest and Device, which runs the started service until Receiver has a command. The
 * sync command is run directly, and its delivery needs only the main looper idled.
 */
package com.dallelix.boardwalkbucks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dallelix.androidcontrols.net.BaseBean;
import com.dallelix.androidcontrols.net.BaseResponseReceiver;
import com.dallelix.androidcontrols.net.Command;
import com.dallelix.androidcontrols.net.RequestSender;
import com.dallelix.androidcontrols.net.SubCommand;
import com.dallelix.androidcontrols.net.WalkBucksNetworkService;
import com.dallelix.androidcontrols.net.results.StringResult;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkLibraryTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final Device device = new Device();
	private final Receiver receiver = new Receiver();
	private TestServer server;

	/**
	 * A SubCommand that GETs its url with no body and wraps the response text in a StringResult.
	 */
	static class Fetch extends SubCommand {
		final String url;

		Fetch(String url) {
			this.url = url;
		}

		@Override
		public BaseBean handleResponse(InputStream in) throws Exception {
			StringResult result = new StringResult();
			result.setResult(RequestSender.convertStreamToString(in));
			return result;
		}

		@Override
		public long getCommandId() {
			// Fixed id 2, shared by Main, which inherits it.
			return 2;
		}

		@Override
		public HttpEntity getEntity() {
			return null;
		}

		@Override
		public String getRequestUrl() {
			return url;
		}
	}

	/** Fetches its url between a pre and a post request, and keeps what they answered. */
	static class Main extends Fetch {
		final List<String> answers = new ArrayList<String>();

		Main(String url) {
			super(url);
		}

		@Override
		public BaseBean handleResponse(InputStream in) {
			return new StringResult();
		}

		@Override
		public List<SubCommand> getPreCommands() {
			// One pre request to /pre, whose answer comes back through handlePreCommand ahead of
			// Main's own request, as the request order asserted below shows.
			return Arrays.<SubCommand>asList(new Fetch("http://cdn.example/pre"));
		}

		@Override
		public List<SubCommand> getPostCommands(BaseBean result) {
			// Called with Main's own result, so the main answer lands between the pre and post
			// answers.
			answers.add("main:" + ((StringResult) result).getResult());
			return Arrays.<SubCommand>asList(new Fetch("http://cdn.example/post"));
		}

		@Override
		public void handlePreCommand(SubCommand subCommand, Serializable result) {
			answers.add("pre:" + ((StringResult) result).getResult());
		}

		@Override
		public void handlePostCommand(BaseBean myResult, SubCommand cmd, Serializable result) {
			answers.add("post:" + ((StringResult) result).getResult());
		}
	}

	static class Receiver extends BaseResponseReceiver {
		/**
		 * Starts at -1, so a delivered status can be told apart from none.
		 */
		int status = -1;
		Command command;
		BaseBean result;

		@Override
		protected void handleResponse(Context ctx, Intent data, int status, Command command,
				BaseBean result) {
			this.status = status;
			this.command = command;
			this.result = result;
		}
	}

	@Before
	public void serve() throws Exception {
		server = new TestServer();
		server.files.put("/pre", "a".getBytes());
		server.files.put("/main", "b".getBytes());
		server.files.put("/post", "c".getBytes());
		WalkBucksNetworkService.registerCommandReceiver(context, receiver, Main.class.getCanonicalName());
	}

	@After
	public void stop() {
		server.close();
	}

	@Test
	public void queuedCommandRunsWithItsSubCommandsAndReachesTheReceiver() throws Exception {
		Main main = new Main("http://cdn.example/main");
		WalkBucksNetworkService.startCommandRequest(context, main);
		// receiver.command is set only when the broadcast is handled on the main looper, which
		// Device keeps idling.
		device.runUntil(() -> receiver.command != null);

		// The server's request log fixes the order: pre, then main, then post.
		assertEquals(Arrays.asList("/pre", "/main", "/post"), server.requests);
		assertEquals(WalkBucksNetworkService.STATUS_SUCCESS, receiver.status);
		assertEquals(Arrays.asList("pre:a", "main:b", "post:c"), ((Main) receiver.command).answers);
		assertEquals("b", ((StringResult) receiver.result).getResult());
	}

	@Test
	public void unreachableUrlArrivesAsFailure() throws Exception {
		// Port 1 on the test host is not served, and the failed connection must reach the receiver
		// as STATUS_FAIL with no result rather than as an exception.
		WalkBucksNetworkService.startCommandRequest(context, new Main("http://cdn.example:1/main"));
		device.runUntil(() -> receiver.command != null);

		assertEquals(WalkBucksNetworkService.STATUS_FAIL, receiver.status);
		assertNull(receiver.result);
	}

	@Test
	public void errorStatusArrivesAsFailure() throws Exception {
		// With /main removed from the files map the request finds no file, and that must end as
		// STATUS_FAIL with a null result.
		server.files.remove("/main");
		WalkBucksNetworkService.startCommandRequest(context, new Main("http://cdn.example/main"));
		device.runUntil(() -> receiver.command != null);

		assertEquals(WalkBucksNetworkService.STATUS_FAIL, receiver.status);
		assertNull(receiver.result);
	}

	@Test
	public void syncCommandDeliversOnTheCallingThread() {
		Main main = new Main("http://cdn.example/main");
		// No Device here: the command runs on the calling thread, and only the broadcast needs the
		// main looper idled.
		WalkBucksNetworkService.executeSingleSyncCommand(context, main);
		shadowOf(Looper.getMainLooper()).idle();

		// The receiver gets the very instance passed in, not a copy rebuilt from the intent.
		assertSame(main, receiver.command);
		assertEquals(WalkBucksNetworkService.STATUS_SUCCESS, receiver.status);
		assertEquals(Arrays.asList("pre:a", "main:b", "post:c"), main.answers);
	}
}
