/*
 * Downloads a URL to a local file on a background thread and reports the outcome to native code.
 * startDownload stores the target path and starts the task. doInBackground then streams the
 * response body in 4096-byte chunks, publishing progress as a fraction. It returns true only when
 * the server answers HTTP 200 and the whole body is written. onPostExecute and onProgressUpdate
 * forward success with the path, failure, or progress to native callbacks.
 */
package com.zaldelix.thieves.helpers;

import android.os.AsyncTask;
import android.util.Log;

import appcontext.AppContextHolder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileLoader extends AsyncTask<String, Float, Boolean> {
	private static final String LOG_TAG = "FileLoader";
	
    private String mFileName;
    
    public static String getCacheDir() {
        return AppContextHolder.getInstance().getContext().getCacheDir().getAbsolutePath();
    }
	
	public void startDownload(String url, String to) {
		// Kept for onPostExecute, which receives only the Boolean result and not the parameters.
		mFileName = to;
		// An AsyncTask runs only once, so each download needs a new FileLoader.
		execute(url, to);
	}

	@Override
	protected Boolean doInBackground(String... params) {
	    int count;
	    HttpURLConnection connection = null;
	    InputStream input = null;
	    OutputStream output = null;
	    
		try {
	        URL url = new URL(params[0]);
	        connection = (HttpURLConnection) url.openConnection();

	        connection.connect();

	        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
	            Log.e(LOG_TAG, "Server returned HTTP " + connection.getResponseCode()
	                    + " " + connection.getResponseMessage());
	            return false;
	        }

	        int fileLength = connection.getContentLength();

	        input = connection.getInputStream();

	        output = new FileOutputStream(params[1]);

	        byte data[] = new byte[4096];
	        long total = 0;
	        while ((count = input.read(data)) != -1) {
	            // A cancelled task returns false, but AsyncTask calls onCancelled instead of
	            // onPostExecute, so no native callback fires.
	            if (isCancelled()) {
	                return false;
	            }
	            total += count;
	            // getContentLength returns -1 when the length is unknown, so progress is skipped
	            // in that case; for example, 8192 of 16384 bytes reports 0.5.
	            if (fileLength > 0)
	            	publishProgress((float)total / fileLength);
	            output.write(data, 0, count);
	        }
	        Log.d(LOG_TAG, "File saved: " + params[1]);
	        return true;
	    } catch (Exception e) {
	    	e.printStackTrace();
	        return false;
	    } finally {
	        try {
	        	if (output != null) {
	        		output.flush();
		            output.close();	        		
	        	}
	        	if (input != null) {
		            input.close();        		
	        	}
	        } catch (IOException e) {
	        }

	        if (connection != null)
	            connection.disconnect();
	    }
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			this.onFinished(mFileName);
		} else {
			this.onFailed();
		}
	}
	
	@Override
	protected void onProgressUpdate(Float... progress) {
        super.onProgressUpdate(progress);
        onProgressChanged(progress[0]);
    }
	
	private native void onFinished(String fileName);
	private native void onFailed();
	private native void onProgressChanged(float progress);
}
