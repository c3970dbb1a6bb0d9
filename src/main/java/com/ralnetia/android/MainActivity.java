package com.ralnetia.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The launcher: lists artists with album and song counts, narrowed by a case-insensitive prefix
 * search. It sends a new user to LoginActivity, fetches the account's purchases from the store,
 * reads the device's songs, and opens the section that another list names in NEXT_SECTION.
 */
public class MainActivity extends Activity {
	
	static final int LOGIN_REQUEST = 1;
	static final int SECTION_REQUEST = 2;
	
	/**
	 * The store's address; the "store" preference points it elsewhere.
	 */
	public static final String STORE = "https://musicstore.example";
	
	boolean show_cloud = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// Refreshes the list as the search text changes
		final EditText search = (EditText) findViewById(R.id.search);
		search.addTextChangedListener(new TextWatcher()
        {
		    public void afterTextChanged(Editable s)
		    {
		        setDisplay(null);
		    }
		    public void beforeTextChanged(CharSequence s, int start, int count, int after)
		    {
		    }
		    public void onTextChanged(CharSequence s, int start, int before, int count)
		    {
		    }
		});
		
		// Soft downloads are written here; the folder is made once, at start
		new File(Environment.getExternalStorageDirectory(), "ae_softdownload").mkdirs();
		
		loadLocalSongs();
		
