/*
 * Extracts a zip archive entry by entry into a target folder, recreating each entry's relative
 * path under the location. The constructor only stores the two paths, and unzip does all the work
 * in one pass and reports whether anything was extracted.
 */
package com.peldador.songify;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Unzips a downloaded style into the styles folder. */
public class Decompress {
	private String zipFile;
	private String location;

	public Decompress(String zipFile, String location) {
		this.zipFile = zipFile;
		this.location = location;
	}

	/** False when the archive can't be read or holds no entry. */
	public boolean unzip() {
		int entries = 0;
		try {
			ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
			ZipEntry entry;
			byte[] buffer = new byte[8192];
			while ((entry = zin.getNextEntry()) != null) {
				File file = new File(location, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					// Parent folders are made first because a file entry can come without a
					// directory entry for its folder.
					file.getParentFile().mkdirs();
					OutputStream out = new FileOutputStream(file);
					int length;
					// Read on a ZipInputStream returns only the current entry's bytes and stops at
					// its end, so this loop copies exactly one entry.
					while ((length = zin.read(buffer)) > 0) {
						out.write(buffer, 0, length);
					}
					out.close();
				}
				zin.closeEntry();
				// Directory entries are counted too, so an archive holding only folders still
				// returns true.
				entries++;
			}
			zin.close();
		} catch (IOException e) {
			return false;
		}
		return entries > 0;
	}
}
