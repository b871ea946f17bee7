/*
 * Runs one HTTP request off the UI thread and hands the parsed result back on the UI thread.
 * Callers configure the embedded ConnectionManager through the setters (URL, type, params,
 * headers), set a parser and listener, and only then call execute. doInBackground fetches the
 * response stream and passes it to the parser. Any exception there becomes an error TaskResult
 * rather than a crash. onPostExecute then gives the listener that result together with the
 * activity, request code and preferences stored on the task.
 */
package com.cyletra.bwhttp;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;

public class BaseAsyncTask extends AsyncTask<Void, Integer, TaskResult> {
	ConnectionManager mConnectionManager = null;
	BaseParser mParser;
	
	Activity activity;
	
	OnTaskCompleteListener mListener;
	
	/**
	 * Never used to build the request; it is only carried through to the listener unchanged, as
	 * are activity and sharePrf.
	 */
	String reqstCod = "";
	SharedPreferences sharePrf = null;
	/**
	 * We initiate connection manager class and set default required data.
	 */
	public BaseAsyncTask() {
		mConnectionManager = new ConnectionManager();
		// The bwhttp.url system property wins when set, otherwise the built-in default is used;
		// setUrl can still replace it before execute.
		mConnectionManager.setUrl(System.getProperty("bwhttp.url", "http://www.appserver.example:8080/ClientApp/NoSec/MobClientCall.jsp"));
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * Performs the request and parses the response with the configured parser.
	 * On failure a result carrying the error message is returned.
	 */
	@Override
	protected TaskResult doInBackground(Void... params) {
		TaskResult rs;
		try {
			InputStream in = mConnectionManager.getHttpInputStream();
			// A null stream, meaning the response had no body, reaches the parser as is. A missing
			// parser throws NullPointerException here, which the second catch turns into an error
			// result.
			return mParser.parse(in);
		} catch (IOException e){
			e.printStackTrace();
			rs = new TaskResult();
			// The result keeps its default CODE_ERROR code, so listeners can tell failure apart
			// from a parser's success code. The exception text is appended directly after the
			// fixed sentence.
			rs.message = "Internal error. Please try later."+e.getMessage();
			return rs;
		} catch (Exception e) {
			e.printStackTrace();
			rs = new TaskResult();
			rs.message = "Internal error. Please try later."+e.getMessage();
			return rs;
		}
	}

	@Override
	protected void onPostExecute(TaskResult result) {
		super.onPostExecute(result);
		// Runs on the UI thread, so a listener that was never set throws NullPointerException
		// here. Unset values arrive as their defaults: activity null, reqstCod empty, sharePrf
		// null.
		mListener.onComplete(result, activity, reqstCod,sharePrf);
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
		mConnectionManager.setRequestType(type);
	}
	
	/**
	 * @param act
	 * The Activity on which the AsyncTask is called.
	 * It is passed to the listener on completion.
	 *  
	 */
	public void setActivity(Activity act) {
	
		this.activity= act;
	}

	/**
	 * @param url
	 *            url for the request
	 */
	public void setUrl(String url) {
		mConnectionManager.setUrl(url);
	}

	/**
	 * Add data as a key value pair.
	 * 
	 * @param name
	 *            parameter name
	 * @param value
	 *            parameter value
	 */
	public void addParam(String name, String value) {
		mConnectionManager.addParam(name, value);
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
		mConnectionManager.addHeader(name, value);
	}

	/**
	 * Set the callback listener
	 * 
	 * @param listener
	 *            instance of the listener
	 */
	public void setCallbackListener(OnTaskCompleteListener listener) {
		mListener = listener;
	}

	/**
	 * DataParser used to parse the result.
	 * 
	 * @param parser
	 *            instance of the required data parser
	 */
	public void setParser(BaseParser parser) {
		mParser = parser;
	}
	
	/*Add data ReqstCod*/
	public void setReqstCod(String rcod) {
		reqstCod = rcod;
	}
	
	/*Add shared preferences*/
	public void setSharePrf(SharedPreferences shprf) {
		sharePrf = shprf;
	}

	/**
	 * Interface to be implemented to receive the result
	 */
	public interface OnTaskCompleteListener {

		public void onComplete(TaskResult result, Activity activity, String reqstcod, SharedPreferences sprf);
	}
}
