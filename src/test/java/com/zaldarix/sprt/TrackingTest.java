/*
 * Tests the Adjust wrappers in SprtActivity by reading log lines under the "Adjust" tag. It also
 * tests AdPostTask by posting a form to a local HTTP server and reading the result the task stores
 * in AdTracker's static fields. Those statics are cleared before each test so a result left by
 * another test cannot satisfy the checks.
 */
package com.zaldarix.sprt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import com.valvirio.android_googleplay.popupstory.*;
import java.net.InetSocketAddress;
import java.util.*;
import jp.co.jalnelin.core.tracking.net.*;
import org.apache.http.message.BasicNameValuePair;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
	@Before
	public void host() {
		Start.host();
		AdTracker.lastSuccess = null;
		AdTracker.lastFailureUrls = null;
	}

	@Test // AdjustStart and the four events reach Adjust with their values, an empty last one included
	public void adjust() {
		Robolectric.buildActivity(MainActivity.class).setup();
		SprtActivity.AdjustStart("tok", true, true);
		SprtActivity.AdjustSimpleEvent("s");
		SprtActivity.AdjustRevenueEvent("r", 1.5f, "EUR");
		// Keys "a,b" and values "1," pair by position, so b gets an empty value, as the expected
		// callback={a=1, b=} shows.
		SprtActivity.AdjustWithCallback("c", "a,b", "1,");
		SprtActivity.AdjustWithPartner("p", "x,y", "3,");
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder log = new StringBuilder();
		for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("Adjust")) log.append(i.msg).append('\n');
		String e = "trackEvent: token=";
		for (String s : new String[] {"onCreate: appToken=tok environment=sandbox logLevel=VERBOSE",
				e + "s revenue=null currency=null callback={} partner={}",
				e + "r revenue=1.5 currency=EUR callback={} partner={}",
				e + "c revenue=null currency=null callback={a=1, b=} partner={}",
				e + "p revenue=null currency=null callback={} partner={x=3, y=}"})
			assertTrue(s, log.toString().contains(s + "\n"));
	}

	@Test // AdPostTask posts the form (no failure list): 200 success; another status, a refused connection fail
	public void adPost() throws Exception {
		List<String> body = new ArrayList<>();
		int[] status = {200};
		// Port 0 lets the system pick a free port, which is read back to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			body.add(new Scanner(x.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
			// Replies with the current status and a length of -1, meaning no response body.
			x.sendResponseHeaders(status[0], -1);
			x.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/x";
		List<String> fail = Arrays.asList("http://f/1");
		List<BasicNameValuePair> form = Arrays.asList(new BasicNameValuePair("a", "1 2"), new BasicNameValuePair("b", "&"));
		for (int s : new int[] {200, 500, 0}) {
			status[0] = s;
			// Stopping the server makes the third post fail with a refused connection.
			if (s == 0) server.stop(0);
			AdPostTask t = new AdPostTask(s == 200 ? null : fail, form);
			// get() waits for the background post, then the idle runs what the task posts back to
			// the main thread before the AdTracker fields are checked.
			t.execute(new String[] {url}).get();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(s == 200, AdTracker.lastSuccess);
			// The failure list comes back as the very object passed in: null on success, the same
			// list otherwise.
			assertSame(s == 200 ? null : fail, AdTracker.lastFailureUrls);
		}
		// Only the 200 and 500 posts reach the server, and both send the form URL-encoded, with
		// the space as + and & as %26.
		assertEquals(Arrays.asList("a=1+2&b=%26", "a=1+2&b=%26"), body);
	}
}
