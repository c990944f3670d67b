package com.peldador.songify;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class DirectoryList
{
	NodeInfo deeplist = null;
	int printwidth = 100;

	/** ctor sets root dir. */
	public DirectoryList(String basepath)
	{
		// Building the root node walks the whole tree at once.
		deeplist = new NodeInfo(basepath);
	}

	/** Print entire tree as indented lists. */
	public void printList()
	{
		printList(deeplist, "");
	}

	public void printList(int printwidth)
	{
		this.printwidth = printwidth;
		printList(deeplist, "");
	}

	// Print tree recursively, as indented list.
	private void printList(NodeInfo basenode, String prefix)
	{
		if (basenode != null)
		{
			// Width shrinks by the indent so that nested rows line up with their parents.
			Log.i("Songify", prefix + basenode.toPrettyString(printwidth - prefix.length()));
			if (basenode.dirlist != null)
			{
				String s = prefix + "    ";
				for (DirectoryList.NodeInfo node: basenode.dirlist)
				{
					printList(node, s);
				}
			}
		}
	}

	private class NodeInfo extends File
	{
		long bytecount;
		ArrayList<NodeInfo> dirlist = null;

		/**
		 * Constructor builds recursively. For directories, children are
		 * instantiated and linked into tree, and the bytecount holds the
		 * total of the children.
		 */
		public NodeInfo(String path)
		{
			// Each child node is built recursively, so deep trees mean deep recursion.
			super(path);
			if (isFile())
				bytecount = length();
			else if (isDirectory())
			{
				long bytesum = 0L;
				// list() returns null for unreadable directories. Such a node keeps bytecount 0
				// and dirlist null.
				String[] flist = list();
				if (flist != null)
				{
					ArrayList<NodeInfo> sublist = new ArrayList<NodeInfo>();
					for (String fname: flist)
					{
						NodeInfo subnode = new NodeInfo(path + File.separator + fname);
						// The new node is never null, so every child is added.
						if (subnode != null)
						{
							bytesum += subnode.bytecount;
							sublist.add(subnode);
						}
					}
					dirlist = sublist;
					bytecount = bytesum;
				}
			}
		}

		/** Returns basic info format designed for display. */
		public String toPrettyString(int width)
		{
			Date date = new Date(lastModified());
			String name;
			if (isDirectory())
				name = getName() + File.separator;
			else
				name = getName();
			String datestring = date.toString();
			String bytestring = humanReadableByteCount(bytecount, false);

			final int BYTESTRING_FIELDWIDTH = 12;
			// The size counts with its whole field, so the name's field keeps at least 4 spaces.
			int contentwidth = name.length() + datestring.length() + BYTESTRING_FIELDWIDTH;
			int padding = 4;
			// The content plus at least 4 spaces must fit. For example, a width of 50 with 40
			// characters of content gives a padding of 10.
			if (contentwidth + padding > width)
				width = contentwidth + padding;
			else
				padding = width - contentwidth;

			// The name is left-aligned in whatever is left after the date and the 12-character
			// right-aligned size.
			final int NAME_FIELDWIDTH = width - BYTESTRING_FIELDWIDTH - datestring.length();
			String fmt = "%-" + NAME_FIELDWIDTH + "s" + "%s" + "%" + BYTESTRING_FIELDWIDTH + "s";

			return String.format(fmt, name, datestring, bytestring);
		}
	}

	/**
	 * Format byte count in readable form.
	 * 
	 * @param bytes
	 *            Number of bytes to format.
	 * @param si
	 *            true to use 1000-byte kilo, false to use 1024-byte kilo.
	 * @return The byte count in human readable form.
	 */
	public static String humanReadableByteCount(long bytes, boolean si)
	{
		int unit = si ? 1000 : 1024;
		String countstring;
		if (bytes < unit)
			countstring = bytes + " B";
		else
		{
			// The exponent picks the unit; for 1536 bytes with base 1024, exp = 1, giving "1.5
			// KiB".
			int exp = (int) (Math.log(bytes) / Math.log(unit));
			// exp - 1 indexes the prefix letters, which cover up to exa (exp 6). That is enough
			// for any long value.
			String pre = ((si ? "kMGTPE" : "KMGTPE").charAt(exp - 1)) + (si ? "" : "i");
			countstring = String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
		}
		return countstring;
	}

	/** Utility routine lists internal storage directory and contents. */
	public static void listInternalStorage(Context context)
	{
		// The app's private data directory under the system data path.
		String path = Environment.getDataDirectory() + "/data/" + context.getPackageName();
		Log.d("Songify", "-------------------------------------------------------------------------------");
		Log.d("Songify", "Internal storage directory listing (" + path + ")");
		DirectoryList dlist = new DirectoryList(path);
		dlist.printList();
	}

	/** Utility routine lists external storage directory and contents. */
	public static void listExternalStorage(Context context)
	{
		// Lists the parent of the app's external files directory, so the cache and other sibling
		// folders are included.
		File dir = context.getExternalFilesDir(null);
		if (dir == null) return; // no external storage
		String path = dir.getParent();
		Log.d("Songify", "-------------------------------------------------------------------------------");
		Log.d("Songify", "External storage directory listing (" + path + ")");
		DirectoryList dlist = new DirectoryList(path);
		dlist.printList();
	}
}
