/*
 * Shows one stored playlist as a list of track rows and lets the user reorder, delete, add, play
 * and pre-download its tracks. The playlist id and name arrive as intent extras. setDisplay
 * reloads purchases, device tracks and playlists from the shared "myPreferences" store on every
 * refresh, copies the matching colon-separated id string into the playlist field, and rebuilds the
 * rows and the parallel urls field from it. Edit actions rewrite that string and pass it to
 * savePlaylist, which stores it and refreshes. Soft download starts one background task per
 * missing cloud file, and each task refreshes the list when it ends.
 */
package com.ralnetia.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class PlaylistsDetailsActivity extends Activity {

	/**
	 * Request code for the add-items screen; only results under this code trigger a refresh in
	 * onActivityResult.
	 */
	private static final int EDIT_REQUEST = 1888; 
	
	//preferences
	boolean show_cloud = true;
	/**
	 * Set by goSoftDownload and cleared by setDisplay once no cloud file is missing; while it is
	 * set, missing cloud files show the progress icon.
	 */
	boolean is_downloading = false;
	boolean isEditing = false; // change to true when editing
	
	/**
	 * Selects which stored playlist this screen shows; compared against each stored entry's id in
	 * setDisplay and savePlaylist.
	 */
	String playlistid = "";
	String playlistname = "";
	/**
	 * Colon-separated track ids such as "cidA:x:cidB"; ids starting with "cid" are cloud
	 * purchases, the others are device tracks. Refreshed from storage by setDisplay and empty
	 * until the first refresh.
	 */
	String playlist = "";
	/**
	 * "|"-joined download urls, where entry n belongs to playlist position n; rebuilt by
	 * setDisplay.
	 */
	String urls = "";
	
	//cover image loader
	private ImageLoader imgLoader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playlists_details);
		
		imgLoader = new ImageLoader(this);
		
		//get passed in variables
		Bundle extras = getIntent().getExtras(); 
		// Missing extras fall back to empty strings; a "yes" for NewPlayList opens the screen
		// straight in editing mode.
		String new_playlist = extras.getCharSequence("NewPlayList", "").toString();
		playlistname = extras.getCharSequence("PlayListName", "").toString();
		playlistid = extras.getCharSequence("PlayListId", "").toString();
		
		TextView txt_title = (TextView) findViewById(R.id.txt_artist);
		txt_title.setText(playlistname);
		
		// goEdit toggles on the button's text, so this enters editing only while the button still
		// reads "Edit"; it also draws the list once, and onResume draws it again.
		if(new_playlist.equals("yes")){
			goEdit(null);
		}
		
	}
	
	public void onResume(){
        super.onResume(); 
        
        ImageView header = (ImageView) findViewById(R.id.img_header);
    	SharedPreferences settings = getSharedPreferences("myPreferences", Context.MODE_PRIVATE);
    	
    	//check for help screen
    	String help = settings.getString("help","no");
    	// While the shared help flag is "on", this screen closes itself on each resume; finish()
    	// does not return early, so the mode check and refresh below still run.
    	if(help.equals("on")){
    		finish();
    	}
    	//get mode
    	String mode = settings.getString("mode", "cloud");
    	// Any stored mode other than "cloud" counts as device mode; a missing key defaults to
    	// cloud.
    	if(mode.equals("cloud")){
    		show_cloud = true;
    		header.setImageResource(R.drawable.img_header);
    	}
    	else{
    		show_cloud = false;
    		header.setImageResource(R.drawable.img_header_device);
    	}
    	
        //set display
		setDisplay();	
	}
	
    /**
     * Stores the help flag and closes this screen; because onResume checks the same flag, the
     * screen keeps closing itself while the flag stays "on".
     */
    public void showHelp(final View v) {
    	//sets help flag
    	SharedPreferences settings = getSharedPreferences("myPreferences", Context.MODE_PRIVATE);
    	SharedPreferences.Editor prefEditor = settings.edit();
    	prefEditor.putString("help", "on");
    	prefEditor.commit();
    
    	//instantly hides
    	finish();
    }
	
	/**
	 * Flips between cloud and device mode, saving the choice as "mode" and swapping the header
	 * image; the track list is not rebuilt here.
	 */
	public void swapSource(final View v) {
    	//get shared preferences
    	SharedPreferences settings = getSharedPreferences("myPreferences", Context.MODE_PRIVATE);
    	SharedPreferences.Editor prefEditor = settings.edit();
    	
    	ImageView header = (ImageView) findViewById(R.id.img_header);
    	
    	if(show_cloud == true){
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
	
	public void goBack(final View v) {
		finish();
	}
	
	/**
	 * Opens the player in shuffle mode over the whole current playlist string, with no starting
	 * track. Request code 0 is not acted on in onActivityResult.
	 */
	public void goShuffle(final View v) {
		Intent myIntent = new Intent(v.getContext(), PlayerActivity.class);
		myIntent.putExtra("trackid", "");
		myIntent.putExtra("playlist", playlist);
		myIntent.putExtra("shuffle", "yes");
		myIntent.putExtra("nowplaying", "no");
	    startActivityForResult(myIntent, 0);
	}
	
	/**
	 * Opens the player on whatever is already playing; playlist and shuffle are sent empty.
	 */
	public void goNowPlaying(final View v) {
		Intent myIntent = new Intent(v.getContext(), PlayerActivity.class);
		myIntent.putExtra("trackid", "");
		myIntent.putExtra("playlist", "");
		myIntent.putExtra("shuffle", "");
		myIntent.putExtra("nowplaying", "yes");
	    startActivityForResult(myIntent, 0);
	}
	
	/**
	 * Toggles editing by the button's own label, so the label and isEditing stay in step; the
	 * refresh then draws either editable rows or normal rows.
	 */
	public void goEdit(final View v) {
		TextView btn_edit = (TextView) findViewById(R.id.btn_list_edit);
		
		//set up state
		if(btn_edit.getText().toString().equals("Edit")){
			btn_edit.setText("Done");
			isEditing = true;
		}
		else{
			btn_edit.setText("Edit");
			isEditing = false;
		}
		
		//set the display
		setDisplay();
	}
	
	/**
	 * Passes the current id string so the add screen can see the existing items; a RESULT_OK reply
	 * reloads the list from storage.
	 */
	public void goAdd(final View v) {
		Intent myIntent = new Intent(this, PlaylistsAddItemActivity.class);
		myIntent.putExtra("listName", playlistname);
		myIntent.putExtra("listId", playlistid);
		myIntent.putExtra("listItems", playlist);
		startActivityForResult(myIntent, EDIT_REQUEST);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    if (requestCode == EDIT_REQUEST) {
	        if (resultCode == Activity.RESULT_OK) {
	        	//refresh the list after items were added
	    		setDisplay();
	        }
	    }
	}
	
	/**
	 * Does nothing while editing. Works on the playlist and urls fields left by the last
	 * setDisplay.
	 */
	public void goSoftDownload(final View v) {
		if(!isEditing){
			String[] array = playlist.split(":");
			// The -1 limit keeps trailing empty entries so positions line up with the playlist:
			// urls "u1|" for "cidA:x" with x unknown splits into ["u1",""] rather than ["u1"], and
			// index 1 stays in range.
			String[] urlsarray = urls.split("\\|", -1);
			
			for (int n=0; n<array.length; n++) {
				String trackid = array[n];
				if(trackid.length() > 0){
					// Only cloud ids are downloaded, and only those without a file yet; each file
					// is named after its id plus ".mp3".
					if(trackid.substring(0, 3).equals("cid")){
						String filename = trackid + ".mp3";
						String urlname = urlsarray[n];
						if(checkIfFileExists(filename) == false){
							new DownloadFileFromURL().execute(urlname, filename);
						}
					}
				}
			}
			// The flag is set after the tasks start, but their onPostExecute runs on this main
			// thread, so none can refresh before this refresh shows the progress icons.
			is_downloading = true;
			setDisplay();
		}
	}
	
    /**
     * Rebuilds the whole list from stored data. A failed read leaves that list empty, so tracks
     * that would match it simply get no row.
     */
    public void setDisplay() {
    	Boolean haveCloudItems = false;
    	ArrayList<Purchases> purchases = new ArrayList<Purchases>();
    	ArrayList<Purchases> local = new ArrayList<Purchases>();
    	ArrayList<Playlists> playlists = new ArrayList<Playlists>();
    	String currentTrack = "";
    	
    	//get all stored prefs
    	SharedPreferences settings = getSharedPreferences("myPreferences", Context.MODE_PRIVATE);
    	String purchases_string = settings.getString("purchases", null);
    	String local_string = settings.getString("local", null);
    	String playlists_string = settings.getString("playlists", null);
    	if (purchases_string != null){
    		try {
				purchases =  (ArrayList<Purchases>) ObjectSerializer.deserialize(purchases_string);
			} catch (IOException e) {
				e.printStackTrace();
			}	
    	}  	
    	if (local_string != null){
    		try {
				local =  (ArrayList<Purchases>) ObjectSerializer.deserialize(local_string);
			} catch (IOException e) {
				e.printStackTrace();
			}	
    	}
    	if (playlists_string != null){
    		try {
				playlists =  (ArrayList<Playlists>) ObjectSerializer.deserialize(playlists_string);
			} catch (IOException e) {
				e.printStackTrace();
			}	
    	}
    	
    	LinearLayout wrapper = (LinearLayout) findViewById(R.id.wrapper);
    	// Clears the old rows so each refresh shows the list once; the separator added next sits
    	// above the first row, and every row adds its own separator below.
    	wrapper.removeAllViews();
    	
        LinearLayout separator_row = new LinearLayout(this);  
        separator_row.setOrientation(LinearLayout.HORIZONTAL);
        separator_row.setPadding(10, 15, 10, 0);
        ImageView separator = new ImageView(this);  
        separator.setImageResource(R.drawable.img_separator);
        separator_row.addView(separator);
        wrapper.addView(separator_row);
    	
    	//loop playllists, get playlist by playlistid passed in
    	for (int n=0; n<playlists.size(); n++){
    		Playlists item = playlists.get(n);
    		String id = item.getId();
    		// If no stored playlist matches, playlist keeps its previous value; if several match,
    		// the last one wins.
    		if(id.equals(playlistid)){
    			playlist = item.getItems();
    		}
    	}
    	// Rebuilt on every refresh. Cloud and device urls alike are joined with "|", one entry for
    	// each playlist position (empty for an id with no stored song), so goSoftDownload finds
    	// entry n of the playlist at entry n.
    	urls = "";
    	
    	// An empty playlist splits into one empty id, which the length checks below skip, so no
    	// rows are drawn.
    	String[] array = playlist.split(":");
    	// Editing rows carry delete and move buttons and no download state; haveCloudItems stays
    	// false in this branch, so the soft-download button ends up disabled.
    	if(isEditing){
    		for (int n=0; n<array.length; n++) {
    			String trackid = array[n];
				if(n > 0){
					urls = urls + "|";
				}
				if(trackid.length() > 0){
					if(trackid.substring(0, 3).equals("cid")){
						//match cid with the track details
						for(int i=0; i<purchases.size(); i++){
							Purchases item = purchases.get(i);
							String uid = item.getUniqueId();
							if(uid.equals(trackid)){
								currentTrack = n + "";
								addRowEditing(currentTrack, item.getTrack(), item.getArtist(), item.getImage(), n, trackid);
								urls = urls + item.getUrl();
							}
						}
					}
					else{
						//match local track with the track details
						for(int i=0; i<local.size(); i++){
							Purchases item = local.get(i);
							String uid = item.getUniqueId();
							if(uid.equals(trackid)){
								currentTrack = n + "";
								addRowEditing(currentTrack, item.getTrack(), item.getArtist(), item.getImage(), n, trackid);
								urls = urls + item.getUrl();
							}
						}
					}
				}
    		}
    	}
    	else{
    		for (int n=0; n<array.length; n++) {
    			String trackid = array[n];
				if(n > 0){
					urls = urls + "|";
				}
				if(trackid.length() > 0){
					// State for a cloud track: "soft" when its file exists, otherwise "progress"
					// during a download or "cloud" before one.
					if(trackid.substring(0, 3).equals("cid")){
						String filename = trackid + ".mp3";
						String status = "soft";
						if(checkIfFileExists(filename) == false){
							haveCloudItems = true;
							if(is_downloading){
								status = "progress";
							}
							else{
								status = "cloud";
							}
						}
						//match cid with the track details
						for(int i=0; i<purchases.size(); i++){
							Purchases item = purchases.get(i);
							String uid = item.getUniqueId();
							if(uid.equals(trackid)){
								// The row's position n, as text, is what a normal row later hands
								// the player as "trackid"; the id itself is not sent.
								currentTrack = n + "";
								addRow(currentTrack, item.getTrack(), item.getArtist(), item.getImage(), status);
								urls = urls + item.getUrl();
							}
						}
					}
					else{
						//match local track with the track details
						for(int i=0; i<local.size(); i++){
							Purchases item = local.get(i);
							String uid = item.getUniqueId();
							if(uid.equals(trackid)){
								currentTrack = n + "";
								// Device tracks always show the device icon and never count toward
								// the soft-download button.
								addRow(currentTrack, item.getTrack(), item.getArtist(), item.getImage(), "device");
								urls = urls + item.getUrl();
							}
						}
					}
				}
    		}
    	}
    	
		ImageButton btn_soft = (ImageButton) findViewById(R.id.btn_soft);
		// The button is active only when at least one listed cloud track has no file.
		if(haveCloudItems){
			btn_soft.setImageResource(R.drawable.btn_softdownload_on);
			btn_soft.setClickable(true);
		}
		else{
			// Once no cloud file is missing, the downloading flag clears, so later refreshes stop
			// showing the progress icon. Editing mode counts no files, so it keeps the flag.
			if(is_downloading && !isEditing){
				is_downloading = false;
			}
			btn_soft.setImageResource(R.drawable.btn_softdownload_off);
			btn_soft.setClickable(false);
		}
    }
    
  
    /**
     * Removes every occurrence of trackId and puts it back in front of the id at itemorder - 1,
     * where n still counts positions in the old string. For "a:b:c" with c at 2, n = 1 gives
     * "a:c:b".
     */
    public void moveItemOneUp(String trackId, int itemorder){

    	//the first item cannot move further up
    	if(itemorder <= 0){
    		return;
    	}

    	String[] array = playlist.split(":");
    	String newplaylist = "";
    	
    	for (int n=0; n<array.length; n++){
    		String trackid = array[n];
    		if(!trackid.equals(trackId)){
        		if(newplaylist.length() > 0){
        			newplaylist = newplaylist + ":";
        		}
        		//if the track below is the one to add in below it
        		if(n == (itemorder - 1)){
        			newplaylist = newplaylist + trackId + ":";
        		}
        		newplaylist = newplaylist + trackid;
        	}
    	}
    	
    	savePlaylist(newplaylist);
    }
    
    /**
     * Removes every occurrence of trackId and inserts it right after the next remaining id. For
     * "a:b:c" with a: a sets bumpdown, b gives "b:a", and c gives "b:a:c".
     */
    public void moveItemOneDown(String trackId, int itemorder){
    	String[] array = playlist.split(":");
    	String newplaylist = "";
    	Boolean bumpdown = false;
    	
    	for (int n=0; n<array.length; n++){
    		String trackid = array[n];
    		if(!trackid.equals(trackId)){
        		if(newplaylist.length() > 0){
        			newplaylist = newplaylist + ":";
        		}
        		newplaylist = newplaylist + trackid;
        		if(bumpdown){
        			bumpdown = false;
        			newplaylist = newplaylist + ":" + trackId;
        		}
        	}
    		else{
    			bumpdown = true;
    		}
    	}
    	//the last item stays at the end
    	if(bumpdown){
    		// If trackId was last, no later id picked it up, so it is appended here and "a:b:c"
    		// with c stays "a:b:c".
    		if(newplaylist.length() > 0){
    			newplaylist = newplaylist + ":";
    		}
    		newplaylist = newplaylist + trackId;
    	}
    	
    	savePlaylist(newplaylist);
    }
    
    /**
     * Rebuilds the string without any occurrence of trackId, so a track listed twice loses both
     * entries.
     */
    public void deleteItem(String trackId, int itemorder){
    	String[] array = playlist.split(":");
    	String newplaylist = "";
    	
    	for (int n=0; n<array.length; n++){
    		String trackid = array[n];
    		if(!trackid.equals(trackId)){
        		if(newplaylist.length() > 0){
        			newplaylist = newplaylist + ":";
        		}
        		newplaylist = newplaylist + trackid;
        	}
    	}
    	
    	savePlaylist(newplaylist);
    }
    
    
    
    
    /**
     * Replaces the stored entry whose id matches with a new one carrying the same id and name and
     * the new items; all other entries keep their order. If no entry matches, nothing is added.
     */
    public void savePlaylist(String newplaylist) {
    	
    	Log.i("DOH", "going to save updated: " +  newplaylist);
    	ArrayList<Playlists> playlists = new ArrayList<Playlists>();
    	ArrayList<Playlists> newplaylists = new ArrayList<Playlists>();
    	
    	//get all stored prefs
    	SharedPreferences settings = getSharedPreferences("myPreferences", Context.MODE_PRIVATE);
    	SharedPreferences.Editor prefEditor = settings.edit();
    	String playlists_string = settings.getString("playlists", null);
    	// A read failure stops before anything is written, so the stored playlists stay as they
    	// were.
    	if (playlists_string != null){
    		try {
				playlists =  (ArrayList<Playlists>) ObjectSerializer.deserialize(playlists_string);
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(getBaseContext(), "Sorry, error saving your playlist...", Toast.LENGTH_SHORT).show();
				return;
			}	
    	}  	
    	
    	for (int n=0; n<playlists.size(); n++){
    		Playlists item = playlists.get(n);
    		if(item.getId().equals(playlistid)){
    			newplaylists.add(new Playlists(playlistid, playlistname, newplaylist));
    		}
    		else{
    			newplaylists.add(item);
    		}
    	}
    	
    	// On a write failure the message is shown, but the refresh below still runs and rereads
    	// the old stored list, so the screen shows the unchanged playlist.
    	try {
			prefEditor.putString("playlists", ObjectSerializer.serialize(newplaylists));
	    	prefEditor.commit();
		} catch (IOException e1) {
			e1.printStackTrace();
			Toast.makeText(getBaseContext(), "Sorry, error saving your playlist...", Toast.LENGTH_SHORT).show();
		}
    	
    	//refesh display
    	setDisplay();
    }
    
    /**
     * Looks only in the ae_softdownload folder of external storage, the place the download task
     * writes to; both build the path the same way.
     */
    public boolean checkIfFileExists(String filename){
    	String dir = Environment.getExternalStorageDirectory().toString();
    	String path = (dir+"/ae_softdownload/" + filename);
    	
    	Log.d("MUSIC", "CHECKING FOR FILE AT: " + path);
    	
    	File file = new File(path);
    	if(file.exists()){
    		return true;
    	}
    	else{
    		return false;
    	}
    }
    
    /**
     * Adds a normal row; tapping it opens the player at position currentTrack of the current
     * playlist string. url is the cover image address handed to the image loader. state maps
     * "cloud", "soft" and "progress" to their icons, and any other value shows the device icon.
     */
    @SuppressLint("InflateParams")
	public void addRow(String currentTrack, String trackName, String artistName, String url, String state) {
        LinearLayout wrapper = (LinearLayout) findViewById(R.id.wrapper);
        RelativeLayout row = (RelativeLayout) getLayoutInflater().inflate(R.layout.row_song_details_soft, null);
        
        Typeface custom_font = Typeface.createFromAsset(getAssets(),  "fonts/MyriadPro-Regular.otf");

        // Copied into a final local so the click listener can capture it; playlist is read at
        // click time, so the listener sees the string from the latest refresh.
        final String trackid = currentTrack;
        row.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View view) {
		    	Intent myIntent = new Intent(view.getContext(), PlayerActivity.class);
		    	myIntent.putExtra("trackid", trackid);
		    	myIntent.putExtra("playlist", playlist);
		    	myIntent.putExtra("shuffle", "no");
		    	myIntent.putExtra("nowplaying", "no");
		    	startActivityForResult(myIntent, 0);
        	}
        });

        //load album cover
	 	ImageView img = (ImageView) row.findViewById(R.id.album_cover);
    	imgLoader.DisplayImage(url, img);
    	
        ImageView img_state = (ImageView) row.findViewById(R.id.image_state);
        
        
        if(state.equals("cloud")){
        	img_state.setImageResource(R.drawable.icon_cloud_on);
        }
        else{
        	if(state.equals("soft")){
        	img_state.setImageResource(R.drawable.icon_cloud_off);
        	}
        	else if(state.equals("progress")){
        		img_state.setImageResource(R.drawable.icon_downloading);
        	}
        	else{
        		img_state.setImageResource(R.drawable.icon_device);
        	}
        }

        TextView txt_title = (TextView) row.findViewById(R.id.album_title);
        TextView txt_artist = (TextView) row.findViewById(R.id.album_artist);
		txt_title.setTypeface(custom_font);
		txt_artist.setTypeface(custom_font);
        
        txt_title.setText(trackName);
        txt_artist.setText(artistName);
        
        wrapper.addView(row);
        
        LinearLayout separator_row2 = new LinearLayout(this);  
        separator_row2.setOrientation(LinearLayout.HORIZONTAL);
        separator_row2.setPadding(10, 15, 10, 0);
        ImageView separator2 = new ImageView(this);  
        separator2.setImageResource(R.drawable.img_separator);
        separator_row2.addView(separator2);
        wrapper.addView(separator_row2);

    }
    
    /**
     * Adds an editing row whose buttons call deleteItem, moveItemOneUp and moveItemOneDown with
     * this row's id and position. Each of those saves and refreshes, so all rows are rebuilt after
     * any click and the captured positions match the new order.
     */
    @SuppressLint("InflateParams")
	public void addRowEditing(String currentTrack, String trackName, String artistName, String url, int itemorder, String trackId) {
        LinearLayout wrapper = (LinearLayout) findViewById(R.id.wrapper);
        RelativeLayout row = (RelativeLayout) getLayoutInflater().inflate(R.layout.row_song_details_edit, null);
        
        Typeface custom_font = Typeface.createFromAsset(getAssets(),  "fonts/MyriadPro-Regular.otf");
        
        final String trackid = trackId;
        final int tracknum = itemorder;
        
        ImageView btn_delete = (ImageView) row.findViewById(R.id.btn_delete);
        ImageView btn_up = (ImageView) row.findViewById(R.id.btn_arrow_up);
        ImageView btn_down = (ImageView) row.findViewById(R.id.btn_arrow_down);
        
        btn_delete.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View view) {
        		deleteItem(trackid, tracknum);
        	}
        });
        btn_up.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View view) {
        		moveItemOneUp(trackid, tracknum);
        	}
        });
        btn_down.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View view) {
        		moveItemOneDown(trackid, tracknum);
        	}
        });

        //load album cover
	 	ImageView img = (ImageView) row.findViewById(R.id.album_cover);
    	imgLoader.DisplayImage(url, img);
    	
        TextView txt_title = (TextView) row.findViewById(R.id.album_title);
        TextView txt_artist = (TextView) row.findViewById(R.id.album_artist);
		txt_title.setTypeface(custom_font);
		txt_artist.setTypeface(custom_font);
        
        txt_title.setText(trackName);
        txt_artist.setText(artistName);
        
        wrapper.addView(row);
        
        LinearLayout separator_row2 = new LinearLayout(this);  
        separator_row2.setOrientation(LinearLayout.HORIZONTAL);
        separator_row2.setPadding(10, 15, 10, 0);
        ImageView separator2 = new ImageView(this);  
        separator2.setImageResource(R.drawable.img_separator);
        separator_row2.addView(separator2);
        wrapper.addView(separator_row2);

    }
    
	/**
	 * Downloads one file in the background; execute takes the url first and the file name second.
	 * When it finishes, whether it succeeded or not, the list is refreshed on the main thread.
	 */
	class DownloadFileFromURL extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
 
        @Override
        protected String doInBackground(String... f_url) {
            String filename = f_url[1];
         
            try {
            	Log.d("MUSIC", "START DOWNLOAD OF: " + f_url[0]);
            	
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                conection.connect();
                // this will be useful so that you can show a tipical 0-100%
                // progress bar
                int lenghtOfFile = conection.getContentLength();
 
                // download the file
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
              
                // The folder is not created here; if it is absent, FileOutputStream throws and the
                // catch below runs.
                OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory().toString()
                            + "/ae_softdownload/" + filename);
                
                byte data[] = new byte[1024];
 
                // total is a long, so total * 100 cannot overflow for large files; for example,
                // 512000 of 1024000 bytes publishes "50".
                long total = 0;
                int count;
 
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    // writing data to file
                    output.write(data, 0, count);
                }
 
                // flushing output
                output.flush();
 
                // closing streams
                output.close();
                input.close();
 
            } catch (Exception e) {
            	// Any failure is logged, drops what was written, and null is returned; onPostExecute
            	// still runs.
            	Log.e("Error: ", e.getMessage());
            	// Removing the partial file keeps checkIfFileExists false, so the track shows
            	// again as a cloud item instead of as downloaded.
            	new File(Environment.getExternalStorageDirectory().toString() + "/ae_softdownload/" + filename).delete();
            }
 
            // Always returns null; the result carries no information.
            return null;
        }
 
        /**
         * Progress is not shown
         * */
        protected void onProgressUpdate(String... progress) {
        	
        }
 
        /**
         * After completing background task
         * we want to change the display to check
         * for existence of files...
         * **/
        @Override
        protected void onPostExecute(String file_url) {
        	Log.d("MUSIC", "SAVED...");
        	// Each finished task redraws the list; once no cloud file is missing, setDisplay
        	// clears is_downloading.
        	setDisplay();
        }
	}
}
