/*
 * No-op hooks for web-service call events; subclasses override only those needed.
 */
package com.bririnex.phonetools;

public class WebServiceCallback
{

	public void onSuccess(Object objValue){}

	public void onFailure(Throwable tr, String errorMessage){}

    public void onStart(){}

    public void onFinish(){}
}
