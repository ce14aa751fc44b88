/*
 * Shares named files from the app's internal files directory with another package on request.
 * onReceive checks the sign extra, then extract_data turns each name into a FileProvider URI via
 * extract_file, grants the requesting package read access per URI, and broadcasts the list with
 * action com.sellevan.log_extract.LOGS. For ordered broadcasts, result data reports "Success",
 * "Invalid sign" or the exception text.
 */
package com.sellevan.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class LogsExtractor extends BroadcastReceiver {
	private static final String TAG = "LogExtract";
	
	private final static String PACKAGE_KEY = "package";		
	private final static String SIGN_KEY = "sign";
	private final static String FILES_LIST_KEY = "files";
	
	public LogsExtractor()
	{		
	}
	
	private void extract_data(Context ctx, String package_to, ArrayList<String> files_name)
	{
		// The action given here is replaced by setAction on the next line.
		Intent intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
		intent.setAction("com.sellevan.log_extract.LOGS");
		
		// Names that are missing or outside the files directory are dropped, so the list can be
		// shorter than files_name.
		ArrayList<Uri> uris = new ArrayList<Uri>(files_name.size());
		for(String name : files_name)
		{
			Log.i(TAG, "extract file " + name);
			
			Uri file_uri = extract_file(ctx, name);
			if(file_uri != null)
			{
				uris.add(file_uri);
				ctx.grantUriPermission(package_to, file_uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
		}
		
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);  
		intent.putExtra(PACKAGE_KEY, ctx.getApplicationContext().getPackageName());
		intent.putParcelableArrayListExtra(FILES_LIST_KEY, uris);
		ctx.getApplicationContext().sendBroadcast(intent);
	}

	private Uri extract_file(Context ctx, String name_from)
	{
		File base = ctx.getApplicationContext().getFilesDir();
		File file = new File(base, name_from);
		// The containment check runs before the existence check, so paths outside the directory
		// are never probed.
		if(!is_inside(base, file))
		{
			Log.e(TAG, "file outside files dir " + name_from);
			return null;
		}
		if(file.exists())
		{
			// The authority must match a FileProvider declared in the manifest under this name.
			String authority = ctx.getApplicationContext().getPackageName() + ".fileprovider"; 
			// Marks the file readable by all users, not just the owner.
			file.setReadable(true, false);
			return FileProvider.b(ctx.getApplicationContext(), authority, file);
		}
			
		Log.e(TAG, "file not exists " + name_from);		
		return null;
	}

	private static boolean is_inside(File base, File file)
	{
		try {
			String basePath = base.getCanonicalPath();
			String path = file.getCanonicalPath();
			// Appending the separator stops sibling prefixes: with base /data/x/files, the name
			// "../files2/a" resolves to /data/x/files2/a, which starts with "/data/x/files" but
			// not "/data/x/files/". The base itself ("" or ".") is also rejected.
			return path.startsWith(basePath + File.separator);
		} catch (IOException e) {
			// A path that cannot be canonicalised is treated as outside.
			return false;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Log.i(TAG, "onReceive");
	
		try {
			Bundle extras = intent.getExtras();
			if (extras != null) 
			{
				// A missing key gives "invalid", so the null check only covers an explicit null
				// value.
				CharSequence sign = extras.getCharSequence(SIGN_KEY, "invalid");
				if(sign != null && sign.equals("rbx.sign.valid"))
				{
					CharSequence package_from = extras.getCharSequence(PACKAGE_KEY);					
					ArrayList<String> files_name = extras.getStringArrayList(FILES_LIST_KEY);
						
					// A missing package or file list throws NullPointerException here or in
					// extract_data; the catch below reports the exception text as result data.
					extract_data(context, package_from.toString(), files_name);									
					setResultData("Success");
				}else
				{
					Log.e(TAG, "invalid sign");
					setResultData("Invalid sign");
				}
			}else
			{
				// No result data is set in this case.
				Log.e(TAG, "Extras are null");		
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e.toString());
			setResultData(e.toString()); 
		}
	}
}
