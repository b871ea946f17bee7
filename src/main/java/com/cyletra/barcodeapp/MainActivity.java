/*
 * Drives the token entry screen: the user enters a customer code and a painter mobile number,
 * scans one or more barcodes, checks them with the server, then saves them. Each text field and
 * button calls httpSend with a request code; httpSend reads the current form, validates it and
 * starts a BaseAsyncTask, and the shared callback updates the views for that code. Session values
 * stored by LoginScn are read in onCreate, and randNumb goes with every request. Buttons open up
 * step by step: scan after the painter lookup, check after the scan loop ends, save after a check,
 * and clear after a successful save.
 */
package com.cyletra.barcodeapp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyletra.bwhttp.BaseAsyncTask;
import com.cyletra.bwhttp.ConnectionManager;
import com.cyletra.bwhttp.LibrFunc;
import com.cyletra.bwhttp.MyListingParser;
import com.cyletra.bwhttp.RespInfo;
import com.cyletra.bwhttp.TaskResult;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;

public class MainActivity extends ActionBarActivity {
	ListView barTknNo = null;
	GridView response = null;
	/**
	 * onCreate replaces this list once before giving it to the list view's adapter. After that it
	 * is only changed in place, followed by notifyDataSetChanged so the view refreshes.
	 */
	ArrayList<BarCodeInfo> listBrCd = new ArrayList<BarCodeInfo>();
	ArrayList<RespInfo> listResp = new ArrayList<RespInfo>();
	/**
	 * Adapter for the response grid, rebuilt for each tokenRec or tokenSav reply.
	 */
	ArrayAdapter<String> adapter = null;
	LibrFunc lib = null;
	Button scansBtn = null, checkBtn = null, savesBtn = null, clearBtn = null; 
	/**
	 * Filled from shared preferences in onCreate. loginTyp decides whether the customer code can
	 * be edited.
	 */
	String imeiNumb = "", randNumb = "", loginIdn = "", loginTyp = "", custCode = "", loginNam = "";
	EditText inflNameObj = null, mobileNoObj = null, custCodeObj = null;
	TextView custNameObj = null;
	int scansCnt = 0; 
	boolean debug = true;
		
