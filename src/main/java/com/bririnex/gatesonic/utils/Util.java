package com.bririnex.gatesonic.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.bririnex.phonetools.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.regex.Pattern;

public class Util {

	/**
	 * Local part of 1 to 256 characters, a domain label of up to 65 characters, then one or more
	 * dot-separated labels of up to 26 characters each.
	 */
	private static final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile("[a-zA-Z0-9+._%\\-+]{1,256}" + "@" + "[a-zA-Z0-9][a-zA-Z0-9-]{0,64}" + "(" + "\\." + "[a-zA-Z0-9][a-zA-Z0-9-]{0,25}" + ")+");

	/**
	 * Method responsible to validate the given input string format as an valid
	 * email address.
	 * @param aEmail String representing the email to be validated
	 * @return true if the string parameter is a valid email address.
	 */
	public static boolean isEmailValid(String aEmail) {
		boolean isValid = false;
		try {
			// A null argument throws inside the try. The catch turns it into a false result.
			isValid = EMAIL_ADDRESS_PATTERN.matcher(aEmail).matches();
		} catch (Exception e) {
			Log.e("Error validating email in form.");
		}
		return isValid;
	}

	public static boolean isDeviceOnline(Context aContext) {
		ConnectivityManager cm = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return (netInfo != null && netInfo.isConnectedOrConnecting());
	}
	
	/**
	 * Tests a TCP connect to the URL's host and port, with a 2000 ms timeout per attempt. After a
	 * failure it waits 500 ms and makes one second attempt.
	 */
	public static boolean isHostReachable(String aHost) {
		boolean isOnline = false;
		int timeoutMs = 2000;
		int port = 0;
		URL url = null;
		if (TextUtils.isEmpty(aHost) ) {
			isOnline = false;
		} else {
			try (Socket sock = new Socket()) {
				url = new URL(aHost);
				if( url.getPort() > 0 ) {
					port = url.getPort();
				} else {
					port = url.getDefaultPort();
				}
				InetAddress address = InetAddress.getByName(url.getHost());
				SocketAddress sockaddr = new InetSocketAddress(address, port);

				sock.connect(sockaddr, timeoutMs);
				isOnline = true;
			}
			catch(Exception e) {
				Log.e("Error connecting socket first time. " + e.getMessage());
				try (Socket sock = new Socket()) {
					SystemClock.sleep(500L);
					// If the first attempt failed inside new URL, url is still null here. That
					// throws again, the second catch handles it, and the method returns false.
					InetAddress address = InetAddress.getByName(url.getHost());
					SocketAddress sockaddr = new InetSocketAddress(address, port);

					sock.connect(sockaddr, timeoutMs);
					isOnline = true;
				}
				catch(Exception e2) {
					Log.e("Error connecting socket second time. " + e2.getMessage());
				}
			}
		}
		return isOnline;
	}
	
	/**Returns the device ID that uniquely identifies the user.
	 * @param aContext Context used to reach the telephony service.*/
    public static String getDeviceId(Context aContext) {
            // Returns the placeholder "000-000-000" when no id is available or reading it throws.
            String deviceId;

            try{
                    TelephonyManager manager = (TelephonyManager) aContext.getSystemService( Context.TELEPHONY_SERVICE );
                    deviceId = ( manager != null ) ? manager.getDeviceId() : null;

                    if (deviceId == null) {
                            deviceId = "000-000-000";
                    }
            }catch(Exception e){
                    deviceId = "000-000-000";
                    Log.e("Can't read imei number");
            }

            return deviceId;
    }
	
	/** Method that retrieves stream from a given url address
	 * @param aUrlStr String representing the url address.
	 * */
	public static InputStream retrieveStream( String aUrlStr ) {
		InputStream inputStream = null;
		try{
			URL url = new URL( aUrlStr );
			/* Open a connection to that URL. */
			URLConnection urlConn = url.openConnection();
			/* 
			 * Define InputStreams to read from the URLConnection.
			 * uses get instead of post method.
			 */
			if ( !( urlConn instanceof HttpURLConnection ) ){
				throw new IOException ("URL is not an Http URL");
			}
			HttpURLConnection httpConn = (HttpURLConnection)urlConn;
			httpConn.setAllowUserInteraction(false);
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestMethod("GET");
			httpConn.connect();
			if( httpConn.getResponseCode() == HttpURLConnection.HTTP_OK ){
				inputStream = httpConn.getInputStream();
			}
		}
		catch ( MalformedURLException e ){
			Log.e( "Error : " + e.getMessage() );
		}
		catch (IOException e){
			Log.e( e.getMessage() );
		}
		return inputStream;
	}
	
