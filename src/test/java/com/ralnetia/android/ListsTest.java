/*
 * Checks the album, album details, artist details, genre, genre details and songs screens against
 * one fixed set of songs stored before each test. Each test opens a screen through Robolectric,
 * reads the visible list as a flat run of texts, taps rows by their place among tappable rows and
 * reads the intent the tap started. MainActivityTest reuses the texts, row and started helpers.
 */
package com.ralnetia.android;

import static com.ralnetia.android.Songs.song;
import static com.ralnetia.android.Songs.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The browsing screens, each opened with songs stored as the launcher stores them. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    @Before
    public void storeSongs() throws Exception {
        // Blue's sequences 10, 2 and 9 are stored out of order, so the detail screens must sort
        // them as numbers.
        store("purchases",
                song("cid3", "Ann", "Blue", "Sea", 10, "Jazz"),
                song("cid1", "Ann", "Blue", "Rain", 2, "Jazz"),
                song("cid2", "Ann", "Blue", "Wind", 9, "Jazz"),
                song("cid4", "Bob", "Alpha", "Dawn", 1, "Rock"),
                song("cid5", "Ann", "Gold", "Fire", 1, "Rock"));
        // The device list holds one song, so after a source swap any other text on screen would
        // come from the store list.
        store("local", song("loc1", "Dee", "Home", "Tape", 1, "Folk"));
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() drives the screen through create, start and resume, so its list is built before
        // the test reads it.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent());
    }

    /** The text of every TextView in the list, in order, leaving out the words on picture buttons. */
    static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.findViewById(R.id.wrapper), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Walks the views depth first, so texts come out in screen order; image-only views such as
        // separators add nothing.
        if (view instanceof TextView && !(view.getParent() instanceof FrameLayout)) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The n-th list row that reacts to a tap. */
    static View row(Activity activity, int n) {
        ViewGroup wrapper = activity.findViewById(R.id.wrapper);
        for (int i = 0; i < wrapper.getChildCount(); i++) {
            // n is compared before it is decremented, so n = 1 skips the first tappable child and
            // returns the second; only direct children of the wrapper count.
            if (wrapper.getChildAt(i).hasOnClickListeners() && n-- == 0) {
                return wrapper.getChildAt(i);
            }
        }
        throw new AssertionError("no row");
    }

    static Intent started(Activity activity) {
        // Robolectric removes the intent it returns, so a second call gives the next started
        // screen, or null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void albumsCountSongsAndFilterByPrefix() {
        AlbumsActivity albums = open(AlbumsActivity.class);
        assertEquals(List.of("Alpha", "Bob", "1 Song", "Blue", "Ann", "3 Songs", "Gold", "Ann", "1 Song"), texts(albums));

        ((EditText) albums.findViewById(R.id.search)).setText("bl");
        // Lowercase "bl" still matches "Blue", as the match needs only a prefix and ignores case.
        assertEquals(List.of("Blue", "Ann", "3 Songs"), texts(albums));

        row(albums, 0).performClick();
        Intent details = started(albums);
        assertEquals(AlbumDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Blue", details.getStringExtra("album"));
    }

    @Test
    public void albumDetailsListsTracksInSequenceOrderAndPlaysTheTappedOne() {
        Intent intent = new Intent().putExtra("album", "Blue").putExtra("artist", "Ann");
        AlbumDetailsActivity album = open(AlbumDetailsActivity.class, intent);
        // Tracks follow numeric sequence 2, 9, 10, so 10 comes after 9, and each number shows as a
        // double.
        assertEquals(List.of("Blue", "2.0.", "Rain", "9.0.", "Wind", "10.0.", "Sea"), texts(album));

        row(album, 1).performClick();
        Intent play = started(album);
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("1", play.getStringExtra("trackid"));
        assertEquals("cid1:cid2:cid3", play.getStringExtra("playlist"));
    }

    @Test
    public void artistDetailsGroupsUnderAlbumsAndShufflesTheArtist() {
        ArtistDetailsActivity artist = open(ArtistDetailsActivity.class, new Intent().putExtra("artist", "Ann"));
        assertEquals(List.of("Blue", "2.0.", "Rain", "9.0.", "Wind", "10.0.", "Sea", "Gold", "1.0.", "Fire"), texts(artist));

        artist.goShuffle(artist.findViewById(R.id.wrapper));
        Intent play = started(artist);
        assertEquals("yes", play.getStringExtra("shuffle"));
        // The shuffle playlist joins both albums in screen order: Blue's cid1, cid2, cid3, then
        // Gold's cid5.
        assertEquals("cid1:cid2:cid3:cid5", play.getStringExtra("playlist"));
    }

    @Test
    public void genresCountAlbumsAndSongsAndFilter() {
        GenresActivity genres = open(GenresActivity.class);
        // Rock spans Alpha and Gold, so it counts 2 Albums for 2 Songs; Jazz has only Blue's
        // three.
        assertEquals(List.of("Jazz", "1 Album, 3 Songs", "Rock", "2 Albums, 2 Songs"), texts(genres));

        ((EditText) genres.findViewById(R.id.search)).setText("R");
        assertEquals(List.of("Rock", "2 Albums, 2 Songs"), texts(genres));
    }

    @Test
    public void genreDetailsGroupsTheGenresTracksUnderAlbums() {
        GenresDetailsActivity genre = open(GenresDetailsActivity.class, new Intent().putExtra("genre", "Rock"));
        assertEquals(List.of("Alpha", "1.0.", "Dawn", "Gold", "1.0.", "Fire"), texts(genre));

        row(genre, 1).performClick();
        Intent play = started(genre);
        assertEquals("1", play.getStringExtra("trackid"));
        assertEquals("cid4:cid5", play.getStringExtra("playlist"));
    }

    @Test
    public void songsSortByTitleAndSearchLeavesThePlaylistWhole() {
        SongsActivity songs = open(SongsActivity.class);
        // Titles sort across both artists, each followed by its artist.
        assertEquals(List.of("Dawn", "Bob", "Fire", "Ann", "Rain", "Ann", "Sea", "Ann", "Wind", "Ann"), texts(songs));

        ((EditText) songs.findViewById(R.id.search)).setText("s");
        assertEquals(List.of("Sea", "Ann"), texts(songs));
        row(songs, 0).performClick();
        Intent play = started(songs);
        assertEquals("3", play.getStringExtra("trackid"));
        // Sea sits at index 3 of the full title-sorted playlist cid4, cid5, cid1, cid3, cid2, so
        // the search narrows the rows but not the playlist or its indices.
        assertEquals("cid4:cid5:cid1:cid3:cid2", play.getStringExtra("playlist"));
    }

    @Test
    public void swapSourceRedrawsFromTheDeviceList() {
        SongsActivity songs = open(SongsActivity.class);
        songs.swapSource(null);
        assertEquals("local", Songs.prefs().getString("mode", null));
        assertEquals(List.of("Tape", "Dee"), texts(songs));

        songs.swapSource(null);
        assertEquals("cloud", Songs.prefs().getString("mode", null));
        // Back on the store list, five songs give ten texts, a title and an artist each.
        assertEquals(10, texts(songs).size());
    }

    @Test
    public void helpClosesTheScreenAndKeepsResumedScreensClosed() {
        GenresActivity genres = open(GenresActivity.class);
        genres.showHelp(null);
        assertEquals("on", Songs.prefs().getString("help", null));
        // Turning help on closes the screen, which leads the user back to the launcher that shows
        // the help picture.
        assertTrue(genres.isFinishing());

        ActivityController<AlbumsActivity> albums = Robolectric.buildActivity(AlbumsActivity.class).setup();
        // A screen set up while help is still on closes itself at once.
        assertTrue(albums.get().isFinishing());
    }

    @Test
    public void aSourceWithNoSongsShowsNoAlbumOrGenreRow() {
        // With the stored purchases gone, both screens have no songs and add no text.
        Songs.prefs().edit().remove("purchases").commit();
        assertEquals(List.of(), texts(open(AlbumsActivity.class)));
        assertEquals(List.of(), texts(open(GenresActivity.class)));
    }
}
