/*
 * Lists the playlists saved as one serialized list under "playlists" in the "myPreferences" store,
 * filtered by the search field, and lets the user open, create or delete them. setDisplay rebuilds
 * every row from storage on each call and runs after resume, each search edit, clearing the search
 * and deleting a playlist. Create and delete both read the whole list, change it, and write it
 * back with commit. The section buttons end this screen, some handing the caller a NEXT_SECTION
 * result.
 */
package com.ralnetia.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

public class PlaylistsActivity extends Activity {
	
	public static String NEXT_SECTION = "NEXT_SECTION";
	/**
	 * Mirrors the stored "mode": true when it is "cloud" or unset, false for any other value;
	 * swapSource flips both together.
	 */
	boolean show_cloud=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playlists);
		// Keeps the soft keyboard down when the screen opens, even though the search field can
		// take focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		//set keyboard listener for search display...
		EditText search = (EditText)findViewById(R.id.search);
		search.addTextChangedListener(new TextWatcher() {
		    public void onTextChanged(CharSequence c, int start, int before, int count) {}
		    public void beforeTextChanged(CharSequence c, int start, int count, int after) {}
		    // Redraws after every edit, so the list narrows as each letter is typed.
		    public void afterTextChanged(Editable c) {	setDisplay();	}
		});		
	}
	
	@Override
	public void onResume() {  
	    super.onResume();
	    //close this screen if the help screen is on
	    ImageView header = (ImageView)findViewById(R.id.img_header);
	    SharedPreferences settings = getSharedPreferences("myPreferences", MODE_PRIVATE);
	    String help_show = settings.getString("help", "no");
	    // finish() does not end this method, so the mode and the list below are still set up on
	    // this pass.
	    if (help_show.equals("on")){ finish(); }
	    String mode = settings.getString("mode", "cloud");
		if (mode.equals("cloud")) { show_cloud = true;  
	    	header.setImageResource(R.drawable.img_header);
		} else { 
			show_cloud=false; header.setImageResource(R.drawable.img_header_device);
		}
	    //setup the display
	    setDisplay();
	}
	
//show help then finish this screen
public void showHelp(View  v){
	// With "help" stored as "on", every later onResume of this screen finishes it again until that
	// value changes.
	SharedPreferences settings = getSharedPreferences("myPreferences", MODE_PRIVATE); SharedPreferences.Editor prefEditor = settings.edit();
	prefEditor.putString("help", "on"); prefEditor.commit();
	finish();	
}

//handles swap from local to cloud or cloud to local
public void swapSource(View v){
	SharedPreferences settings = getSharedPreferences("myPreferences", MODE_PRIVATE); SharedPreferences.Editor prefEditor = settings.edit();
	ImageView header = (ImageView)findViewById(R.id.img_header);
	// Only the header and the stored mode change; the list is not redrawn, and setDisplay does not
	// read the mode.
	if (show_cloud){ show_cloud = false; prefEditor.putString("mode", "local"); header.setImageResource(R.drawable.img_header_device); 
	} else { show_cloud=true; prefEditor.putString("mode", "cloud"); header.setImageResource(R.drawable.img_header); }
	prefEditor.commit();
}

//drop keyboard
public void dropKeyboard(){
	EditText search = (EditText)findViewById(R.id.search);
	InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	// Hides the keyboard through the search field's window token; the caller must have the field
	// laid out.
	imm.hideSoftInputFromWindow(search.getWindowToken(), 0);			
}

//clear search text
public void clearSearch(View v){
	dropKeyboard();
	EditText search = (EditText)findViewById(R.id.search);
	search.setText(""); setDisplay();
}


//go to sections of app
public void goArtists(View v){ dropKeyboard(); finish();}
/**
 * Returns RESULT_OK with NEXT_SECTION "ALBUMS"; goArtists finishes without calling setResult, so
 * its caller receives RESULT_CANCELED.
 */