	/** Method that retrieve the content of a given asset html document.
	 * @param aHtmlTitle String representing the file name.
	 * @param aApplication Application instance associated with the context.
	 * @return String representing the html content or null if it fails.*/
	public static String getHtlmContent( String aHtmlTitle, Application aApplication ){
		String htmlContent = null;
		try{
			InputStream data = aApplication.getAssets().open( aHtmlTitle );
			// Reads the whole asset with one read call sized by available().
			int size = data.available();
			byte[] buffer = new byte[size];
			data.read( buffer );
			data.close();
			htmlContent = new String( buffer );
		}
		catch( IOException ioexec ){
			Log.e( ioexec.getMessage() );
		}
		return htmlContent;
	}
	
	/**
	 * Returns true for an empty subset. Duplicates are checked one by one through contains.
	 */
	public static boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}
	
	/** Calculate the age based on a given birth date.
	 * @param aYear given year from birth date.
	 * @param aMonth given month from birth date.
	 * @param aDay given day from birth date.
	 * @return age in years*/
	public static int calculateAgeByDate(int aYear, int aMonth, int aDay) {

		GregorianCalendar cal = new GregorianCalendar();
		int y, m, d, a;

		y = cal.get(Calendar.YEAR);
		m = cal.get(Calendar.MONTH);
		d = cal.get(Calendar.DAY_OF_MONTH);
		cal.set(aYear, aMonth, aDay);
		a = y - cal.get(Calendar.YEAR);
		if ((m < cal.get(Calendar.MONTH))	|| ((m == cal.get(Calendar.MONTH)) && (d < cal.get(Calendar.DAY_OF_MONTH)))) {
			--a;
		}
		if (a < 0){
			throw new IllegalArgumentException("Age < 0");
		}
		return a;
	}

	/** Method that retrieve the real file path of a given uri.
	 * @param aContext Context instance.
	 * @param aContentUri Uri instance.
	 * @return String representing the absolute path.*/
	public static String getRealPathFromURI(Context aContext, Uri aContentUri) {
		Cursor cursor = null;
		try { 
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = aContext.getContentResolver().query(aContentUri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	public static String encodeBitmapToBase64( Bitmap aBitmapImage ) {
	    String encodedImage = null;
	    try{
		    ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    // Uses JPEG at quality 100, so any alpha channel is lost. Returns null when the bitmap
		    // is null or encoding fails.
		    aBitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		    encodedImage = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
		    
	    }catch(Exception e ){
	    	Log.e( "Error decode bitmap to string base64. " + e.getMessage() );
	    }
	    return encodedImage;
	}
	
	public static Bitmap decodeBase64ToBitmap( String aEncodedImageText ) {
		byte[] decodedByte = Base64.decode(aEncodedImageText, Base64.DEFAULT);
		// Returns null when the bytes are not a decodable image.
		return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
	}
	
	/**
     * Convert device density independent pixels to pixels.
     */
	public static int convertDensityIndependentPixelsToPixel(int aDIP, Context aContext) {
	   float density = aContext.getResources().getDisplayMetrics().density;
	   // For example, 10 dip at a density of 2.75 gives 27.5, which rounds to 28 px.
	   return Math.round(aDIP * density);
	}
	
	public static void makeDeviceVibrate(Context aContext){
		try{
			// The pattern alternates wait and vibrate periods in milliseconds. The -1 means it
			// plays once without repeating.
			long[] vibrationPattern = { 10, 500, 10, 500 };
			Vibrator mVibrator = (Vibrator) aContext.getSystemService(Context.VIBRATOR_SERVICE);
			if( mVibrator != null ){
				mVibrator.vibrate(vibrationPattern, -1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void hideKeyboard(Activity aActivity, View aView){
		if(aView == null || aActivity == null){
			return;
		}
		InputMethodManager imm = (InputMethodManager)aActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(aView.getWindowToken(), 0);
    }
	
	/**
	 * The result is an empty string when no server URL has been set.
	 */
	public static String getServerUrl(Activity aActivity) {
		return AppPreferenceManager.getInstance(aActivity).getServerUrl();
	}

	public static String getServicePath(Activity aActivity) {
		return getServerUrl(aActivity) + Common.SERVICE_PATH;
	}
	
	public static String getSonicServerUrl(Activity aActivity) {
		return AppPreferenceManager.getInstance(aActivity).getSonicServerUrl();
	}

}
