/*
 * Shows the user's track list and handles navigation from it. setDisplay reads a serialized list
 * of Purchases from the "myPreferences" store, under "purchases" in cloud mode and "local"
 * otherwise. It sorts the list by track title, then rebuilds every row, showing only titles that
 * start with the search text. The go* methods either finish with a NEXT_SECTION result for the
 * calling screen or start PlayerActivity with a colon-joined id list. The show_cloud field and the
 * "mode" preference are kept in step by onResume and swapSource.
 */
package com.ralnetia.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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

public class SongsActivity extends Activity {
	/**
	 * Extra key for the result Intent; the values set here are "ALBUMS", "GENRES" and "PLAYLISTS".
	 */
	public static String NEXT_SECTION = "NEXT_SECTION";
	 private ImageLoader imgLoader;
	 /**
	  * Colon-separated unique ids of every loaded item in sorted order, rebuilt by each setDisplay
	  * call; a row's trackid is an index into this list.
	  */
	 String playlist = "";
	 /**
	  * Selects which preference key setDisplay reads; it mirrors the "mode" preference.
	  */
	 boolean show_cloud = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_songs);
        imgLoader = new ImageLoader(this);
        
        // Keeps the soft keyboard hidden when the screen opens, even though the search field is
        // present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        EditText search = (EditText) findViewById(R.id.search);
        
        search.addTextChangedListener(new TextWatcher() {

    		 
            public void afterTextChanged(Editable s) {
            	// Each edit rebuilds the whole list, so filtering follows the typed text live.
            	setDisplay();
            }
 
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {                        
            }
 
            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {


            }
        });
	}
	
	@Override
	public void onResume() {
	     super.onResume();  // Always call the superclass method first
	     ImageView header = (ImageView)findViewById(R.id.img_header);
	     
	     SharedPreferences settings = getSharedPreferences("myPreferences", MODE_PRIVATE); 
    	 // showHelp stores "help" as "on" and finishes, so while that flag stays on this screen
    	 // closes itself again whenever it resumes.
    	 if(settings.getString("help", "no").equals("on")) finish();
    	 // An unset "mode" counts as cloud.
    	 if(settings.getString("mode", "cloud").equals("cloud")) {
		        show_cloud = true;
		       
		        header.setImageResource(R.drawable.img_header);
		 }else {
			 	show_cloud = false;
			 	header.setImageResource(R.drawable.img_header_device);
		 }


	    
	     // Runs after show_cloud is set so the rows come from the source just read from
	     // preferences.
	     setDisplay();
	}
	 
	public void showHelp(View v) {
	    SharedPreferences settings = getSharedPreferences("myPreferences", MODE_PRIVATE); 
	    SharedPreferences.Editor prefEditor = settings.edit();
	 	
	 	prefEditor.putString("help", "on");
	 	prefEditor.commit();
	 	
    	finish();

	 }
	
	/**
	 * Toggles between the cloud and device lists and stores the new mode, so onResume later
	 * restores the same source.
	 */
	public void swapSource(View v) {
	     SharedPreferences settings = getSharedPreferences("myPreferences", MODE_PRIVATE); 
	     SharedPreferences.Editor prefEditor = settings.edit();
	     ImageView header = (ImageView)findViewById(R.id.img_header);
	     	if(show_cloud){
	     		 show_cloud = false;
	     		prefEditor.putString("mode", "local");
	     		
	     		 header.setImageResource(R.drawable.img_header_device);
	     	}else {
	     		 show_cloud = true;
	     		prefEditor.putString("mode", "cloud");
	     		 
	     		 header.setImageResource(R.drawable.img_header);
	     	}
	        
	     	prefEditor.commit();
	 	 	setDisplay();
	}
	
	public void dropKeyboard() {
		EditText search = (EditText) findViewById(R.id.search);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
	}
	
	public void clearSearch(View v) {
		dropKeyboard();
		
		EditText search = (EditText) findViewById(R.id.search);

		// Clearing the text fires afterTextChanged, which already rebuilds the list; the following
		// call rebuilds it again.
		search.setText("");
 	 	setDisplay();
		
	}
	
	/**
	 * Finishes without calling setResult, so the caller receives RESULT_CANCELED and no
	 * NEXT_SECTION extra.
	 */
	public void goArtists(View v) {
		dropKeyboard();
        finish();
	}
	
	public void goAlbums(View v) {
		dropKeyboard();
		Intent myIntent = new Intent();
	    myIntent.putExtra(NEXT_SECTION, "ALBUMS");
	    setResult(RESULT_OK, myIntent);
	    finish();
	}
	
	public void goGenres(View v) {
		dropKeyboard();
		Intent myIntent = new Intent();
	    myIntent.putExtra(NEXT_SECTION, "GENRES");
	    setResult(RESULT_OK, myIntent);
	    finish();
	}
	
	public void goPlaylists(View v) {
		dropKeyboard();
		Intent myIntent = new Intent();
	    myIntent.putExtra(NEXT_SECTION, "PLAYLISTS");
	    setResult(RESULT_OK, myIntent);
	    finish();
	}
	
	public void goNowPlaying(View v) {
		dropKeyboard();
		Intent myIntent = new Intent(v.getContext(), PlayerActivity.class);

		// Empty track and playlist values with nowplaying "yes" ask the player to resume what it
		// is already playing.
		myIntent.putExtra("trackid", "");
		myIntent.putExtra("playlist", "");
		myIntent.putExtra("shuffle", "");
		myIntent.putExtra("nowplaying", "yes");
        startActivityForResult(myIntent, 0);
        
	}
	
	public void goShuffle(View v) {
		Intent myIntent = new Intent(v.getContext(), PlayerActivity.class);

		myIntent.putExtra("trackid", "");
		// Passes the full sorted list, not only the rows that match the search.
		myIntent.putExtra("playlist", this.playlist);
		myIntent.putExtra("shuffle", "yes");
		myIntent.putExtra("nowplaying", "no");
        startActivityForResult(myIntent, 0);
	}
	
	@SuppressLint("InflateParams")
	public void setDisplay() {
		 // Stays empty if nothing is stored or deserialization throws IOException, in which case
		 // no rows are added.
		 ArrayList<Purchases> purchases = new ArrayList<Purchases>();
	     SharedPreferences settings = getSharedPreferences("myPreferences", MODE_PRIVATE);
	     
	     String purchases_string;
	     if(show_cloud) purchases_string = settings.getString("purchases", null);
	     else purchases_string = settings.getString("local", null); 
	     
		 if (purchases_string!= null){
			 try {
				purchases = (ArrayList<Purchases>)  ObjectSerializer.deserialize(purchases_string);
			} catch (IOException e) {
				e.printStackTrace();
			}
		 }
		 int current_song = 0;
		 // Sorts by track title using case-sensitive String.compareTo, so uppercase initials come
		 // before lowercase ones. Both later loops depend on this order.
		 Collections.sort(purchases, new TrackSorter());
		 LinearLayout wrapper = (LinearLayout)findViewById(R.id.wrapper); 
		 wrapper.removeAllViews();
		 
		 Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/MyriadPro-Regular.otf");
		 
		this.playlist = "";
		// Collects ids from every item, ignoring the search filter; for example, ids a, b and c
		// give "a:b:c".
		for(int i=0; i< purchases.size(); i++) {
			Purchases item = purchases.get(i);
			
        	if(this.playlist.length() > 0) this.playlist += ":"; 
        	this.playlist += item.getUniqueId();

		}
		 
		for(int i=0; i< purchases.size(); i++) {
			 Purchases item = purchases.get(i);
			 RelativeLayout row = (RelativeLayout) getLayoutInflater().inflate(R.layout.row_song_details, null);
			 // The counter advances for every item, including hidden ones, so the index still
			 // matches the item's position in playlist; the third sorted item gets "2".
			 final String trackid = current_song+"";
		     current_song++;
		        
			 row.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
		                Intent myIntent = new Intent(v.getContext(), PlayerActivity.class);

						myIntent.putExtra("trackid", trackid);
						// Reads the field when the row is clicked, so it uses the playlist from
						// the latest rebuild.
						myIntent.putExtra("playlist", playlist);
						myIntent.putExtra("shuffle", "no");
						myIntent.putExtra("nowplaying", "no");
				        startActivityForResult(myIntent, 0);

				  }
				});
			 
			 String url = item.getImage();  
	    	   
			ImageView img = (ImageView) row.findViewById(R.id.album_cover);
	    	imgLoader.DisplayImage(url, img);
	    	   
	    	   
			TextView txt_title = (TextView) row.findViewById(R.id.album_title);
			TextView txt_artist = (TextView) row.findViewById(R.id.album_artist);
	    	
	    	txt_title.setTypeface(custom_font);
	        txt_artist.setTypeface(custom_font);
	    	
	    	
	    	txt_title.setText(item.getTrack());
	    	txt_artist.setText(item.getArtist());
	        
			EditText search = (EditText) findViewById(R.id.search);
	        String query = search.getText().toString();
			
	        String test = item.getTrack();
    		// Cuts the title to the query's length for a prefix test; for example, query "lo" and
    		// title "Love Song" give "Lo", which matches ignoring case. A query longer than the
    		// title matches only when it equals the whole title.
    		if(query.length() < item.getTrack().length()) test = item.getTrack().substring(0, query.length());
			// && binds tighter than ||, so an empty query shows every row.
			if(query.length() > 0 && query.equalsIgnoreCase(test) || query.length() == 0) {
				wrapper.addView(row);
				// Adds a padded separator image after each shown row.
				LinearLayout separator_row = new LinearLayout(this);
				separator_row.setOrientation(LinearLayout.HORIZONTAL);
				separator_row.setPadding(10, 0, 10, 0);
				ImageView separator = new ImageView(this); 
				separator.setImageResource(R.drawable.img_separator);
				separator_row.addView(separator);
				wrapper.addView(separator_row);
			}
		}
	}
	
	/**
	 * Orders by artist using case-sensitive String comparison.
	 */
	public class ArtistSorter implements Comparator<Purchases>
	{
	    @Override
	    public int compare(Purchases one, Purchases another){
	    	return one.getArtist().compareTo(another.getArtist());
	    }
	}
	public class AlbumSorter implements Comparator<Purchases>
	{
	    @Override
	    public int compare(Purchases one, Purchases another){
	    	return one.getAlbum().compareTo(another.getAlbum());
	    }
	}
	/**
	 * Compares sequence values as Double values rather than as text.
	 */
	public class SequenceSorter implements Comparator<Purchases>
	{
	    @Override
	    public int compare(Purchases one, Purchases another){
	    	return Double.valueOf(one.getSequence()).compareTo(Double.valueOf(another.getSequence()));
	    }
	}
	/**
	 * The comparator setDisplay uses; titles compare case-sensitively.
	 */
	public class TrackSorter implements Comparator<Purchases>
	{
	    @Override
	    public int compare(Purchases one, Purchases another){
	    	return one.getTrack().compareTo(another.getTrack());
	    }
	}
}
