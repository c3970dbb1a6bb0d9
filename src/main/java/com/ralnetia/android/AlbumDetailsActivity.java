/*
 * Shows the tracks of one album and lets the user play them or download missing files. The tracks
 * come from the serialized purchase list in shared preferences, stored under "purchases" in cloud
 * mode or "local" in device mode. onResume reads the mode and calls setDisplay, which rebuilds the
 * track rows and the playlist and urls fields. goSoftDownload and the player buttons read those
 * fields, so setDisplay has to run first. Each DownloadFileFromURL task writes one mp3 under
 * ae_softdownload on external storage and then calls setDisplay again, which refreshes the cloud,
 * progress or on-device icon on each row.
 */
package com.ralnetia.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AlbumDetailsActivity extends Activity {
    private ImageLoader imgLoader;
    /**
     * Album title passed in by the caller; setDisplay shows only purchases whose album equals it
     * exactly.
     */
    String album = "";
    /**
     * Colon-separated unique ids of this album's tracks in sequence order, rebuilt on each
     * setDisplay and handed to the player; for example, ids a1 and a2 give "a1:a2".
     */
    String playlist = "";
    /**
     * Pipe-separated download URLs in the same order as playlist, so index n of one matches index
     * n of the other when goSoftDownload splits them.
     */
    String urls = "";
    /**
     * True when the cloud purchase list is shown and false for the device list; set from the
     * "mode" preference in onResume and flipped by swapSource.
     */
    boolean show_cloud = true;
    /**
     * Set by goSoftDownload so that missing files show a progress icon instead of the cloud icon;
     * setDisplay clears it once no file of the album is missing.
     */
    boolean is_downloading = false;

   /************************************************************/
   /*                             ACTIVITY SETUP               */
   /************************************************************/
   
   /**************** ON CREATE ****************/
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_album_details);
      
      /**************** IMAGE LOADER (ASYNC LOADER) ****************/
      imgLoader=new ImageLoader(this);
      
      /**************** GET CURRENT ALBUM/ARTIST ****************/
      Bundle extras = getIntent().getExtras();
      // Both extras must be present, because toString on a missing extra throws;
      // AlbumsActivity.addRow puts "album" and "artist".
      album = extras.getCharSequence("album").toString();
      final String artist = extras.getCharSequence("artist").toString();
      TextView txt_artist = (TextView)findViewById(R.id.txt_artist);
      txt_artist.setText(artist);
   }
	
   /**************** ON RESUME ****************/
   public void onResume() {
      super.onResume();
      ImageView header = (ImageView)findViewById(R.id.img_header);
      SharedPreferences settings = getSharedPreferences("myPreferences", Activity.MODE_PRIVATE);
      // The "help" flag is set to "on" by showHelp in this and other screens, and a screen that
      // comes back to the front with it set closes itself.
      String show_help = settings.getString("help", "no");
      if (show_help.equals("on")) {
         // GET OUT NOW
         finish();
      }
      // DETERMINE CLOUD OR DEVICE
      String mode = settings.getString("mode", "cloud");
      // Any stored mode other than "cloud" counts as device mode; swapSource writes "local".
      if (mode.equals("cloud")) {
         show_cloud = true;
         header.setImageResource(R.drawable.img_header);
      } else {
         show_cloud = false;
         header.setImageResource(R.drawable.img_header_device);
      }
      // Redraws on every resume, so a mode change or a file downloaded while the screen was hidden
      // shows up.
      setDisplay();
   }
	
   /**
    * Flips between the cloud and device lists, saves the new mode, and closes the screen rather
    * than redrawing it.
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
      // GET OUT QUICK
      prefEditor.commit();
      finish();
   }
	
   /**
    * Stores help as "on" and closes; AlbumsActivity's onResume sees the same flag and also
    * finishes.
    */
   public void showHelp (View v) {
      // SET HELP STATUS
      SharedPreferences settings = getSharedPreferences("myPreferences", Activity.MODE_PRIVATE);
      SharedPreferences.Editor prefEditor = settings.edit();
      prefEditor.putString("help", "on");
      prefEditor.commit();
      // QUICK OUT
      finish();
   }
	
   @SuppressLint("InflateParams")
   public void setDisplay () {
      // setDisplay redraws the whole album: it loads the list for the current mode, sorts it by
      // sequence, and rebuilds the id and URL strings and one row per matching track. It then sets
      // the download button from whether any file is missing.
      ArrayList<Purchases> purchases = new ArrayList<Purchases>();
      SharedPreferences settings = getSharedPreferences("myPreferences", Activity.MODE_PRIVATE);
      String purchases_string = null;
      if (show_cloud) {
         // Cloud and device lists are kept under separate keys, and show_cloud picks one.
         purchases_string = settings.getString("purchases", null);
      } else {
         purchases_string = settings.getString("local", null);
      }
		
      // With no stored list, purchases stays empty, so no rows are added and the download button
      // is turned off.
      if (purchases_string != null) {
         try {
            // If deserialization throws, the assignment is skipped and the empty list is used.
            purchases = (ArrayList<Purchases>) ObjectSerializer.deserialize(purchases_string);
         } catch (IOException e) {
            e.printStackTrace();
         }
      }
		
      // SORT BY TRACK SEQUENCE
      Collections.sort(purchases, new SequenceSorter());        
		
      // PARENT CONTAINER
      LinearLayout wrapper = (LinearLayout) findViewById(R.id.wrapper);
      // Old rows are removed first, because this runs on every resume and after every finished
      // download and would otherwise duplicate them.
      wrapper.removeAllViews();

      // APPLY FONT
      Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/MyriadPro-Regular.otf");
      // Both strings are reset before each rebuild so that their ids don't pile up.
      playlist = "";
      urls = "";
		
      // BUILD PLAYLIST (":"-SEPARATED IDS) AND URL LIST ("|"-SEPARATED)
      for (int i=0; i<purchases.size(); i++) {
         Purchases item = purchases.get(i);
         // This filter is the same as in the row loop below, so the nth id in playlist belongs to
         // the nth row, and clicking that row passes trackid n.
         if (item.getAlbum().equals(album)) {
            if (playlist.length() > 0) {
               playlist += ":";
            }
            playlist += item.getUniqueId();
            if (urls.length() > 0) {
               urls += "|";
            }
            urls += item.getUrl();
         }
      }
      boolean have_downloads = false;
      boolean have_header = false;
      // Counts position within this album only; for example, if the album's tracks are items 3, 4
      // and 5 of purchases, they get trackids 0, 1 and 2.
      int current_song = 0;
      
      for (int i=0; i<purchases.size(); i++) {
         Purchases item = purchases.get(i);
         if (item.getAlbum().equals(album)) {
            // The album title and a separator are added once, above the first matching track.
            if (! have_header) {
               have_header = true;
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
            }
            RelativeLayout row = (RelativeLayout) getLayoutInflater().inflate(R.layout.row_album_soft, null);
            String trackfile = item.getUniqueId();
            String filename = trackfile + ".mp3";
            String state = "soft";
            // A file named uniqueId + ".mp3" under ae_softdownload marks the track as on the
            // device ("soft"); otherwise it shows "progress" while a download run is active, or
            // else "cloud".
            if (! checkIfFileExists(filename)) {
               have_downloads = true;
               if (is_downloading) {
                  state = "progress";
               } else {
                  state = "cloud";
               }
            }
            final String trackid = current_song + "";
            current_song++;
            row.setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
                  Intent myIntent = new Intent(v.getContext(),PlayerActivity.class);
                  myIntent.putExtra("trackid", trackid);
                  // The listener reads the playlist field when clicked, so it gets the latest
                  // rebuilt string.
                  myIntent.putExtra("playlist", playlist);
                  myIntent.putExtra("shuffle", "no");
                  myIntent.putExtra("nowplaying", "no");
                  startActivityForResult(myIntent, 0);
               }
            });
            // HANDLE IMAGE
            String url = item.getImage();
            ImageView img = (ImageView)row.findViewById(R.id.album_cover); 
            imgLoader.DisplayImage(url, img);
            // HANDLE STATE
            ImageView img_state = (ImageView)row.findViewById(R.id.image_state);			
            if (state.equals("cloud")) {
               img_state.setImageResource(R.drawable.icon_cloud_on);				
            } else if (state.equals("soft")) {
               img_state.setImageResource(R.drawable.icon_cloud_off);				
            } else if (state.equals("progress")) {
               img_state.setImageResource(R.drawable.icon_downloading);
            } else {
               img_state.setImageResource(R.drawable.icon_device);				
            }
            TextView track_sequence = (TextView)row.findViewById(R.id.track_sequence); 
            TextView track_title = (TextView)row.findViewById(R.id.track_title); 
            track_sequence.setTypeface(custom_font);
            track_title.setTypeface(custom_font);
            track_sequence.setText(item.getSequence()+".");
            track_title.setText(item.getTrack());
            // ATTACH ROW TO PARENT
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
		
      // ADJUST SOFT DOWNLOAD BUTTON
      final ImageButton btn_soft = (ImageButton)findViewById(R.id.btn_soft);
      // The download button is clickable only while at least one track file of this album is
      // missing.
      if (have_downloads) {
         btn_soft.setImageResource(R.drawable.btn_softdownload_on);
         btn_soft.setClickable(true);
      } else {
         // When the last missing file has arrived, this ends the download run, so later rows no
         // longer show progress.
         if (is_downloading) {
            is_downloading = false;
         }
         btn_soft.setImageResource(R.drawable.btn_softdownload_off);
         btn_soft.setClickable(false);
      }
   }
	
   /**
    * Builds external storage + "/ae_softdownload/" + filename and reports whether it exists;
    * DownloadFileFromURL writes to the same path.
    */
   public boolean checkIfFileExists(String filename) {
      String ext_storage = Environment.getExternalStorageDirectory().toString();
      String path = ext_storage+"/ae_softdownload/"+filename;
      Log.d("MUSIC", "CHECKING FOR FILE AT: "+path);
      File file = new File(path);
      return file.exists();
   }
	
   /**
    * Walks playlist and urls in parallel and starts one background download for each missing track
    * whose id starts with "cid"; other ids are skipped. It then marks the run active and redraws
    * so that the missing rows show the progress icon.
    */
   public void goSoftDownload (View v) {
      String [] array = playlist.split(":");
      // The pipe is escaped because split takes a regular expression.
      String [] urlsarray = urls.split("\\|");
      for (int n=0; n<array.length; n++) {
         String trackid = array[n];
         // An empty playlist splits into one empty string, which this skips.
         if (trackid.length() > 0) {
            if (trackid.startsWith("cid")) {
               String filename = trackid+".mp3";
               String urlname = urlsarray[n];
               if (! checkIfFileExists(filename)) {
                  new DownloadFileFromURL().execute(urlname, filename);
               }
            }
         }
      }
      is_downloading = true;
      setDisplay();
   }
	
   /**
    * Parameters are [0] the source URL and [1] the file name under ae_softdownload. Any exception
    * is logged and drops what was written, and onPostExecute still runs.
    */
   class DownloadFileFromURL extends AsyncTask<String, String, String> {
      @Override
      protected void onPreExecute() {
         super.onPreExecute();
      }
			
      @Override
      protected String doInBackground(String... f_url) {
         String filename = f_url[1];
         int count;
         try {
            Log.d("MUSIC", "START DOWNLOAD OF: "+f_url[0]);
            URL url = new URL(f_url[0]);
            URLConnection conection = url.openConnection();
            conection.connect();
            int lenghtOfFile = conection.getContentLength();
            // The data is read through url.openStream, which is a second connection apart from the
            // one used for the length.
            InputStream input = new BufferedInputStream(url.openStream(), 8192);
            OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory().toString() + "/ae_softdownload/"+filename);
            byte data[] = new byte[1024];
            long total = 0;
            while ((count = input.read(data)) != -1) {
               total += count;
               // total is a long, so total*100 can't overflow int arithmetic; for example, 2048
               // bytes of a 5000-byte file gives 204800/5000 = 40.
               publishProgress(""+(int)((total*100)/lenghtOfFile));
               output.write(data, 0, count);
            }
            output.flush();
            output.close();
            input.close();
         } catch (Exception e) {
            Log.e("Error: ", e.getMessage());
            // a part of the file would pass for the whole song
            new File(Environment.getExternalStorageDirectory().toString() + "/ae_softdownload/"+filename).delete();
         }
         return null;
      }
			
      protected void onProgressUpdate(String... progress) {
      }

      @Override
      protected void onPostExecute(String file_url) {
        Log.d("MUSIC", "SAVED...");
        setDisplay();
      }
   }
	
   /************************************************************/
   /*                                               NAVIGATION //
   /************************************************************/
	
   /**************** BACK ****************/
   public void goBack (View v) {
      // Closes this screen and returns to the album list.
      finish();
   }
	
   /**************** GO TO PLAYER -- SHUFFLE ****************/
   public void goShuffle (View v) {
      // Opens the player with the whole album as playlist, no start track and shuffle set to
      // "yes".
      Intent myIntent = new Intent(v.getContext(),PlayerActivity.class);
      myIntent.putExtra("trackid", "");
      myIntent.putExtra("playlist", playlist);
      myIntent.putExtra("shuffle", "yes");
      myIntent.putExtra("nowplaying", "no");
      startActivityForResult(myIntent, 0); 
   }
	
   /**************** GO TO PLAYER -- NOW PLAYING ****************/
   public void goNowPlaying (View v) {
      // Passes no playlist and sets only nowplaying to "yes".
      Intent myIntent = new Intent(v.getContext(),PlayerActivity.class);
      myIntent.putExtra("trackid", "");
      myIntent.putExtra("playlist", "");
      myIntent.putExtra("shuffle", "");
      myIntent.putExtra("nowplaying", "yes");
      startActivityForResult(myIntent, 0); 
   }
	
   /************************************************************/
   /*                                                  UTILITY //
   /************************************************************/	
	
   public class SequenceSorter implements Comparator<Purchases> {
      @Override
      public int compare(Purchases one, Purchases another) {
         // Orders by the numeric value of the sequence through Double.valueOf, so track 2 comes
         // before track 10.
         return Double.valueOf(one.getSequence()).compareTo(Double.valueOf(another.getSequence()));
      }
   }
	
   /**
    * ArtistSorter, TrackSorter and AlbumSorter order by the named field's compareTo; only
    * SequenceSorter is used in this class.
    */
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
	
   public class AlbumSorter implements Comparator<Purchases> {
      @Override
      public int compare(Purchases one, Purchases another) {
         return one.getAlbum().compareTo(another.getAlbum());
      }
   }	
}
