/*
 * Runs a music player screen that sends each user control to PlayerService as a startService
 * intent carrying an action flag and value, while a broadcast receiver writes track name, times,
 * progress and cover art back into the views. onCreate starts the service if it is not running,
 * registers the receiver, then either starts the selected track and playlist or, when "nowplaying"
 * is "yes", only shows a paused button. Fields for playing, repeat, shuffle and scrubbing are
 * shared by the click handlers, the sliders and the receiver. The UI never shows shuffle and
 * repeat on together, and the receiver is unregistered in onDestroy.
 */
package com.ralnetia.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

public class PlayerActivity extends Activity {
	/**
	 * Mirrors the play button icon: true shows pause. Click handlers and every playing broadcast
	 * change it.
	 */
	boolean isPlaying = false;
	boolean isRepeating= false;
	boolean isShuffling = false;
	/**
	 * True only between the start and stop of a touch drag on the progress bar, so the receiver
	 * leaves the thumb alone meanwhile.
	 */
	boolean isScrubbing = false;
	/**
	 * Last progress value seen, sent as the seek target when the drag ends.
	 */
	int scrubValue = 0;
	/**
	 * Cover URL last handed to a download; starting empty means the first non-empty URL always
	 * triggers a download.
	 */
	String lastImageUrl = "";
	/**
	 * Tracks the "mode" preference: true for "cloud", false for "local".
	 */
	boolean show_cloud = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player);
		
		//start our player service if we need it
		if(!isPlayerRunning()){
			Intent service = new Intent(getApplicationContext(), PlayerService.class);
			startService(service);
		}
		
		//BroadcastReceiver to update views
		IntentFilter filter = new IntentFilter(PlayerReceiver.PROCESS_RESPONSE);
	    filter.addCategory(Intent.CATEGORY_DEFAULT);
	    receiver = new PlayerReceiver();
	    // From API 33 a runtime receiver must state whether it is exported; RECEIVER_NOT_EXPORTED
	    // keeps broadcasts from other apps out.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
	        registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
	    } else {
	        registerReceiver(receiver, filter);
	    }
	    
	    //play the track that was just selected
	    Bundle extras    = getIntent().getExtras();
	    // Each key defaults to "", so a missing extra fails the "yes" checks below and counts as
	    // no.
	    String trackid   = extras.getCharSequence("trackid", "").toString();
	    String playlist  = extras.getCharSequence("playlist", "").toString();
	    String shuffle   = extras.getCharSequence("shuffle", "").toString();
	    String nowplaying = extras.getCharSequence("nowplaying", "").toString();
	    
		Log.i("DOH", "SHUFFLING?: "+shuffle);
	    Log.i("DOH", "INFO: "+playlist);
	    Log.i("DOH", "TRACKID: "+trackid);
	    
	    // Any value but "yes", including an empty one, starts playback of the given track; e.g.
	    // nowplaying "" with shuffle "yes" starts shuffled.
	    if(!nowplaying.equals("yes")){
		    ImageButton btn_play = (ImageButton)findViewById(R.id.btn_play);
			btn_play.setImageResource(R.drawable.btn_player_pause);
			isPlaying = true;
		    
		    Intent startPlaying = new Intent(getApplicationContext(), PlayerService.class);
		    startPlaying.putExtra(PlayerService.ACT_START_PLAY, true);
		    startPlaying.putExtra("PLAYLIST", playlist);
		    startPlaying.putExtra("CURRENT_TRACK", trackid);
		    if(shuffle.equals("yes")){
			    ImageButton btn_shuffle = (ImageButton)findViewById(R.id.btn_shuffle);
				isShuffling = true;
				btn_shuffle.setImageResource(R.drawable.btn_player_shuffle_active);
				// Shuffle forces repeat off here too, matching goShuffle.
				isRepeating = false;
				ImageButton btn_repeat = (ImageButton)findViewById(R.id.btn_repeat);
				btn_repeat.setImageResource(R.drawable.btn_player_repeat);
			    startPlaying.putExtra(PlayerService.ACT_SHUFFLE, true);
			    startPlaying.putExtra(PlayerService.VAL_SHUFFLE, isShuffling);
		    }
		    startService(startPlaying);
	    }
	    else{
	    	Log.i("DOH", "just listening....");
	    	ImageButton btn_play = (ImageButton)findViewById(R.id.btn_play);
			btn_play.setImageResource(R.drawable.btn_player_play);
			isPlaying= false;
	    }
	  
	    //volume slider
	    SeekBar volume = (SeekBar) findViewById(R.id.volume);
	    volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	        @Override
	        public void onStopTrackingTouch(SeekBar arg0) {
	        }
	        @Override
	        public void onStartTrackingTouch(SeekBar arg0) {
	        }
	        @Override
	        public void onProgressChanged(SeekBar arg0, int position, boolean arg2) {
	    	    // Fires on every slider step and sends one intent each time, with the position as
	    	    // a decimal string, e.g. 42 becomes "42".
	    	    Intent volChange = new Intent(getApplicationContext(), PlayerService.class);
			    volChange.putExtra(PlayerService.ACT_SET_VOLUME, true);
			    volChange.putExtra(PlayerService.VOLUME_VAL, String.valueOf(position));
	    	    startService(volChange);
	        }
	    });
	    
	    //progress slider
	    SeekBar progress = (SeekBar) findViewById(R.id.progress);
	    progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	        @Override
	        public void onStopTrackingTouch(SeekBar arg0) {
	        	Log.i("DOH", "STOP TRACKING TOUCH, should move to: "+scrubValue);
	        	// Cleared before the seek goes out so later broadcasts move the thumb again.
	        	isScrubbing = false;
	    	    Intent seek = new Intent(getApplicationContext(), PlayerService.class);
			    seek.putExtra(PlayerService.ACT_SET_POSITION, true);
			    seek.putExtra(PlayerService.POSITION_VAL, String.valueOf(scrubValue));
	    	    startService(seek);
	        }
	        @Override
	        public void onStartTrackingTouch(SeekBar arg0) {
	        	Log.i("DOH", "START TRACKING TOUCH");
	        	isScrubbing = true;
	        }
	        @Override
	        public void onProgressChanged(SeekBar arg0, int position, boolean arg2) {
	        	// This also fires for setProgress calls from PlayerReceiver, which make none while
	        	// the user drags, so scrubValue holds the user's position when the thumb is released.
	        	scrubValue = position;
	        }
	    });
	    
	    //set mode
	    ImageView header = (ImageView) findViewById(R.id.img_header);
	    SharedPreferences settings = getSharedPreferences("myPreferences", MODE_PRIVATE);
        // With no stored mode the screen starts in cloud mode.
        String val = settings.getString("mode", "cloud");
        if(val.equals("cloud")){
        	show_cloud = true;
        	header.setImageResource(R.drawable.img_header);
        }
        else{
        	show_cloud = false;
        	header.setImageResource(R.drawable.img_header_device);
        }
	}


	public void showHelp(View v) {
		SharedPreferences settings = getSharedPreferences("myPreferences", MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = settings.edit();
        prefEditor.putString("help", "on");
        // commit writes synchronously, so "help" is stored before the activity closes.
        prefEditor.commit();
        finish();
	}
	
	public void swapSource(View v) {
		SharedPreferences settings = getSharedPreferences("myPreferences", MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = settings.edit();
        ImageView header = (ImageView) findViewById(R.id.img_header);
        // Flips between the two modes, storing the new one and swapping the header image to match.
        if(show_cloud){
        	show_cloud = false;
        	prefEditor.putString("mode", "local");
        	header.setImageResource(R.drawable.img_header_device);
        }
        else{
        	show_cloud = true;
        	prefEditor.putString("mode", "cloud");
        	header.setImageResource(R.drawable.img_header);
        }
        prefEditor.commit();
	}

    /**
     * Inner, not static, so it can reach this activity's views and state fields directly.
     */
    public class PlayerReceiver extends BroadcastReceiver {
       public static final String PROCESS_RESPONSE = "com.ralnetia.app.intent.action.PROCESS_RESPONSE";

       @Override
       public void onReceive(Context context, Intent intent) {
    	   String player_not_playing = intent.getStringExtra("PLAYER_NOT_PLAYING");
    	   // "no" means a track is playing and all track extras are read; any other value resets
    	   // progress to 0 and shows the play icon.
    	   if(player_not_playing.equals("no")){
    		   String track = intent.getStringExtra("TRACK_NAME");
    		   String info  = intent.getStringExtra("TRACK_INFO");
    		   String count = intent.getStringExtra("TRACK_COUNT");
    		   String t_min = intent.getStringExtra("TRACK_TIME_MIN");
    		   String t_max = intent.getStringExtra("TRACK_TIME_MAX");
    		   String prog  = intent.getStringExtra("TRACK_PROGRESS");
    		   String imageurl = intent.getStringExtra("TRACK_COVER");
    		   
    		   TextView txt_track  = (TextView)findViewById(R.id.txt_song);
    		   TextView txt_info   = (TextView)findViewById(R.id.txt_artist_album);
    		   TextView txt_count  = (TextView)findViewById(R.id.txt_count);
    		   TextView txt_t_min  = (TextView)findViewById(R.id.txt_time_min);
    		   TextView txt_t_max  = (TextView)findViewById(R.id.txt_time_max);
    		   SeekBar progress    = (SeekBar)findViewById(R.id.progress);
    		   ImageView cover     = (ImageView)findViewById(R.id.album_cover);
    		   
    		   txt_track.setText(track);
    		   txt_info.setText(info);
    		   txt_count.setText(count);
    		   txt_t_min.setText(t_min);
    		   txt_t_max.setText(t_max);
    		   // TRACK_PROGRESS must be a decimal integer string; anything else makes parseInt
    		   // throw inside onReceive. While the user drags the thumb it stays where it is.
    		   if(!isScrubbing){
    			   progress.setProgress(Integer.parseInt(prog));
    		   }

    		   if(imageurl.length()>0){
    			   // Progress broadcasts repeat the same cover URL, so a download starts only when
    			   // the URL changes.
    			   if(!lastImageUrl.equals(imageurl)){
	    			   lastImageUrl = imageurl;
	    			   if(imageurl.length()>0){
	    				   new DownloadImageTask(cover).execute(imageurl);
	    			   }
    			   }
    		   }
    		   else{
    			   // The cover is kept square at three quarters of its parent's width, e.g. a 720
    			   // px parent gives 540 px.
    			   int width = ((View)cover.getParent()).getWidth();
    			   int dimensions = (width*3)/4;
    			   cover.setMinimumHeight(dimensions);
    			   cover.setMinimumWidth(dimensions);
    			   cover.setMaxHeight(dimensions);
    			   cover.setMaxWidth(dimensions);
    			   cover.setImageResource(R.drawable.placeholder);
    		   }
    		   
    		   
    		   // A playing broadcast always sets the pause icon, overriding any local toggle.
    		   ImageButton btn_play = (ImageButton)findViewById(R.id.btn_play);
    		   btn_play.setImageResource(R.drawable.btn_player_pause);
    		   isPlaying = true;
    	   }
    	   else{
    		   SeekBar progress    = (SeekBar)findViewById(R.id.progress);
    		   progress.setProgress(0);
    		   ImageButton btn_play = (ImageButton)findViewById(R.id.btn_play);
    		   btn_play.setImageResource(R.drawable.btn_player_play);
    		   isPlaying = false;
    	   }
       }
    }

    private PlayerReceiver receiver;

	@Override
	protected void onDestroy() {
		// Balances the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

		
	public void goBack(View v) {
		finish();
	}
	
	public void goLast(View v) {
		// ACT_RESTART is the only extra sent for the back button.
		Intent backIntent = new Intent(getApplicationContext(), PlayerService.class);
	    backIntent.putExtra(PlayerService.ACT_RESTART, true);
	    startService(backIntent);
	}
	
	/**
	 * Flips the local state first, then sends the new value as VAL_PLAY, so the icon changes
	 * before the service replies.
	 */
	public void goPlay(View v) {
		ImageButton btn_play = (ImageButton)findViewById(R.id.btn_play);
		
		if(isPlaying){
			isPlaying = false;
			btn_play.setImageResource(R.drawable.btn_player_play);
		}
		else{
			isPlaying = true;
			btn_play.setImageResource(R.drawable.btn_player_pause);
		}
		
		Intent playPause = new Intent(getApplicationContext(), PlayerService.class);
	    playPause.putExtra(PlayerService.ACT_PLAY, true);
	    playPause.putExtra(PlayerService.VAL_PLAY, isPlaying);
	    startService(playPause);
	}
	
	public void goNext(View v) {
		Intent nextIntent = new Intent(getApplicationContext(), PlayerService.class);
	    nextIntent.putExtra(PlayerService.ACT_NEXT, true);
	    startService(nextIntent);
	}
	
	public void goRepeat(View v) {
		ImageButton btn_repeat = (ImageButton)findViewById(R.id.btn_repeat);
		
		// Turning repeat on clears shuffle only on screen; the intent carries just ACT_REPEAT and
		// VAL_REPEAT.
		if(isRepeating){
			isRepeating = false;
			btn_repeat.setImageResource(R.drawable.btn_player_repeat);
		}
		else{
			isRepeating = true;
			btn_repeat.setImageResource(R.drawable.btn_player_repeat_active);
			isShuffling = false;
			ImageButton btn_shuffle = (ImageButton)findViewById(R.id.btn_shuffle);
			btn_shuffle.setImageResource(R.drawable.btn_player_shuffle);
		}
		
		Intent playPause = new Intent(getApplicationContext(), PlayerService.class);
	    playPause.putExtra(PlayerService.ACT_REPEAT, true);
	    playPause.putExtra(PlayerService.VAL_REPEAT, isRepeating);
	    startService(playPause);
	}
	
	public void goShuffle(View v) {
		ImageButton btn_shuffle = (ImageButton)findViewById(R.id.btn_shuffle);
		
		// Turning shuffle on clears repeat only on screen; the intent carries just ACT_SHUFFLE and
		// VAL_SHUFFLE.
		if(isShuffling){
			isShuffling = false;
			btn_shuffle.setImageResource(R.drawable.btn_player_shuffle);
		}
		else{
			isShuffling = true;
			btn_shuffle.setImageResource(R.drawable.btn_player_shuffle_active);
			isRepeating = false;
			ImageButton btn_repeat = (ImageButton)findViewById(R.id.btn_repeat);
			btn_repeat.setImageResource(R.drawable.btn_player_repeat);
		}
		
		Intent playPause = new Intent(getApplicationContext(), PlayerService.class);
	    playPause.putExtra(PlayerService.ACT_SHUFFLE, true);
	    playPause.putExtra(PlayerService.VAL_SHUFFLE, isShuffling);
	    startService(playPause);
	}	
	
	public void startPlaying(String info){
		// Unlike onCreate, this intent carries no playlist or track extras, only the
		// ACT_START_PLAY flag.
		Intent playIt = new Intent(getApplicationContext(), PlayerService.class);
	    playIt.putExtra(PlayerService.ACT_START_PLAY, true);
	    startService(playIt);
	    
	    isPlaying = true;
	    ImageButton btn_play = (ImageButton)findViewById(R.id.btn_play);
		btn_play.setImageResource(R.drawable.btn_player_pause);
	}
	
	public void actionPlayPause(View v){
		// Pausing stops the whole service; resuming only changes the flag and icon and sends
		// nothing.
		if(isPlaying){
	    	isPlaying = false;
	    	ImageButton btn_play = (ImageButton)findViewById(R.id.btn_play);
			btn_play.setImageResource(R.drawable.btn_player_play);
			Intent player = new Intent(getApplicationContext(), PlayerService.class);
			stopService(player);
		}
		else{
			isPlaying = true;
			ImageButton btn_play = (ImageButton)findViewById(R.id.btn_play);
			btn_play.setImageResource(R.drawable.btn_player_pause);
		}
	}
	
	/**
	 * Fetches a cover bitmap off the main thread and puts it into the given ImageView when done.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	    ImageView bmImage;

	    public DownloadImageTask(ImageView bmImage) {
	        this.bmImage = bmImage;
	    }

	    protected Bitmap doInBackground(String... urls) {
	        String urldisplay = urls[0];
	        Bitmap bitmap = null;
	        // try-with-resources closes the stream; any exception, including a bad URL, leaves
	        // bitmap null.
	        try (InputStream in = new URL(urldisplay).openStream()) {
	            bitmap = BitmapFactory.decodeStream(in);
	        } catch (Exception e) {
	            Log.e("Error", e.getMessage());
	            e.printStackTrace();
	        }
	        return bitmap;
	    }

	    protected void onPostExecute(Bitmap result) {
	    	View holder = (View)bmImage.getParent();
	    	int width = holder.getWidth();
			// Same three-quarter-width square sizing as the receiver's placeholder branch, applied
			// before either image is set.
			int dimensions = (width*3)/4;
			
			bmImage.setMinimumHeight(dimensions);
	    	bmImage.setMinimumWidth(dimensions);
	    	bmImage.setMaxHeight(dimensions);
	    	bmImage.setMaxWidth(dimensions);
			
			// A failed download or undecodable data shows the placeholder instead.
			if(result==null){
		    	bmImage.setImageResource(R.drawable.placeholder);
			}
			else{
	    	    // Always scaled to 600 by 600 regardless of source size, with filtering off.
	    	    bmImage.setImageBitmap(Bitmap.createScaledBitmap(result, 600, 600, false));
			}
	    }
	}
	
	//check for player running 
	private boolean isPlayerRunning() {
	    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    // Compares each running service's class name with PlayerService's full name and returns at
	    // the first match.
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (PlayerService.class.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
}
