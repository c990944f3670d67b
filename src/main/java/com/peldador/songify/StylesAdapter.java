/*
 * Provides the rows, section headers and pinned header for the sectioned styles list. The data is
 * a list of (group, styles) pairs loaded through StylesDbHelper, and a flat position is mapped to
 * a group by adding up the group sizes in order. A row uses one of three layouts: an empty
 * placeholder for id -1, a normal row with a buy or state button, or a progress row while
 * DownloadQueue holds the style. A progress row whose status reaches one of the listed codes
 * unzips the download in the background, then charges coins, unlocks the style, sets it as default
 * and removes it from the queue.
 */
package com.peldador.songify;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.foound.widget.AmazingAdapter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StylesAdapter extends AmazingAdapter{

	Context _context;
	List<Pair<StyleGroup, List<Style>>> styles;
	StylesDbHelper myDbHelper;
	/**
	 * -1 means no row is selected. A row's toggle is drawn checked only when this equals its
	 * position and isPlaying is true.
	 */
	int selectedRow = -1;
	boolean isPlaying = false;
	String headerPadding = "   ";
	/** Styles whose download is being unzipped, by id. */
	static final Set<Integer> unzipping = new HashSet<Integer>();

    public StylesAdapter(Context context) {
        super();
        _context = context;
        initDB();
    }
    
    /**
     * The total of all group sizes; for example, groups of 3 and 2 give 5.
     */
    public int getCount() {
        int res = 0;
        for (int i = 0; i < styles.size(); i++) {
            res += styles.get(i).second.size();
        }
        return res;
    }
    /**
     * Walks the groups with a running offset. For sizes 3 and 2, position 4 falls in group 1 at
     * index 4 - 3 = 1. A position past the end returns null.
     */
    public Style getItem(int position) {
        int c = 0;
        Style style = null;
        for (int i = 0; i < styles.size(); i++) {
            if (position >= c && position < c + styles.get(i).second.size()) {
            	style = styles.get(i).second.get(position - c);
            	return style;            	
            }
            c += styles.get(i).second.size();
        }
        return style;
    }


    public long getItemId(int position) {
        return position;
    }

    protected void onNextPageRequested(int page) {
    }


    protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
        TextView lSectionTitle = ((TextView) view.findViewById(R.id.sHeader));  
        if (displaySectionHeader) {  
        	 if (lSectionTitle != null) {
        		final StyleGroup section = getSections()[getSectionForPosition(position)];
	            lSectionTitle.setTextColor(section.getTextColor()-16777216);
	            lSectionTitle.setBackgroundColor(section.getBgColor()-16777216);
	            lSectionTitle.setText(headerPadding+section.getName());
	            lSectionTitle.setVisibility(View.VISIBLE);
        	 }
   
        } else {
        	if (lSectionTitle != null)
        		view.findViewById(R.id.sHeader).setVisibility(View.GONE);
        }
    }

    /**
     * Inflates a fresh view on every call and never reuses convertView. The layout and which parts
     * get bound depend on the style id and whether it has a queued download.
     */
    public View getAmazingView(int position, View convertView, ViewGroup parent){
     	final Style style = getItem(position);
     	View rowView = null;
     	if (style.getId() == -1) { // empty row in style dialog
        	LayoutInflater inflater = (LayoutInflater) _context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.style_row_empty, parent, false);
         } else {
        	 LayoutInflater inflater = (LayoutInflater) _context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		// A download id of 0 means the style is not queued, so the normal row is used.
    		long downloadID = DownloadQueue.getFromQueue(style.getId(), _context);
    		if (downloadID == 0) {		
    			rowView = inflater.inflate(R.layout.style_row, parent, false);
    		} else {
        		rowView = inflater.inflate(R.layout.style_download, parent, false);
    		}
	        LinearLayout styleRow = (LinearLayout) rowView.findViewById(R.id.styleRow);
	        TextView titleView = (TextView) rowView.findViewById(R.id.styleTitle);
	        TextView styleAuthor = (TextView) rowView.findViewById(R.id.styleAuthor);
	        ToggleButton playButton = (ToggleButton) rowView.findViewById(R.id.playButton);
	       
	        titleView.setText(style.getTitle());
	        styleAuthor.setText(style.getArtistName());
	        playButton.setTag(position);
	        if (isPlaying && selectedRow == position) {
	        	playButton.setChecked(true);
	        }
	 		if (downloadID == 0) {
		         Button buttonBuy = (Button) rowView.findViewById(R.id.buttonBuy);
		         buttonBuy.setTag(position);
		         // For a free or unlocked style, the default one is highlighted and gets either an
		         // enabled re-songify button or a disabled check mark; other unlocked rows hide
		         // the button. For a locked style, a price of 0 shows the free icon; other prices
		         // keep the layout's default button.
		         if (style.getPackId() == 0 || Users.isStyleUnlocked(style.getId(),_context)) {
	            	 if (Users.getDefaultStyle(_context) == style.getId()) {
	            		styleRow.setBackgroundResource(R.drawable.style_row_selected);
	            		if (StylesActivity.reSongify) {
	            			buttonBuy.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.resongify_button_state ,0);
	            			buttonBuy.setEnabled(true);
	            		} else {
	            			buttonBuy.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check ,0);
	            			buttonBuy.setEnabled(false);
	            		}
	            	 } else buttonBuy.setVisibility(View.INVISIBLE);
	            }
	            else { // style price
	                if ((int)style.getPrice() == 0) {
	                    buttonBuy.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.free_style ,0);
	                    buttonBuy.setEnabled(true);
	                }
	            }
	 		} else { // download progress
    			final ProgressBar styleProgressBar = (ProgressBar) rowView.findViewById(R.id.styleProgressBar);
    			int[] iInfo = DownloadQueue.getItemInfo(downloadID,_context);
    			// Element 4 is used as the progress value. Once it is above 0, the initial
    			// progress text is hidden.
    			styleProgressBar.setProgress(iInfo[4]);
    			if (iInfo[4] > 0) {
    				TextView textProgressInit = (TextView) rowView.findViewById(R.id.textProgressInit);
    				textProgressInit.setVisibility(View.INVISIBLE);
    			}
	            // Unzipping runs off the UI thread; the style stays queued until it is done
	            if ((iInfo[0] == 8 || iInfo[0] == 16 || iInfo[0] == 3001) && unzipping.add(style.getId())) {
	            	final String zipFile = style.getPathToZip(_context);
	            	// The status is captured so onPostExecute can choose whether to show an error
	            	// when there is no zip path.
	            	final int status = iInfo[0];
	            	new AsyncTask<Void, Void, Boolean>() {
	            		@Override
	            		protected Boolean doInBackground(Void... params) {
	            			// A null zip path returns false without unzipping; onPostExecute then
	            			// shows an error for every status except 3001.
	            			if (zipFile == null) return false;
	            			Decompress d = new Decompress(zipFile,style.getStyleDir(_context));
	            			return d.unzip();
	            		}

	            		@Override
	            		protected void onPostExecute(Boolean sucessUnzip) {
			            	if (zipFile != null) {
			            		if (!sucessUnzip) {
			            			Util.showMsgBox("Download error", "Try downloading style later",_context);
			            		} else {
				                	// Coins are charged only here, after a successful unzip. A
				                	// locked style the user can afford costs its int price, so 10
				                	// coins and a price of 4 leave 6, and it is then unlocked,
				                	// tracked and made default. A locked style the user cannot
				                	// afford only gets a toast and stays locked. An already
				                	// unlocked style is just made default.
				                	int coins = Users.getUserCoins(_context);
				                	if (!Users.isStyleUnlocked(style.getId(),_context) && coins >= (int)style.getPrice()) {
				                		coins = coins - (int)style.getPrice();
				                		Users.setUserCoins(coins,_context);
				                		Users.unlockStyle(style.getId(),_context);
				                		Users.trackCoinStat(2, style.getPrice(), style.getId(),_context);
				                		Users.setDefaultStyle(style.getId(),_context);
				                		System.out.println("buying style succesfully");
				                	} else if (!Users.isStyleUnlocked(style.getId(),_context) && coins < (int)style.getPrice()) {
				            			System.out.println("You Need More Bonus Coins. You don't have enough to get");
				            			Toast.makeText(_context, "You Need More Bonus Coins. You don't have enough to get " + style.getTitle(), Toast.LENGTH_LONG).show();
				                	} else {
				                		System.out.println("Download succesfully");
				                		Users.setDefaultStyle(style.getId(),_context);
				                	}
			            		}
			            	} else {
			            		if (status != 3001) Util.showMsgBox("Download error", "Try downloading style later",_context);
			            	}
			            	// The style leaves the queue on every outcome, so the next reload
			            	// draws a normal row. Only after that is the id freed from the
			            	// unzipping set.
			            	DownloadQueue.removeFromQueue(style.getId(),_context);
			            	unzipping.remove(style.getId());
		         			styleProgressBar.setProgress(100);
	            		}
	            	}.execute();
	            }
	 		}

         }
        return rowView;
    }
    
    
    public void configurePinnedHeader(View header, int position, int alpha) {
    	StyleGroup section = getSections()[getSectionForPosition(position)];
    	TextView lSectionHeader = (TextView)header;
    	lSectionHeader.setText(headerPadding+section.getName());
    	// The alpha value is shifted into the top byte and ORed with the group's colours; for
    	// example, alpha 255 becomes 0xFF000000 | color.
    	lSectionHeader.setBackgroundColor(alpha << 24 | (section.getBgColor()));
        lSectionHeader.setTextColor(alpha << 24 | (section.getTextColor()));

    }

    public int getPositionForSection(int section) {
        // Out-of-range sections are clamped; for sizes 3 and 2, both section 1 and section 5 give
        // 3. With no groups at all, the loop does not run and 0 is returned.
        if (section < 0) section = 0;
        if (section >= styles.size()) section = styles.size() - 1;
        int c = 0;
        for (int i = 0; i < styles.size(); i++) {
            if (section == i) { 
                return c;
            }
            c += styles.get(i).second.size();
        }
        return 0;
    }

    /**
     * Returns -1 for a position past the last group.
     */
    public int getSectionForPosition(int position) {
        int c = 0;
        for (int i = 0; i < styles.size(); i++) {
            if (position >= c && position < c+styles.get(i).second.size()) {
               return i;
            }
            c += styles.get(i).second.size();
        }
        return -1;
    }

    /**
     * Builds a new array of the groups on every call.
     */
    public StyleGroup[] getSections() {
    	StyleGroup[] res = new StyleGroup[styles.size()];
        for (int i = 0; i < styles.size(); i++) {
            res[i] = styles.get(i).first;
        }
        return res;
    }
    
    public void initDB() {
    	myDbHelper = StylesDbHelper.getHelper(_context);
    	styles = myDbHelper.getStylesWithCategories();
    }
    
    public void reload() {
    	// Clears the current list, then initDB assigns a freshly loaded list before the view is
    	// told to redraw.
    	styles.clear();
    	initDB();
    	notifyDataSetChanged();
    }
}
