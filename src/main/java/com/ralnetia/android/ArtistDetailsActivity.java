/*
 * Shows one artist's purchased tracks grouped under album headings; the artist comes from the
 * launching intent's "artist" extra. Each onResume reads the shared "myPreferences" store. It
 * closes the screen when the help flag is on, picks cloud or local mode from the "mode" key, and
 * then setDisplay rebuilds the list from the serialized purchase list for that mode. setDisplay
 * also builds a colon-joined playlist of the artist's track ids, which row taps and goShuffle pass
 * to PlayerActivity. showHelp and swapSource write preferences and then close the screen.
 */
package com.ralnetia.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ArtistDetailsActivity extends Activity {
	
	/**
	 * Created in onCreate; setDisplay uses it to load each row's album cover from the item's image
	 * URL.
	 */
	private ImageLoader imgLoader;
	
	/**
	 * Set once in onCreate; setDisplay keeps only purchases whose artist equals this value
	 * exactly.
	 */
	String artist = "";
	/**
	 * Rebuilt by every setDisplay call and read later by the row click listeners and goShuffle, so
	 * they send the list as it stood at the last display.
	 */
	String playlist = "";
	
	/**
	 * Mirrors the "mode" preference and selects which saved list setDisplay reads.
	 */
	boolean show_cloud = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_artist_details);
		
		imgLoader = new ImageLoader(this);
		
		Bundle extras = getIntent().getExtras();
 		// The launching intent must carry an "artist" CharSequence extra, which is kept as a
 		// String for the equals checks in setDisplay.
 		artist = extras.getCharSequence("artist").toString();
 		
 		TextView txt_artist = (TextView) findViewById(R.id.txt_artist);
 		txt_artist.setText(artist);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		ImageView header = (ImageView) findViewById(R.id.img_header);
		
		// Checks for previously saved preferences
		SharedPreferences settings = getSharedPreferences("myPreferences", MODE_PRIVATE);
		
		// The flag written by showHelp closes this screen on resume; finish does not return, so
		// the code below still runs once.
		if (settings.getString("help", "no").equals("on") ) {
			finish();
		}
		
		// Any stored mode other than "cloud" counts as local, and a missing key defaults to cloud.
		if (settings.getString("mode", "cloud").equals("cloud") ) {
			show_cloud = true;
			header.setImageResource(R.drawable.img_header);
		} else {
			show_cloud = false;
			header.setImageResource(R.drawable.img_header_device);
		}
		
		setDisplay();
	}
	
	public void showHelp(View v) {
		// Flags the help mode in the preferences
		SharedPreferences settings = getSharedPreferences("myPreferences", MODE_PRIVATE);
    	SharedPreferences.Editor prefEditor = settings.edit();
    	prefEditor.putString("help", "on");		    			
    	// commit writes synchronously, so the flag is stored before this screen closes and the
    	// onResume checks here and in GenresActivity will see it.
    	prefEditor.commit();
    	finish();
	}
	
	public void swapSource(View v) {
		SharedPreferences settings = getSharedPreferences("myPreferences", MODE_PRIVATE);
    	SharedPreferences.Editor prefEditor = settings.edit();
    	ImageView header = (ImageView) findViewById(R.id.img_header);
    	
    	// Flips the mode, stores "local" or "cloud" under "mode" and swaps the header image; this
    	// screen then closes instead of rebuilding its list.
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
    	finish();
	}
	
	// Creates the list of the artist's tracks
	@SuppressLint("InflateParams")
	public void setDisplay() {
		int i;
		String purchases_string;
		ArrayList<Purchases> purchases = new ArrayList<Purchases>();
		RelativeLayout row;
		LinearLayout separator_row;
		ImageView separator;
		
		// Checks for previously saved preferences
		SharedPreferences settings = getSharedPreferences("myPreferences", MODE_PRIVATE);
			
		// Picks the saved list for the current source
		if (show_cloud) {
			// Cloud mode reads the "purchases" key and local mode reads the "local" key; if the
			// key is absent, the list stays empty.
			purchases_string = settings.getString("purchases", null); 
		} else {
			purchases_string = settings.getString("local", null);
		}
		
		if (purchases_string != null){
			try {
				// On IOException the stack trace is printed and the empty list is kept, so no
				// tracks are shown.
				purchases = (ArrayList<Purchases>) ObjectSerializer.deserialize(purchases_string);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Stable sorts: by album, then by sequence within each album
		Collections.sort(purchases, new SequenceSorter());
		// Example: (B,2),(A,3),(A,1) becomes (A,1),(B,2),(A,3) after the sequence sort and
		// (A,1),(A,3),(B,2) after this album sort; swapping the two calls would lose the album
		// grouping.
		Collections.sort(purchases, new AlbumSorter());
		
		// Set up the linear layout that contains all of the list
		LinearLayout wrapper = (LinearLayout) findViewById(R.id.wrapper);
		// setDisplay runs on every resume, so rows from the previous call are cleared first to
		// avoid duplicates.
		wrapper.removeAllViews();
		
		// This is the font for the all of the labels
		Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/MyriadPro-Regular.otf");
		
		// Goes through any existing purchases
		String album = "";
		// Reset so that ids from an earlier display are not appended a second time.
		playlist = "";
		// This pass walks the same sorted order that the row pass uses, so each row's position
		// matches its position in playlist.
		for (i=0; i<purchases.size(); i++) {
			Purchases item = purchases.get(i);
			if (item.getArtist().equals(artist)) {
				
				if (playlist.length() > 0) {
					playlist += ":";
				}
				playlist += item.getUniqueId();
			}
		}
		
		// Counts only this artist's rows, so each row gets its index in playlist. Example:
		// matching items at sorted positions 0, 3 and 5 get track ids "0", "1" and "2".
		int current_song = 0;
		for (i=0; i<purchases.size(); i++) {
			Purchases item = purchases.get(i);
			if (item.getArtist().equals(artist)) {
				
				// Because the list is sorted by album, each of the artist's albums forms one
				// contiguous run and gets a single heading and separator.
				if (!item.getAlbum().equals(album)) {
					TextView txt_album = new TextView(this);
					txt_album.setText(item.getAlbum());
					txt_album.setPadding(10, 15, 0, 5);
					txt_album.setTextSize(20);
					txt_album.setTypeface(custom_font);
					txt_album.setTextColor(getResources().getColor(R.color.color_grey));
					wrapper.addView(txt_album);
					
					separator_row = new LinearLayout(this);
	    			separator_row.setOrientation(LinearLayout.HORIZONTAL);
	    			separator_row.setPadding(10, 15, 10, 0);
	    			separator = new ImageView(this);
	    			separator.setImageResource(R.drawable.img_separator);
	    			separator_row.addView(separator);
	    			wrapper.addView(separator_row);
	    			
	    			album = item.getAlbum();
				}
				
				// This inflates each row
				row = (RelativeLayout) getLayoutInflater().inflate(R.layout.row_album,null);
							
				// Opens the player at this track
				final String trackid = current_song+"";
				current_song++;
				row.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent myIntent = new Intent(v.getContext(), PlayerActivity.class);
						myIntent.putExtra("trackid", trackid);
						myIntent.putExtra("playlist", playlist);
						myIntent.putExtra("shuffle", "");
						myIntent.putExtra("nowplaying", "no");
						startActivityForResult(myIntent, 0);
				    }
				});
				
				// Display the album image
				String url = item.getImage();
				ImageView img = (ImageView)row.findViewById(R.id.album_cover);
				imgLoader.DisplayImage(url, img);
				
				TextView track_sequence = (TextView) row.findViewById(R.id.track_sequence);
				TextView track_title = (TextView) row.findViewById(R.id.track_title);			
				
				// Set the typefaces
				track_sequence.setTypeface(custom_font);
				track_title.setTypeface(custom_font);
							
				// Set the text of each label
				track_sequence.setText(item.getSequence()+".");
				track_title.setText(item.getTrack());
							
				// Add the row to the page
				wrapper.addView(row);
				
				// Seperator to be added here
	    		separator_row = new LinearLayout(this);
				separator_row.setOrientation(LinearLayout.HORIZONTAL);
				separator_row.setPadding(10, 0, 10, 0);
				separator = new ImageView(this);
				separator.setImageResource(R.drawable.img_separator);
				separator_row.addView(separator);
				wrapper.addView(separator_row);
			}
		}
	}
	
	public void goBack(View v) {
		// Closes this activity
		finish();
	}
	
	public void goShuffle(View v) {
		Intent myIntent = new Intent(v.getContext(), PlayerActivity.class);
		myIntent.putExtra("trackid", "");
		// Sends the playlist from the last setDisplay, with an empty trackid and shuffle set to
		// "yes".
		myIntent.putExtra("playlist", playlist);
		myIntent.putExtra("shuffle", "yes");
		myIntent.putExtra("nowplaying", "no");
		startActivityForResult(myIntent, 0);
	}
	
	public void goNowPlaying(View v) {
		Intent myIntent = new Intent(v.getContext(), PlayerActivity.class);
		myIntent.putExtra("trackid", "");
		// Sends no track or playlist, only nowplaying set to "yes".
		myIntent.putExtra("playlist", "");
		myIntent.putExtra("shuffle", "");
		myIntent.putExtra("nowplaying", "yes");
		startActivityForResult(myIntent, 0);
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
	
	public class TrackSorter implements Comparator<Purchases> {

	    @Override
	    public int compare(Purchases one, Purchases another) {
	        return one.getTrack().compareTo(another.getTrack());
	    }
	}
	
	public class SequenceSorter implements Comparator<Purchases> {

	    @Override
	    public int compare(Purchases one, Purchases another) {
	        // Compares the two sequence values as Double objects, which gives numeric order.
	        return Double.valueOf(one.getSequence()).compareTo(Double.valueOf(another.getSequence()));
	    }
	}
}
