/*
 * Stores the extras of a received broadcast as a JSON string in the default SharedPreferences
 * under STORAGE_KEY; getData reads the string back and clearData removes it.
 */
package com.sellevan.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallReceiver extends BroadcastReceiver {
	private static final String TAG = "InstallReceiver";
	/**
	 * Shared by all three methods; each received broadcast overwrites the previous value.
	 */
	public static final String STORAGE_KEY = "InstallReceiver-data";
	
	public static void clearData(Context ctx)
	{
		try 
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
			// commit writes synchronously before returning.
			prefs.edit().remove(STORAGE_KEY).commit();
    	}
	    catch(Exception e)
	    {
	    	Log.e(TAG, "Exception: " + e.toString());
	    }
	}
	
	public static String getData(Context ctx)
	{
		// Returned unchanged when nothing is stored or reading fails.
		String data = "";
		try 
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
			data = prefs.getString(STORAGE_KEY, "");
    	}
	    catch(Exception e)
	    {
	    	Log.e(TAG, "Exception: " + e.toString());
	    }
		
		return data;
	}
	
	public InstallReceiver()
	{		
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Bundle extras = intent.getExtras();
		
		Log.i(TAG, "onReceive");
	
		try 
		{
    		if (extras != null)
    		{
    			Log.i(TAG, "Extras:");
				for (String key: extras.keySet())
				  Log.e(TAG, key+" -> "+extras.get(key));
				
				JSONObject referrerData = new JSONObject();
				Set<String> keys = extras.keySet();
				for (String key : keys) {
					try {
						// Non-text extras come back null and are skipped, so the JSON holds only
						// string values.
						CharSequence data = extras.getCharSequence(key);
						if (data != null) {
							referrerData.put(key, data);
						}
					} catch (JSONException e) {
					}
				}
	    		
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    		// Replaces any earlier data; a bundle with no text extras stores "{}".
	    		prefs.edit().putString(STORAGE_KEY, referrerData.toString()).commit();
    		}
    		else
    		{
    			Log.e(TAG, "Extras are null");
    		}
    	} 
	    catch(Exception e)
	    {
	    	Log.e(TAG, "Exception: " + e.toString());
	    }
	}
}
