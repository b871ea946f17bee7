/*
 * Runs the app end to end under Robolectric. Before each test, a fresh MobClientCall server starts
 * on a free port, bwhttp.url is set to its address, and a scanner activity is registered; after
 * each test the server stops. Tests build LoginScn and MainActivity, then act through helpers that
 * type into fields, click buttons and answer scan requests. Every helper that can set off a
 * request calls awaitHttp, so the answer has reached the screen before the next assertion. Because
 * each test gets a new server, its sessions, registered IMEIs and saved tokens never carry over to
 * another test.
 */
package com.cyletra.barcodeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.sun.net.httpserver.HttpServer;

import clientapp.MobClientCall;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {
	/**
	 * STAFF_IMEI logs in as employee EMP00017 and CUST_IMEI as customer CUST0001, as the tests
	 * below assert. NEW_IMEI is not registered, so its login opens no MainActivity until
	 * registerImeiThenLogin binds it to a user.
	 */
	static final String STAFF_IMEI = "356938035643809", CUST_IMEI = "490154203237518", NEW_IMEI = "111111111111111";
	HttpServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back from getAddress, so runs do
		// not clash on a fixed port.
		server = MobClientCall.start(0);
		System.setProperty("bwhttp.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/ClientApp/NoSec/MobClientCall.jsp");
	}

	/** The phone has the barcode-scanner app, which the tests play. */
	@Before
	public void installScanner() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ComponentName scanner = new ComponentName("com.google.zxing.client.android", "com.google.zxing.client.android.CaptureActivity");
		IntentFilter filter = new IntentFilter("com.google.zxing.client.android.SCAN");
		// Implicit intents sent with startActivity resolve only to filters that carry
		// CATEGORY_DEFAULT, so without this category the SCAN intent would match nothing.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// Registering both the activity and its filter makes the SCAN intent resolve to this
		// component. MainActivity's scan request then becomes an activity-for-result that scan()
		// can find and answer.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(scanner);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(scanner, filter);
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** Waits for the requests queued so far, then delivers their answers on the main thread. */
	public static void awaitHttp() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		// Tasks started with AsyncTask.execute run one at a time on this serial executor, so this
		// no-op runs, and the latch opens, only after every task queued before it has finished its
		// background work.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		// A stuck request fails the test after 20 seconds instead of hanging it.
		assertTrue(done.await(20, TimeUnit.SECONDS));
		// Finished tasks deliver their results by posting to the main thread, so the main looper
		// is idled briefly to run those posts, which is where the screen gets updated.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	static LoginScn startLogin(String imei) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The IMEI must be set before setup(), because the login request sends it while the
		// activity starts; appStartsOnLoginScreenAndSendsImei sees the IMEI in the toast.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
		LoginScn login = Robolectric.buildActivity(LoginScn.class).setup().get();
		awaitHttp();
		return login;
	}

	/** Logs in as the program does and opens the MainActivity that the login started. */
	static MainActivity startMain(String imei) throws Exception {
		// getNextStartedActivity takes the intent off the shadow's queue. Passing that same intent
		// to buildActivity gives MainActivity the intent exactly as the login sent it.
		Intent next = shadowOf(startLogin(imei)).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		awaitHttp();
		return main;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Text changes can set off a lookup: a customer code fetches the customer name, and a mobile
	 * number fetches the painter name. So this helper waits for the request just as a click does.
	 */
	static void type(Activity a, int id, String s) throws Exception {
		((EditText) a.findViewById(id)).setText(s);
		awaitHttp();
	}

	static void click(Activity a, int id) throws Exception {
		View v = a.findViewById(id);
		// performClick runs the listener even on a disabled view, so this check stops a test from
		// pressing a button a user could not press.
		assertTrue(v.isEnabled());
		v.performClick();
		awaitHttp();
	}

	static String cells(Activity a, int id) {
		ListAdapter ad = ((AbsListView) a.findViewById(id)).getAdapter();
		StringBuilder s = new StringBuilder();
		// A list with no adapter gives an empty string rather than failing. Items are joined with
		// '|', so a three-column grid of two tokens reads as TKN1001|10|Valid|XY Z&9|0|Invalid.
		for (int i = 0; ad != null && i < ad.getCount(); i++) {
			s.append(i == 0 ? "" : "|").append(ad.getItem(i));
		}
		return s.toString();
	}

	/** Plays the barcode-scanner app: each code answers the open scan, then a scan with no content. */
	static void scan(MainActivity main, String... codes) throws Exception {
		click(main, R.id.scansBtnIdn);
		// The loop runs once more than there are codes. Each accepted code makes MainActivity open
		// the next scan, which the loop finds and answers, and the final cancelled scan ends the
		// chain. For example, scan(main, "A", "B") answers A, then B, then cancels, while
		// scan(main) only cancels the first scan.
		for (int i = 0; i <= codes.length; i++) {
			ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
			assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
			// Checking both the action and IntentIntegrator's request code ensures a result is fed
			// only to a scan that MainActivity actually asked for.
			assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);
			if (i < codes.length) {
				shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", codes[i]));
			} else {
				shadowOf(main).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
			}
		}
		// Idles the main thread so the list shows the scanned tokens before rows() reads them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The rows that the scanned list shows: number and token. */
	static String rows(MainActivity main) {
		ListView list = (ListView) main.findViewById(R.id.barTknNo);
		StringBuilder s = new StringBuilder();
		// Reads the row views the ListView has laid out rather than its adapter, so it checks what
		// is actually shown. The number column is 1-based, for example "1 TKN1001|2 TKN1002".
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			s.append(i == 0 ? "" : "|").append(((TextView) row.findViewById(R.id.tokenNoIdn)).getText() + " "
					+ ((TextView) row.findViewById(R.id.bartknNmIdn)).getText());
		}
		return s.toString();
	}

	static MainActivity painterReady(String mobileNo) throws Exception {
		// Each type() waits for its lookup, so the customer is known before the mobile number goes
		// in; painterLookup shows that this order is required.
		MainActivity main = startMain(STAFF_IMEI);
		type(main, R.id.custCodeIdn, "CUST0001");
		type(main, R.id.mobileNoIdn, mobileNo);
		return main;
	}

	@Test
	public void appStartsOnLoginScreenAndSendsImei() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(LoginScn.class.getName(), launch.getComponent().getClassName());
		LoginScn login = startLogin(NEW_IMEI);
		assertNotNull(login.findViewById(R.id.userNameIdn));
		assertNotNull(login.findViewById(R.id.passwordIdn));
		assertNotNull(login.findViewById(R.id.submitBtIdn));
		// The login screen shows a toast with the IMEI it sent. NEW_IMEI is unknown, so no next
		// activity is started.
		assertTrue(ShadowToast.getTextOfLatestToast().contains(NEW_IMEI));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void loginByImeiSavesSessionAndOpensMain() throws Exception {
		MainActivity main = startMain(STAFF_IMEI);
		SharedPreferences prf = PreferenceManager.getDefaultSharedPreferences(main);
		// The login answer is stored in the default shared preferences: a six-digit session
		// number, the login type, id and name, and the IMEI used.
		assertTrue(prf.getString("randNumb", "").matches("\\d{6}"));
		assertEquals("E", prf.getString("loginTyp", ""));
		assertEquals("EMP00017", prf.getString("loginIdn", ""));
		assertEquals("Ravi Kumar", prf.getString("loginNam", ""));
		assertEquals(STAFF_IMEI, prf.getString("imeiNumb", ""));
		assertEquals("Welcome Ravi Kumar", text(main, R.id.loginNamIdn));
		assertNotNull(main.getSupportActionBar());
		assertTrue(main.onCreateOptionsMenu(new RoboMenu(main)));
		// An employee may enter any customer code, so the field starts empty and enabled.
		assertTrue(main.findViewById(R.id.custCodeIdn).isEnabled());
		assertEquals("", text(main, R.id.custCodeIdn));
	}

	@Test
	public void customerLoginFixesCustomerCodeAndShowsName() throws Exception {
		MainActivity main = startMain(CUST_IMEI);
		// A customer's own code is filled in and locked, and its name is looked up at once.
		assertFalse(main.findViewById(R.id.custCodeIdn).isEnabled());
		assertEquals("CUST0001", text(main, R.id.custCodeIdn));
		assertEquals("Sharma Paints", text(main, R.id.custName));
	}

	@Test
	public void registerImeiThenLogin() throws Exception {
		LoginScn login = startLogin(NEW_IMEI);
		type(login, R.id.userNameIdn, "ravi");
		type(login, R.id.passwordIdn, "wrong");
		// A wrong password gets an answer starting with Err, shown as a toast, and the screen
		// stays where it is.
		click(login, R.id.submitBtIdn);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Err"));
		assertNull(shadowOf(login).getNextStartedActivity());
		type(login, R.id.passwordIdn, "ravi123");
		click(login, R.id.submitBtIdn);
		assertEquals("Imei " + NEW_IMEI + " updated for Ravi Kumar", ShadowToast.getTextOfLatestToast());
		// A successful registration finishes this LoginScn and starts a new one, which now logs in
		// by IMEI and moves on to MainActivity.
		assertTrue(login.isFinishing());
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(LoginScn.class.getName(), next.getComponent().getClassName());
		LoginScn again = Robolectric.buildActivity(LoginScn.class, next).setup().get();
		awaitHttp();
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void registerSendsPasswordInBodyNotUrl() throws Exception {
		List<String> got = new ArrayList<String>();
		HttpServer rec = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Records each request as method, URI and body, and answers every request with the three
		// bytes of "Err" whose length the header declares.
		rec.createContext("/", x -> {
			got.add(x.getRequestMethod() + " " + x.getRequestURI() + " " + new String(x.getRequestBody().readAllBytes()));
			x.sendResponseHeaders(200, 3);
			x.getResponseBody().write("Err".getBytes());
			x.close();
		});
		rec.start();
		System.setProperty("bwhttp.url", "http://127.0.0.1:" + rec.getAddress().getPort() + "/");
		LoginScn login = startLogin(NEW_IMEI);
		type(login, R.id.userNameIdn, "ravi");
		type(login, R.id.passwordIdn, "ravi123");
		click(login, R.id.submitBtIdn);
		rec.stop(0);
		// Request 0 is the appLogin sent as the screen opens, and request 1 is the registration.
		// The registration must be a POST whose URI is just /, so the password can only be in the
		// body.
		assertTrue(got.get(1), got.get(1).matches("POST / .*password=ravi123.*"));
	}

	@Test
	public void serverDownAsksToTryLater() throws Exception {
		MainActivity main = startMain(STAFF_IMEI);
		// With the server gone, the customer lookup fails, and MainActivity shows the toast and
		// finishes. A new login attempt then fails the same way.
		server.stop(0);
		type(main, R.id.custCodeIdn, "CUST0001");
		assertEquals("Please try again later", ShadowToast.getTextOfLatestToast());
		assertTrue(main.isFinishing());
		startLogin(STAFF_IMEI);
		assertEquals("Please try again later", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void customerLookup() throws Exception {
		MainActivity main = startMain(STAFF_IMEI);
		type(main, R.id.custCodeIdn, "CUST0002");
		assertEquals("Gupta Hardware", text(main, R.id.custName));
		// A code containing a space is not kept; the field ends up empty.
		type(main, R.id.custCodeIdn, "CUST 009");
		assertEquals("", text(main, R.id.custCodeIdn));
	}

	@Test
	public void painterLookup() throws Exception {
		MainActivity main = startMain(STAFF_IMEI);
		// A mobile number entered before any customer code is refused with a toast.
		type(main, R.id.mobileNoIdn, "98765");
		assertEquals("Please enter customer code first", ShadowToast.getTextOfLatestToast());
		type(main, R.id.custCodeIdn, "CUST0001");
		type(main, R.id.mobileNoIdn, "9876543210");
		assertEquals("Anil Verma", text(main, R.id.inflNameIdn));
		assertFalse(main.findViewById(R.id.inflNameIdn).isEnabled());
		assertTrue(main.findViewById(R.id.scansBtnIdn).isEnabled());
		// An unknown number leaves the painter name empty and editable, so a new painter can be
		// named before saving. A known number fills the name and locks it.
		type(main, R.id.mobileNoIdn, "9123456780");
		assertEquals("", text(main, R.id.inflNameIdn));
		assertTrue(main.findViewById(R.id.inflNameIdn).isEnabled());
		// Input with a non-digit clears the mobile field.
		type(main, R.id.mobileNoIdn, "98a");
		assertEquals("", text(main, R.id.mobileNoIdn));
	}

	@Test
	public void scanTokensFillsList() throws Exception {
		MainActivity main = painterReady("9876543210");
		// Check stays disabled until a scan has been made.
		assertFalse(main.findViewById(R.id.checkBtnIdn).isEnabled());
		scan(main, "TKN1001", "TKN1002", "TKN1003");
		assertEquals("1 TKN1001|2 TKN1002|3 TKN1003", rows(main));
		assertTrue(main.findViewById(R.id.checkBtnIdn).isEnabled());
	}

	@Test
	public void checkTokensShowsGrid() throws Exception {
		MainActivity main = painterReady("9876543210");
		// scan with no codes cancels at once, so there is nothing to check: the toast says No data
		// and saving stays off.
		scan(main);
		click(main, R.id.checkBtnIdn);
		assertEquals("No data", ShadowToast.getTextOfLatestToast());
		assertFalse(main.findViewById(R.id.savesBtnIdn).isEnabled());
		// XY Z&9 contains a space and an ampersand, and the grid shows it whole, so it survived
		// the request and the reply. As an unknown token it scores 0 and is Invalid.
		scan(main, "TKN1001", "XY Z&9");
		click(main, R.id.checkBtnIdn);
		GridView grid = (GridView) main.findViewById(R.id.response);
		// The grid has three columns per token: token, points and status.
		assertEquals(3, grid.getNumColumns());
		assertEquals("TKN1001|10|Valid|XY Z&9|0|Invalid", cells(main, R.id.response));
		assertTrue(main.findViewById(R.id.savesBtnIdn).isEnabled());
		int port = server.getAddress().getPort();
		server.stop(0);
		// Restarting on the same port keeps the app's URL working but gives a server with no
		// sessions. The session number saved at login is therefore unknown, and the check is
		// refused.
		server = MobClientCall.start(port);
		click(main, R.id.checkBtnIdn);
		assertEquals("Err-Session expired, please login again", ShadowToast.getTextOfLatestToast());
		assertFalse(main.findViewById(R.id.savesBtnIdn).isEnabled());
	}

	@Test
	public void saveTokensToNewPainter() throws Exception {
		MainActivity main = painterReady("9123456780");
		scan(main, "TKN1003", "TKN1004");
		click(main, R.id.checkBtnIdn);
		// Nine digits are refused on save. A ten-digit unknown number is then accepted, but the
		// new painter must be given a name.
		type(main, R.id.mobileNoIdn, "912345678");
		click(main, R.id.savesBtnIdn);
		assertEquals("Invalid Mobile Number", ShadowToast.getTextOfLatestToast());
		type(main, R.id.mobileNoIdn, "9123456780");
		click(main, R.id.savesBtnIdn);
		assertEquals("Painter Name cannot be blank", ShadowToast.getTextOfLatestToast());
		type(main, R.id.inflNameIdn, "Raj Kumar");
		click(main, R.id.savesBtnIdn);
		// TKN1003 is worth 30 points and TKN1004 is worth 40, so the two tokens give 70.
		// Afterwards, only Clear stays enabled.
		assertEquals("2 tokens saved, 70 points to Raj Kumar", cells(main, R.id.response));
		assertFalse(main.findViewById(R.id.scansBtnIdn).isEnabled());
		assertFalse(main.findViewById(R.id.checkBtnIdn).isEnabled());
		assertFalse(main.findViewById(R.id.savesBtnIdn).isEnabled());
		assertTrue(main.findViewById(R.id.clearBtnIdn).isEnabled());

		// A second login on the same server already knows the painter saved above. TKN1003, saved
		// to him, comes back showing who holds it, while TKN1005 is Valid with 50 points.
		MainActivity later = painterReady("9123456780");
		assertEquals("Raj Kumar", text(later, R.id.inflNameIdn));
		scan(later, "TKN1003", "TKN1005");
		click(later, R.id.checkBtnIdn);
		assertEquals("  TKN1003 a|  30|By Raj Kumar 9123456780|TKN1005|50|Valid", cells(later, R.id.response));
	}

	@Test
	public void clearEmptiesAll() throws Exception {
		MainActivity main = painterReady("9876543210");
		scan(main, "TKN1006");
		click(main, R.id.checkBtnIdn);
		click(main, R.id.savesBtnIdn);
		click(main, R.id.clearBtnIdn);
		// Idles the main thread once more so any updates posted by Clear have run before the
		// fields are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		for (int id : new int[] { R.id.custCodeIdn, R.id.custName, R.id.mobileNoIdn, R.id.inflNameIdn }) {
			assertEquals("", text(main, id));
		}
		assertEquals("", rows(main));
		// Clear empties every field, the scanned list and the grid, re-enables scanning and then
		// disables itself.
		assertEquals("", cells(main, R.id.response));
		assertTrue(main.findViewById(R.id.scansBtnIdn).isEnabled());
		assertFalse(main.findViewById(R.id.clearBtnIdn).isEnabled());
	}
}
