package com.ralnetia.android;

import static com.ralnetia.android.ListsTest.open;
import static com.ralnetia.android.ListsTest.row;
import static com.ralnetia.android.ListsTest.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import store.StoreStub;

/** Login, purchases, soft download and covers against the stand-in store on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreTest {

    StoreStub store;

    @Before
    public void startStore() throws Exception {
        store = serve();
    }

    /** Starts the store stand-in, points the app at it and runs its calls in turn. */
    static StoreStub serve() throws Exception {
        StoreStub store = StoreStub.start();
        Songs.prefs().edit().putString("store", store.address()).commit();
        // A test may replace this executor afterwards, as emptyFieldSendsNothing does.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return store;
    }

    @After
    public void stopStore() {
        store.stop();
    }

    static LoginActivity login(String id, String password) {
        LoginActivity login = open(LoginActivity.class);
        // The login form is shown before its fields are filled.
        login.showLogin(null);
        ((EditText) login.findViewById(R.id.txt_email)).setText(id);
        ((EditText) login.findViewById(R.id.txt_password)).setText(password);
        login.doLogin(null);
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    static byte[] fetch(String url) throws Exception {
        // A plain URL read, outside the app, of what the server sends.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void knownAccountSignsInAndStoresItsIds() {
        LoginActivity login = login("demo", "secret");
        // A successful login stores three ids in preferences.
        assertEquals("AE1001", Songs.prefs().getString("myid", null));
        assertEquals("AE1001", Songs.prefs().getString("ArtistEngineId", null));
        assertEquals("AI2001", Songs.prefs().getString("AccountInformationId", null));
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void wrongPasswordIsRefused() {
        LoginActivity login = login("demo", "wrong");
        assertEquals("Sorry, login failed!", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertEquals(null, Songs.prefs().getString("myid", null));
    }

    @Test
    public void unreachableStoreFailsTheLogin() {
        // Points the app at a different address from the running store, after which login fails.
        Songs.prefs().edit().putString("store", "http://127.0.0.1:9").commit();
        LoginActivity login = login("demo", "secret");
        assertEquals("Sorry, login failed!", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void emptyFieldSendsNothing() {
        boolean[] sent = {false};
        // This executor only records that a task was submitted, so an empty password must be
        // refused before any task is queued.
        ShadowPausedAsyncTask.overrideExecutor(task -> sent[0] = true);
        login("demo", "");
        assertEquals("Please provide your login info...", ShadowToast.getTextOfLatestToast());
        assertFalse(sent[0]);
    }

    @Test
    public void signupAndPasswordRecoveryOpenTheBrowser() {
        LoginActivity login = open(LoginActivity.class);
        login.doSignup(null);
        // Both actions open a VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(login).getNextStartedActivity().getAction());
        login.doPasswordRecover(null);
        assertEquals(Intent.ACTION_VIEW, shadowOf(login).getNextStartedActivity().getAction());
    }

    @Test
    public void albumDownloadStoresTheServedFiles() throws Exception {
        // The ids a successful login stores, as knownAccountSignsInAndStoresItsIds shows, set
        // before the album screen opens.
        Songs.prefs().edit().putString("myid", "AE1001").putString("ArtistEngineId", "AE1001")
                .putString("AccountInformationId", "AI2001").commit();
        open(MainActivity.class);
        AlbumDetailsActivity album = open(AlbumDetailsActivity.class,
                new Intent().putExtra("album", "Northern Lights").putExtra("artist", "Ada Lane"));
        // The served album has three tracks, none downloaded yet.
        assertEquals(List.of(R.drawable.icon_cloud_on, R.drawable.icon_cloud_on, R.drawable.icon_cloud_on),
                PlaylistsTest.states(album));

        album.goSoftDownload(null);
        shadowOf(Looper.getMainLooper()).idle();

        File downloads = new File(Environment.getExternalStorageDirectory(), "ae_softdownload");
        // Each downloaded file must equal the bytes the server serves at /tracks/<id>.mp3.
        for (String id : new String[] {"cid1001", "cid1002", "cid1003"}) {
            assertArrayEquals(fetch(store.address() + "/tracks/" + id + ".mp3"),
                    Files.readAllBytes(new File(downloads, id + ".mp3").toPath()));
        }
        assertEquals(List.of(R.drawable.icon_cloud_off, R.drawable.icon_cloud_off, R.drawable.icon_cloud_off),
                PlaylistsTest.states(album));
        assertEquals(R.drawable.btn_softdownload_off, PlaylistsTest.icon(album.findViewById(R.id.btn_soft)));
        // Once all tracks are downloaded the button is no longer clickable.
        assertFalse(album.findViewById(R.id.btn_soft).isClickable());
    }

    @Test
    public void albumDownloadCutOffLeavesNoFile() throws Exception {
        // The only purchase points at the cut-off server.
        Songs.store("purchases", new Purchases("cid1", "Ann", "Blue", "Rain", 1, "Jazz", "", Songs.cutOffUrl()));
        File downloads = new File(Environment.getExternalStorageDirectory(), "ae_softdownload");
        downloads.mkdirs();
        AlbumDetailsActivity album = open(AlbumDetailsActivity.class, new Intent().putExtra("album", "Blue").putExtra("artist", "Ann"));
        album.goSoftDownload(null);
        shadowOf(Looper.getMainLooper()).idle();
        // The broken download leaves no file behind.
        assertFalse(new File(downloads, "cid1.mp3").exists());
    }

    @Test
    public void rowShowsTheServedCover() throws Exception {
        String cover = store.address() + "/covers/cid1004.png";
        // The second song has no cover, so its row keeps the placeholder.
        Songs.store("purchases", new Purchases("cid1004", "The Tin Radios", "Static", "Signal", 1, "Rock", cover, ""),
                new Purchases("cid1005", "Ada Lane", "Zero", "Snow", 1, "Folk", "", ""));
        AlbumsActivity albums = open(AlbumsActivity.class);
        ImageView img = row(albums, 0).findViewById(R.id.album_cover);
        // a song with no cover keeps the placeholder
        assertEquals(R.drawable.cover_unknown, PlaylistsTest.icon(row(albums, 1).findViewById(R.id.album_cover)));

        // Up to 100 rounds of 20 ms, about 2 s, for the cover to arrive as a bitmap.
        for (int i = 0; i < 100 && !(img.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        byte[] served = fetch(cover);
        // The served bytes are decoded and compared pixel by pixel with sameAs; native graphics
        // mode makes this decoding real.
        Bitmap expected = BitmapFactory.decodeByteArray(served, 0, served.length);
        assertTrue(((BitmapDrawable) img.getDrawable()).getBitmap().sameAs(expected));
        assertEquals(List.of("Static", "The Tin Radios", "1 Song", "Zero", "Ada Lane", "1 Song"), texts(albums));
    }
}
