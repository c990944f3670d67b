// Stand-in (stubs/) for the jallemex download manager library: requests, queries and downloaded
// files go through the library's content provider (DownloadProvider), which does the downloads.
package com.jallemex.providers;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;

public class DownloadManager {
	public static final String ACTION_DOWNLOAD_COMPLETE = "com.jallemex.intent.action.DOWNLOAD_COMPLETE";
	static final Uri CONTENT_URI = Uri.parse("content://com.jallemex.downloads/downloads");

	private final ContentResolver resolver;
	private final String packageName;

	public DownloadManager(ContentResolver resolver, String packageName) {
		this.resolver = resolver;
		this.packageName = packageName;
	}

	/** Starts the download in the background; its id. */
	public long enqueue(Request request) {
		ContentValues values = new ContentValues();
		values.put("uri", request.uri.toString());
		values.put("destination", request.destination.getPath());
		values.put("title", request.title);
		values.put("description", request.description);
		values.put("package", packageName);
		return ContentUris.parseId(resolver.insert(CONTENT_URI, values));
	}

	/** A cursor over the download with the queried id: status, reason, bytes_so_far, total_size. */
	public Cursor query(Query query) {
		return resolver.query(ContentUris.withAppendedId(CONTENT_URI, query.id), null, null, null, null);
	}

	public ParcelFileDescriptor openDownloadedFile(long id) throws FileNotFoundException {
		return resolver.openFileDescriptor(ContentUris.withAppendedId(CONTENT_URI, id), "r");
	}

	public static class Request {
		public static final int NETWORK_MOBILE = 1;
		public static final int NETWORK_WIFI = 2;

		private final Uri uri;
		private Uri destination;
		private String title;
		private String description;

		public Request(Uri uri) {
			this.uri = uri;
		}

		/**
		 * The flags are dropped in this stub. A request in Android's own DownloadManager keeps
		 * them and downloads only over the allowed network types.
		 */
		public Request setAllowedNetworkTypes(int flags) {
			return this;
		}

		/**
		 * The roaming choice is ignored here as well, whereas Android's request keeps it.
		 */
		public Request setAllowedOverRoaming(boolean allowed) {
			return this;
		}

		public Request setTitle(String title) {
			this.title = title;
			return this;
		}

		public Request setDescription(String description) {
			this.description = description;
			return this;
		}

		public Request setDestinationUri(Uri destination) {
			this.destination = destination;
			return this;
		}
	}

	public static class Query {
		private long id;

		public Query setFilterById(long id) {
			this.id = id;
			return this;
		}
	}
}
