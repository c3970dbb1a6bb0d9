/*
 * Lists the genres in the saved purchase list, one row per genre showing its album and song
 * counts, filtered by a case-insensitive prefix typed into the search field. onResume reads the
 * "myPreferences" store to close the screen when the help flag is on and to choose cloud or local
 * mode. setDisplay then groups the sorted purchases and calls addRow for each genre that passes
 * the filter. Search edits, source swaps and clearing the search each rebuild the list. Tapping a
 * row opens GenresDetailsActivity; the navigation buttons either return a NEXT_SECTION result or
 * open PlayerActivity.
 */
package com.ralnetia.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GenresActivity extends Activity {
	
	/**
	 * Extra key under which goAlbums, goSongs and goPlaylists return "ALBUMS", "SONGS" or
	 * "PLAYLISTS" with RESULT_OK.
	 */
	public static String NEXT_SECTION = "NEXT_SECTION";
	
	/**
	 * Mirrors the "mode" preference; true selects the "purchases" list and false selects the
	 * "local" list in setDisplay.
	 */
	boolean show_cloud = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_genres);
						
		// Keeps the soft keyboard closed when the window first shows.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// Refreshes the list as the search text changes
		final EditText search = (EditText) findViewById(R.id.search);		
		search.addTextChangedListener(new TextWatcher()
        {
		    public void afterTextChanged(Editable s)
		    {
		        // Runs after every edit, including the setText in clearSearch, so each keystroke
		        // rebuilds the whole list.
		        setDisplay(null);
		    }
		    public void beforeTextChanged(CharSequence s, int start, int count, int after)
		    {
		    }
		    public void onTextChanged(CharSequence s, int start, int before, int count)
		    {
		    }
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
				final ImageView header = (ImageView) findViewById(R.id.img_header);
				
				// Checks for previously saved preferences
				SharedPreferences settings = getSharedPreferences("myPreferences", MODE_PRIVATE);
				
				// finish does not return, so the list below is still built once even when the help
				// flag closes the screen.
				if (settings.getString("help", "no").equals("on") ) {
					finish();
				}
				
				if (settings.getString("mode", "cloud").equals("cloud") ) {
					show_cloud = true;
					header.setImageResource(R.drawable.img_header);
				} else {
					show_cloud = false;
					header.setImageResource(R.drawable.img_header_device);
				}
		
		setDisplay(null);
	}
	
	public void showHelp(View v) {
		// Flags the help mode in the preferences
		SharedPreferences settings = getSharedPreferences("myPreferences", MODE_PRIVATE);
    	SharedPreferences.Editor prefEditor = settings.edit();
    	prefEditor.putString("help", "on");		    			
    	prefEditor.commit();
    	finish();
	}
	
	public void swapSource(View v) {
		SharedPreferences settings = getSharedPreferences("myPreferences", MODE_PRIVATE);
    	SharedPreferences.Editor prefEditor = settings.edit();
    	ImageView header = (ImageView) findViewById(R.id.img_header);
    	
    	// Unlike ArtistDetailsActivity, this screen stays open and redraws the list for the new
    	// source.
    	if (show_cloud) {
    		show_cloud = false;
    		prefEditor.putString("mode", "local");
    		header.setImageResource(R.drawable.img_header_device);
    	} else {
    		show_cloud = true;
    		prefEditor.putString("mode", "cloud");
    		header.setImageResource(R.drawable.img_header);
    	}
    	
    	prefEditor.commit();
		
		setDisplay(null);
	}
	
	public void dropKeyboard() {
		EditText search = (EditText) findViewById(R.id.search);
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Hides the keyboard through the search field's window token; each navigation method calls
		// this before leaving.
		imm.hideSoftInputFromWindow(search.getWindowToken(), 0);			
	}
	
	public void clearSearch(View v) {
		dropKeyboard();
		EditText search = (EditText) findViewById(R.id.search);
		search.setText("");
		setDisplay(null);
	}
	
	/************************  Navigation methods  *******************************/
	
	// Closes this list to go back to the artist list
	public void goArtists(View v) {
		dropKeyboard();
		// Closes without setResult, so the caller receives RESULT_CANCELED and no NEXT_SECTION
		// extra.
		finish();
	}

	// Send result to get the album list
	public void goAlbums(View v) {
		dropKeyboard();
		Intent myIntent = new Intent();
		myIntent.putExtra(NEXT_SECTION, "ALBUMS");
		setResult(Activity.RESULT_OK, myIntent);
		finish();
	}
	
	// Send result to get the song list
	public void goSongs(View v) {
		dropKeyboard();
		Intent myIntent = new Intent();
		myIntent.putExtra(NEXT_SECTION, "SONGS");
		setResult(Activity.RESULT_OK, myIntent);
		finish();
	}
	
	// Send result to get the playlist list
	public void goPlaylists(View v) {
		dropKeyboard();
		Intent myIntent = new Intent();
		myIntent.putExtra(NEXT_SECTION, "PLAYLISTS");
		setResult(Activity.RESULT_OK, myIntent);
		finish();
	}
	
	// Goes to the now playing page
	public void goNowPlaying(View v) {
		dropKeyboard();
		// Sends no track or playlist, only nowplaying set to "yes".
		Intent myIntent = new Intent(v.getContext(), PlayerActivity.class);
		myIntent.putExtra("trackid", "");
		myIntent.putExtra("playlist", "");
		myIntent.putExtra("shuffle", "");
		myIntent.putExtra("nowplaying", "yes");
		startActivityForResult(myIntent, 0);
	}
	
	// Creates the list of genres
	public void setDisplay(View v) {
		// v is not read; every caller here passes null.
		int i;
		String purchases_string;
		ArrayList<Purchases> purchases = new ArrayList<Purchases>();
		
		// Checks for previously saved preferences
		SharedPreferences settings = getSharedPreferences("myPreferences", MODE_PRIVATE);
			
		// Picks the saved list for the current source
		if (show_cloud) {
			purchases_string = settings.getString("purchases", null); 
		} else {
			purchases_string = settings.getString("local", null);
		}
		
		if (purchases_string != null){
			try {
				// On IOException the empty list is kept, and the final-row check below then adds
				// no genre row.
				purchases = (ArrayList<Purchases>) ObjectSerializer.deserialize(purchases_string);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Collections.sort(purchases, new AlbumSorter());
		// Stable sorts, album first and genre second, leave items grouped by genre with each album
		// contiguous inside its genre; the counting loop relies on this order.
		Collections.sort(purchases, new GenreSorter());
		
		// Set up the linear layout that contains all of the list
		LinearLayout wrapper = (LinearLayout) findViewById(R.id.wrapper);
		wrapper.removeAllViews();
		
		// This leading separator is added even when no rows follow it.
		LinearLayout separator_row = new LinearLayout(this);
		separator_row.setOrientation(LinearLayout.HORIZONTAL);
		separator_row.setPadding(10, 15, 10, 0);
		ImageView  separator = new ImageView(this);
		separator.setImageResource(R.drawable.img_separator);
		separator_row.addView(separator);
		wrapper.addView(separator_row);
		
		// Goes through any existing purchases
		String album = "";
		String genre = "";
		int albums = 0;
		int songs = 0;
		// Keeps running counts for the current genre and emits its row when the genre changes.
		// Example: (Jazz,A1),(Jazz,A1),(Jazz,A2),(Rock,B1) gives Jazz "2 Albums, 3 Songs" when
		// Rock is reached, and Rock "1 Album, 1 Song" after the loop.
		for (i=0; i<purchases.size(); i++) {
			Purchases item = purchases.get(i);
			
			// Total up number of albums/tracks
			if (i == 0) {
				genre = item.getGenre();
				album = item.getAlbum();
				albums = 1;
				songs = 1;
			} else {
				if (genre.equals(item.getGenre())) {
					songs = songs + 1;
					// An album is counted only when it differs from the previous item's album,
					// which is correct only because the sort keeps each genre's albums together.
					if (!album.equals(item.getAlbum())) {
						album = item.getAlbum();
						albums = albums + 1;
					}
				} else {
					
					// This is for prebuilding the name of the album/track details
					String details = albums+"";
					// The plural is used only for counts above one, so a count of 1 reads "1
					// Album".
					if (albums > 1) {
						details = details + " Albums";
					} else {
						details = details + " Album";
					}
					details = details + ", " + songs;
					if (songs > 1) {
						details = details + " Songs";
					} else {
						details = details + " Song";
					}			
					
					String search = ((EditText) findViewById(R.id.search)).getText().toString();
					String compare_genre = genre;
					// Prefix match: genre "Rock" with search "ro" compares "Ro" and matches, while
					// the longer search "rocks" is compared with "Rock" and does not match.
					if (search.length() < genre.length()) {
						compare_genre = genre.substring(0, search.length());
					}
					
					// Filter out the list
					if ((search.length() > 0 && search.equalsIgnoreCase(compare_genre)) || (search.length() == 0)) {
						addRow(genre, details);
					}
					
					// Starts the new genre's counts with this item as its first album and song.
					genre = item.getGenre();
					album = item.getAlbum();
					albums = 1;
					songs = 1;
				}
			}
		}
		
		// Add the final genre's information
		String details = albums+"";
		if (albums > 1) {
			details = details + " Albums";
		} else {
			details = details + " Album";
		}
		details = details + ", " + songs;
		if (songs > 1) {
			details = details + " Songs";
		} else {
			details = details + " Song";
		}			
		
		String search = ((EditText) findViewById(R.id.search)).getText().toString();
		String compare_genre = genre;
		if (search.length() < genre.length()) {
			compare_genre = genre.substring(0, search.length());
		}
		
		// Filter out the list
		if ((search.length() > 0 && search.equalsIgnoreCase(compare_genre)) || (search.length() == 0 && songs > 0)) {
			addRow(genre, details);
		}		
	}
	
	// Adds a row to the table
	@SuppressLint("InflateParams")
	public void addRow(String genre, String details) {
		LinearLayout separator_row;
		ImageView separator;
		
		// Set up the linear layout that contains all of the list
		LinearLayout wrapper = (LinearLayout) findViewById(R.id.wrapper);
		RelativeLayout row;
		
		// This inflates each row
		row = (RelativeLayout) getLayoutInflater().inflate(R.layout.row_artists,null);
					
		// Opens the details of this genre
		final String genreid = genre;
		row.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dropKeyboard();
				// The keyboard is hidden first, then GenresDetailsActivity opens with the genre
				// under the "genre" extra.
				Intent myIntent = new Intent(v.getContext(), GenresDetailsActivity.class);
				myIntent.putExtra("genre", genreid);
				startActivityForResult(myIntent, 0);
		    }
		});
		
		TextView txt_name = (TextView) row.findViewById(R.id.list_name);
		TextView txt_details = (TextView) row.findViewById(R.id.list_details);			
		
		// Set the typefaces
		Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/MyriadPro-Regular.otf");
		txt_name.setTypeface(custom_font);
		txt_details.setTypeface(custom_font);
					
		// Set the text of each label
		txt_name.setText(genre);
		txt_details.setText(details);			
					
		// Add the row to the page
		wrapper.addView(row);
		
		// Add a separator after the row
		separator_row = new LinearLayout(this);
		separator_row.setOrientation(LinearLayout.HORIZONTAL);
		separator_row.setPadding(10, 0, 10, 0);
		separator = new ImageView(this);
		separator.setImageResource(R.drawable.img_separator);
		separator_row.addView(separator);
		wrapper.addView(separator_row);
	}

	/************************  Sorting rules  *******************************/

	public class ArtistSorter implements Comparator<Purchases> {

	    @Override
	    public int compare(Purchases one, Purchases another) {
	        return one.getArtist().compareTo(another.getArtist());
	    }
	}
	
	public class AlbumSorter implements Comparator<Purchases> {

	    @Override
	    public int compare(Purchases one, Purchases another) {
	        return one.getAlbum().compareTo(another.getAlbum());
	    }
	}
	
	public class GenreSorter implements Comparator<Purchases> {

	    @Override
	    public int compare(Purchases one, Purchases another) {
	        // Used by setDisplay's second sort, so its order decides the order of the genre rows.
	        return one.getGenre().compareTo(another.getGenre());
	    }
	}
	
	public class TrackSorter implements Comparator<Purchases> {

	    @Override
	    public int compare(Purchases one, Purchases another) {
	        return one.getTrack().compareTo(another.getTrack());
	    }
	}
}
