/*
 * Holds one scanned barcode string, empty until set, for the scan list.
 */
package com.cyletra.barcodeapp;

	public class BarCodeInfo {
	    private String						barTknNo	= "";

	    public void barTknNoSet(String barTknNo) {
	            this.barTknNo = barTknNo;
	    }
	    public String barTknNoGet() {
	            return this.barTknNo;
	    }
	}
