/*
 * Saves a PNG of the main screen as the launcher opens it, for viewing outside the tests.
 */
package com.peldador.songify;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app as the launcher does, on a device that Host sets up, and saves the first screen. */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Host.device();
		SongifyActivity main = MainScreenTest.launch();
		// The condition holds at once, so this only runs the main looper's pending work one time.
		Host.waitFor(() -> true);
		View screen = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		// Native graphics mode makes the draw put real pixels into the bitmap.
		screen.draw(new Canvas(bitmap));
		File png = new File("target/screenshots/main.png");
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Main screen: " + png.getAbsolutePath());
	}
}
