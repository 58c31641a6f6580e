package com.melderia.doctoronline.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

public class ImageFactory {

	Context context;

	public ImageFactory(Context context) {
		this.context = context;
	}

	/**
	 * Downsamples the image at ph to fit pixelW by pixelH, rotates it by its stored degree and
	 * saves it as s<hash of ph>.jpg in the files directory, one file per source image (the uploads
	 * read it after this returns, while the next picked image is being saved); returns that path,
	 * or ph itself when saving fails.
	 */
	public String ratio(String ph, float pixelW, float pixelH) {
		int digress = BitmapDegreeUtil.getBitmapDegree(ph);
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;
		newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
		// A bounds-only decode returns null, which lets the loop below run.
		Bitmap cbitmap = BitmapFactory.decodeFile(ph, newOpts);
		newOpts.inJustDecodeBounds = false;
		float w = newOpts.outWidth;
		float h = newOpts.outHeight;
		float hh = pixelH;
		float ww = pixelW;
		float widthBe = 1.0f;
		float heightBe = 1.0f;
		if (w > ww) {
			widthBe = newOpts.outWidth / ww;
		}
		if (h > hh) {
			heightBe = newOpts.outHeight / hh;
		}
		float be;
		if (widthBe > heightBe) {
			be = widthBe;
		} else {
			be = heightBe;
		}
		// 4000x3000 into 1080x1920 gives 3.70 and 1.56; ceil(3.70) gives a sample size of 4.
		newOpts.inSampleSize = (int) Math.ceil(be);// 设置采样率
		if (newOpts.inSampleSize == 0) {
			newOpts.inSampleSize = 1;
		}

		boolean flag = false;
		String filePath;
		String name = "s" + Integer.toHexString(ph.hashCode()) + ".jpg";
		//重新读入图片，内存不足时增大采样率重试
		while (!flag && cbitmap == null) {
			try {
				cbitmap = BitmapFactory.decodeFile(ph, newOpts);
				flag = true;
			} catch (OutOfMemoryError outOfMemoryError) {
				outOfMemoryError.printStackTrace();
				flag = false;
				// After each OutOfMemoryError the sample size grows by one and decoding retries.
				newOpts.inSampleSize=newOpts.inSampleSize+1;
			}
		}


		if(digress==0){
			filePath = context.getFilesDir() + "/" + name;
			SvaeBitmapUtils svae=new SvaeBitmapUtils(context);
			try {
				svae.saveFile(cbitmap, name);
			} catch (IOException e) {
				e.printStackTrace();
				filePath = ph;
			}

		}else{
			Bitmap newBitmap = BitmapDegreeUtil.rotateBitmapByDegree(cbitmap, digress);
			filePath = context.getFilesDir() + "/" + name;
			SvaeBitmapUtils svae=new SvaeBitmapUtils(context);
			try {
				svae.saveFile(newBitmap,	name);
			} catch (IOException e) {
				e.printStackTrace();
				filePath = ph;
			}
		}

		try {
			if(cbitmap!= null && !cbitmap.isRecycled()){
				cbitmap.recycle();
				System.gc();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}


		return filePath;

	}

}
