/*
 * Shared error fields that Gson fills into each result object extending this.
 */
package com.bririnex.gatesonic.ws.json;

import com.google.gson.annotations.SerializedName;

public class BaseResponse {
	@SerializedName("ErrorCode")
	public String ErrorCode;	
	
	@SerializedName("ErrorMessage")
	public String ErrorMessage;
}
