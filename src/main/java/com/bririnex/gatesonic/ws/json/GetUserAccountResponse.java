/*
 * Gson model for the user-account reply: the object under "GetUserAccountResult" becomes
 * responseObj. It carries the error fields plus the account's identity, contact data, face URL and
 * PIN.
 */
package com.bririnex.gatesonic.ws.json;

import com.google.gson.annotations.SerializedName;

public class GetUserAccountResponse {

	@SerializedName("GetUserAccountResult")
	public GetUserAccountResp responseObj;
	
	public static class GetUserAccountResp extends BaseResponse {
		@SerializedName("AccountID")
		public String AccountID;	
		
		@SerializedName("Email")
		public String Email;	

		@SerializedName("Name")
		public String Name;	

		@SerializedName("LastName")
		public String LastName;	

		@SerializedName("FaceURL")
		public String FaceURL;	

		@SerializedName("Pin")
		public String Pin;	
	}
}
