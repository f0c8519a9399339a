/*
 * Gson model for the account-update reply: the error fields plus an account ID.
 */
package com.bririnex.gatesonic.ws.json;

import com.google.gson.annotations.SerializedName;

public class UpdateAccountResponse {

	@SerializedName("UpdateAccountResult")
	public UpdateAccountResp responseObj;
	
	public static class UpdateAccountResp extends BaseResponse {

		@SerializedName("AccountID")
		public String AccountID;
	}
}
