/*
 * Turns a response body stream into a TaskResult; BaseAsyncTask calls it on its background thread.
 */
package com.cyletra.bwhttp;

import java.io.InputStream;

public interface BaseParser {
	public TaskResult parse(InputStream stream);
}
