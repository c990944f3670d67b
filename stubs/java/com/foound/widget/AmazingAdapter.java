// Stand-in (stubs/) for the AmazingListView library's adapter: a sectioned list adapter whose rows
// come from getAmazingView, each told whether it starts its section.
package com.foound.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

public abstract class AmazingAdapter extends BaseAdapter implements SectionIndexer {

	/** Fills the header of the row at position; displaySectionHeader when the row starts its section. */
	protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

	public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

	/** Fills the pinned header for the section of the row at position, at the given alpha. */
	public abstract void configurePinnedHeader(View header, int position, int alpha);

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = getAmazingView(position, convertView, parent);
		int section = getSectionForPosition(position);
		bindSectionHeader(view, position, getPositionForSection(section) == position);
		return view;
	}
}
