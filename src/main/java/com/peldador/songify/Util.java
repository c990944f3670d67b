/*
 * Static helpers used across the app: the install id, text and network checks, dialogs, bitmap
 * rounding and sampling, asset and file copying, asset location inside the apk, fixed file paths,
 * and a lazily made CPUInfo. The only state is the cached CPUInfo and the udid stored in
 * preferences. The asset and file lookups report failure by returning null or -1 instead of
 * throwing, while copy lets its IOException through.
 */
package com.peldador.songify;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.UUID;

public class Util {

	private static CPUInfo cpuInfo;

	/** A stable id for this install, made once and kept in the preferences. */
	public static String getUDID(Context context) {
		SharedPreferences settings = context.getSharedPreferences(Users.configPath, 0);
		String udid = settings.getString("udid", null);
		// Made only when missing, so clearing the preferences file loses it and the next call
		// makes a new one.
		if (udid == null) {
			udid = UUID.randomUUID().toString();
			settings.edit().putString("udid", udid).commit();
		}
		return udid;
	}

	public static boolean notEmpty(String s) {
		// Whitespace-only text counts as empty: "  " gives false.
		return s != null && s.trim().length() > 0;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as unavailable.
		return info != null && info.isConnected();
	}

	public static void showMsgBox(String title, String msg, Context context) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		// The rounded shape is drawn first; SRC_IN then keeps the bitmap's pixels only inside that
		// shape, leaving the corners transparent.
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/** Decodes the file scaled down by a power of two to about the requested size. */
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// Doubles while the next halving still meets both requested sizes; for example, 2000x1500
		// for 400x300 stops at 4 (500x375), since 8 would give 250x187.
		while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	public static String extractAssetToCache(Context context, File dir, String assetPath) {
		return extractAssetToCache(context, dir, assetPath, false);
	}

	/**
	 * Copies the asset to the same relative path under dir and returns the copy's path. An
	 * external asset is already there: its path is returned as it is. Null when it is missing.
	 */
	public static String extractAssetToCache(Context context, File dir, String assetPath, boolean isExternal) {
		File file = new File(dir, assetPath);
		if (isExternal) {
			// External assets are never copied, and a missing file gives null.
			return file.exists() ? file.getAbsolutePath() : null;
		}
		try {
			InputStream in = context.getAssets().open(assetPath);
			// Parent folders are made so nested asset paths can be written.
			file.getParentFile().mkdirs();
			copy(in, file);
			return file.getAbsolutePath();
		} catch (IOException e) {
			return null;
		}
	}

	/** Writes the stream into the file and closes it. */
	public static void copy(InputStream in, File file) throws IOException {
		OutputStream out = new FileOutputStream(file);
		byte[] buffer = new byte[8192];
		int length;
		while ((length = in.read(buffer)) > 0) {
			out.write(buffer, 0, length);
		}
		out.close();
		in.close();
	}

	/** Where the file starts inside the apk (0 for an external file); -1 when it is missing. */
	public static long getAssetFileOffset(String path, AssetManager assets, boolean isExternal) {
		if (isExternal) {
			// An external file is read from its own start, so its offset is 0.
			return new File(path).exists() ? 0 : -1;
		}
		try {
			// OpenFd works only for assets stored uncompressed in the apk; for any other asset it
			// throws, and -1 is returned.
			AssetFileDescriptor fd = assets.openFd(path);
			long offset = fd.getStartOffset();
			fd.close();
			return offset;
		} catch (IOException e) {
			return -1;
		}
	}

	public static long getAssetFileLength(String path, AssetManager assets, boolean isExternal) {
		if (isExternal) {
			File file = new File(path);
			// A missing external file gives -1, the same as a missing asset.
			return file.exists() ? file.length() : -1;
		}
		try {
			AssetFileDescriptor fd = assets.openFd(path);
			long length = fd.getLength();
			fd.close();
			return length;
		} catch (IOException e) {
			return -1;
		}
	}

	public static String getOutputFilePath(Context context) {
		return new File(DirectoryManager.GetOutputWavDir(context), "songify_output.wav").getAbsolutePath();
	}

	public static String getRecordedFilename(Context context) {
		return new File(DirectoryManager.GetCacheDirPreferringExternal(context), "recording.wav").getAbsolutePath();
	}

	/**
	 * Synchronized so that concurrent first callers share one instance.
	 */
	public static synchronized CPUInfo GetCpuInfo() {
		if (cpuInfo == null) {
			cpuInfo = new CPUInfo();
		}
		return cpuInfo;
	}

	public static String getStackTrace(Throwable t) {
		StringWriter writer = new StringWriter();
		t.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	public static long getUnixTimeStamp() {
		// Whole seconds, rounded down.
		return System.currentTimeMillis() / 1000;
	}
}
