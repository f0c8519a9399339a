package com.soltetec.sonicauth.network;

import com.soltetec.sonicauth.SoundMode;

// SKELETON: to be written for real.
public class NetRequest {
    public static void setServerURL(String aServerUrl) { }
    public static void setAppUsername(String aAppUsername) { }
    public static void setAppKey(String aAppKey) { }
    public void setCommand(Command aCommand) { }
    public void addArgument(Arguments aName, String aValue) { }
    public Response httpPostRequestSonicAuth() { return null; }
    public Response scanSound(byte[] aData, SoundMode aMode, String aSlot) { return null; }
    public static Object getOTPData(String aSessionId, String aPassword) { return null; }
}