public void goAlbums(View v){ dropKeyboard();
	Intent myIntent = new Intent();
	myIntent.putExtra(NEXT_SECTION, "ALBUMS");
	setResult(RESULT_OK, myIntent);
	finish();
}
public void goSongs(View v){ dropKeyboard();
	Intent myIntent = new Intent();
	myIntent.putExtra(NEXT_SECTION, "SONGS");
	setResult(RESULT_OK, myIntent);
	finish();
}
public void goGenres(View v){ dropKeyboard();
	Intent myIntent = new Intent();
	myIntent.putExtra(NEXT_SECTION, "GENRES");
	setResult(RESULT_OK, myIntent);
	finish();
}
public void goNowPlaying(View v){ dropKeyboard();
	// Opens the player in now-playing mode with empty track, playlist and shuffle extras instead
	// of a new selection.
	Intent myIntent = new Intent(v.getContext(), PlayerActivity.class);
	myIntent.putExtra("trackid", "");
	myIntent.putExtra("playlist", "");
	myIntent.putExtra("shuffle", "");
	myIntent.putExtra("nowplaying", "yes");
	startActivityForResult(myIntent, 0);
}

//Display the list of available playlists
public void setDisplay(){
	// Starts empty, so a missing "playlists" value or a failed read shows no rows.
	ArrayList<Playlists> playlists = new ArrayList<Playlists>();
	SharedPreferences settings = getSharedPreferences("myPreferences", MODE_PRIVATE);
	String playlists_string = settings.getString("playlists", null);
	if (playlists_string != null) {
		try { playlists = (ArrayList<Playlists>)ObjectSerializer.deserialize(playlists_string); 
		} catch (IOException e) { e.printStackTrace();	}
	}
	LinearLayout wrapper=(LinearLayout) findViewById(R.id.wrapper);
	// Clears the old rows so each call draws the list once: a top separator, then one row plus
	// separator per shown playlist.
	wrapper.removeAllViews();
			//add line image seperator
	LinearLayout separator_row=new LinearLayout(this);
	separator_row.setOrientation(LinearLayout.HORIZONTAL);
	separator_row.setPadding(10, 15, 10, 0);
	ImageView separator = new ImageView(this);
	separator.setImageResource(R.drawable.img_separator);
	separator_row.addView(separator);
	wrapper.addView(separator_row);
	//do search textfield stuff
	EditText search = (EditText)findViewById(R.id.search); String query = search.getText().toString();
	//load the data in order
	for (int n=0; n<playlists.size(); ++n) {
		Playlists item = playlists.get(n);
		String name = item.getName();
		// Cuts the name to the query's length for a prefix match; for example, query "ro" and name
		// "Road Trip" compare as "ro" and "Ro", which match ignoring case. A name shorter than the
		// query is left whole and cannot match.
		if (query.length() < name.length()) { name = name.substring(0, query.length());	}
		// && binds before ||, so this reads as (query not empty and prefix matches) or query
		// empty; an empty query shows every playlist.
		if ( (query.length() > 0) && (query.equalsIgnoreCase(name)) || (query.length() == 0) ) {
			String [] items = item.getItems().split(":");
			// Items are colon-separated ids, so "a:b:c" gives "3 Songs"; splitting "" still yields
			// one element, which is why an empty string is checked and shown as "0 Songs".
			if (item.getItems().length() > 0) {
				int len = items.length;
				String details = len + " Songs";
				addRow(item.getName(), details, item.getId());
			} else { addRow(item.getName(), "0 Songs", item.getId());	}
		}
	}
}

@SuppressLint("InflateParams")
public void addRow(String name, String details, String PlayListId){
	LinearLayout wrapper=(LinearLayout) findViewById(R.id.wrapper);
	final RelativeLayout row = (RelativeLayout) getLayoutInflater().inflate(R.layout.row_artists,null);
	// Final copies let the click and long-press listeners keep this row's id and name.
	final String playlistid = PlayListId; final String playlistname = name;
	//do row click
	row.setOnClickListener(new View.OnClickListener() { 
		public void onClick(View v){ goPlaylistDetails(playlistid, playlistname, ""); }
	});
	//do long press click to delete
	row.setOnLongClickListener(new View.OnLongClickListener(){
		// Returning true consumes the long press, so the row's click does not also open the
		// playlist.
		public boolean onLongClick(View v) { removePlayList(playlistid, playlistname); return true;	}
	});
	TextView txt_name = (TextView) row.findViewById(R.id.list_name);	    
	TextView txt_details = (TextView) row.findViewById(R.id.list_details);
	// The font is loaded from assets once per row drawn.
	Typeface custom_font = Typeface.createFromAsset(getAssets(),  "fonts/MyriadPro-Regular.otf");
	txt_name.setTypeface(custom_font);
	txt_details.setTypeface(custom_font);
	//set the name and details...
	txt_name.setText(name); txt_details.setText(details);
	wrapper.addView(row);

	//add line image seperator
	LinearLayout separator_row=new LinearLayout(this);
	separator_row.setOrientation(LinearLayout.HORIZONTAL);
	separator_row.setPadding(10, 0, 10, 0);
	ImageView separator = new ImageView(this);
	separator.setImageResource(R.drawable.img_separator);
	separator_row.addView(separator);
	wrapper.addView(separator_row);
}

