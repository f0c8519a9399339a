package com.soltetec.sonicauth.network;

import android.util.Base64;

import com.soltetec.sonicauth.SoundMode;
import com.soltetec.sonicauth.utilities.Debugger;
import com.soltetec.sonicauth.utilities.Tools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request to the SonicAuth server: the command, its arguments and the app credentials are posted
 * form-encoded to http://<server URL>, and the XML answer is parsed into a {@link Response}.
 */
public class NetRequest
{
    /** Host and port of the server, without a scheme */
    private static String serverUrl = null;
    /**
     * Shared by every request and read at each post, so they must be set before the first one.
     */
    private static String appUsername = null;
    private static String appKey = null;

    /**
     * Must be set before posting. With none, command.toString() throws, and the catch below turns
     * that into a failed response.
     */
    private Command command = null;

    /** Arguments in the order they were added, keyed by their wire names */
    private Map<String, String> arguments = new LinkedHashMap<>();

    public static void setServerURL(String aServerUrl)
    {
        serverUrl = aServerUrl;
    }

    public static void setAppUsername(String aAppUsername)
    {
        appUsername = aAppUsername;
    }

    public static void setAppKey(String aAppKey)
    {
        appKey = aAppKey;
    }

    public void setCommand(Command aCommand)
    {
        command = aCommand;
    }

    public void addArgument(Arguments aName, String aValue)
    {
        // Adding the same name again replaces its value but keeps its first place in the body.
        arguments.put(aName.toString(), aValue);
    }

    /**
     * Posts the command to the server and waits for its answer
     * @return the parsed answer, or a failed response carrying the reason when the request fails
     */
    public Response httpPostRequestSonicAuth()
    {
        try
        {
            StringBuilder body = new StringBuilder();
            // Each value goes through Tools.stringToHtmlString. The keys are wire names and are
            // written as they are.
            body.append("command=").append(Tools.stringToHtmlString(command.toString()));
            body.append("&appUsername=").append(Tools.stringToHtmlString(appUsername));
            body.append("&appKey=").append(Tools.stringToHtmlString(appKey));
            for (Map.Entry<String, String> argument : arguments.entrySet())
            {
                body.append('&').append(argument.getKey()).append('=').append(Tools.stringToHtmlString(argument.getValue()));
            }

            // serverUrl carries no scheme, so one is added here.
            HttpURLConnection connection = (HttpURLConnection) new URL("http://" + serverUrl).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();

            // getResponseCode sends the request if it has not gone yet. Any code but 200 fails
            // without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                return Response.getFailedResponse("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1)
            {
                answer.write(buffer, 0, count);
            }
            in.close();
            // The answer is read whole and decoded as UTF-8 before parsing.
            return new Response(answer.toString("UTF-8"));
        }
        catch (Exception e)
        {
            // Any error, whether network or parsing, becomes a failed response, never an
            // exception, so callers only check isOk.
            Debugger.alert("[httpPostRequestSonicAuth] " + command + ": " + e);
            return Response.getFailedResponse(e.toString());
        }
    }

    /**
     * Asks the server which session's sound the samples carry
     * @param aData 16 bit samples, big endian
     * @param aMode sonic or ultrasonic
     * @param aSlot scan slot granted by the server (sonic mode)
     */
    public Response scanSound(byte[] aData, SoundMode aMode, String aSlot)
    {
        setCommand(Command.SCAN_SOUND);
        addArgument(Arguments.MODE, aMode.toString());
        addArgument(Arguments.SLOT, aSlot);
        // The samples have no Arguments name; they go as "samples", in Base64.
        arguments.put("samples", Base64.encodeToString(aData, Base64.NO_WRAP));
        return httpPostRequestSonicAuth();
    }

    /**
     * Gets the address of the session's sound
     * @return the address as a String, or the {@link Response} that carries the error
     */
    public static Object getOTPData(String aSessionId, String aPassword)
    {
        // A fresh request, so its argument map holds only these two.
        NetRequest request = new NetRequest();
        request.setCommand(Command.GET_OTP_DATA);
        request.addArgument(Arguments.SESSION_ID, aSessionId);
        request.addArgument(Arguments.PASSWORD, aPassword);
        Response response = request.httpPostRequestSonicAuth();

        // The caller tells the answers apart by type: a String is the address, and a Response is
        // the failure. An OK answer with no VALUE is also returned as a Response.
        if (response.isOk() && response.containsName(Arguments.VALUE))
        {
            return response.getTag(Arguments.VALUE).getText();
        }
        return response;
    }
}
