/*
 * Tests for the playlist screens working on the "playlists", "purchases" and "local" preference
 * entries written through Songs. Each test starts from three purchased songs, one local song and
 * two playlists, opens a screen through ListsTest helpers and clicks its views. The result is then
 * read back from storage with items, which deserializes the saved playlists and returns the
 * colon-separated ids of one of them. states and buttons walk the children of the view with id
 * wrapper, and their indexes count only the rows that contain the view asked for. Download tests
 * point songs at local files and run AsyncTasks inline so downloads finish inside the click.
 */
package com.ralnetia.android;

import static com.ralnetia.android.ListsTest.open;
import static com.ralnetia.android.ListsTest.row;
import static com.ralnetia.android.ListsTest.started;
import static com.ralnetia.android.ListsTest.texts;
import static com.ralnetia.android.Songs.song;
import static com.ralnetia.android.Songs.store;
import static com.ralnetia.android.Songs.storePlaylists;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The playlist screens: list, create, delete, details, edit, add songs, play, download. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {

    /**
     * Created in setup; tests write or check <id>.mp3 files here.
     */
    File downloads;

    @Before
    public void storeSongs() throws Exception {
        store("purchases",
                song("cid1", "Ann", "Blue", "Rain", 1, "Jazz"),
                song("cid2", "Ann", "Blue", "Wind", 2, "Jazz"),
                song("cid3", "Bob", "Gold", "Fire", 1, "Rock"));
        store("local", song("loc1", "Dee", "Home", "Tape", 1, "Folk"));
        // Playlist 100 mixes purchased ids with the local loc1; playlist 200 has an empty item
        // string and is listed as 0 Songs.
        storePlaylists(new Playlists("100", "Road Trip", "cid1:loc1:cid2"), new Playlists("200", "Empty", ""));
        downloads = new File(Environment.getExternalStorageDirectory(), "ae_softdownload");
        downloads.mkdirs();
    }

    static String items(String id) throws Exception {
        // Returns null when no stored playlist has the id, which the delete test reads as removed.
        for (Playlists list : (ArrayList<Playlists>) ObjectSerializer.deserialize(Songs.prefs().getString("playlists", null))) {
            if (list.getId().equals(id)) {
                return list.getItems();
            }
        }
        return null;
    }

    /**
     * NewPlayList "yes" opens the details in edit mode; the tests pass "" for an ordinary open.
     */
    static PlaylistsDetailsActivity details(String id, String name, String isNew) {
        return open(PlaylistsDetailsActivity.class, new Intent()
                .putExtra("PlayListId", id).putExtra("PlayListName", name).putExtra("NewPlayList", isNew));
    }

    /**
     * Robolectric records the resource a drawable was created from, so icons are compared as
     * R.drawable ids.
     */
    static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** The state icon of each song row. */
    static List<Integer> states(Activity activity) {
        // Rows without an image_state view are skipped, so the list holds one icon per row that
        // has a state.
        List<Integer> out = new ArrayList<>();
        ViewGroup wrapper = activity.findViewById(R.id.wrapper);
        for (int i = 0; i < wrapper.getChildCount(); i++) {
            ImageView state = wrapper.getChildAt(i).findViewById(R.id.image_state);
            if (state != null) {
                out.add(icon(state));
            }
        }
        return out;
    }

    @Test
    public void listShowsCountsAndFiltersByPrefix() {
        PlaylistsActivity lists = open(PlaylistsActivity.class);
        // texts gives name and count in row order; Road Trip counts all 3 ids, including the local
        // song.
        assertEquals(List.of("Road Trip", "3 Songs", "Empty", "0 Songs"), texts(lists));

        ((EditText) lists.findViewById(R.id.search)).setText("ro");
        assertEquals(List.of("Road Trip", "3 Songs"), texts(lists));
        // After filtering, row 0 is Road Trip, so its id 100 is passed on.
        row(lists, 0).performClick();
        assertEquals("100", started(lists).getStringExtra("PlayListId"));
    }

    @Test
    public void newPlaylistIsSavedAndOpensInEditMode() throws Exception {
        PlaylistsActivity lists = open(PlaylistsActivity.class);
        lists.goNewPlaylist(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Gym");
        // The dialog's save action is on its negative button.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = started(lists);
        assertEquals(PlaylistsDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Gym", opened.getStringExtra("PlayListName"));
        assertEquals("yes", opened.getStringExtra("NewPlayList"));
        // The new playlist is stored under a generated id with an empty item string.
        assertEquals("", items(opened.getStringExtra("PlayListId")));
        PlaylistsDetailsActivity details = open(PlaylistsDetailsActivity.class, opened);
        // Opening with NewPlayList "yes" shows the edit button's Done label right away.
        assertEquals("Done", ((TextView) details.findViewById(R.id.btn_list_edit)).getText().toString());
    }

    @Test
    public void emptyNameIsRefused() throws Exception {
        PlaylistsActivity lists = open(PlaylistsActivity.class);
        // The raw stored string, so an exact match afterwards proves nothing was written.
        String before = Songs.prefs().getString("playlists", null);
        lists.goNewPlaylist(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Please name your new playlist!", ShadowToast.getTextOfLatestToast());
        assertEquals(before, Songs.prefs().getString("playlists", null));
    }

    @Test
    public void longPressAsksThenDeletes() throws Exception {
        PlaylistsActivity lists = open(PlaylistsActivity.class);
        // Row 1 is the Empty playlist.
        row(lists, 1).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete \"Empty\" Playlist?", shadowOf(dialog).getTitle().toString());
        // The negative button confirms the delete.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(null, items("200"));
        assertEquals(List.of("Road Trip", "3 Songs"), texts(lists));
    }

    @Test
    public void detailsShowEachSongWithItsStateAndPlay() throws Exception {
        // A one-byte cid2.mp3 in downloads marks cid2 as downloaded.
        Files.write(new File(downloads, "cid2.mp3").toPath(), new byte[] {1});
        PlaylistsDetailsActivity details = details("100", "Road Trip", "");
        assertEquals(List.of("Rain", "Ann", "Tape", "Dee", "Wind", "Ann"), texts(details));
        // Bought but not downloaded shows cloud on, the local song shows the device icon, and the
        // downloaded cid2 shows cloud off.
        assertEquals(List.of(R.drawable.icon_cloud_on, R.drawable.icon_device, R.drawable.icon_cloud_off), states(details));

        row(details, 1).performClick();
        Intent play = started(details);
        // The play request carries the tapped entry's index as trackid and the whole stored item
        // string as playlist, local id included.
        assertEquals("1", play.getStringExtra("trackid"));
        assertEquals("cid1:loc1:cid2", play.getStringExtra("playlist"));
        details.goShuffle(details.findViewById(R.id.wrapper));
        assertEquals("yes", started(details).getStringExtra("shuffle"));
    }

    /** The view with this id in each row, in row order. */
    static List<ImageView> buttons(Activity activity, int id) {
        // Walks the rows the same way as states.
        List<ImageView> out = new ArrayList<>();
        ViewGroup wrapper = activity.findViewById(R.id.wrapper);
        for (int i = 0; i < wrapper.getChildCount(); i++) {
            if (wrapper.getChildAt(i).findViewById(id) != null) {
                out.add(wrapper.getChildAt(i).findViewById(id));
            }
        }
        return out;
    }

    @Test
    public void editMovesAndDeletesSongs() throws Exception {
        PlaylistsDetailsActivity details = details("100", "Road Trip", "");
        details.goEdit(null);
        // Moving the first song up and, next, the last song down both leave the stored order as it
        // was.
        buttons(details, R.id.btn_arrow_up).get(0).performClick();
        assertEquals("cid1:loc1:cid2", items("100"));
        buttons(details, R.id.btn_arrow_down).get(2).performClick();
        assertEquals("cid1:loc1:cid2", items("100"));

        // Down on song 0 swaps it with song 1: cid1:loc1:cid2 becomes loc1:cid1:cid2, saved at
        // once and redrawn.
        buttons(details, R.id.btn_arrow_down).get(0).performClick();
        assertEquals("loc1:cid1:cid2", items("100"));
        assertEquals(List.of("Tape", "Dee", "Rain", "Ann", "Wind", "Ann"), texts(details));
        // Up on song 2 swaps it with song 1: loc1:cid1:cid2 becomes loc1:cid2:cid1.
        buttons(details, R.id.btn_arrow_up).get(2).performClick();
        assertEquals("loc1:cid2:cid1", items("100"));
        // Delete on song 0 removes loc1, leaving cid2:cid1.
        buttons(details, R.id.btn_delete).get(0).performClick();
        assertEquals("cid2:cid1", items("100"));
        assertEquals(List.of("Wind", "Ann", "Rain", "Ann"), texts(details));
    }

    @Test
    public void addScreenChangesTheListAndDoneSavesIt() throws Exception {
        PlaylistsDetailsActivity details = details("100", "Road Trip", "");
        details.goAdd(null);
        Intent addIntent = started(details);
        // The add screen receives the current item string as listItems.
        assertEquals("cid1:loc1:cid2", addIntent.getStringExtra("listItems"));

        PlaylistsAddItemActivity add = open(PlaylistsAddItemActivity.class, addIntent);
        TextView count = add.findViewById(R.id.txt_details);
        // The count is 2 although listItems holds three ids: loc1 is not counted, yet it is kept
        // when saving, as the stored result below shows.
        assertEquals("2 Songs", count.getText().toString());
        // rows by title: Fire (cid3), Rain (cid1), Wind (cid2)
        ImageView fire = buttons(add, R.id.btn_action).get(0);
        // This icon marks a song not yet in the playlist.
        assertEquals(R.drawable.btn_playlist_add2, icon(fire));
        fire.performClick();
        assertEquals("3 Songs", count.getText().toString());
        // Row 1 is Rain, already in the playlist, so this click takes it out again.
        buttons(add, R.id.btn_action).get(1).performClick();
        assertEquals("2 Songs", count.getText().toString());
        add.goDone(null);
        // cid1 is removed, cid3 is appended after the kept ids, and loc1 stays in front.
        assertEquals("loc1:cid2:cid3", items("100"));

        // Returning an OK result makes the details screen redraw from storage.
        shadowOf(details).receiveResult(addIntent, Activity.RESULT_OK, new Intent());
        assertEquals(List.of("Tape", "Dee", "Wind", "Ann", "Fire", "Bob"), texts(details));
    }

    @Test
    public void softDownloadOfAMixedPlaylistFetchesEachCloudSongFromItsOwnUrl() throws Exception {
        // The file helper gives each song a file URI whose one byte is 1, 2 or 3, so each
        // downloaded file shows which address it came from.
        File served = Files.createTempDirectory("store").toFile();
        store("purchases",
                new Purchases("cid1", "Ann", "Blue", "Rain", 1, "Jazz", "", file(served, "rain", 1)),
                new Purchases("cid2", "Ann", "Blue", "Wind", 2, "Jazz", "", file(served, "wind", 2)));
        store("local", new Purchases("loc1", "Dee", "Home", "Tape", 1, "Folk", "", file(served, "tape", 3)));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PlaylistsDetailsActivity details = details("100", "Road Trip", "");

        details.goSoftDownload(null);
        shadowOf(Looper.getMainLooper()).idle();

        // Contents 1 and 2 show each cloud song was fetched from its own address.
        assertArrayEquals(new byte[] {1}, Files.readAllBytes(new File(downloads, "cid1.mp3").toPath()));
        assertArrayEquals(new byte[] {2}, Files.readAllBytes(new File(downloads, "cid2.mp3").toPath()));
        assertEquals(List.of(R.drawable.icon_cloud_off, R.drawable.icon_device, R.drawable.icon_cloud_off), states(details));
        // The soft download button switches off once the download has run.
        assertEquals(R.drawable.btn_softdownload_off, icon(details.findViewById(R.id.btn_soft)));
    }

    @Test
    public void softDownloadSkipsSongsNoLongerBoughtAndDropsCutOffFiles() throws Exception {
        File served = Files.createTempDirectory("store").toFile();
        store("purchases",
                new Purchases("cid1", "Ann", "Blue", "Rain", 1, "Jazz", "", file(served, "rain", 1)),
                new Purchases("cid2", "Ann", "Blue", "Wind", 2, "Jazz", "", Songs.cutOffUrl()));
        // cid9 is in the playlist but not among the purchases.
        storePlaylists(new Playlists("100", "Road Trip", "cid1:cid9:loc1:cid2"));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PlaylistsDetailsActivity details = details("100", "Road Trip", "");

        details.goSoftDownload(null);
        shadowOf(Looper.getMainLooper()).idle();

        assertArrayEquals(new byte[] {1}, Files.readAllBytes(new File(downloads, "cid1.mp3").toPath()));
        // The song no longer bought gets no file, and the broken download of cid2 leaves no file
        // behind.
        assertFalse(new File(downloads, "cid9.mp3").exists());
        assertFalse(new File(downloads, "cid2.mp3").exists());
    }

    @Test
    public void unreadableStoredPlaylistsAreNeverOverwritten() throws Exception {
        // Both screens are opened before storage is spoiled below.
        PlaylistsDetailsActivity details = details("100", "Road Trip", "");
        details.goAdd(null);
        PlaylistsAddItemActivity add = open(PlaylistsAddItemActivity.class, started(details));
        PlaylistsActivity lists = open(PlaylistsActivity.class);
        // A string that cannot be read back as a list of playlists.
        Songs.prefs().edit().putString("playlists", "not a list").commit();

        // Delete, create, move and done each try to write; after each one the raw string must be
        // unchanged.
        lists.deletePlaylist("200");
        assertEquals("not a list", Songs.prefs().getString("playlists", null));

        lists.goNewPlaylist(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Gym");
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("not a list", Songs.prefs().getString("playlists", null));
        // Creating fails, so no details screen is started.
        assertEquals(null, started(lists));

        details.goEdit(null);
        buttons(details, R.id.btn_arrow_down).get(0).performClick();
        assertEquals("not a list", Songs.prefs().getString("playlists", null));

        add.goDone(null);
        assertEquals("not a list", Songs.prefs().getString("playlists", null));
        assertEquals("Sorry, error saving your playlist...", ShadowToast.getTextOfLatestToast());
        // After the failed save the add screen shows the error and stays open.
        assertFalse(add.isFinishing());
    }

    /**
     * Writes one byte of content to <name>.mp3 in dir and returns its file URI, used as a song
     * address.
     */
    private static String file(File dir, String name, int content) throws Exception {
        File file = new File(dir, name + ".mp3");
        Files.write(file.toPath(), new byte[] {(byte) content});
        return file.toURI().toString();
    }
}
