/*
 * Logs the device in by its IMEI as soon as the screen opens, with a user name and password form
 * as the fallback that registers the IMEI with the server. onCreate reads the IMEI and sends an
 * appLogin GET, and the submit button sends an imeiUpdt POST. Both requests go through httpSend,
 * which builds a BaseAsyncTask, and both reply to one shared callback that branches on the request
 * code. A successful login stores the session fields and opens MainActivity; a successful IMEI
 * update restarts this screen so appLogin runs again.
 */
package com.cyletra.barcodeapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cyletra.bwhttp.BaseAsyncTask;
import com.cyletra.bwhttp.ConnectionManager;
import com.cyletra.bwhttp.LibrFunc;
import com.cyletra.bwhttp.MyListingParser;
import com.cyletra.bwhttp.TaskResult;

public class LoginScn extends ActionBarActivity {

	/**
	 * imeiNumb is filled in onCreate before the first request; userName and password are read from
	 * the form only when submit is pressed.
	 */
	String imeiNumb = "", userName = "", password = "";
	LibrFunc lib = null;
	SharedPreferences sharePrf = null;

	private BaseAsyncTask.OnTaskCompleteListener callbackListener = new BaseAsyncTask.OnTaskCompleteListener() {
		@Override
		public void onComplete(TaskResult rs, Activity actvt, String reqstCod, SharedPreferences sharePrf) {
			String responseStr; 
			boolean respnErr; 
			if (rs.code == TaskResult.CODE_ERROR) {
				// Errors whose message starts with the seven-character prefix Err-01- are shown as
				// they are; any other error gets a generic message.
				if ((rs.message.substring(0,7)).equals("Err-01-")) {	
					Toast.makeText(getApplicationContext(),rs.message, Toast.LENGTH_LONG).show();
				} else {
				Toast.makeText(getApplicationContext(),"Please try again later",Toast.LENGTH_LONG).show();
				}
			} else if (rs.code == TaskResult.CODE_SUCCESS) {
				responseStr = TaskResult.getResultData().toString();
				// Case-insensitive test of the first three characters, so a body starting with err
				// or ERR counts as a server-side failure even though the transport succeeded.
				respnErr = responseStr.regionMatches(true, 0, "Err", 0, 3);
				SharedPreferences.Editor sessMgmt=sharePrf.edit();
				if (reqstCod.equals("appLogin")) {
					if (respnErr) {
						Toast.makeText(getApplicationContext(),"Your Imei Number : "+imeiNumb+" is not updated on SPARSH. Please login to update the same.",Toast.LENGTH_LONG).show();
					} else {
						// A login reply is four fields split by ~~. MainActivity reads them back
						// under these same keys, so the key names must match there.
						String[] responseLoc=responseStr.split("~~");
						sessMgmt.putString("randNumb", responseLoc[0]);
						sessMgmt.putString("loginTyp", responseLoc[1]);
						sessMgmt.putString("loginIdn", responseLoc[2]);
						sessMgmt.putString("loginNam", responseLoc[3]);
						sessMgmt.putString("imeiNumb", imeiNumb);
						// commit() writes synchronously, so the values are stored before
						// MainActivity's onCreate reads them.
						sessMgmt.commit();
						Intent intent = new Intent(actvt,MainActivity.class);
					    startActivity(intent);
					    finish();
					}
				} else if (reqstCod.equals("imeiUpdt")) {
					Log.d("onComplete","responseStr : "+responseStr);
					Toast.makeText(getApplicationContext(),responseStr,Toast.LENGTH_LONG).show();
					if (!respnErr) {
						// Restarting this screen runs onCreate again, which repeats the appLogin
						// request with the now-registered IMEI.
						Intent intent = new Intent(actvt,LoginScn.class);
						intent.putExtra("libObj",lib.toString());
						startActivity(intent);
					    finish();
					}
				}
			}
		}
	};
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		lib = new LibrFunc();
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		imeiNumb = tm.getDeviceId();
        sharePrf = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		httpSend("appLogin");
	}

	
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.submitBtIdn:
				EditText userNameObj = (EditText) findViewById(R.id.userNameIdn);
				EditText passwordObj = (EditText) findViewById(R.id.passwordIdn);
				userName = userNameObj.getText().toString();
				password = passwordObj.getText().toString();
				httpSend("imeiUpdt");
				break;
		}
	}

	public void httpSend(String reqstCod) {
		BaseAsyncTask mAsyncTask = new BaseAsyncTask();
		mAsyncTask.setRequestType(ConnectionManager.GET_REQUEST);
		mAsyncTask.setCallbackListener(callbackListener);
		mAsyncTask.setParser(new MyListingParser());
		mAsyncTask.setReqstCod(reqstCod);
		mAsyncTask.setActivity(this);
        mAsyncTask.setSharePrf(sharePrf);
        // Every request carries versinNo 3 in addition to its own parameters.
        mAsyncTask.addParam("versinNo","3");
		if (reqstCod.equals("appLogin")) {
			mAsyncTask.addParam("reqstCod", reqstCod);
			mAsyncTask.addParam("imeiNumb", imeiNumb);
			mAsyncTask.execute();
		} else if (reqstCod.equals("imeiUpdt")) {
			// imeiUpdt replaces the GET type set above with POST.
			mAsyncTask.setRequestType(ConnectionManager.POST_REQUEST);
            mAsyncTask.addParam("reqstCod", reqstCod);
            mAsyncTask.addParam("imeiNumb", imeiNumb);
            mAsyncTask.addParam("userName", userName);
            mAsyncTask.addParam("password", password);
            mAsyncTask.execute();
		}
	}
}
