package com.ralnetia.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Background music player. Commands arrive as boolean extras on start intents, and status goes out
 * as a broadcast once a second.
 */
public class PlayerService extends Service {

	//broadcast receiver constants
	public static final String RESPONSE_STRING= "Response";
	//act constants.
	public static String VAL_PLAY; public static String POSITION_VAL; public static String VOLUME_VAL;	
	public static String VAL_REPEAT;	public static String VAL_SHUFFLE;
	public static String ACT_START_PLAY = "START_PLAY"; 
	public static String ACT_SET_VOLUME="SET_VOLUME"; 
	public static String ACT_SET_POSITION = "SET_POSITION"; 
	public static String ACT_RESTART = "ACT_RESTART";
	public static String ACT_NEXT = "ACT_NEXT";
	public static String ACT_PLAY = "ACT_PLAY";
	public static String ACT_SHUFFLE = "ACT_SHUFFLE";
	public static String ACT_REPEAT = "ACT_REPEAT";
	//purchased and local items loaded from shared prefs
	public ArrayList<Purchases> purchases, local;
	//player
	private MediaPlayer player=null;
	/**
	 * Decides which broadcast the timer sends. It is set when a track is queued, before
	 * preparation finishes.
	 */
	private boolean isPlaying = false;	
	// Set once the queued track is prepared; duration and position may be asked only then.
	private volatile boolean isPrepared = false;
	/**
	 * Index into the five parallel lists below. It is zero-based, and the broadcast shows it plus
	 * one.
	 */
	public int track=0;
	//lists to hold info about the playlists
	public ArrayList<String> artists = new ArrayList<String>();	public ArrayList<String> albums = new ArrayList<String>();
	public ArrayList<String> tracks = new ArrayList<String>();	public ArrayList<String> images = new ArrayList<String>();
	public ArrayList<String> audiofiles = new ArrayList<String>();
	//foreground notification id
	private static int notificationId = 579;
	//shuffle and repeat modes
	public boolean isRepeating = false;   public boolean isShuffling = false;
	// timer for broadcast messages to activity
	Timer timer;
	// listens for calls while the service lives
	PhoneStateListener phoneStateListener;
	@Override
	public IBinder onBind(Intent intent) {return null;	}
	@Override
	public void onStart(Intent intent, int startid) {}

