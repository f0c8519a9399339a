/*
 * Gson model for the session logout reply, which carries only the error fields.
 */
package com.bririnex.gatesonic.ws.json;

import com.google.gson.annotations.SerializedName;

public class LogoutSessionAccountResponse {

	@SerializedName("LogoutSessionAccountResult")
	public LogoutSessionAccountResp responseObj;
	
	public static class LogoutSessionAccountResp extends BaseResponse {
	}
}
