package com.ralnetia.android;

import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** Test helper: stores songs and playlists in "myPreferences" as the launcher does. */
class Songs {

    static Purchases song(String id, String artist, String album, String title, double sequence, String genre) {
        return new Purchases(id, artist, album, title, sequence, genre, "", "http://127.0.0.1:9/" + id + ".mp3");
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("myPreferences", 0);
    }

    static void store(String key, Purchases... songs) throws Exception {
        prefs().edit().putString(key, ObjectSerializer.serialize(new ArrayList<>(Arrays.asList(songs)))).commit();
    }

    static void storePlaylists(Playlists... lists) throws Exception {
        prefs().edit().putString("playlists", ObjectSerializer.serialize(new ArrayList<>(Arrays.asList(lists)))).commit();
    }
}
