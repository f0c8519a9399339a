/*
 * Gson model for the account-registration reply: the error fields plus the new account ID.
 */
package com.bririnex.gatesonic.ws.json;

import com.google.gson.annotations.SerializedName;

public class RegisterAccountResponse {

	@SerializedName("RegisterAccountResult")
	public RegisterAccountResp responseObj;
	
	public static class RegisterAccountResp extends BaseResponse {

		@SerializedName("AccountID")
		public String AccountID;
	}
}
