/*
 * An Activity subclass holding two helpers. encodeHtmlTag replaces a fixed set of reserved ASCII
 * characters with their percent-escapes. sendSMSMessage shows a long "SMS sent." toast unless
 * obtaining the default SmsManager throws, in which case it shows a failure toast instead.
 */
package com.cyletra.bwhttp;

import android.support.v7.app.ActionBarActivity;
import android.telephony.SmsManager;
import android.widget.Toast;

public class LibrFunc extends ActionBarActivity {
	/**
	 * Returns null for null. Characters not listed, including letters, digits and non-ASCII, pass
	 * through unchanged. Example: "a b&c" becomes "a%20b%26c". Because '%' is itself escaped, an
	 * already-escaped "%20" becomes "%2520".
	 */
	public String encodeHtmlTag(String tag) {
		if (tag == null) {
			return null;
		}
		int i;
		int retLen = tag.length();
		// The capacity only presizes the buffer; each input character adds at most three output
		// characters.
		StringBuffer newTag = new StringBuffer(retLen * 6);

		for (i = 0; i < retLen; i++) {
			char ch = tag.charAt(i);
			if (ch == ' ')
				newTag.append("%20");
			else if (ch == '!')
				newTag.append("%21");
			else if (ch == '#')
				newTag.append("%23");
			else if (ch == '%')
				newTag.append("%25");
			else if (ch == '&')
				newTag.append("%26");
			else if (ch == '(')
				newTag.append("%28");
			else if (ch == ')')
				newTag.append("%29");
			else if (ch == '+')
				newTag.append("%2B");
			else if (ch == '/')
				newTag.append("%2F");
			else if (ch == ':')
				newTag.append("%3A");
			else if (ch == ';')
				newTag.append("%3B");
			else if (ch == '<')
				newTag.append("%3C");
			else if (ch == '=')
				newTag.append("%3D");
			else if (ch == '>')
				newTag.append("%3E");
			else if (ch == '?')
				newTag.append("%3F");
			else if (ch == '@')
				newTag.append("%40");
			else if (ch == '[')
				newTag.append("%5B");
			else if (ch == '\\')
				newTag.append("%5C");
			else if (ch == ']')
				newTag.append("%5D");
			else
				newTag.append(ch);
		}
		return newTag.toString();
	}
	
	/**
	 * getApplicationContext needs an attached activity context, so this only works on a running
	 * instance.
	 */
	protected void sendSMSMessage() {
		try {
			SmsManager.getDefault();
			Toast.makeText(getApplicationContext(), "SMS sent.",
					Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(),
					"SMS failed, please try again.", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}
}
