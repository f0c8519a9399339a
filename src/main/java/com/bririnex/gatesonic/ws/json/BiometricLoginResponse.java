/*
 * Gson model for the biometric or PIN login reply, whose JSON result key is spelled as shown in
 * the annotation.
 */
package com.bririnex.gatesonic.ws.json;

import com.google.gson.annotations.SerializedName;

public class BiometricLoginResponse {

	@SerializedName("BiometricOrPinCodeAccountAutenticationResult")
	public BiometricLoginResp responseObj;
	
	/**
	 * Keeps the account ID, current amount and last transaction as plain strings, with no parsing.
	 */
	public static class BiometricLoginResp extends BaseResponse {
		@SerializedName("AccountID")
		public String AccountID;	
		
		@SerializedName("CurrentAmmount")
		public String CurrentAmmount;	

		@SerializedName("LastTransaction")
		public String LastTransaction;	
	}
}
