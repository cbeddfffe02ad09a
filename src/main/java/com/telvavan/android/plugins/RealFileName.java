package com.telvavan.android.plugins;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Cordova plugin that turns a content, document or file Uri string into a bare file name.
 */
public class RealFileName extends CordovaPlugin {
	private static final String LOG_TAG = "RealFileName";
	
	/**
	 * Executes the request.
	 * 
	 * @param action The action to execute.
	 * @param args JSONArry of arguments for the plugin.
	 * @param callbackContext The callback context used when calling back into JavaScript.
	 * @return True if the action was valid, or false if not.
	 * @throws JSONException
	 */
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		if (action.equals("get")) {
			// Throws JSONException when args has no first element.
			String path = args.getString(0);
        	get(path, callbackContext);
        	return true;
        }
        // Returning false makes Cordova report the action as invalid.
        return false;
	}
	
	/*
	 * Extracts file name from given path.
	 */
	private void get(String path, CallbackContext callbackContext) {
		// Null or empty paths are rejected before Uri.parse.
		if (path != null && path.length() > 0) {
			String filePath = getPath(this.cordova.getActivity(), Uri.parse(path));
			if (filePath != null) {
				File file = new File(filePath);
				// Deletes < > : " / | ? * from the name, e.g. "a?b*.txt" becomes "ab.txt".
				String name = file.getName().replaceAll("[<>:\"/\\|?*]", "");
				LOG.d(LOG_TAG, "name: %1$s", name);
				callbackContext.success(name);
			} else {
				callbackContext.error("Cannot extract file name from path.");
			}
		} else {
			callbackContext.error("Expected one non-empty string argument.");
		}
	}
	
	/**
	 * Get a file path or display name from a Uri. Storage Access Framework
	 * Documents and Google Photos Uris yield the display name, other content
	 * Uris the _data field, and file Uris their path.
	 *
	 * 
	 * @param context The context.
	 * @param uri The Uri to query.
	 */
	private String getPath(final Context context, final Uri uri) {
	    
	    final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	    String result = null;
	    
	    // This runs before the plain content scheme check because document Uris are content Uris
	    // too; isDocumentUri needs KitKat or later.
	    if (isKitKat && DocumentsContract.isDocumentUri(context, uri)) {
	        
	    	LOG.d(LOG_TAG, "KitKat+ and Document Uri");
	        result = getDisplayNameColumn(context, uri, null, null);
	    }
	    else if (isGooglePhotosUri(uri)) {
	    	result = getDisplayNameColumn(context, uri, null, null);
	    }
	    else if ("content".equalsIgnoreCase(uri.getScheme())) {
	        // Other content Uris are queried for _data; a missing row yields null.
	        result = getDataColumn(context, uri, null, null);
	    }
	    else if ("file".equalsIgnoreCase(uri.getScheme())) {
	    	LOG.d(LOG_TAG, "file");
	        // The full path is returned; get() keeps only its last segment.
	        result = uri.getPath();
	    }
	    
	    return result;
	}
	
	/**
	 * Get the value of the _data column for this Uri. This is useful for
	 * MediaStore Uris, and other file-based ContentProviders.
	 * 
	 * @param context The context.
	 * @param uri The Uri to query.
	 * @param selection (Optional) Filter used in the query.
	 * @param selectionArgs (Optional) Selection arguments used in the query.
	 * @return The value of the _data column, which is typically a file path.
	 */
	private String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
	    
		LOG.d(LOG_TAG, "content: %1$s", uri.getAuthority());
		String val = null;
		Cursor cursor = null;
	    String[] projection = { "_data" };
	    
	    try {
	        cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
	        if (cursor != null && cursor.moveToFirst()) {
	            // Throws when the provider returns no _data column; the finally block still closes
	            // the cursor.
	            final int column_index = cursor.getColumnIndexOrThrow(projection[0]);
	            val = cursor.getString(column_index);
	            LOG.d(LOG_TAG, "%1$s: %2$s", projection[0], val);
	        }
	    } 
	    finally {
	        if (cursor != null)
	        	cursor.close();
	    }
	    
	    return val;
	}
	
	/**
	 * Get the value of the DISPLAY_NAME column for this Uri, with the extension
	 * for its MIME type appended when missing.
	 * 
	 * @param context The context.
	 * @param uri The Uri to query.
	 * @param selection (Optional) Filter used in the query.
	 * @param selectionArgs (Optional) Selection arguments used in the query.
	 * @return The value of the DISPLAY_NAME column, which is typically a file name.
	 */
	private String getDisplayNameColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
	    
	    LOG.d(LOG_TAG, "content: %1$s", uri.getAuthority());
	    Cursor cursor = null;
	    // mime_type supplies the extension when the display name lacks one.
	    String[] projection = { OpenableColumns.DISPLAY_NAME, "mime_type" };
	    String displayName;
	    try {
	        cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
	        // A null or empty cursor gives null, which get() reports as an error.
	        if (cursor == null || !cursor.moveToFirst())
	            return null;
	        
	        int index = cursor.getColumnIndexOrThrow(projection[0]);
	        displayName = cursor.getString(index);
	        index = cursor.getColumnIndexOrThrow(projection[1]);
	        String mime = cursor.getString(index);
	        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
	        // A null extension, e.g. for an unknown MIME type, leaves the display name unchanged.
	        if (ext != null) {
	        	String dot_ext = String.format(".%1$s", ext);
		        if (!displayName.endsWith(dot_ext)) {
		        	// For ext "jpeg", a name already ending in ".jpg" is kept as is; otherwise
		        	// ".jpg" rather than ".jpeg" is appended.
		        	if ("jpeg".equals(ext))
		        		dot_ext = ".jpg";
		        	if (!displayName.endsWith(dot_ext))
		        		displayName += dot_ext;
		        }
	        }
	        LOG.d(LOG_TAG, "%1$s: %2$s; mime: %3$s; ext: %4$s", projection[0], displayName, mime, ext);
	    } 
	    finally {
	        if (cursor != null)
	        	cursor.close();
	    }
	    
	    return displayName;
	}
	
	/**
	 * @param uri The Uri to check.
	 * @return Whether the Uri authority is Google Photos.
	 */
	private boolean isGooglePhotosUri(Uri uri) {
	    return "com.google.android.apps.photos.content".equals(uri.getAuthority());
	}
}
