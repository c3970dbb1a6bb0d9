/*
 * Lists the albums in the current purchase list, one row each with cover, artist and song count,
 * filtered by a prefix typed in the search box. onResume reads the cloud or device mode and the
 * help flag from shared preferences, then calls setDisplay. setDisplay deserializes the list,
 * sorts it by album, groups consecutive equal titles and passes each group to addRow. Every edit
 * of the search field runs setDisplay again. Tapping a row opens AlbumDetailsActivity; the section
 * buttons finish with a NEXT_SECTION result naming the section to open.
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

public class AlbumsActivity extends Activity {
   /**
    * Extra key under which goSongs, goGenres and goPlaylists return the chosen section name to the
    * caller.
    */
   public static String NEXT_SECTION = "NEXT_SECTION"; 
   /**
    * True shows the list stored under "purchases" and false the one under "local"; set in onResume
    * and flipped by swapSource.
    */
   boolean show_cloud = true;

   private ImageLoader imgLoader;

   /************************************************************/
   /*                             ACTIVITY SETUP               */
   /************************************************************/
   
   /**************** ON CREATE ****************/
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_albums);

      /**************** IMAGE LOADER (ASYNC LOADER) ****************/
      imgLoader=new ImageLoader(this);
		
      /**************** HIDE KEYBOARD ****************/
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
      /**************** SEARCH LISTENER ****************/
      EditText search = (EditText)findViewById(R.id.search);
      // afterTextChanged rebuilds the whole list on each edit, and the other two callbacks do
      // nothing.
      search.addTextChangedListener(new TextWatcher() {
         public void afterTextChanged(Editable s) {
            setDisplay(null);
         }

         public void beforeTextChanged(CharSequence s, int start,
               int count, int after) {
         }

         public void onTextChanged(CharSequence s, int start,
               int before, int count) {
         }
      });      
   }

   /**************** ON RESUME ****************/
   public void onResume() {
      super.onResume();
      ImageView header = (ImageView)findViewById(R.id.img_header);
      SharedPreferences settings = getSharedPreferences("myPreferences", Activity.MODE_PRIVATE);
      // A "help" value of "on", set by showHelp here or in AlbumDetailsActivity, closes this
      // screen when it resumes.
      String show_help = settings.getString("help", "no");
      if (show_help.equals("on")) {
         // GET OUT NOW
         finish();
      }
      // DETERMINE CLOUD OR DEVICE
      String mode = settings.getString("mode", "cloud");
      // Any mode other than "cloud" counts as device mode; swapSource writes "local".
      if (mode.equals("cloud")) {
         show_cloud = true;
         header.setImageResource(R.drawable.img_header);
      } else {
         show_cloud = false;
         header.setImageResource(R.drawable.img_header_device);
      }
      setDisplay(null);
   }
	
   public void showHelp (View v) {
      // SET HELP STATUS
      SharedPreferences settings = getSharedPreferences("myPreferences", Activity.MODE_PRIVATE);
      SharedPreferences.Editor prefEditor = settings.edit();
      prefEditor.putString("help", "on");
      prefEditor.commit();
      // QUICK OUT
      finish();
   }
	
   /**
    * Unlike the album details screen, this stays open and redraws from the other list after saving
    * the mode.
    */
   public void swapSource (View v) {
      // SWAP
      SharedPreferences settings = getSharedPreferences("myPreferences", Activity.MODE_PRIVATE);
      SharedPreferences.Editor prefEditor = settings.edit();
      ImageView header = (ImageView)findViewById(R.id.img_header);
      if (show_cloud) {
         show_cloud = false;
         prefEditor.putString("mode", "local");
         header.setImageResource(R.drawable.img_header_device);
      } else {
         show_cloud = true;
         prefEditor.putString("mode", "cloud");
         header.setImageResource(R.drawable.img_header);
      }
      // SAVE AND REFRESH
      prefEditor.commit();
      // Redraws at once so the rows match the mode just saved.
      setDisplay(null);
   }
	
   /**
    * Hides the soft keyboard using the search field's window token; called before leaving so the
    * keyboard does not stay over the next screen.
    */
   public void dropKeyboard() {
      EditText search = (EditText)findViewById(R.id.search);
      InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
   }
	
   public void clearSearch(View v) {
      dropKeyboard();
      EditText search = (EditText)findViewById(R.id.search);
      // setText fires the text watcher, which already runs setDisplay; the next call redraws a
      // second time.
      search.setText("");
      setDisplay(null);
   }
	
   /************************************************************/
   /*                                               NAVIGATION //
   /************************************************************/
	
   /**************** GO TO SECTION -- ARTISTS ****************/
   public void goArtists (View v) {
      // Finishes without setResult, so the caller gets RESULT_CANCELED with no data.
      dropKeyboard();
      finish();
   }
	
   /**************** GO TO SECTION -- SONGS ****************/
   public void goSongs (View v) {
      dropKeyboard();
      Intent myIntent = new Intent();
      // Returns RESULT_OK with the section name so the caller can open the songs section.
      myIntent.putExtra(NEXT_SECTION, "SONGS");
      setResult(RESULT_OK, myIntent);
      finish();
   }

   /**************** GO TO SECTION -- GENRES ****************/
   public void goGenres (View v) {
      dropKeyboard();
      Intent myIntent = new Intent();
      myIntent.putExtra(NEXT_SECTION, "GENRES");
      setResult(RESULT_OK, myIntent);
      finish();
   }
   
   /**************** GO TO SECTION -- PLAYLISTS ****************/
   public void goPlaylists (View v) {
      dropKeyboard();
      Intent myIntent = new Intent();
      myIntent.putExtra(NEXT_SECTION, "PLAYLISTS");
      setResult(RESULT_OK, myIntent);
      finish();
   }
	
   /**************** GO TO PLAYER -- NOW PLAYING ****************/
   public void goNowPlaying (View v) {
      dropKeyboard();
      Intent myIntent = new Intent(v.getContext(),PlayerActivity.class);
      myIntent.putExtra("trackid", "");
      myIntent.putExtra("playlist", "");
      myIntent.putExtra("shuffle", "");
      myIntent.putExtra("nowplaying", "yes");
      startActivityForResult(myIntent, 0); 
   }
	
   /************************************************************/
   /*                                                   DETAILS //
   /************************************************************/
	
   public void setDisplay(View v) {
      // Rows are built by grouping: after sorting by album, equal titles sit next to each other,
      // so one pass counts each run and emits it when the title changes.
      ArrayList<Purchases> purchases = new ArrayList<Purchases>();
      SharedPreferences settings = getSharedPreferences("myPreferences", Activity.MODE_PRIVATE);
      String purchases_string = null;
      if (show_cloud) {
         purchases_string = settings.getString("purchases", null);
      } else {
         purchases_string = settings.getString("local", null);
      }
		
      if (purchases_string != null) {
         try {
            purchases = (ArrayList<Purchases>) ObjectSerializer.deserialize(purchases_string);
         } catch (IOException e) {
            e.printStackTrace();
         }
      }
		
      // SORT BY ALBUM
      Collections.sort(purchases, new AlbumSorter());        
		
      // PARENT CONTAINER
      LinearLayout wrapper = (LinearLayout) findViewById(R.id.wrapper);
      wrapper.removeAllViews();

      // NECESSARY VARIABLES
      String prev_album = "";
      String prev_artist = "";
      String prev_image = "";
      // prev_album, prev_artist and prev_image describe the group being counted and counter its
      // size; artist and cover come from the group's first item in sorted order.
      int counter = 0;

      // INITIAL SEPARATOR
      LinearLayout separator_first = new LinearLayout(this);
      separator_first.setOrientation(LinearLayout.HORIZONTAL);
      separator_first.setPadding(10, 15, 10, 0);
      ImageView separator_art_first = new ImageView(this);
      separator_art_first.setImageResource(R.drawable.img_separator);
      separator_first.addView(separator_art_first);
      wrapper.addView(separator_first);
      
      for (int i=0; i<purchases.size(); i++) {
         Purchases item = purchases.get(i);
         // The first item opens the first group instead of closing a previous one.
         if (i == 0) {
            prev_album = item.getAlbum();
            prev_artist = item.getArtist();
            prev_image = item.getImage();
            counter = 1;
         } else {
            // The same title extends the current group.
            if (prev_album.equals(item.getAlbum())) {
               counter++;
            } else {
               // The title changed, so the finished group is emitted; a count of 1 gives "1 Song"
               // and a count of 3 gives "3 Songs".
               String details = counter + "";
               if (counter > 1) {
                  details += " Songs";
               } else {
                  details += " Song";
               }

               // SEARCH STUFF
               EditText search = (EditText)findViewById(R.id.search);
               String check = search.getText().toString();
               String compare_album = prev_album;
               // Search is a case-insensitive prefix match: the title is cut to the typed length
               // and compared, so "ab" matches "Abbey Road" through "Ab". A search longer than the
               // title can never match.
               if (check.length() < compare_album.length()) {
                  compare_album = compare_album.substring(0, check.length());
               }
               
               // ADD ALBUM IF RELEVANT
					if ((check.length() > 0) && (check.equalsIgnoreCase(compare_album))) {
						addRow(prev_album, prev_artist, details, prev_image);
					} else if (check.length() == 0) {
						addRow(prev_album, prev_artist, details, prev_image);
					}
               
               // ADD NEW RECORD INFO
               prev_album = item.getAlbum();
               prev_artist = item.getArtist();
               prev_image = item.getImage();
               counter = 1;
            }
         }
      }
      
      // FINAL ADD
      String details = counter + "";
      if (counter > 1) {
         details += " Songs";
      } else {
         details += " Song";
      }
		
      // SEARCH STUFF
      EditText search = (EditText)findViewById(R.id.search);
      String check = search.getText().toString();
      // With an empty purchase list, prev_album stays "" and counter stays 0. A non-empty search
      // then cannot match, and the empty-search branch needs counter > 0, so no row is added.
      String compare_album = prev_album;
      if (check.length() < compare_album.length()) {
         compare_album = compare_album.substring(0, check.length());
      }
      
      // ADD ALBUM IF RELEVANT
		if ((check.length() > 0) && (check.equalsIgnoreCase(compare_album))) {
			addRow(prev_album, prev_artist, details, prev_image);
		} else if (check.length() == 0 && counter > 0) {
			addRow(prev_album, prev_artist, details, prev_image);
		}
   }
   
   @SuppressLint("InflateParams")
   public void addRow (String album, String artist, String details, String url) {
      LinearLayout wrapper = (LinearLayout) findViewById(R.id.wrapper);
      // Final copies, so the anonymous click listener can capture them.
      final String albumid = album;
      final String artistid = artist;
      RelativeLayout row = (RelativeLayout) getLayoutInflater().inflate(R.layout.row_album_details, null);
      row.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            dropKeyboard();
            Intent myIntent = new Intent(v.getContext(),AlbumDetailsActivity.class);
            myIntent.putExtra("album", albumid);
            myIntent.putExtra("artist", artistid);
            startActivityForResult(myIntent, 0);
         }
      });

      // HANDLE IMAGE
      ImageView img = (ImageView)row.findViewById(R.id.album_cover); 
      // The cover is fetched by ImageLoader from the image URL of the group's first item.
      imgLoader.DisplayImage(url, img);

      // HANDLE WORDS
      TextView txt_album = (TextView)row.findViewById(R.id.album_title); 
      TextView txt_artist = (TextView)row.findViewById(R.id.album_artist); 
      TextView txt_songs = (TextView)row.findViewById(R.id.album_songcount); 
      Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/MyriadPro-Regular.otf");
      txt_album.setTypeface(custom_font);
      txt_artist.setTypeface(custom_font);
      txt_songs.setTypeface(custom_font);
      txt_album.setText(album);
      txt_artist.setText(artist);
      txt_songs.setText(details);

      // ATTACH ROW TO PARENT
      wrapper.addView(row);

      // SEPARATOR
		LinearLayout separator_art = new LinearLayout(this);
		separator_art.setOrientation(LinearLayout.HORIZONTAL);
		separator_art.setPadding(10, 0, 10, 0);
		ImageView separator_art_img = new ImageView(this);
		separator_art_img.setImageResource(R.drawable.img_separator);
		separator_art.addView(separator_art_img);
		wrapper.addView(separator_art);
   }
   
   /************************************************************/
   /*                                                  UTILITY //
   /************************************************************/
	
   public class ArtistSorter implements Comparator<Purchases> {
      @Override
      public int compare(Purchases one, Purchases another) {
         return one.getArtist().compareTo(another.getArtist());
      }
   }
	
   public class TrackSorter implements Comparator<Purchases> {
      @Override
      public int compare(Purchases one, Purchases another) {
         return one.getTrack().compareTo(another.getTrack());
      }
   }
	
   /**
    * AlbumSorter is the only sorter used here; its order makes equal titles adjacent so that
    * setDisplay can group them.
    */
   public class AlbumSorter implements Comparator<Purchases> {
      @Override
      public int compare(Purchases one, Purchases another) {
         return one.getAlbum().compareTo(another.getAlbum());
      }
   }
}