	private BaseAsyncTask.OnTaskCompleteListener callbackListener = new BaseAsyncTask.OnTaskCompleteListener() {
		@Override
		public void onComplete(TaskResult rs, Activity actvt, String reqstCod, SharedPreferences sharePrf) {
			String responseStr; 
			boolean respnErr; 
			// Any transport error closes the whole screen after the message.
			if (rs.code == TaskResult.CODE_ERROR) {
				Toast.makeText(getApplicationContext(),"Please try again later",Toast.LENGTH_LONG).show();
				actvt.finish();
			} else if (rs.code == TaskResult.CODE_SUCCESS) {
				responseStr = TaskResult.getResultData().toString();
				respnErr = responseStr.regionMatches(true, 0, "Err", 0, 3);
				if (reqstCod.equals("cusNmGet")) {
					// An unknown customer code is wiped and focused so it can be retyped; a known
					// one shows its name.
					if (respnErr) {
						custCodeObj.setText("");
						custCodeObj.requestFocus();
					} else {
						custNameObj.setText(responseStr);						
					}
				} else if (reqstCod.equals("infNmGet")) {
					// A known painter's name is filled in and locked. An unknown number empties
					// and unlocks the field so a name can be typed.
					if (respnErr) {
						inflNameObj.setText("");
						inflNameObj.setEnabled(true);
						inflNameObj.setFocusableInTouchMode(true);
						inflNameObj.requestFocus();
					} else {
						inflNameObj.setText(responseStr);
						inflNameObj.setEnabled(false);
					}
				} else if (reqstCod.equals("tokenRec") && respnErr) {
					Toast.makeText(getApplicationContext(),responseStr,Toast.LENGTH_LONG).show();
					savesBtn.setClickable(false);
					savesBtn.setEnabled(false);
				} else if (reqstCod.equals("tokenRec")) {
					// Rows are split by ~~ and each row by ~ into three fields, then laid out flat
					// so a three-column grid shows one row per token. For example, the row A~B~By
					// X becomes the cells "  A a", "  B" and "By X".
					String[] responseLoc=responseStr.split("~~");
					// Each row must hold at least three fields, and its third field at least two
					// characters, because every row fills exactly three cells.
					String[] valuesTmp, values = new String[responseLoc.length * 3];
					int i, j = 0;
					for (i = 0; i < responseLoc.length; i++) {
						valuesTmp = responseLoc[i].split("~");
						if (valuesTmp[2].substring(0, 2).equals("By")) {
							valuesTmp[0] = "  "+valuesTmp[0]+" a";
							valuesTmp[1] = "  "+valuesTmp[1];
						}
						values[j++] = valuesTmp[0];
						values[j++] = valuesTmp[1];
						values[j++] = valuesTmp[2];
					}
					response = (GridView) findViewById(R.id.response); 
					adapter = new ArrayAdapter<String>(actvt, R.layout.item);
					adapter.addAll(values);  
					response.setAdapter(adapter);
					response.setNumColumns(3);
				} else if (reqstCod.equals("tokenSav")) {
					// The save reply is shown as a single cell, whether it is an error or not.
					adapter = new ArrayAdapter<String>(actvt, R.layout.item);
					adapter.add(responseStr);
					response.setAdapter(adapter);
					response.setNumColumns(1);
					// After a successful save, every button except clear is locked until the form
					// is cleared.
					if (!respnErr) {
						scansBtn.setClickable(false);
						scansBtn.setEnabled(false);
						checkBtn.setClickable(false);
						checkBtn.setEnabled(false);
						savesBtn.setClickable(false);
						savesBtn.setEnabled(false);
						clearBtn.setClickable(true);
						clearBtn.setEnabled(true);
					}
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		scansBtn = (Button) findViewById(R.id.scansBtnIdn); 
		checkBtn = (Button) findViewById(R.id.checkBtnIdn);
		savesBtn = (Button) findViewById(R.id.savesBtnIdn); 
		clearBtn = (Button) findViewById(R.id.clearBtnIdn); 
        inflNameObj = (EditText) findViewById(R.id.inflNameIdn);
        mobileNoObj = (EditText) findViewById(R.id.mobileNoIdn);
        custCodeObj = (EditText) findViewById(R.id.custCodeIdn);
        custNameObj = (TextView) findViewById(R.id.custName);
        // The digit check looks only at the last character; if it is not a digit, the whole field
        // is cleared, not just that character.
        mobileNoObj.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if( s.length() > 0) {
                	char lastChar = s.charAt (s.length() - 1);
                	if( lastChar >= '0' && lastChar <= '9') { 
                		System.out.println("ok");
                	} else {
                		s.clear(); 
                	}
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	// onTextChanged runs on every edit, so deleting a digit and retyping it sends the
            	// painter lookup again. The customer-code warning also appears on every edit while
            	// that code is shorter than eight characters.
            	if (s.length() == 10) {
    				httpSend("infNmGet");
            	}
                if (custCodeObj.length() < 8) {
                	Toast.makeText(getApplicationContext(),"Please enter customer code first",Toast.LENGTH_LONG).show();
                }
            }
        });
        custCodeObj.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	// Reaching exactly eight characters triggers the customer-name lookup.
            	if (s.length() == 8) {
            		httpSend("cusNmGet");
            	}
            }
        });
		listBrCd = new ArrayList<BarCodeInfo>();
		barTknNo = (ListView) findViewById(R.id.barTknNo);
		barTknNo.setAdapter(new CustomAdapter(this, listBrCd));
		lib = new LibrFunc();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		randNumb = settings.getString("randNumb","");
		loginTyp = settings.getString("loginTyp","");
		loginIdn = settings.getString("loginIdn","");
		loginNam = settings.getString("loginNam","");
		imeiNumb = settings.getString("imeiNumb","");
		TextView loginNamIdn = (TextView) findViewById(R.id.loginNamIdn);
		loginNamIdn.setText("Welcome "+loginNam);
		// Login type E gets an empty, editable customer code. Any other type is fixed to its own
		// login id, and because the watcher is already attached, an eight-character id fires the
		// name lookup right away.
		if (loginTyp.equals("E")) {
			custCodeObj.setEnabled(true);
			custCodeObj.setText("");
		} else {
			custCodeObj.setEnabled(false);
			custCodeObj.setText(loginIdn);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item is consumed with no action.
		return true;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scansBtnIdn:
			IntentIntegrator scanIntegrator = new IntentIntegrator(this);
			scanIntegrator.initiateScan();
			break;
		case R.id.checkBtnIdn:
			httpSend("tokenRec");
		    break;
		case R.id.savesBtnIdn:
			httpSend("tokenSav");
		    break;
		case R.id.clearBtnIdn:
			// Clearing the fields also fires their text watchers, but the lengths become zero, so
			// no lookup is sent.
			custCodeObj.setText("");
			custNameObj.setText("");
			inflNameObj.setText("");
			mobileNoObj.setText("");
			listBrCd.clear(); 
			((CustomAdapter) barTknNo.getAdapter()).notifyDataSetChanged();
			adapter.clear();
			((TextView) findViewById(R.id.tokenNoIdn)).setText("");
			((TextView) findViewById(R.id.bartknNmIdn)).setText("");
			scansBtn.setClickable(true);
			scansBtn.setEnabled(true);
			clearBtn.setClickable(false);
			clearBtn.setEnabled(false);
            mobileNoObj.setFocusableInTouchMode(true);
            mobileNoObj.requestFocus();
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    // parseActivityResult returns null for results that did not come from the scanner. Null
	    // contents mean the user left the scanner without a code, which ends the loop and allows
	    // the check.
	    IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
	    if (scanningResult != null) {
	        String scanContent = scanningResult.getContents();
	        if (scanContent != null) {
	        	// Each scanned code is appended and the scanner is reopened, so one press of scan
	        	// can collect many tokens.
	        	scansCnt++;
	    		BarCodeInfo bci = new BarCodeInfo(); 
	    		bci.barTknNoSet(scanContent);
	    		listBrCd.add(bci);
	    		((CustomAdapter) barTknNo.getAdapter()).notifyDataSetChanged();
	    		// keep scanning until the scanner returns without content
	    		IntentIntegrator scanIntegrator = new IntentIntegrator(this);
	    		scanIntegrator.initiateScan();
	        } else {
	        	checkBtn.setClickable(true);
	        	checkBtn.setEnabled(true);
	        }
	    }
	}
	
	/**
	 * Builds one request from the current form. inflName is encoded once here, so both the
	 * blank-name check and the value that is sent use the encoded text.
	 */
	public void httpSend(String reqstCod) {
		BaseAsyncTask mAsyncTask = new BaseAsyncTask();
		mAsyncTask.setRequestType(ConnectionManager.GET_REQUEST);
		mAsyncTask.setCallbackListener(callbackListener);
		mAsyncTask.setParser(new MyListingParser());
		mAsyncTask.setReqstCod(reqstCod);
		mAsyncTask.setActivity(this);
		String inflName = inflNameObj.getText().toString();
		inflName = lib.encodeHtmlTag(inflName);
		String mobileNo = mobileNoObj.getText().toString();
		String custCode = custCodeObj.getText().toString();
		// Scanning is enabled as soon as the painter lookup is sent, without waiting for its
		// reply.
		if (reqstCod.equals("infNmGet")) {
			if (custCode.length() != 8) {
	        	Toast.makeText(getApplicationContext(),"Invalid Customer Code",Toast.LENGTH_SHORT).show();
			} else {
				mAsyncTask.addParam("reqstCod", reqstCod);
				mAsyncTask.addParam("randNumb", randNumb);
				mAsyncTask.addParam("custCode", lib.encodeHtmlTag(custCode));
				mAsyncTask.addParam("mobileNo", mobileNo);
				mAsyncTask.execute();
				scansBtn.setClickable(true);
				scansBtn.setEnabled(true);
			}
		} else if (reqstCod.equals("cusNmGet")) {
			if (custCode.length() != 8) {
				custCodeObj.requestFocus();
	        	Toast.makeText(getApplicationContext(),"Invalid Customer Code",Toast.LENGTH_SHORT).show();
			} else {
				mAsyncTask.addParam("reqstCod", reqstCod);
				mAsyncTask.addParam("randNumb", randNumb);
				mAsyncTask.addParam("custCode", lib.encodeHtmlTag(custCode));
				mAsyncTask.execute();
			}
		} else if (reqstCod.equals("tokenRec") || reqstCod.equals("tokenSav")) {
			String reqstFld = "";
			// Each token is encoded and followed by ~, and the last ~ is then cut. For example, X
			// and Y give X~Y. An empty list leaves reqstFld empty and sends nothing.
			for(BarCodeInfo info: listBrCd) {
				reqstFld += lib.encodeHtmlTag(info.barTknNoGet())+"~";
			}
			if (!reqstFld.equals("")) {
				reqstFld = reqstFld.substring(0, reqstFld.length() - 1);
				mAsyncTask.addParam("reqstFld", reqstFld);
				mAsyncTask.addParam("randNumb", randNumb);
				mAsyncTask.addParam("custCode", lib.encodeHtmlTag(custCode));
				// A check needs only the tokens and the customer code. Save is enabled as soon as
				// the check is sent, and the callback disables it again if the reply is an error.
				if (reqstCod.equals("tokenRec")) {
		        	Toast.makeText(getApplicationContext(),"Submit Clicked,Checking",Toast.LENGTH_SHORT).show();
					mAsyncTask.addParam("reqstCod", reqstCod);
					mAsyncTask.execute();
					savesBtn.setClickable(true);
					savesBtn.setEnabled(true);
				} else {
					// Save checks the fields in a fixed order: a 10-digit mobile number, then an
					// 8-character customer code, then a non-empty painter name. Only the first
					// failure is reported.
					if (mobileNo.length() != 10) {
						Toast.makeText(getApplicationContext(),"Invalid Mobile Number",Toast.LENGTH_SHORT).show();
					} else if (custCode.length() != 8) {
						Toast.makeText(getApplicationContext(),"Invalid Customer Code",Toast.LENGTH_SHORT).show();
					} else if (inflName.length() < 1) {
						Toast.makeText(getApplicationContext(),"Painter Name cannot be blank",Toast.LENGTH_SHORT).show();
					} else {
			        	Toast.makeText(getApplicationContext(),"Submit Clicked, Posting",Toast.LENGTH_SHORT).show();
						mAsyncTask.addParam("reqstCod", reqstCod);
						mAsyncTask.addParam("inflName", inflName);
						mAsyncTask.addParam("mobileNo", mobileNo);
						mAsyncTask.execute();
					}
				}
			} else {
				Toast.makeText(getApplicationContext(), "No data", Toast.LENGTH_LONG).show();
			}
		}
	}
}
