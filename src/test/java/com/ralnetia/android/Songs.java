/*
 * Helpers shared by the screen tests: they build Purchases rows, write them and playlists into the
 * "myPreferences" SharedPreferences through ObjectSerializer, and start a local HTTP server that
 * breaks off a download. Each store call replaces the whole list under its key with a commit, so a
 * later call in a test overrides what @Before stored.
 */
package com.ralnetia.android;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;

/** Test helper: stores songs and playlists in "myPreferences" as the launcher does. */
class Songs {

    static Purchases song(String id, String artist, String album, String title, double sequence, String genre) {
        return new Purchases(id, artist, album, title, sequence, genre, "", "http://127.0.0.1:9/" + id + ".mp3");
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("myPreferences", Context.MODE_PRIVATE);
    }

    static void store(String key, Purchases... songs) throws Exception {
        // Wrapped in an ArrayList because readers cast the deserialized value to ArrayList, as
        // PlaylistsTest.items does.
        prefs().edit().putString(key, ObjectSerializer.serialize(new ArrayList<>(Arrays.asList(songs)))).commit();
    }

    static void storePlaylists(Playlists... lists) throws Exception {
        prefs().edit().putString("playlists", ObjectSerializer.serialize(new ArrayList<>(Arrays.asList(lists)))).commit();
    }

    /** The address of a song whose server sends its first kilobyte and then drops the connection. */
    static String cutOffUrl() throws IOException {
        // Port 0 lets the system pick a free port on the loopback address, with a backlog of 50.
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            while (true) {
                try (Socket socket = server.accept()) {
                    // One read of up to 8 KB takes in the request; it is not parsed.
                    socket.getInputStream().read(new byte[8192]);
                    OutputStream out = socket.getOutputStream();
                    // Announces chunked transfer and a chunk of hex 400, which is 1024 bytes,
                    // sends that chunk, then closes without the final zero-length chunk, so the
                    // client sees a cut-off body.
                    out.write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\n".getBytes());
                    out.write(new byte[1024]);
                    out.write("\r\n".getBytes());
                } catch (IOException e) {
                    // Any I/O failure, including on accept, ends the serving thread.
                    return;
                }
            }
        });
        // A daemon thread does not keep the JVM running after the tests finish.
        thread.setDaemon(true);
        thread.start();
        return "http://127.0.0.1:" + server.getLocalPort() + "/song.mp3";
    }
}
