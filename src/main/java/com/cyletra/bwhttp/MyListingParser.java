/*
 * A BaseParser that reads the whole response as text and stores it in TaskResult's static data
 * slot. It then returns a result marked success.
 */
package com.cyletra.bwhttp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class MyListingParser implements BaseParser {

	@Override
	public TaskResult parse(InputStream stream) {
		TaskResult result = new TaskResult();
		// The data goes to a static slot shared by all results, not onto this result object, and
		// the next parse overwrites it.
		TaskResult.setResultData(readStream(stream));

		result.code = TaskResult.CODE_SUCCESS;
		return result;
	}

	/**
	 * Lines are joined with no separator, so line breaks are lost. A null stream throws
	 * NullPointerException; read errors are rethrown as RuntimeException after the reader is
	 * closed.
	 */
	private String readStream(InputStream stream) {
		BufferedReader reader = null;
		String line = "", lineAll = "";
		try {
			reader = new BufferedReader(new InputStreamReader(stream));
			while ((line = reader.readLine()) != null) {
				lineAll += line;
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return lineAll;
	}
}
