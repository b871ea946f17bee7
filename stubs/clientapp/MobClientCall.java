/*
 * Stand-in for the app's server (/ClientApp/NoSec/MobClientCall.jsp), which cannot be had here.
 * A small working replacement on the JDK's HTTP server, keeping its users, customers, painters
 * and tokens in memory, seeded with a few of each. It answers each reqstCod in plain text, in the
 * forms that LoginScn and MainActivity parse. Parameters come from a GET's query or a POST's form body.
 * Run it alone: java stubs/clientapp/MobClientCall.java <port>
 */
package clientapp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class MobClientCall {
	// userName -> password, loginTyp, loginIdn, loginNam
	Map<String, String[]> users = new HashMap<String, String[]>();
	Map<String, String> imeiUser = new HashMap<String, String>();
	Map<String, String> sessUser = new HashMap<String, String>();
	Map<String, String> custName = new HashMap<String, String>();
	Map<String, String> inflName = new HashMap<String, String>();
	Map<String, Integer> tknPoint = new HashMap<String, Integer>();
	// token -> mobile of the painter it was saved to
	Map<String, String> tknSaved = new HashMap<String, String>();
	Random rand = new Random();

	public MobClientCall() {
		users.put("ravi", new String[] { "ravi123", "E", "EMP00017", "Ravi Kumar" });
		users.put("sharma", new String[] { "sharma123", "C", "CUST0001", "Sharma Paints" });
		imeiUser.put("356938035643809", "ravi");
		imeiUser.put("490154203237518", "sharma");
		custName.put("CUST0001", "Sharma Paints");
		custName.put("CUST0002", "Gupta Hardware");
		inflName.put("9876543210", "Anil Verma");
		for (int i = 1; i <= 6; i++) {
			tknPoint.put("TKN100" + i, i * 10);
		}
	}

	public static HttpServer start(int port) throws IOException {
		MobClientCall app = new MobClientCall();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/ClientApp/NoSec/MobClientCall.jsp", app::handle);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("MobClientCall on http://127.0.0.1:" + server.getAddress().getPort() + "/ClientApp/NoSec/MobClientCall.jsp");
	}

	void handle(HttpExchange x) throws IOException {
		String query = x.getRequestURI().getRawQuery();
		if (x.getRequestMethod().equals("POST")) {
			query = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		}
		Map<String, String> prm = new HashMap<String, String>();
		for (String pair : (query == null ? "" : query).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				prm.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		byte[] body = answer(prm).getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		x.sendResponseHeaders(200, body.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(body);
		}
	}

	synchronized String answer(Map<String, String> prm) {
		String reqstCod = prm.getOrDefault("reqstCod", "");
		String imeiNumb = prm.get("imeiNumb");
		if (reqstCod.equals("appLogin")) {
			String[] user = users.get(imeiUser.get(imeiNumb));
			if (user == null) {
				return "Err-Imei " + imeiNumb + " is not registered";
			}
			String randNumb = String.valueOf(100000 + rand.nextInt(900000));
			sessUser.put(randNumb, imeiUser.get(imeiNumb));
			return randNumb + "~~" + user[1] + "~~" + user[2] + "~~" + user[3];
		} else if (reqstCod.equals("imeiUpdt")) {
			String[] user = users.get(prm.get("userName"));
			if (user == null || !user[0].equals(prm.get("password"))) {
				return "Err-Invalid user name or password";
			}
			imeiUser.put(imeiNumb, prm.get("userName"));
			return "Imei " + imeiNumb + " updated for " + user[3];
		} else if (!sessUser.containsKey(prm.get("randNumb"))) {
			return "Err-Session expired, please login again";
		} else if (reqstCod.equals("cusNmGet")) {
			String name = custName.get(prm.get("custCode"));
			return name == null ? "Err-Unknown customer code" : name;
		} else if (reqstCod.equals("infNmGet")) {
			String name = inflName.get(prm.get("mobileNo"));
			return name == null ? "Err-Unknown painter" : name;
		} else if (reqstCod.equals("tokenRec")) {
			StringBuilder resp = new StringBuilder();
			for (String tkn : prm.getOrDefault("reqstFld", "").split("~")) {
				Integer point = tknPoint.get(tkn);
				String mobileNo = tknSaved.get(tkn);
				String status = point == null ? "Invalid" : mobileNo == null ? "Valid" : "By " + inflName.get(mobileNo) + " " + mobileNo;
				resp.append(resp.length() == 0 ? "" : "~~").append(tkn + "~" + (point == null ? 0 : point) + "~" + status);
			}
			return resp.toString();
		} else if (reqstCod.equals("tokenSav")) {
			String mobileNo = prm.get("mobileNo");
			inflName.putIfAbsent(mobileNo, prm.get("inflName"));
			int count = 0, points = 0;
			for (String tkn : prm.getOrDefault("reqstFld", "").split("~")) {
				if (tknPoint.containsKey(tkn) && !tknSaved.containsKey(tkn)) {
					tknSaved.put(tkn, mobileNo);
					count++;
					points += tknPoint.get(tkn);
				}
			}
			return count + " tokens saved, " + points + " points to " + inflName.get(mobileNo);
		}
		return "Err-Unknown request " + reqstCod;
	}
}
