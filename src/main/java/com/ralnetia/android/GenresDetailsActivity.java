/*
 * Lists the tracks of one genre, named by the "genre" intent extra, grouped under album headings
 * and read from a serialized purchase list kept in shared preferences. The "mode" preference picks
 * the cloud list or the device list; onResume applies it to the header image and the show_cloud
 * flag, then calls setDisplay to rebuild the rows. setDisplay also rebuilds the playlist field, a
 * colon-joined list of track ids. Row clicks and goShuffle pass that playlist to PlayerActivity.
 * showHelp and swapSource each write a preference and then finish the activity.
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

public class GenresDetailsActivity extends Activity {
    /**
     * genre is set once in onCreate; playlist is rebuilt by every setDisplay call and read later
     * by the row click handlers and goShuffle.
     */
    String genre = "", playlist = "";
    private ImageLoader imgLoader;
    /**
     * Mirrors the "mode" preference: true when it is "cloud" or missing, false for any other
     * value.
     */
    boolean show_cloud = true;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_genre_details);

        imgLoader = new ImageLoader( this );
        genre=getIntent().getExtras().getCharSequence("genre").toString();
        TextView txt_genre = (TextView) findViewById(R.id.txt_genre);
        txt_genre.setText(genre);
    }
    
    public void onResume() {
    	super.onResume();
    	ImageView header = (ImageView) findViewById(R.id.img_header);

		SharedPreferences settings = getSharedPreferences("myPreferences", MODE_PRIVATE);
		// The "on" value is written by showHelp, so the activity closes on resume whenever the
		// help flag is set.
		if ( settings.getString("help","no").equals("on") ) {
			finish();
		}
        // Any stored value other than "cloud", including the "local" written by swapSource,
        // selects the device source.
        if ( settings.getString("mode","cloud").equals("cloud") ) {
        	show_cloud = true;
        	header.setImageResource(R.drawable.img_header);
        } else {
        	show_cloud = false;
        	header.setImageResource(R.drawable.img_header_device);
        }
    	setDisplay();
    }
    
	public void showHelp(View v) {
		SharedPreferences settings = getSharedPreferences("myPreferences", MODE_PRIVATE);  
		SharedPreferences.Editor prefEditor = settings.edit();  
		prefEditor.putString("help","on");
		// commit writes synchronously, so the new value is stored before finish runs.
		prefEditor.commit();
		finish();
	}
	
	public void swapSource(View v) {
		SharedPreferences settings = getSharedPreferences("myPreferences", MODE_PRIVATE);  
		SharedPreferences.Editor prefEditor = settings.edit();  
		ImageView header = (ImageView) findViewById(R.id.img_header);
		
		// Flips the source, stores it as "cloud" or "local" for the next onResume, and updates the
		// header before closing.
		if ( show_cloud ) {
			show_cloud = false;
			prefEditor.putString("mode","local");
        	header.setImageResource(R.drawable.img_header_device);
		} else {
			show_cloud = true;
			prefEditor.putString("mode","cloud");
        	header.setImageResource(R.drawable.img_header);
		}
		prefEditor.commit();
		finish();
	}
	
    @SuppressLint("InflateParams")
	public void setDisplay() {
    	String purchases_string, album = "";
    	ArrayList<Purchases> purchases = new ArrayList<Purchases>();
		
		SharedPreferences settings = getSharedPreferences("myPreferences", MODE_PRIVATE);  
		// The cloud list lives under "purchases" and the device list under "local"; both are
		// serialized strings.
		if ( show_cloud ) {
			purchases_string = settings.getString("purchases",null);
		} else {
			purchases_string = settings.getString("local",null);
		}
		
    	// A missing key or a failed deserialize leaves the empty list, so the screen shows no rows
    	// and the playlist stays empty.
    	if (purchases_string != null) {
			
            try {
					purchases = (ArrayList<Purchases>) ObjectSerializer.deserialize(purchases_string);
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
    	
		// Collections.sort is stable, so sorting by sequence first and then by album yields album
		// order with tracks in sequence order inside each album. For example, (B,2),(A,3),(A,1)
		// becomes (A,1),(B,2),(A,3) and then (A,1),(A,3),(B,2).
		Collections.sort(purchases, new SequenceSorter());
		Collections.sort(purchases, new AlbumSorter());
		LinearLayout wrapper = (LinearLayout) findViewById(R.id.wrapper);
		// setDisplay runs on every resume, so the old rows are cleared first; otherwise they would
		// pile up.
		wrapper.removeAllViews();
		
    	Typeface custom_font = Typeface.createFromAsset(getAssets(),  "fonts/MyriadPro-Regular.otf");
    	
    	// colon-separated ids of all tracks in this genre
    	playlist = "";
	    // Collects the unique ids of matching tracks in sorted order, with a colon only between
	    // entries, for example "17:4:9".
	    for ( int x=0;x<purchases.size();x++ ) {
	    	Purchases item = purchases.get(x);
			if (item.getGenre().equals(this.genre)) {
				if ( playlist.length() > 0 ) {
					playlist = playlist + ":";
				}
				playlist = playlist + item.getUniqueId();
			}
	    }
    	
	    // Counts only the tracks of this genre, in the same order as the playlist loop, so each
	    // row's index is its position in the playlist: the third row of "17:4:9" gets trackid "2".
	    int current_song = 0;
	    
    	for ( int x=0;x<purchases.size();x++ ) {
    		Purchases item = purchases.get(x);
    		if (item.getGenre().equals(this.genre)) {
	    		
	    		// album starts empty and changes only here, so a heading and separator appear
	    		// before each run of tracks from one album. This depends on the album sort above
	    		// keeping each album's tracks together. No heading appears for a first album whose
	    		// name is itself empty.
	    		if ( !item.getAlbum().equals(album) ) {
	    			TextView txt_album = new TextView(this);
		    		txt_album.setText(item.getAlbum());
		    		txt_album.setPadding(10, 15, 0, 5);
		    		txt_album.setTextSize(20);
		    		txt_album.setTypeface(custom_font);
		    		txt_album.setTextColor(getResources().getColor(R.color.color_grey));
		    		wrapper.addView(txt_album);
		    		LinearLayout separator_row = new LinearLayout(this); 
		            separator_row.setOrientation(LinearLayout.HORIZONTAL);
		            separator_row.setPadding(10, 15, 10, 0);
			        ImageView separator = new ImageView(this);
			        separator.setImageResource(R.drawable.img_separator);
			        separator_row.addView(separator);
		            wrapper.addView(separator_row); 
		            album = item.getAlbum();
	    		}
	    		RelativeLayout row = (RelativeLayout) getLayoutInflater().inflate(R.layout.row_album, null); 
	            
		    	// Post-increment gives the first row "0". The final copy lets each click listener
		    	// keep its own index.
		    	final String trackid=String.valueOf(current_song++);
	    		row.setOnClickListener(new View.OnClickListener() {
	    			public void onClick(View v) {
	    				Intent myIntent = new Intent(v.getContext(), PlayerActivity.class);
	    				myIntent.putExtra("trackid", trackid);
	    				// Reads the playlist field when the row is clicked, not when the listener
	    				// is built.
	    				myIntent.putExtra("playlist", playlist);
	    				myIntent.putExtra("shuffle", "");
	    				myIntent.putExtra("nowplaying", "no");
	    				startActivityForResult(myIntent, 0);
	    			}
	    		});
	    		
		    	String url = item.getImage();
		        ImageView img = (ImageView) row.findViewById(R.id.album_cover);
		        imgLoader.DisplayImage(url, img);
		        
		        TextView track_sequence = (TextView) row.findViewById(R.id.track_sequence); 
		        TextView track_title = (TextView) row.findViewById(R.id.track_title); 
		        
		        track_sequence.setTypeface(custom_font);
		        track_title.setTypeface(custom_font);
		        
		        // Shows the sequence followed by a dot, for example "3.".
		        track_sequence.setText(""+item.getSequence()+".");
		        track_title.setText(item.getTrack());
	
	            wrapper.addView(row); 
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
     * Orders purchases by artist name using String natural order.
     */
    public class ArtistSorter implements Comparator<Purchases>
    {
    	@Override
    	public int compare(Purchases one, Purchases another) {
    		return one.getArtist().compareTo(another.getArtist());
    	}
	}
    
    /**
     * Compares sequences as numbers through Double, so 10 sorts after 9.
     */
    public class SequenceSorter implements Comparator<Purchases>
    {
    	@Override
    	public int compare(Purchases one, Purchases another) {
            return Double.valueOf(one.getSequence()).compareTo(Double.valueOf(another.getSequence()));
    	}
	}
    
    public class AlbumSorter implements Comparator<Purchases>
    {
    	@Override
    	public int compare(Purchases one, Purchases another) {
            return one.getAlbum().compareTo(another.getAlbum());
    	}
	}
    
    public class TrackSorter implements Comparator<Purchases>
    {
    	@Override
    	public int compare(Purchases one, Purchases another) {
    		return one.getTrack().compareTo(another.getTrack());
    	}
	}
    
	public void goBack(View v) {
		finish();
	}
	
	/**
	 * Sends the genre's playlist with no start track and shuffle set to "yes".
	 */
	public void goShuffle(View v) {		
		Intent myIntent = new Intent(v.getContext(), PlayerActivity.class);
		myIntent.putExtra("trackid", "");
		myIntent.putExtra("playlist", playlist);
		myIntent.putExtra("shuffle", "yes");
		myIntent.putExtra("nowplaying", "no");
		startActivityForResult(myIntent, 0);
	}
	
	/**
	 * Opens the player in now-playing mode with no track, no playlist and no shuffle.
	 */
	public void goNowPlaying(View v) {
		Intent myIntent = new Intent(v.getContext(), PlayerActivity.class);
		myIntent.putExtra("trackid", "");
		myIntent.putExtra("playlist", "");
		myIntent.putExtra("shuffle", "");
		myIntent.putExtra("nowplaying", "yes");
		startActivityForResult(myIntent, 0);
	}
}
