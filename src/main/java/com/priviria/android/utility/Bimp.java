/*
 * Holds static image-selection state shared across the process, plus a helper that loads a photo
 * from disk downsampled by a power of two so neither side exceeds 1000 pixels.
 */
package com.priviria.android.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

	public class Bimp {
		
		public static int max=0;
		public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();   //用来存储选中的图片
		
		
		//按2的幂缩小图片,使宽高都不超过1000像素
	    	public static Bitmap revitionImageSize(String photoPath) throws IOException {
	    	    // Get the dimensions of the bitmap
	        BitmapFactory.Options options = new BitmapFactory.Options();
	        // The first pass decodes only the header, filling outWidth and outHeight without
	        // allocating pixels.
	        options.inJustDecodeBounds = true;
	      BufferedInputStream in = new BufferedInputStream(new FileInputStream(
	          new File(photoPath)));
	      BitmapFactory.decodeStream(in, null, options);
	      in.close();


	      int i = 0;
	      Bitmap bitmap = null;
	      // Finds the smallest i at which both sides, shifted right by i, are at most 1000. For
	      // example, a 3000x2000 photo fails at i=0 (3000) and i=1 (1500), then passes at i=2
	      // (750x500), giving inSampleSize 4.
	      while (true) {
	        if ((options.outWidth >> i <= 1000)
	            && (options.outHeight >> i <= 1000)) {
	        	in = new BufferedInputStream(
	              new FileInputStream(new File(photoPath)));
	          options.inSampleSize = (int) Math.pow(2.0D, i);
	          options.inJustDecodeBounds = false;
	          bitmap = BitmapFactory.decodeStream(in, null, options);
	          in.close();
	          break;
	        }
	        i += 1;
	      }
	      return bitmap;

			}	  	

}