public void removePlayList(String listId, String listName){
	//ask if user wants to delete the playlist
	final String playlistid = listId;
	// Delete sits on the negative button; Cancel has no listener and only closes the dialog.
	new AlertDialog.Builder(this)
    .setTitle("Delete \"" + listName + "\" Playlist?")
    .setNegativeButton("Delete", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialogInterface, int i) {	deletePlaylist(playlistid);	}
	})
    .setNeutralButton("Cancel", null)
    .show();
}

public void deletePlaylist(String listId){
	//delete playlist from shared prefs
	ArrayList<Playlists> playlists = new ArrayList<Playlists>();
	SharedPreferences settings = getSharedPreferences("myPreferences", MODE_PRIVATE); SharedPreferences.Editor prefEditor = settings.edit();
	String playlists_string = settings.getString("playlists", null);
	if (playlists_string != null) {
		try { playlists = (ArrayList<Playlists>)ObjectSerializer.deserialize(playlists_string); 
		} catch (IOException e) { e.printStackTrace(); return; }
	}
	ArrayList<Playlists> newplaylists = new ArrayList<Playlists>();
	for (int n=0; n<playlists.size(); ++n){
		final Playlists item = playlists.get(n);
		// Keeps every playlist whose id differs, so all entries sharing listId are dropped.
		if (!item.getId().equals(listId)){ newplaylists.add(item); }
	}
	//save new playlists to shared prefs
	try { prefEditor.putString("playlists", ObjectSerializer.serialize(newplaylists));	} catch (IOException e) { e.printStackTrace(); }
    prefEditor.commit();
    setDisplay();
}

public void goNewPlaylist(View v){
	final EditText input = new EditText(this);
	new AlertDialog.Builder(this)
    .setTitle("Create New Playlist")
    .setView(input)
    .setNegativeButton("Save", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialogInterface, int i) {
			Editable value = input.getText();
			// Only an empty name is refused; any other text, spaces included, is accepted.
			if (value.toString().length() > 0) {
				// save playlist to shared prefs
				long timestamp = System.currentTimeMillis()/1000;
				String id = ""+timestamp; String name = value.toString(); String items = "";
				// get existing playlists
				ArrayList<Playlists> playlists = new ArrayList<Playlists>();
				SharedPreferences settings = getSharedPreferences("myPreferences", MODE_PRIVATE); SharedPreferences.Editor prefEditor = settings.edit();
				String playlists_string = settings.getString("playlists", null);
				if (playlists_string != null) {
					try { playlists = (ArrayList<Playlists>)ObjectSerializer.deserialize(playlists_string); 
					} catch (IOException e) { e.printStackTrace(); Toast.makeText(getBaseContext(), "Sorry, error saving your new playlist...", Toast.LENGTH_SHORT).show(); return; }
				}
				// add new playlist
				final Playlists item = new Playlists(id, name, items);
				playlists.add(item);
				//re-save playlists
				try { prefEditor.putString("playlists", ObjectSerializer.serialize(playlists));	prefEditor.commit();
					// The details screen opens only after the commit, with NewPlayList "yes"
					// marking a fresh list.
					goPlaylistDetails(id, name, "yes");
				} catch (IOException e) { e.printStackTrace(); Toast.makeText(getBaseContext(), "Sorry, error saving your new playlist...", Toast.LENGTH_SHORT).show(); }
			} else { 
		    	Toast.makeText(getBaseContext(), "Please name your new playlist!", Toast.LENGTH_SHORT).show();
		    }			
			
		}
	})
    .setNeutralButton("Cancel", null)
    .show();
}

/**
 * Rows open this with NewPlayList "" and new playlists with "yes"; both use request code 0, the
 * same code goNowPlaying uses.
 */
public void goPlaylistDetails(String PlayListId, String PlayListName, String NewPlayList){ dropKeyboard(); 
	Intent myIntent = new Intent(this, PlaylistsDetailsActivity.class);
	myIntent.putExtra("PlayListId", PlayListId);
	myIntent.putExtra("PlayListName", PlayListName);
	myIntent.putExtra("NewPlayList", NewPlayList);
	startActivityForResult(myIntent, 0); 
}

}
