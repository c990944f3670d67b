// Stand-in (stubs/) for the jallemex download manager library's provider: it keeps the downloads
// of this run, fetches each over HTTP on its own thread into its destination file, and when one
// ends broadcasts DownloadManager.ACTION_DOWNLOAD_COMPLETE with its id in "extra_download_id".
package com.jallemex.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DownloadProvider extends ContentProvider {
	static final int STATUS_PENDING = 1;
	static final int STATUS_RUNNING = 2;
	static final int STATUS_SUCCESSFUL = 8;
	static final int STATUS_FAILED = 16;
	static final int ERROR_UNKNOWN = 1000;

	private final List<Download> downloads = new ArrayList<Download>();

	private static class Download {
		long id;
		String uri;
		String destination;
		String title;
		String packageName;
		volatile int status = STATUS_PENDING;
		volatile int reason;
		volatile long bytesSoFar;
		volatile long totalSize = -1;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		final Download download = new Download();
		download.id = downloads.size() + 1;
		download.uri = values.getAsString("uri");
		download.destination = values.getAsString("destination");
		download.title = values.getAsString("title");
		download.packageName = values.getAsString("package");
		downloads.add(download);
		new Thread("download-" + download.id) {
			@Override
			public void run() {
				fetch(download);
			}
		}.start();
		return ContentUris.withAppendedId(uri, download.id);
	}

	private void fetch(Download download) {
		download.status = STATUS_RUNNING;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(download.uri).openConnection();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				download.reason = connection.getResponseCode();
				download.status = STATUS_FAILED;
			} else {
				download.totalSize = connection.getContentLength();
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(download.destination);
				byte[] buffer = new byte[8192];
				int length;
				while ((length = in.read(buffer)) > 0) {
					out.write(buffer, 0, length);
					download.bytesSoFar += length;
				}
				out.close();
				in.close();
				download.status = STATUS_SUCCESSFUL;
			}
		} catch (IOException e) {
			download.reason = ERROR_UNKNOWN;
			download.status = STATUS_FAILED;
		}
		getContext().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.setPackage(download.packageName).putExtra("extra_download_id", download.id));
	}

	private synchronized Download find(Uri uri) {
		long id = ContentUris.parseId(uri);
		return id >= 1 && id <= downloads.size() ? downloads.get((int) id - 1) : null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "title", "uri", "local_filename", "status",
				"reason", "bytes_so_far", "total_size" });
		Download d = find(uri);
		if (d != null) {
			cursor.addRow(new Object[] { d.id, d.title, d.uri, d.destination, d.status, d.reason, d.bytesSoFar, d.totalSize });
		}
		return cursor;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		Download d = find(uri);
		if (d == null || d.status != STATUS_SUCCESSFUL) {
			throw new FileNotFoundException(uri.toString());
		}
		return ParcelFileDescriptor.open(new File(d.destination), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
