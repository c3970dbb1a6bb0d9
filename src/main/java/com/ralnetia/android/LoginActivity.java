/*
 * Signs a user in against the store's web service. The screen opens on a welcome panel; showLogin
 * swaps in the email and password form, and doCancel swaps it back. doLogin checks that both
 * fields are filled and runs NetworkRequest. That task posts the credentials as form fields to the
 * store address from preferences and returns the raw reply text. onPostExecute unwraps the XML
 * answer, stores the account ids in preferences, and finishes with RESULT_OK. On failure it shows
 * a toast and keeps the form open.
 */
package com.ralnetia.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.ByteArrayBuffer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class LoginActivity extends Activity {
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		LinearLayout wrap_login = (LinearLayout) findViewById(R.id.v_login);
		// INVISIBLE hides the form but keeps its layout space. showLogin hides the welcome panel
		// with GONE, so only the form takes the space.
		wrap_login.setVisibility(View.INVISIBLE);
		
		TextView btn_cancel = (TextView) findViewById(R.id.btn_cancel);
		TextView btn_login = (TextView) findViewById(R.id.btn_login);
		
		btn_cancel.setVisibility(View.INVISIBLE);
		btn_login.setVisibility(View.INVISIBLE);
		
		// Keeps the soft keyboard hidden when the screen first appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	public void showLogin(View v) {
		
		LinearLayout wrap_welcome = (LinearLayout) findViewById(R.id.v_welcome);
		LinearLayout wrap_login = (LinearLayout) findViewById(R.id.v_login);
		wrap_welcome.setVisibility(View.GONE);
		wrap_login.setVisibility(View.VISIBLE);
		
		TextView btn_cancel = (TextView) findViewById(R.id.btn_cancel);
		TextView btn_login = (TextView) findViewById(R.id.btn_login);
		btn_cancel.setVisibility(View.VISIBLE);
		btn_login.setVisibility(View.VISIBLE);
	}
	
	public void doCancel(View v) {
		EditText txt_email = (EditText) findViewById(R.id.txt_email);
		EditText txt_password = (EditText) findViewById(R.id.txt_password);
		
		// Both fields are hidden explicitly, since either one may hold the keyboard focus.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(txt_email.getWindowToken(),0);
		imm.hideSoftInputFromWindow(txt_password.getWindowToken(),0);
		
		LinearLayout wrap_welcome = (LinearLayout) findViewById(R.id.v_welcome);
		LinearLayout wrap_login = (LinearLayout) findViewById(R.id.v_login);
		wrap_welcome.setVisibility(View.VISIBLE);
		wrap_login.setVisibility(View.INVISIBLE);
		
		TextView btn_cancel = (TextView) findViewById(R.id.btn_cancel);
		TextView btn_login = (TextView) findViewById(R.id.btn_login);
		
		btn_cancel.setVisibility(View.INVISIBLE);
		btn_login.setVisibility(View.INVISIBLE);
	}

	public void doLogin(View v) {
		EditText txt_email = (EditText) findViewById(R.id.txt_email);
		EditText txt_password = (EditText) findViewById(R.id.txt_password);
		
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(txt_email.getWindowToken(),0);
		imm.hideSoftInputFromWindow(txt_password.getWindowToken(),0);
		
		// The only check is that neither field is empty. The credentials are read again from the
		// fields inside NetworkRequest.
		if ( (txt_email.getText().toString().length() > 0) && (txt_password.getText().toString().length() > 0) ) {
			NetworkRequest task = new NetworkRequest();
			task.execute();
		} else {
			Toast.makeText(getBaseContext(), "Please provide your login info...", Toast.LENGTH_LONG).show();
		}
	}

	public void doPasswordRecover(View v) {
		// Keeps the keyboard hidden when the user returns from the browser.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://musicstore.example"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
	}
	
	public void doSignup(View v) {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://musicstore.example"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
	}
  
	private class NetworkRequest extends AsyncTask<Void, Void, String> {    
		@Override
		protected String doInBackground(Void... params) {  
			HttpClient httpclient = new DefaultHttpClient();
		    // Uses the base address saved under "store", falling back to MainActivity.STORE, plus
		    // the AuthenticateUser path.
		    HttpPost httppost = new HttpPost(getSharedPreferences("myPreferences", MODE_PRIVATE).getString("store", MainActivity.STORE) + "/ws/service1.asmx/AuthenticateUser");
		    
		    // Stays "error" if the request throws, because both caught exceptions are ignored.
		    String s = "error";
		    try {
		        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				EditText txt_email = (EditText) findViewById(R.id.txt_email);
				EditText txt_password = (EditText) findViewById(R.id.txt_password);
		        nameValuePairs.add(new BasicNameValuePair("artistEngineId", txt_email.getText().toString()));
		        nameValuePairs.add(new BasicNameValuePair("passWord", txt_password.getText().toString()));
				Log.i("DOH","LOGIN REQUEST ID: " + txt_email.getText().toString());
		        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		        HttpResponse response =  httpclient.execute(httppost);
		        InputStream is = response.getEntity().getContent();
			    BufferedInputStream bis = new BufferedInputStream(is);
			    // Reads the response one byte at a time into a buffer that starts with room for 20
			    // bytes and grows as needed. The text is then decoded with the platform default
			    // charset.
			    ByteArrayBuffer baf = new ByteArrayBuffer(20);
				int current = 0;
				while (( current = bis.read()) != -1 ) {
					baf.append((byte) current);
				}   
				s = new String(baf.toByteArray());
		    } catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
		    // Runs after both success and a caught failure, so the client's connections are always
		    // released.
		    httpclient.getConnectionManager().shutdown();
		    return s;
		}    

		@Override
		protected void onPostExecute(String result) {
			Log.i("DOH", "LOGIN RESPONSE: "+result);
			XMLParser parser = new XMLParser();
			Document shell = parser.getDomElement(result);
			// A reply that does not parse gives a null document, which leads to an empty string
			// below.
			Node node = shell == null ? null : shell.getFirstChild();
			// the service wraps the actual XML answer as text in its outer element
			String xml = node == null ? "" : node.getTextContent();
			// Only inner text that begins with "<" counts as success; a reply that is not XML
			// (such as "error" when the store can't be reached), empty or plain text means the
			// login failed.
			if ( xml.length() > 0 ) {
				if ( xml.substring(0, 1).equals("<") ) {
					Document doc = parser.getDomElement(xml);
					// Takes the first Information element of the inner XML and reads its two id
					// fields.
					Element el = (Element)doc.getElementsByTagName("Information").item(0);
					String myid = parser.getValue(el, "ArtistEngineId");
					String acctid = parser.getValue(el, "AccountInformationId");
					
					SharedPreferences settings = getSharedPreferences("myPreferences", MODE_PRIVATE);  
					SharedPreferences.Editor prefEditor = settings.edit();  
					// The same artist id is stored under both "myid" and "ArtistEngineId".
					prefEditor.putString("myid",myid);
					prefEditor.putString("ArtistEngineId",myid);
					prefEditor.putString("AccountInformationId",acctid);
					prefEditor.commit();
					
					Intent myIntent = new Intent();
					// Returns RESULT_OK with an empty intent to whatever started this activity for
					// a result.
					LoginActivity.this.setResult(RESULT_OK, myIntent);
					LoginActivity.this.finish();
				} else {
					Toast.makeText(getBaseContext(), "Sorry, login failed!", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(getBaseContext(), "Sorry, login failed!", Toast.LENGTH_LONG).show();
			}
		}
	}
}
