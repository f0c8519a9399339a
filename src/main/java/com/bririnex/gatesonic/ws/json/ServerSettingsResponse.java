/*
 * Gson model for the settings reply. The object under "GetSettingsResult" becomes responseObj,
 * holding the error fields and three sonic authentication strings.
 */
package com.bririnex.gatesonic.ws.json;

import com.google.gson.annotations.SerializedName;

public class ServerSettingsResponse {

	@SerializedName("GetSettingsResult")
	public SettingsResp responseObj;
	
	public static class SettingsResp extends BaseResponse {

		@SerializedName("SonicAuthKey")
		public String SonicAuthKey;
		
		@SerializedName("SonicAuthUserName")
		public String SonicAuthUserName;
		
		@SerializedName("SonicAuthServerURL")
		public String SonicAuthServerURL;
	}
}
