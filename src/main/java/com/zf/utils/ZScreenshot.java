package com.zf.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import appcontext.AppContextHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ZScreenshot
{
	/**
	 * Writes w*h RGBA pixels as a JPEG at quality 80 into the app's external pictures directory
	 * and returns its absolute path. It returns "" when pixels is null, the directory is
	 * unavailable, or the file cannot be opened, written or closed. pixels must hold at least
	 * w*h*4 bytes.
	 */
	static String saveToFile(String fileName, byte[] pixels, int w, int h)
	{
		if (pixels == null) {
			return "";
		}
		
		File path = AppContextHolder.getInstance().getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);

		if (path == null) {
			return "";
		}
		
		File file = new File(path, fileName);
		 
		// RGBA pixel bytes to ARGB ints
		int[] pixelDataInt = new int[w * h];
		 
		for (int i = 0; i < pixelDataInt.length; i++)
		{
			int p = i * 4;
			// Java bytes are signed, so negative values get 256 added to restore 0..255. For
			// example, (byte)0xFF is -1 and becomes 255 before the shift.
			int a = ((pixels[p+3] < 0) ? pixels[p+3] + 256 : pixels[p+3]) << 24;
			int r = ((pixels[p]   < 0) ? pixels[p]   + 256 : pixels[p]  ) << 16;
			int g = ((pixels[p+1] < 0) ? pixels[p+1] + 256 : pixels[p+1]) <<  8;
			int b = ((pixels[p+2] < 0) ? pixels[p+2] + 256 : pixels[p+2])      ;
		 
			pixelDataInt[i] = a | r | g | b;
		}
		 
		Bitmap bitmap = Bitmap.createBitmap(pixelDataInt, w, h, Bitmap.Config.ARGB_8888);
		 
		FileOutputStream out = null;	
		try 
		{
			out = new FileOutputStream(file);
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
				return "";
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		finally 
		{
			try 
			{
				// No stream means the file could not be opened
				if (out == null) {
					return "";
				}
				out.flush();
				out.close();
			} 
			catch (IOException e1) 
			{
				e1.printStackTrace();
				return "";
			}
		}
 
		return file.getAbsolutePath();
	}	
}
