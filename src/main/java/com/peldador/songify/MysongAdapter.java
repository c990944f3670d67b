/*
 * Lists the songs held by MySongDbHelper as rows, loading them all when the adapter is built and
 * again on reload. Each row shows the title, likes, length and date. The row at selectedRow uses
 * its own layout, with a title colour that depends on isPlaying.
 */
package com.peldador.songify;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.util.List;

public class MysongAdapter extends BaseAdapter{
	
	List<Song> songs;
	/**
	 * -1 matches no position, so no row is drawn as selected.
	 */
	int selectedRow=-1;
	boolean isPlaying=false;
	Context _context;
	MySongDbHelper myDbHelper;
	
	public MysongAdapter(Context context){
		_context=context;
		myDbHelper = new MySongDbHelper(_context);
        songs = myDbHelper.getAllSongs();
	}
	
	@Override
	public int getCount() {
		return songs!=null?songs.size():0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so callers must look songs up by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void reload(){
		// The old list is emptied before the fresh one replaces it, and then the view is told to
		// redraw.
		songs.clear();
	    songs = myDbHelper.getAllSongs();
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) _context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView is ignored, so no row view is
		// reused.
		View rowView = null;
		int colorTitle=Color.BLACK; 
		
		if (position==selectedRow){
			rowView = inflater.inflate(R.layout.mysong_row_selected, parent, false);
			if (this.isPlaying)
				colorTitle=0xFF24C9FF;
			else
				colorTitle = Color.BLACK;
		}
		else{
			rowView = inflater.inflate(R.layout.mysong_row, parent, false);
		}
		
		Song song=songs.get(position);
		
		TextView title = (TextView) rowView.findViewById(R.id.songTitle);
		TextView date = (TextView) rowView.findViewById(R.id.songDate);
		TextView labelLikes = (TextView) rowView.findViewById(R.id.labelLikes);
		
		labelLikes.setText(Integer.toString(song.getLikes()));
		
		title.setText(song.getTitle());
		title.setTextColor(colorTitle);
		
		String dateStr="";
		// A date that fails to parse leaves dateStr empty, so the row still shows the length.
		try {
			dateStr = song.getSimpleDate();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		date.setText(song.getFormatLength()+"   "+dateStr);
		return rowView;
	}

}
