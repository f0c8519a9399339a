/*
 * Gson model for the session login reply. It wraps the error fields and a flag for face biometric
 * use.
 */
package com.bririnex.gatesonic.ws.json;

import com.google.gson.annotations.SerializedName;

public class LoginSessionAccountResponse {

	@SerializedName("LoginSessionAccountResult")
	public LoginSessionAccountResp responseObj;
	
	public static class LoginSessionAccountResp extends BaseResponse {
		/**
		 * Stays false when the JSON omits this key.
		 */
		@SerializedName("CanUseFaceBiometricAutentication")
		public boolean CanUseFaceBiometricAutentication;
	}
}
