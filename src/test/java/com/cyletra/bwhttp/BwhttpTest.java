/*
 * Tests the bwhttp request layer without any screen. post() builds a BaseAsyncTask for an appLogin
 * POST, runs it, waits with JobsTest.awaitHttp, and returns the TaskResult that its callback
 * received. One test checks a normal answer and the error when the server is down, one checks a
 * reply cut short, and one checks how HttpRespParse renders RespInfo rows.
 */
package com.cyletra.bwhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyletra.barcodeapp.JobsTest;
import com.cyletra.barcodeapp.R;
import com.sun.net.httpserver.HttpServer;

import clientapp.MobClientCall;

import java.net.InetSocketAddress;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BwhttpTest {

	/** Runs a POST of appLogin to url and returns what the listener got. */
	static TaskResult post(String url) throws Exception {
		// A one-element array lets the lambda store the result, since a lambda cannot assign a
		// local variable.
		TaskResult[] got = new TaskResult[1];
		BaseAsyncTask task = new BaseAsyncTask();
		task.setUrl(url);
		task.setRequestType(ConnectionManager.POST_REQUEST);
		task.setParser(new MyListingParser());
		task.setCallbackListener((rs, actvt, reqstCod, sharePrf) -> got[0] = rs);
		task.addParam("reqstCod", "appLogin");
		task.addParam("imeiNumb", "356938035643809");
		task.execute();
		// The callback runs only after awaitHttp has let the background work finish and idled the
		// main looper, so got[0] is set by the time it is read.
		JobsTest.awaitHttp();
		return got[0];
	}

	@Test
	public void postReachesServerAndFailureGivesError() throws Exception {
		HttpServer server = MobClientCall.start(0);
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ClientApp/NoSec/MobClientCall.jsp";
		TaskResult rs = post(url);
		assertEquals(TaskResult.CODE_SUCCESS, rs.code);
		// The parsed data is read statically from TaskResult, not from rs. For appLogin it is the
		// session number, login type, id and name joined by ~~.
		assertTrue(TaskResult.getResultData().toString().matches("\\d{6}~~E~~EMP00017~~Ravi Kumar"));
		server.stop(0);
		rs = post(url);
		assertEquals(TaskResult.CODE_ERROR, rs.code);
		assertTrue(rs.message.startsWith("Internal error. Please try later."));
	}

	@Test
	public void responseCutShortGivesError() throws Exception {
		HttpServer cut = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		cut.createContext("/", x -> {
			// Declares a 100-byte body but sends only 9 bytes before closing, so the client reads
			// a truncated response.
			x.sendResponseHeaders(200, 100);
			x.getResponseBody().write("123456~~E".getBytes());
			x.close();
		});
		cut.start();
		TaskResult rs = post("http://127.0.0.1:" + cut.getAddress().getPort() + "/");
		cut.stop(0);
		assertEquals(TaskResult.CODE_ERROR, rs.code);
	}

	@Test
	public void respParseShowsFieldsOrPlaceholder() {
		Activity actvt = Robolectric.buildActivity(Activity.class).setup().get();
		ListView parent = new ListView(actvt);
		ArrayList<RespInfo> rows = new ArrayList<RespInfo>();
		HttpRespParse parse = new HttpRespParse(actvt, rows);
		// An empty list still gives one row: a placeholder whose second field reads Parsed
		// Response.
		assertEquals(1, parse.getCount());
		assertEquals("Parsed Response", ((TextView) parse.getView(0, null, parent).findViewById(R.id.resp02Idn)).getText().toString());
		RespInfo row = new RespInfo();
		// responseSet takes a~b~c~d as four fields, which show in resp01Idn to resp04Idn in order.
		row.responseSet("a~b~c~d");
		rows.add(row);
		View vi = parse.getView(0, null, parent);
		String shown = "";
		for (int id : new int[] { R.id.resp01Idn, R.id.resp02Idn, R.id.resp03Idn, R.id.resp04Idn }) {
			shown += ((TextView) vi.findViewById(id)).getText();
		}
		assertEquals("abcd", shown);
	}
}
