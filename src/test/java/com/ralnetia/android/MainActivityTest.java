/*
 * Drives the launcher through Robolectric against a stub store that is started before and stopped
 * after each test. signIn replays a first run: the launcher finds no saved id, starts the login
 * screen, receives its result and fetches the purchases. The tests then check the artist list, the
 * search, taps on artist rows, the section named by a closed list, the help picture and the songs
 * read from the device's media library.
 */
package com.ralnetia.android;

import static com.ralnetia.android.ListsTest.row;
import static com.ralnetia.android.ListsTest.started;
import static com.ralnetia.android.ListsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import media.DeviceMediaProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import store.StoreStub;

/** The launcher: login gate, purchases, artists, sections, help and the device's songs. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    StoreStub store;
    /**
     * Kept so a test can pause and resume the same launcher, which reruns onResume.
     */
    ActivityController<MainActivity> launcher;

    @Before
    public void startStore() throws Exception {
        store = StoreTest.serve();
    }

    @After
    public void stopStore() {
        store.stop();
    }

    /** A new user opens the app, is sent to the login screen and signs in. */
    MainActivity signIn() {
        // With no "myid" saved, onCreate starts the login screen instead of fetching purchases.
        launcher = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = launcher.get();
        Intent login = started(main);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        LoginActivity screen = StoreTest.login("demo", "secret");
        // Hands back the login screen's result as if it had closed; a result of OK makes
        // onActivityResult fetch the purchases.
        shadowOf(main).receiveResult(login, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Runs the work queued on the main thread, so the purchases are stored and the list
        // redrawn before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void newUserSignsInAndSeesTheArtistsOfThePurchases() throws Exception {
        MainActivity main = signIn();
        ArrayList<Purchases> purchases = (ArrayList<Purchases>) ObjectSerializer.deserialize(Songs.prefs().getString("purchases", null));
        // Five purchases make two artists: Ada Lane with three songs and The Tin Radios with two.
        assertEquals(5, purchases.size());
        assertEquals(store.address() + "/tracks/cid1001.mp3", purchases.get(0).getUrl());
        assertEquals(List.of("Ada Lane", "1 Album, 3 Songs", "The Tin Radios", "1 Album, 2 Songs"), texts(main));
    }

    @Test
    public void signedInUserGetsFreshPurchasesWithoutLogin() {
        Songs.prefs().edit().putString("myid", "AE1002").putString("ArtistEngineId", "AE1002")
                .putString("AccountInformationId", "AI2002").commit();
        // A saved "myid" skips the login, so no screen is started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(null, started(main));
        assertEquals(List.of("Mo Reed", "1 Album, 1 Song"), texts(main));
    }

    @Test
    public void searchFiltersByPrefixAndClearSearchShowsAll() {
        MainActivity main = signIn();
        ((EditText) main.findViewById(R.id.search)).setText("the");
        // Lowercase "the" matches "The Tin Radios" because the prefix compare ignores case.
        assertEquals(List.of("The Tin Radios", "1 Album, 2 Songs"), texts(main));
        main.clearSearch(null);
        // Each of the two artists gives a name and a details line.
        assertEquals(4, texts(main).size());
    }

    @Test
    public void tapOpensTheArtistsDetails() {
        MainActivity main = signIn();
        // Separator rows have no click listener, so row 1 is the second artist in sorted order.
        row(main, 1).performClick();
        Intent details = started(main);
        assertEquals(ArtistDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("The Tin Radios", details.getStringExtra("artist"));
    }

    @Test
    public void nextSectionOfAClosedListOpensThatSection() {
        MainActivity main = signIn();
        main.goAlbums(null);
        Intent albums = started(main);
        assertEquals(AlbumsActivity.class.getName(), albums.getComponent().getClassName());

        AlbumsActivity screen = Robolectric.buildActivity(AlbumsActivity.class, albums).setup().get();
        screen.goGenres(null);
        shadowOf(main).receiveResult(albums, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals(GenresActivity.class.getName(), started(main).getComponent().getClassName());

        // goArtists closes a list with no section, which leaves the launcher showing
        shadowOf(main).receiveResult(albums, Activity.RESULT_CANCELED, null);
        // A cancelled result with no data opens nothing.
        assertEquals(null, started(main));
    }

    @Test
    public void helpPictureShowsUntilTapped() {
        MainActivity main = signIn();
        View help = main.findViewById(R.id.help);
        assertEquals(View.GONE, help.getVisibility());
        Songs.prefs().edit().putString("help", "on").commit();
        // Pausing and resuming reruns onResume, which reads the changed "help" value.
        launcher.pause().resume();
        assertEquals(View.VISIBLE, help.getVisibility());

        help.performClick();
        assertEquals(View.GONE, help.getVisibility());
        assertEquals("no", Songs.prefs().getString("help", null));
    }

    @Test
    public void deviceSongsFromTheMediaLibraryShowInDeviceMode() throws Exception {
        DeviceMediaProvider.register();
        ContentValues song = new ContentValues();
        song.put(MediaStore.Audio.Media.ARTIST, "Dee");
        song.put(MediaStore.Audio.Media.ALBUM, "Home");
        song.put(MediaStore.Audio.Media.TITLE, "Tape");
        song.put(MediaStore.Audio.Media.TRACK, 3);
        song.put(MediaStore.Audio.Media.DATA, "/sdcard/Music/tape.mp3");
        // Inserted before signIn, as the launcher reads the device's songs only in onCreate.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);

        MainActivity main = signIn();
        // The launcher starts on the store list, so one swap moves it to the device list.
        main.swapSource(null);
        assertEquals(List.of("Dee", "1 Album, 1 Song"), texts(main));
        Purchases local = ((ArrayList<Purchases>) ObjectSerializer.deserialize(Songs.prefs().getString("local", null))).get(0);
        assertTrue(local.getUniqueId().length() >= 3 && !local.getUniqueId().startsWith("cid"));
        assertEquals("/sdcard/Music/tape.mp3", local.getUrl());
        // No genre was inserted, and a null column is stored as an empty string.
        assertEquals("", local.getGenre());
    }
}
