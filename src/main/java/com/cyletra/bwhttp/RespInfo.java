/*
 * Splits one '~'-separated response string into fields. Only the first four of the ten fields are
 * ever filled; the rest always stay empty strings. Example: "A~B~C~D~E" gives A, B, C, D in fields
 * one to four, and E is ignored.
 */
package com.cyletra.bwhttp;

public class RespInfo {
	private String response = "";
	private String respFl01 = "";
	private String respFl02 = "";
	private String respFl03 = "";
	private String respFl04 = "";
	private String respFl05 = "";
	private String respFl06 = "";
	private String respFl07 = "";
	private String respFl08 = "";
	private String respFl09 = "";
	private String respFl10 = "";
	
	public void responseSet(String responseRef)
	{
		this.response = responseRef;
		
		// split drops trailing empty pieces, so an input made only of '~' characters yields an
		// empty array and the next line throws ArrayIndexOutOfBoundsException. Null input throws
		// NullPointerException.
		String[] respArr=this.response.split("~");
		
		respFl01 = respArr[0];
		
		// Fields with no matching piece keep their previous value: empty on a fresh object, or
		// whatever an earlier call left if the object is reused.
		if(respArr.length > 1)
		{
			respFl02 = respArr[1];
		}
		if(respArr.length > 2)
		{
			respFl03 = respArr[2];
		}
		if(respArr.length > 3)
		{
			respFl04 = respArr[3];
		}
	}
	
	public String respFl01Get()
	{
		return this.respFl01;
	}
	public String respFl02Get()
	{
		return this.respFl02;
	}
	public String respFl03Get()
	{
		return this.respFl03;
	}
	public String respFl04Get()
	{
		return this.respFl04;
	}
	public String respFl05Get()
	{
		return this.respFl05;
	}
	public String respFl06Get()
	{
		return this.respFl06;
	}
	public String respFl07Get()
	{
		return this.respFl07;
	}
	public String respFl08Get()
	{
		return this.respFl08;
	}
	public String respFl09Get()
	{
		return this.respFl09;
	}
	public String respFl10Get()
	{
		return this.respFl10;
	}
}
