/*
 * Collects request settings and sends them as one Apache HttpClient request when
 * getHttpInputStream is called, returning the response body stream. The settings are URL, method,
 * form parameters and headers. POST sends the params as a UTF-8 form-encoded body; GET appends
 * them to the URL as a query string. The params and headers lists only grow, so calling
 * getHttpInputStream again on the same instance sends everything added so far. The result is null
 * when the response has no entity or the request type matches neither constant.
 */
package com.cyletra.bwhttp;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * Manages all the connection function and related methods
 * 
 */

public class ConnectionManager {

	/**
	 * Any mRequestType other than these two values skips both branches, so no request is sent and
	 * null is returned.
	 */
	public static int GET_REQUEST = 0;
	public static int POST_REQUEST = 1;
	private int mRequestType = POST_REQUEST;
	private String url;

	private ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
	private ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();

	/**
	 * Add data as a key value pair.
	 * 
	 * @param name
	 *            parameter name
	 * @param value
	 *            parameter value
	 */
	public void addParam(String name, String value) {
		params.add(new BasicNameValuePair(name, value));
	}

	/**
	 * Add header to the request
	 * 
	 * @param name
	 *            header name
	 * @param value
	 *            header value
	 */
	public void addHeader(String name, String value) {
		headers.add(new BasicNameValuePair(name, value));
	}

	/**
	 * Set Connection Type
	 * 
	 * @param type
	 *            can be either POST_REQUEST or GET_REQUEST,
	 * @see ConnectionManager#POST_REQUEST
	 * @see ConnectionManager#GET_REQUEST
	 */
	public void setRequestType(int type) {
		mRequestType = type;
	}

	/**
	 * @param url
	 *            url for a normal connection
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	public InputStream getHttpInputStream() throws ClientProtocolException, Exception {

		// Fails before any network work; BaseAsyncTask's constructor always supplies a URL, so
		// this only triggers after setUrl(null).
		if (url == null) {
			throw new NullPointerException();
		}
		// A system property is process-wide, so this also affects other HTTP connections made in
		// the same process.
		System.setProperty("http.keepAlive", "false");
		if (mRequestType == POST_REQUEST) {
			HttpPost request = new HttpPost(url);
			// Turns off the Expect: 100-continue handshake, so the body is sent without first
			// waiting for the server's interim reply.
			request.getParams().setParameter("http.protocol.expect-continue",
					false);

			for (int i = 0; i < headers.size(); i++) {
				request.addHeader(headers.get(i).getName(), headers.get(i).getValue());
			}

			// With no params the POST goes out with no body at all.
			if (!params.isEmpty()) {
				HttpEntity httpEntity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
				request.setEntity(httpEntity);
			}

			// A fresh client is created per call; the returned stream must be read and closed by
			// the caller, here the parser.
			DefaultHttpClient mClient = new DefaultHttpClient();
			HttpResponse httpResponse = mClient.execute(request);
			HttpEntity mEntity = httpResponse.getEntity();

			if (mEntity != null) {
				return mEntity.getContent();
			} 

		} else if(mRequestType == GET_REQUEST) {
			String query = "";

			for (int i = 0; i < params.size(); i++) {
				// Example: params a=1 then b=2 give "?a=1&b=2". Names and values are appended
				// exactly as given, with no encoding.
				if (i == 0) {
					query += ("?" + params.get(i).getName() + "="
							+ params.get(i).getValue());
				} else {
					query += ("&" + params.get(i).getName() + "="
							+ params.get(i).getValue());
				}
			}
			DefaultHttpClient mClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url + query);
			for (int i = 0; i < headers.size(); i++) {
				httpGet.addHeader(headers.get(i).getName(), headers.get(i).getValue());
			}
			HttpResponse httpResponse = mClient.execute(httpGet);
			HttpEntity mEntity = httpResponse.getEntity();

			if (mEntity != null) {
				return mEntity.getContent();
			}
		}
		// Reached when the response has no entity or the request type is neither constant.
		return null;
	}
}