		// A new user signs in first; a known one gets a fresh copy of the purchases
		SharedPreferences settings = getSharedPreferences("myPreferences", MODE_PRIVATE);
		if (settings.getString("myid", null) == null) {
			Intent myIntent = new Intent(this, LoginActivity.class);
			startActivityForResult(myIntent, LOGIN_REQUEST);
		} else {
			new PurchasesRequest().execute();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		ImageView header = (ImageView) findViewById(R.id.img_header);
		ImageView help = (ImageView) findViewById(R.id.help);
		SharedPreferences settings = getSharedPreferences("myPreferences", MODE_PRIVATE);
		
		// The other screens close while help is on, which brings the user back here to see it
		if (settings.getString("help", "no").equals("on")) {
			help.setVisibility(View.VISIBLE);
		} else {
			help.setVisibility(View.GONE);
		}
		
		if (settings.getString("mode", "cloud").equals("cloud")) {
			show_cloud = true;
			header.setImageResource(R.drawable.img_header);
		} else {
			show_cloud = false;
			header.setImageResource(R.drawable.img_header_device);
		}
		
		setDisplay(null);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == LOGIN_REQUEST) {
			if (resultCode == Activity.RESULT_OK) {
				new PurchasesRequest().execute();
			}
		} else if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(GenresActivity.NEXT_SECTION)) {
			// A section button on another list closed it and named the section to open
			openSection(data.getStringExtra(GenresActivity.NEXT_SECTION));
		}
	}
	
	public void showHelp(View v) {
		SharedPreferences settings = getSharedPreferences("myPreferences", MODE_PRIVATE);
    	SharedPreferences.Editor prefEditor = settings.edit();
    	prefEditor.putString("help", "on");
    	prefEditor.commit();
    	findViewById(R.id.help).setVisibility(View.VISIBLE);
	}
	
	// A tap on the help picture hides it and ends help mode
	public void hideHelp(View v) {
		SharedPreferences settings = getSharedPreferences("myPreferences", MODE_PRIVATE);
    	SharedPreferences.Editor prefEditor = settings.edit();
    	prefEditor.putString("help", "no");
    	prefEditor.commit();
    	v.setVisibility(View.GONE);
	}
	
	public void swapSource(View v) {
		SharedPreferences settings = getSharedPreferences("myPreferences", MODE_PRIVATE);
    	SharedPreferences.Editor prefEditor = settings.edit();
    	ImageView header = (ImageView) findViewById(R.id.img_header);
    	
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
		setDisplay(null);
	}
	
	public void dropKeyboard() {
		EditText search = (EditText) findViewById(R.id.search);
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
	}
	
	public void clearSearch(View v) {
		dropKeyboard();
		EditText search = (EditText) findViewById(R.id.search);
		search.setText("");
		setDisplay(null);
	}
	
	/************************  Navigation methods  *******************************/
	
	public void goAlbums(View v) {
		openSection("ALBUMS");
	}
	
	public void goSongs(View v) {
		openSection("SONGS");
	}
	
	public void goGenres(View v) {
		openSection("GENRES");
	}
	
	public void goPlaylists(View v) {
		openSection("PLAYLISTS");
	}
	
	// Opens a section for a result, so that its own section buttons can name the next one
	public void openSection(String section) {
		dropKeyboard();
		Class<?> screen;
		if (section.equals("ALBUMS")) {
			screen = AlbumsActivity.class;
		} else if (section.equals("SONGS")) {
			screen = SongsActivity.class;
		} else if (section.equals("GENRES")) {
			screen = GenresActivity.class;
		} else if (section.equals("PLAYLISTS")) {
			screen = PlaylistsActivity.class;
		} else {
			return;
		}
		startActivityForResult(new Intent(this, screen), SECTION_REQUEST);
	}
	
	// Goes to the now playing page
	public void goNowPlaying(View v) {
		dropKeyboard();
		Intent myIntent = new Intent(v.getContext(), PlayerActivity.class);
		myIntent.putExtra("trackid", "");
		myIntent.putExtra("playlist", "");
		myIntent.putExtra("shuffle", "");
		myIntent.putExtra("nowplaying", "yes");
		startActivityForResult(myIntent, 0);
	}
	
	/************************  Songs on the device  *******************************/
	
	// Stores the device's songs under "local"; their ids start with "loc", never "cid"
	public void loadLocalSongs() {
		ArrayList<Purchases> local = new ArrayList<Purchases>();
		String[] columns = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
				MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.TRACK, MediaStore.Audio.Media.GENRE, MediaStore.Audio.Media.DATA };
		Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				local.add(new Purchases("loc" + cursor.getLong(0), text(cursor, 1), text(cursor, 2), text(cursor, 3),
						cursor.getInt(4), text(cursor, 5), "", text(cursor, 6)));
			}
			cursor.close();
		}
		saveSongs("local", local);
	}
	
	// Keeps a list of songs under the key that the screens read: "purchases" or "local"
	private void saveSongs(String key, ArrayList<Purchases> songs) {
		SharedPreferences.Editor prefEditor = getSharedPreferences("myPreferences", MODE_PRIVATE).edit();
		try {
			prefEditor.putString(key, ObjectSerializer.serialize(songs));
			prefEditor.commit();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	// The sorters compare these, so a missing value reads as ""
	private String text(Cursor cursor, int column) {
		String value = cursor.getString(column);
		return value == null ? "" : value;
	}
	
	/************************  The list of artists  *******************************/
	
	public void setDisplay(View v) {
		ArrayList<Purchases> purchases = new ArrayList<Purchases>();
		SharedPreferences settings = getSharedPreferences("myPreferences", MODE_PRIVATE);
		String purchases_string = settings.getString(show_cloud ? "purchases" : "local", null);
		if (purchases_string != null) {
			try {
				purchases = (ArrayList<Purchases>) ObjectSerializer.deserialize(purchases_string);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Stable sorts: artist first, then album within each artist, so each artist's albums are
		// contiguous for the counting below
		Collections.sort(purchases, new AlbumSorter());
		Collections.sort(purchases, new ArtistSorter());
		
		LinearLayout wrapper = (LinearLayout) findViewById(R.id.wrapper);
		wrapper.removeAllViews();
		
		LinearLayout separator_row = new LinearLayout(this);
		separator_row.setOrientation(LinearLayout.HORIZONTAL);
		separator_row.setPadding(10, 15, 10, 0);
		ImageView separator = new ImageView(this);
		separator.setImageResource(R.drawable.img_separator);
		separator_row.addView(separator);
		wrapper.addView(separator_row);
		
		String search = ((EditText) findViewById(R.id.search)).getText().toString();
		int i = 0;
		while (i < purchases.size()) {
			String artist = purchases.get(i).getArtist();
			String album = purchases.get(i).getAlbum();
			int albums = 1;
			int songs = 0;
			for (; i < purchases.size() && purchases.get(i).getArtist().equals(artist); i++) {
				songs++;
				if (!album.equals(purchases.get(i).getAlbum())) {
					album = purchases.get(i).getAlbum();
					albums++;
				}
			}
			String details = albums + (albums > 1 ? " Albums, " : " Album, ") + songs + (songs > 1 ? " Songs" : " Song");
			
			// Prefix match ignoring case, as the other lists do
			String compare_artist = artist;
			if (search.length() < artist.length()) {
				compare_artist = artist.substring(0, search.length());
			}
			if (search.length() == 0 || search.equalsIgnoreCase(compare_artist)) {
				addRow(artist, details);
			}
		}
	}
	
	@SuppressLint("InflateParams")
	public void addRow(String artist, String details) {
		LinearLayout wrapper = (LinearLayout) findViewById(R.id.wrapper);
		RelativeLayout row = (RelativeLayout) getLayoutInflater().inflate(R.layout.row_artists, null);
		
		// Opens the artist's tracks
		final String artistid = artist;
		row.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dropKeyboard();
				Intent myIntent = new Intent(v.getContext(), ArtistDetailsActivity.class);
				myIntent.putExtra("artist", artistid);
				startActivityForResult(myIntent, 0);
		    }
		});
		
		TextView txt_name = (TextView) row.findViewById(R.id.list_name);
		TextView txt_details = (TextView) row.findViewById(R.id.list_details);
		Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/MyriadPro-Regular.otf");
		txt_name.setTypeface(custom_font);
		txt_details.setTypeface(custom_font);
		txt_name.setText(artist);
		txt_details.setText(details);
		wrapper.addView(row);
		
		LinearLayout separator_row = new LinearLayout(this);
		separator_row.setOrientation(LinearLayout.HORIZONTAL);
		separator_row.setPadding(10, 0, 10, 0);
		ImageView separator = new ImageView(this);
		separator.setImageResource(R.drawable.img_separator);
		separator_row.addView(separator);
		wrapper.addView(separator_row);
	}
	
	/************************  The store  *******************************/
	
	/**
	 * Fetches what the signed-in account bought and stores it under "purchases". The store wraps
	 * its XML answer as text in one outer element, as it does for the login.
	 */
	private class PurchasesRequest extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			SharedPreferences settings = getSharedPreferences("myPreferences", MODE_PRIVATE);
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(settings.getString("store", STORE) + "/ws/service1.asmx/GetPurchases");
			String s = "error";
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("artistEngineId", settings.getString("ArtistEngineId", "")));
				nameValuePairs.add(new BasicNameValuePair("accountInformationId", settings.getString("AccountInformationId", "")));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				s = EntityUtils.toString(response.getEntity(), "UTF-8");
			} catch (IOException e) {
				Log.e("Error: ", "PURCHASES REQUEST FAILED: " + e.getMessage());
			}
			httpclient.getConnectionManager().shutdown();
			return s;
		}
		
		@Override
		protected void onPostExecute(String result) {
			XMLParser parser = new XMLParser();
			Document shell = parser.getDomElement(result);
			// Keeps the stored purchases when the store can't be reached
			if (shell == null || !shell.getDocumentElement().getTextContent().startsWith("<")) {
				return;
			}
			Document doc = parser.getDomElement(shell.getDocumentElement().getTextContent());
			NodeList nodes = doc.getElementsByTagName("Purchase");
			ArrayList<Purchases> purchases = new ArrayList<Purchases>();
			for (int i = 0; i < nodes.getLength(); i++) {
				Element el = (Element) nodes.item(i);
				purchases.add(new Purchases(parser.getValue(el, "UniqueId"), parser.getValue(el, "Artist"),
						parser.getValue(el, "Album"), parser.getValue(el, "Track"), Double.parseDouble(parser.getValue(el, "Sequence")),
						parser.getValue(el, "Genre"), parser.getValue(el, "Image"), parser.getValue(el, "Url")));
			}
			saveSongs("purchases", purchases);
			setDisplay(null);
		}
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
}
