/*
 * Shows the songs from either the cloud purchases list or the device list and lets the user mark
 * each one as in or out of a single playlist. The playlist's name, id and colon-separated song ids
 * arrive as intent extras. onResume and swapSource pick the source from the "mode" preference, and
 * setDisplay rebuilds the rows. Add and remove buttons edit listItems in memory and redraw, and
 * goDone writes the changed playlist back into the serialized "playlists" preference before
 * finishing with RESULT_OK.
 */
package com.ralnetia.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PlaylistsAddItemActivity extends Activity {

	/**
	 * Shared with ImageLoader so album covers load asynchronously into each row's ImageView.
	 */
	private ImageLoader imgLoader; 
	/**
	 * True when the cloud "purchases" list is shown, false for the "local" list; setDisplay reads
	 * it to choose which preference key to deserialize.
	 */
	boolean show_cloud = true;
	String listName = "";
	String listId = "";
	/**
	 * Song unique ids joined by ":", such as "a:b:c"; edited in memory and only persisted by
	 * goDone.
	 */
	String listItems = "";
	ArrayList<Purchases> purchases;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playlists_add_item);
		
		imgLoader = new ImageLoader(this);
		
		Bundle extras = this.getIntent().getExtras();
		listName = extras.getCharSequence("listName","").toString();
		listId = extras.getCharSequence("listId","").toString();
		// The default of "" means a missing key leaves the field empty rather than throwing.
		listItems = extras.getCharSequence("listItems","").toString();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		

		// set source
		ImageView header = (ImageView) findViewById(R.id.img_header);
		SharedPreferences settings = getSharedPreferences("myPreferences", Context.MODE_PRIVATE);
		// Any stored mode other than "cloud", including "local", selects the device view.
		if (settings.getString("mode", "cloud").equals("cloud")) {
			show_cloud = true;
			header.setImageResource(R.drawable.img_header);
		} else {
			show_cloud = false;
			header.setImageResource(R.drawable.img_header_device);
		}
		
		// call setup function
		setDisplay();

    }
	
	
	
	public void swapSource(View v) {
		
        SharedPreferences settings = getSharedPreferences("myPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settings.edit();
		
		ImageView header = (ImageView) findViewById(R.id.img_header);
		
		// Flips the source, saves it so the next onResume keeps the same choice, then redraws from
		// the other list.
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
		
		// call setup function
		setDisplay();
		
	}
	
	public void goDone(View v) {
		ArrayList<Playlists> playlists = new ArrayList<Playlists>();
		SharedPreferences settings = getSharedPreferences("myPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settings.edit();		
		// Null means no playlists have been saved, so the loop below copies nothing and nothing is
		// written back except an empty list.
		String playlists_string = settings.getString("playlists", null);
		if (playlists_string != null) {
			try {
				playlists = (ArrayList<Playlists>) ObjectSerializer.deserialize(playlists_string);
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(getBaseContext(), "Sorry, error saving your playlist...", Toast.LENGTH_SHORT).show();
				// Returns without finishing, so the user stays on the screen with edits still held
				// in listItems.
				return;
			}
		}
		
		// copy all playlists, replacing the one being edited
		ArrayList<Playlists> newplaylists = new ArrayList<Playlists>();
		for (int n=0; n< playlists.size(); n++) {
			Playlists item = playlists.get(n);
			// Only a stored playlist whose id matches listId is replaced; if no stored id matches,
			// the new contents are not added.
			if (item.getId().equals(listId)) {
				// this is the one we updated...
				newplaylists.add(new Playlists(listId, listName, listItems));
			} else {
				// not this one, leave it alone
				newplaylists.add(item);
			}
		}
		
		// save new playlists
		try {
			prefEditor.putString("playlists", ObjectSerializer.serialize(newplaylists));
			prefEditor.commit();
		} catch (IOException e) {
			e.printStackTrace();
	        Toast.makeText(getBaseContext(), "Sorry, error saving your playlist...", Toast.LENGTH_SHORT).show();
		}
		
		// done with playlists!
		Intent myIntent = new Intent();
	    setResult(Activity.RESULT_OK, myIntent);
	    finish();
		
	}
	

	@SuppressLint("InflateParams")
	public void setDisplay() {
		// Starts from an empty list so that a missing preference or a failed deserialize still
		// gives zero rows instead of a null.
		purchases = new ArrayList<Purchases>();

		SharedPreferences settings = getSharedPreferences("myPreferences", Context.MODE_PRIVATE);
		String songs_string = null;
		if (show_cloud) {
			songs_string = settings.getString("purchases", null);
		} else {
			songs_string = settings.getString("local", null);
		}
		
		if (songs_string != null) {
			try {
				purchases = (ArrayList<Purchases>) ObjectSerializer.deserialize(songs_string);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Rows appear in track-name order regardless of the stored order.
		Collections.sort(purchases, new TrackSorter());
		
		
		LinearLayout wrapper = (LinearLayout)findViewById(R.id.wrapper);
		// Clears the previous rows, because every add, remove or source swap calls this method
		// again.
		wrapper.removeAllViews();

		Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/MyriadPro-Regular.otf");
		
		TextView txt_title = (TextView)findViewById(R.id.txt_title);
		TextView txt_details = (TextView)findViewById(R.id.txt_details);
		txt_title.setTypeface(custom_font);
		txt_details.setTypeface(custom_font);
		
		txt_title.setText("Add to \"" + listName + "\" Playlist");
		
		LinearLayout separator_row = new LinearLayout(this);
		separator_row.setOrientation(LinearLayout.HORIZONTAL);
		separator_row.setPadding(10,0,10,0);
		ImageView separator = new ImageView(this);
		separator.setImageResource(R.drawable.img_separator);
		separator_row.addView(separator);
		wrapper.addView(separator_row);
		
		// For listItems "a:b", the split gives ["a","b"], and each song row is checked against
		// every entry.
		String array[] = listItems.split(":");
		
		int songcount=0;
		
		// outer loop
		for (int i=0; i<purchases.size(); i++) {
			
			final Purchases item = purchases.get(i);
			// Inflated with a null parent, which the InflateParams suppression covers, then
			// attached to the wrapper below.
			RelativeLayout row = (RelativeLayout)getLayoutInflater().inflate(R.layout.row_playlists_add, null);

			
			String url = item.getImage();
			ImageView img = (ImageView) row.findViewById(R.id.album_cover);
			imgLoader.DisplayImage(url, img);
			
			TextView row_song = (TextView)row.findViewById(R.id.row_song);
			TextView row_artist = (TextView)row.findViewById(R.id.row_artist);
			row_song.setTypeface(custom_font);
			row_artist.setTypeface(custom_font);
			row_song.setText(item.getTrack());
			row_artist.setText(item.getArtist());
			
			boolean in_playlist = false;
			
			// Captured by the click listeners, so each button acts on its own row's song.
			final String itemId = item.getUniqueId();
			
			for (int n=0; n<array.length; n++) {
				String trackid = array[n];
				if (trackid.equals(item.getUniqueId())) {
					in_playlist = true;
					// Counts every matching entry, so an id listed twice adds two to songcount;
					// the count only covers songs present in the current source list.
					songcount++;
				}
			}
			
			ImageView btn_action = (ImageView)row.findViewById(R.id.btn_action);

			// Songs already in the list get a remove button and the others get an add button;
			// either click changes listItems and triggers a full redraw through setDisplay.
			if (in_playlist) {
				btn_action.setImageResource(R.drawable.btn_playlist_remove2);
				btn_action.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						removeItemFromPlaylist(itemId);
					}
				});
			
			} else {
				btn_action.setImageResource(R.drawable.btn_playlist_add2);
				btn_action.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						addItemToPlaylist(itemId);
					}
				});
			}
			
			wrapper.addView(row);

			LinearLayout separator_row2 = new LinearLayout(this);
			separator_row2.setOrientation(LinearLayout.HORIZONTAL);
			separator_row2.setPadding(10,0,10,0);
			ImageView separator2 = new ImageView(this);
			separator2.setImageResource(R.drawable.img_separator);
			separator_row2.addView(separator2);
			wrapper.addView(separator_row2);

		}
		
		// Reports only matches from the shown source, not the total length of listItems.
		txt_details.setText(String.valueOf(songcount) + " Songs");
		
	}
	
	/**
	 * Drops every occurrence of itemId and rejoins the remaining ids with ":", so "a:b:c" minus
	 * "b" becomes "a:c".
	 */
	public void removeItemFromPlaylist(String itemId) {
		// remove from list
		String array[] = listItems.split(":");
		String newList = "";
		for (int n=0; n<array.length; n++) {
			String trackid = array[n];
			if (!trackid.equals(itemId)) {
				if (newList.length()>0) newList = newList + ":";
				newList = newList + trackid;
			}
		}
		listItems = newList;
		
		// update display
		setDisplay();
	}
	
	/**
	 * Appends at the end with a ":" separator only when the list is non-empty, so "a:c" plus "b"
	 * becomes "a:c:b"; stored order follows the order of adding.
	 */
	public void addItemToPlaylist(String itemId) {
		
		// add to list
		if (listItems.length()>0) listItems = listItems + ":";
		listItems = listItems + itemId;
		
		// update display
		setDisplay();
		
	}
	
	/**
	 * Compares sequence values numerically by boxing them as Double.
	 */
	public class SequenceSorter implements Comparator<Purchases> {
	    @Override
	    public int compare(Purchases one, Purchases another) {
	    	return Double.valueOf(one.getSequence()).compareTo(Double.valueOf(another.getSequence()));
	    }
	} 
	
	/**
	 * Orders by album using the album values' own compareTo.
	 */
	public class AlbumSorter implements Comparator<Purchases> {
	    @Override
	    public int compare(Purchases one, Purchases another) {
	    	return one.getAlbum().compareTo(another.getAlbum());
	    }
	} 
	
	/**
	 * Used by setDisplay; orders rows by track using compareTo on the track values.
	 */
	public class TrackSorter implements Comparator<Purchases> {
	    @Override
	    public int compare(Purchases one, Purchases another) {
	    	return (one.getTrack()).compareTo(another.getTrack());
	    }
	} 
	
	/**
	 * Orders by artist using the artist values' own compareTo.
	 */
	public class ArtistSorter implements Comparator<Purchases> {
	    @Override
	    public int compare(Purchases one, Purchases another) {
	    	return (one.getArtist()).compareTo(another.getArtist());
	    }
	} 

}
