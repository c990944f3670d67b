/*
 * Checks helpers that need no screen: byte counts written for people, a logged tree listing of a
 * folder with its sizes, the storage folders chosen with and without external media, and the
 * market the build reports. The listing tests write files of known sizes under the cache folder
 * and read back what printList sent to the log under the "Songify" tag.
 */
package com.peldador.songify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.peldador.android.utils.MarketUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(HostRunner.class)
public class HelpersTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = Host.device();
	}

	@Test
	public void byteCountsReadAsPeopleWriteThem() {
		// Below 1024 the count stays in bytes; 1536 / 1024 gives 1.5 KiB, while the SI flag
		// divides by 1000, so 1500 gives 1.5 kB.
		assertEquals("999 B", DirectoryList.humanReadableByteCount(999, false));
		assertEquals("1.5 KiB", DirectoryList.humanReadableByteCount(1536, false));
		assertEquals("1.5 kB", DirectoryList.humanReadableByteCount(1500, true));
		assertEquals("2.0 MiB", DirectoryList.humanReadableByteCount(2 * 1024 * 1024, false));
	}

	@Test
	public void directoryListingShowsTheTreeWithItsSizes() throws Exception {
		File root = new File(app.getCacheDir(), "tree");
		new File(root, "trax").mkdirs();
		write(new File(root, "song.wav"), 1024);
		write(new File(root, "trax/style.ogg"), 2048);
		// Clears earlier log lines so that only this listing is counted.
		ShadowLog.clear();
		new DirectoryList(root.getPath()).printList(60);

		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Songify")) {
			lines.add(item.msg);
		}
		// Four lines: the root, the file at its top, the subfolder and the file inside it. The
		// root total is 1024 + 2048 = 3072 bytes, or 3.0 KiB, and the line is padded to the 60
		// columns asked for.
		assertEquals(4, lines.size());
		assertTrue(lines.get(0).startsWith("tree/") && lines.get(0).endsWith("3.0 KiB"));
		assertEquals(60, lines.get(0).length());
		// Each level adds four spaces of indent; sibling order isn't fixed, so these lines are
		// matched anywhere in the list.
		assertTrue(lines.stream().anyMatch(l -> l.startsWith("    song.wav") && l.endsWith("1.0 KiB")));
		assertTrue(lines.stream().anyMatch(l -> l.startsWith("        style.ogg") && l.endsWith("2.0 KiB")));
	}

	@Test
	public void narrowListingKeepsSpaceAfterShortNames() throws Exception {
		File root = new File(app.getCacheDir(), "narrow");
		root.mkdirs();
		write(new File(root, "a"), 0);
		ShadowLog.clear();
		new DirectoryList(root.getPath()).printList(40);

		List<ShadowLog.LogItem> lines = ShadowLog.getLogsForTag("Songify");
		assertEquals(2, lines.size());
		// At a width of 40 columns, the one-letter name must still be followed by at least four
		// spaces before the size, here 0 B for the empty file.
		assertTrue(lines.get(1).msg.startsWith("    a    ") && lines.get(1).msg.endsWith("0 B"));
	}

	private static void write(File file, int bytes) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[bytes]);
		out.close();
	}

	@Test
	public void foldersFollowTheExternalStorage() {
		assertEquals(app.getExternalCacheDir(), DirectoryManager.GetStylesDir(app));
		assertEquals(app.getExternalFilesDir(null), DirectoryManager.GetSavedSongDir(app));
		assertEquals(app.getExternalFilesDir(null), DirectoryManager.GetOutputWavDir(app));

		// Once media is removed, each folder falls back to the app's internal files or cache
		// folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals(app.getFilesDir(), DirectoryManager.GetStylesDir(app));
		assertEquals(app.getFilesDir(), DirectoryManager.GetSavedSongDir(app));
		assertEquals(app.getCacheDir(), DirectoryManager.GetCacheDirPreferringExternal(app));
		assertTrue(DirectoryManager.GetDebugString(app).startsWith("IsExternalMediaMounted() = false"));
	}

	@Test
	public void marketComesFromTheBuild() {
		assertEquals(MarketUtils.Market.GOOGLE, MarketUtils.getApplicationMarket(app));
	}
}