	@Override
	public void onCreate() {
		if (player==null){ 
			player = new MediaPlayer(); 
	        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
				@Override
				public void onCompletion(MediaPlayer mp) {
					trackOver();
				}
	        });
	        // Playback starts here, after prepareAsync finishes, not when the track is queued.
	        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
	            public void onPrepared(MediaPlayer mp) {
	                Log.i("DOH", "PLAYER READY STARTING TO PLAY");
	                isPrepared = true;
	                mp.start();
	            }
	        }); 
	        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
	        // Each new player starts at half volume until a SET_VOLUME command arrives.
	        float volume=0.5f; player.setVolume(volume, volume);
	        player.setLooping(false);
		} else player.reset();
		//the foreground notification's channel
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel("player", "Player", NotificationManager.IMPORTANCE_LOW));
		//get the purchases from SharedPreferences	        
		updatePurchases();
		startTimer();
		//Handle incoming phone calls
		phoneStateListener = new PhoneStateListener() {
	        @Override
	        public void onCallStateChanged(int state, String incomingNumber) {
	            // Ringing or off-hook pauses playback. Idle does nothing, so playback does not
	            // resume after a call.
	            if (state==TelephonyManager.CALL_STATE_RINGING) { player.pause();
	            } else if(state==TelephonyManager.CALL_STATE_IDLE) {
	            } else if(state==TelephonyManager.CALL_STATE_OFFHOOK) { player.pause(); }
	            super.onCallStateChanged(state, incomingNumber);
	        }
	    };
	    TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
	    if(mgr != null) { mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE); }			    
	}

	@Override
	public void onDestroy() {
		isPlaying=false; stopForeground(true); timer.cancel();
		TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if(mgr != null) { mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE); }
		if (player!=null){ player.release(); player = null; }		
	}	
	//check for and update the customer's purchases
	public void updatePurchases(){
		// Both lists are reset first, so a missing or unreadable preference leaves them empty,
		// never null.
		purchases = new ArrayList<Purchases>();
		local = new ArrayList<Purchases>();
		SharedPreferences settings = getSharedPreferences("myPreferences", MODE_PRIVATE);
		String purchases_string = settings.getString("purchases", null);
		if (purchases_string != null) {
			try {
				purchases = (ArrayList<Purchases>)ObjectSerializer.deserialize(purchases_string);
			} catch (IOException e) { e.printStackTrace();	}
		}
		//load the local items
		String local_string = settings.getString("local", null);
		if (local_string != null) {
			try {
				local = (ArrayList<Purchases>)ObjectSerializer.deserialize(local_string);
			} catch (IOException e) { e.printStackTrace(); }
		}
	}
	
	//----------------------------------------------------------------

	@Override
	public synchronized int onStartCommand( Intent intent, int flags, int startId ){
		// Each action is checked on its own, so one intent can carry several; they run in the
		// order below.
		Log.i("DOH", "ON START COMMAND");
		//a sticky restart delivers no intent
		if (intent == null) { return START_STICKY; }
		//handle start of playlist
		if (intent.getBooleanExtra(ACT_START_PLAY, false)){ 
			String tracklist = intent.getExtras().getCharSequence("PLAYLIST").toString();
			String current_track = intent.getExtras().getCharSequence("CURRENT_TRACK").toString();
			// An empty current track means the playlist starts at its first entry.
			if (current_track.equals("")){ current_track = "0"; }
			Log.i("DOH", "START PLAY playlist: " + tracklist + " AND current: " + current_track);
			track = Integer.parseInt(current_track);
			//load playlist data
			loadPlaylistData(tracklist);
			//then start playing the current track
			playCurrentTrack();
		}
		//handle set volume
		if (intent.getBooleanExtra(ACT_SET_VOLUME, false)){
			// The volume extra is a 0–100 string scaled to 0.0–1.0. For example, "75" gives 0.75.
			float volume=Float.parseFloat(intent.getStringExtra(VOLUME_VAL))/100; player.setVolume(volume, volume);	        		
		}
		//handle set track
		if (intent.getBooleanExtra(ACT_SET_POSITION, false)){
			//set the actual position in the file
			int position = Integer.parseInt(intent.getStringExtra(POSITION_VAL));
			//get duration in miliseconds
			int duration = player.getDuration();
			//calculate position to go to
			int setposition = (duration * position)/100;
			// The position extra is a percentage of the track. A 200000 ms track at 30 seeks to
			// 60000 ms. The product is an int, so it stays in range only for tracks under
			// 21,474,836 ms.
			player.seekTo(setposition);
		}
		//handle repeating
		if (intent.getBooleanExtra(ACT_REPEAT, false)){ 
			// Enabling repeat clears shuffle. Disabling it leaves shuffle unchanged.
			isRepeating = intent.getBooleanExtra(VAL_REPEAT, false);
			if (isRepeating){ isShuffling = false; }
		}
		//handle shuffling
		if (intent.getBooleanExtra(ACT_SHUFFLE, false)){
			isShuffling = intent.getBooleanExtra(VAL_SHUFFLE, false);
			// Enabling shuffle clears repeat, so the two are never on together.
			if (isShuffling){ isRepeating = false; }
		}
		//handle restart of the track or go back to the previous one
		if (intent.getBooleanExtra(ACT_RESTART, false)) {
			// After five seconds in, this rewinds the current track. Before that it goes to the
			// previous track, or replays the first.
			if (player.getCurrentPosition() > 5000){
				player.seekTo(0);	
			} else {
			    if (track > 0){ track--; }
			    playCurrentTrack();
			}
		} 
		//handle play stop service
		if (intent.getBooleanExtra(ACT_PLAY, false)) {
			// Toggles playback. Starting needs a non-empty playlist.
			if (isPlaying){
				isPlaying=false;
				player.pause();
			} else {
			    if (audiofiles.size() > 0) { 
			    	isPlaying=true; 
			    	player.start();
			    } 
			}
		} 
		//handle skip
		if (intent.getBooleanExtra(ACT_NEXT, false)) { Log.i("DOH", "CLICKED NEXT SONG: " + track);	trackOver();	} 
		return START_STICKY;
	}

	//current track is over so start next track
	private void trackOver(){
		// Shuffle picks any index at random and may pick the current one again. With no shuffle
		// and no repeat, the last track ends playback, but isPlaying stays true.
		Log.i("DOH", "TRACK OVER! track = " + track + " and playlist count = " + audiofiles.size());
		//handle shuffle mode
		if (isShuffling && audiofiles.size() > 0) { Random rand = new Random(); track = rand.nextInt(audiofiles.size()); Log.i("DOH", "SHUFFLING IS ON????? = " + track);
			playCurrentTrack(); 
		}
		//handle repeat for one song
		else if (isRepeating) { playCurrentTrack(); } 
		//move playlist to next item
		else if ( (track + 1) < audiofiles.size()){ track++; playCurrentTrack(); }
		Log.i("DOH", "NEW track = " + track);
	}
	
	//play the current track
	private void playCurrentTrack(){
		//the file to be played is at the current playlist item, so load it in; past the list nothing plays
		if (track >= audiofiles.size()) { isPlaying = false; player.reset(); return; }
		String url = audiofiles.get(track); Log.v("DOH", "PLAY CURRENT TRACK WITH ID: " + track);
		// reset returns the player to idle, the only state where MediaPlayer accepts
		// setDataSource. isPlaying is set only if queuing succeeds.
		try {
			isPrepared = false;
			player.reset();
			player.setDataSource(url);
			player.prepareAsync();
			isPlaying = true;
			startForeground(notificationId, new Notification.Builder(this, "player").setSmallIcon(R.drawable.ic_launcher).setContentTitle(tracks.get(track)).build());
		} catch (IllegalArgumentException e) {	Log.v("DOH", "NEXT TRACK ERR 1 " + e.getMessage(), e);
		}	catch (SecurityException e) { Log.v("DOH", "NEXT TRACK ERR 2 " + e.getMessage(), e);
		} catch (IllegalStateException e) { Log.v("DOH", "NEXT TRACK ERR 3 " + e.getMessage(), e);
		} catch (IOException e) { Log.v("DOH", "NEXT TRACK ERR 4 " + e.getMessage(), e);	}

	}

	//check for and assemble a playlist
	public void loadPlaylistData(String playlist){
		// Purchases are reloaded first so items bought since the service started can be found.
		updatePurchases();
		artists.clear(); albums.clear(); tracks.clear(); images.clear(); audiofiles.clear();
		// Ids are colon-separated. An id with no match before the chosen track moves it up one.
		String [] array = playlist.split(":");
		int chosen = track;
		for (int n=0; n<array.length; ++n){
			String trackid=array[n];
			Log.i("DOH", "TRACK ID: " + trackid);
			int found = audiofiles.size();
			//load the cloud playlist items
			if (trackid.startsWith("cid")){
				//loop through the users purchases
				for (int i=0; i<purchases.size(); i++) {
					final Purchases item = purchases.get(i);
					//look for the selected item for this playlist
					if (item.getUniqueId().equals(trackid)){ 
						// Each match adds one entry to every list. Ids with no match add nothing,
						// so track counts resolved entries, not ids.
						artists.add(item.getArtist()); albums.add(item.getAlbum()); tracks.add(item.getTrack());
						images.add(item.getImage());
						//get the extern directory
						String dir = Environment.getExternalStorageDirectory().toString();
						// A downloaded copy is stored as the id plus ".mp3" and is preferred over
						// streaming from the item's URL.
						String filename = trackid + ".mp3";
						String path = dir + "/ae_softdownload/" + filename;
						//play the downloaded file if there is one, otherwise stream it
						if (checkIfFileExists(path)) { audiofiles.add(path); }
						else {
							String url = item.getUrl();
							audiofiles.add(url);
						}
						
					}
				}
			//load the local playlist items
			} else {
				//loop through the local items
				for (int i=0; i<local.size(); i++) {
					final Purchases item = local.get(i);
					//look for the selected item for this playlist
					if (item.getUniqueId().equals(trackid)){ 
						artists.add(item.getArtist()); albums.add(item.getAlbum()); tracks.add(item.getTrack());
						images.add(item.getImage());
						String url = item.getUrl();
						audiofiles.add(url);
					}
				}
			}
			if (n < chosen && audiofiles.size() == found) { track--; }
		}
	}
	
	//check if file exists in external storage
	public boolean checkIfFileExists(String filename) {
		File file = new File(filename);
		return file.exists();   
	}    	
	
	//update timer information
	public String milliSecondsToTimer(long miliseconds){
    	// Minutes are not zero-padded. For example, 65000 ms gives "1:05" and 3725000 ms gives
    	// "1:2:05".
    	String finalTimerString = ""; String secondsString = ""; 
    	// Convert total duration into time
    	int hours = (int)( miliseconds / (1000*60*60));
    	int minutes = (int)(miliseconds % (1000*60*60)) / (1000*60);
    	int seconds = (int) ((miliseconds % (1000*60*60)) % (1000*60) / 1000);
    	// Add hours if there
    	if(hours > 0){ finalTimerString = hours + ":"; }
    	if(seconds < 10){ secondsString = "0" + seconds; } else{ secondsString = "" + seconds;}	
    	finalTimerString = finalTimerString + minutes + ":" + secondsString;
    	return finalTimerString;
    	}
	//Function to get Progress percentage
	public int getProgressPercentage(long currentDuration, long totalDuration){
		Double percentage = 0.0;
		// Whole seconds only: 30500 of 200000 ms gives 30/200, so 15. A total under one second
		// divides by zero and yields NaN or Infinity before intValue.
		long currentSeconds = (int) (currentDuration / 1000); long totalSeconds = (int) (totalDuration / 1000);
		percentage =(((double)currentSeconds)/totalSeconds)*100;
		return percentage.intValue();
	}	
    private void startTimer(){
    	// Fires immediately and then every 1000 ms, on the Timer's own thread.
    	timer = new Timer();
        timer.schedule(new TimerTask() { 
           public void run() { synchronized (PlayerService.this) {
        	   if (isPlaying) {
        		    int trackdisplay = track + 1;
    	        	int duration = isPrepared ? player.getDuration() : 0; int position = isPrepared ? player.getCurrentPosition() : 0; int progress = getProgressPercentage(position, duration);
    	        	// A duration above 36,000,000 ms (ten hours) is reported as zero time and zero
    	        	// progress.
    	        	if (duration > 36000000){ duration=0; position=0; progress=0; }
    				Intent broadcastIntent = new Intent();
    				broadcastIntent.setAction("com.ralnetia.app.intent.action.PROCESS_RESPONSE");
    				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    				broadcastIntent.putExtra("PLAYER_NOT_PLAYING", "no");
    				broadcastIntent.putExtra("TRACK_NAME", tracks.get(track)); 
    				broadcastIntent.putExtra("TRACK_INFO", artists.get(track) + " - " + albums.get(track) ); 
    				broadcastIntent.putExtra("TRACK_COUNT", trackdisplay + " of " + audiofiles.size());
    				broadcastIntent.putExtra("TRACK_TIME_MIN", milliSecondsToTimer(position)); 
    				// Remaining time, shown with a leading minus.
    				broadcastIntent.putExtra("TRACK_TIME_MAX", "-" + milliSecondsToTimer(duration - position));	
    				broadcastIntent.putExtra("TRACK_PROGRESS", String.valueOf(progress));
    				broadcastIntent.putExtra("TRACK_COVER", images.get(track));
    				sendBroadcast(broadcastIntent);
        		   } else {
        			    Intent broadcastIntent = new Intent();
       				broadcastIntent.setAction("com.ralnetia.app.intent.action.PROCESS_RESPONSE");
       				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
       				broadcastIntent.putExtra("PLAYER_NOT_PLAYING", "yes");
       				sendBroadcast(broadcastIntent);
        		   }
        	   } }
        }, 0, 1000); 
    }

}
