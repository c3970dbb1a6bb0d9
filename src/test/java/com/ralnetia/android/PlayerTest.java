/*
 * Tests for the player screen and its background service, run together under Robolectric. Each
 * test stores three purchased songs in preferences and opens PlayerActivity with the extras a list
 * row sends. Robolectric only records the service starts the screen requests, so deliver() passes
 * each recorded intent to a PlayerService built directly by the test. The service's updates reach
 * the screen only when the main looper is idled, so waitForText and waitForProgress poll and idle
 * before they assert. The shared sound field is set by a MediaPlayer create listener and so holds
 * the shadow of the latest player created.
 */
package com.ralnetia.android;

import static com.ralnetia.android.Songs.song;
import static com.ralnetia.android.Songs.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

/** The player screen driving PlayerService, with Robolectric's MediaPlayer standing for the sound. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Built once per test and reused by later open calls, so a second open talks to the same
     * running service; stopService destroys it after each test.
     */
    ServiceController<PlayerService> service;
    PlayerActivity player;
    /**
     * Filled by the create listener registered in storeSongs, so it is null until the service
     * creates its first MediaPlayer.
     */
    ShadowMediaPlayer sound;

    @Before
    public void storeSongs() throws Exception {
        store("purchases",
                song("cid1", "Ann", "Blue", "Rain", 1, "Jazz"),
                song("cid2", "Ann", "Blue", "Wind", 2, "Jazz"),
                song("cid3", "Bob", "Gold", "Fire", 1, "Rock"));
        // Registered before any service exists so that the first MediaPlayer the service creates
        // is already caught.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> sound = shadow);
        for (int i = 1; i <= 3; i++) {
            // Each song address gets a 200000 ms (200 s) duration and no preparation delay, so it
            // prepares at once; the progress numbers asserted later are fractions of these 200 s.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:9/cid" + i + ".mp3"), new MediaInfo(200000, 0));
        }
    }

    @After
    public void stopService() {
        // Null when a test has already destroyed the service itself, as
        // aStoppedServiceSendsNothingMoreAndIgnoresCalls does, so it is not destroyed twice.
        if (service != null) {
            service.destroy();
        }
    }

    /** Opens the player as a list row does, and runs the service on what the screen sends it. */
    void open(String trackid, String playlist, String nowplaying) {
        // Shuffle always starts as "no" here; tests that need shuffle turn it on through goShuffle
        // afterwards.
        Intent intent = new Intent().putExtra("trackid", trackid).putExtra("playlist", playlist)
                .putExtra("shuffle", "no").putExtra("nowplaying", nowplaying);
        player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        // Reusing an existing service keeps what is playing across a second open, and lets
        // aTrackStillPreparingIsNotSkipped build the service before opening the screen.
        if (service == null) {
            service = Robolectric.buildService(PlayerService.class).create();
        }
        // Setup leaves the screen's start request queued, and it only reaches the service here.
        deliver();
    }

    /** Hands every intent that the screen started on to the running service. */
    void deliver() {
        Intent sent;
        // Drains the queue in order, so several button presses followed by one deliver reach the
        // service in the order they were made; onStartCommand is called directly with flags 0 and
        // start id 1.
        while ((sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            service.get().onStartCommand(sent, 0, 1);
        }
        // Runs the work the service posted to the main looper, such as the updates it sends to the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the service's broadcast that shows this count. */
    String waitForCount(String count) throws InterruptedException {
        // Returns the title shown once the count matches, so a caller can check both the position
        // and the song.
        waitForText(R.id.txt_count, count);
        return ((TextView) player.findViewById(R.id.txt_song)).getText().toString();
    }

    /** Waits for the service's broadcast that puts this text in the view with this id. */
    void waitForText(int id, String text) throws InterruptedException {
        TextView view = player.findViewById(id);
        // At most 60 rounds of 50 ms, about 3 s of real time, because the awaited text may only
        // arrive after real time has passed; the assert then reports the last text seen.
        for (int i = 0; i < 60 && !view.getText().toString().equals(text); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(text, view.getText().toString());
    }

    @Test
    public void startsAtTheTappedTrackAndShowsIt() throws Exception {
        // trackid is a zero-based index into the playlist, so "1" selects cid2, shown as Wind, 2
        // of 3.
        open("1", "cid1:cid2:cid3", "no");
        assertEquals("Wind", waitForCount("2 of 3"));
        assertEquals("Ann - Blue", ((TextView) player.findViewById(R.id.txt_artist_album)).getText().toString());
        // audiofiles holds one address per playlist entry, and track indexes into it.
        assertEquals("http://127.0.0.1:9/cid2.mp3", service.get().audiofiles.get(service.get().track));
        assertEquals("Wind", shadowOf(service.get()).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
        // a song with no cover shows the placeholder
        assertEquals(R.drawable.placeholder, PlaylistsTest.icon((ImageView) player.findViewById(R.id.album_cover)));
    }

    @Test
    public void nextMovesToTheNextTitle() throws Exception {
        // An image from the project's own resources, given as a file URI, becomes the cover of
        // cid3 in the replaced purchases.
        String cover = new File("src/main/res/drawable/icon_device.png").toURI().toString();
        store("purchases", song("cid1", "Ann", "Blue", "Rain", 1, "Jazz"), song("cid2", "Ann", "Blue", "Wind", 2, "Jazz"),
                new Purchases("cid3", "Bob", "Gold", "Fire", 1, "Rock", cover, "http://127.0.0.1:9/cid3.mp3"));
        // Runs AsyncTasks inline, so the cover load starts as soon as it is requested.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        open("1", "cid1:cid2:cid3", "no");
        waitForCount("2 of 3");
        player.goNext(null);
        // goNext only queues a service start; nothing changes until it is delivered.
        deliver();
        assertEquals("Fire", waitForCount("3 of 3"));
        assertEquals("Bob - Gold", ((TextView) player.findViewById(R.id.txt_artist_album)).getText().toString());
        // One more idle lets the loaded cover reach the ImageView before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((ImageView) player.findViewById(R.id.album_cover)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void repeatAndShuffleAreNeverBothOn() {
        // With shuffle "no" at open, both modes start off.
        open("0", "cid1:cid2:cid3", "no");
        player.goShuffle(null);
        deliver();
        assertTrue(service.get().isShuffling);
        // Turning repeat on while shuffling must switch shuffle off; the reverse is checked from
        // goShuffle below.
        player.goRepeat(null);
        deliver();
        assertTrue(service.get().isRepeating);
        assertFalse(service.get().isShuffling);
        assertEquals(R.drawable.btn_player_repeat_active, PlaylistsTest.icon((ImageButton) player.findViewById(R.id.btn_repeat)));
        assertEquals(R.drawable.btn_player_shuffle, PlaylistsTest.icon((ImageButton) player.findViewById(R.id.btn_shuffle)));

        player.goShuffle(null);
        deliver();
        assertTrue(service.get().isShuffling);
        assertFalse(service.get().isRepeating);
        assertEquals(R.drawable.btn_player_repeat, PlaylistsTest.icon((ImageButton) player.findViewById(R.id.btn_repeat)));
    }

    @Test
    public void aDownloadedFileIsPlayedBeforeTheUrl() throws Exception {
        // The service looks for <id>.mp3 under ae_softdownload in external storage before falling
        // back to the song's address.
        File downloads = new File(Environment.getExternalStorageDirectory(), "ae_softdownload");
        downloads.mkdirs();
        File file = new File(downloads, "cid2.mp3");
        // A one-byte file is enough for it to exist; the MediaInfo on the next line lets the
        // shadow player accept its path.
        Files.write(file.toPath(), new byte[] {1});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new MediaInfo(100000, 0));

        open("1", "cid1:cid2:cid3", "no");
        assertEquals("Wind", waitForCount("2 of 3"));
        // Only cid2 is replaced by its file; cid3, which has no file, keeps its address.
        assertEquals(file.getPath(), service.get().audiofiles.get(1));
        assertEquals("http://127.0.0.1:9/cid3.mp3", service.get().audiofiles.get(2));
    }

    @Test
    public void pauseStopsAndShowsPlayThenPlayResumes() throws Exception {
        open("0", "cid1:cid2:cid3", "no");
        waitForCount("1 of 3");
        // 50 s of the 200 s duration gives the 25 expected on the seek bar.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(50));
        SeekBar progress = player.findViewById(R.id.progress);
        waitForProgress(progress, 25);

        // goPlay toggles, so this first press pauses.
        player.goPlay(null);
        deliver();
        waitForProgress(progress, 0);
        // paused, not stopped: a stopped player can't start again without preparing
        assertEquals(ShadowMediaPlayer.State.PAUSED, sound.getState());
        assertEquals(R.drawable.btn_player_play, PlaylistsTest.icon((ImageButton) player.findViewById(R.id.btn_play)));

        player.goPlay(null);
        deliver();
        // After resuming, another 50 s brings the position to 100 s of 200 s, which is 50.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(50));
        waitForProgress(progress, 50);
        assertEquals(ShadowMediaPlayer.State.STARTED, sound.getState());
        assertEquals(R.drawable.btn_player_pause, PlaylistsTest.icon((ImageButton) player.findViewById(R.id.btn_play)));
    }

    /**
     * Polls like waitForText, at most 60 rounds of 50 ms, until the seek bar shows the value.
     */
    void waitForProgress(SeekBar progress, int value) throws InterruptedException {
        for (int i = 0; i < 60 && progress.getProgress() != value; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(value, progress.getProgress());
    }

    @Test
    public void nowPlayingShowsWhatPlaysWithoutRestartingIt() throws Exception {
        // Index 2 selects cid3, Fire.
        open("2", "cid1:cid2:cid3", "no");
        waitForCount("3 of 3");
        // Empty track and playlist with nowplaying "yes" reopen the screen on the current song;
        // track staying 2 shows playback did not restart at another entry.
        open("", "", "yes");
        assertEquals("Fire", waitForCount("3 of 3"));
        assertEquals(2, service.get().track);
    }

    @Test
    public void aTrackStillPreparingIsNotSkipped() throws Exception {
        // Replaces cid1's MediaInfo with a 3000 ms preparation delay, so the player stays
        // preparing for 3 s of shadow clock time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:9/cid1.mp3"), new MediaInfo(200000, 3000));
        // Creating the service makes its MediaPlayer, so sound can be configured before open
        // starts playback; open then reuses this service.
        service = Robolectric.buildService(PlayerService.class).create();
        // asking a preparing player for its duration puts it in error, as a device does
        sound.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        open("0", "cid1:cid2:cid3", "no");
        assertEquals("Rain", waitForCount("1 of 3"));
        // Once the 3 s delay has passed, track still 0 and a STARTED player show the slow track
        // was played, not skipped.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, service.get().track);
        assertEquals(ShadowMediaPlayer.State.STARTED, sound.getState());
    }

    @Test
    public void songsNoLongerBoughtNeitherShiftTheTappedOneNorStopThePlayer() throws Exception {
        // Wind is entry 2 of a playlist whose first song is no longer bought
        open("2", "cid9:cid1:cid2:cid3", "no");
        // Index 2 of the stored list is cid2; cid9 is no longer bought, so only 3 songs are
        // counted, and Wind is shown rather than the song after it.
        assertEquals("Wind", waitForCount("2 of 3"));

        // an empty playlist plays nothing, and next with shuffle on finds nothing to pick
        open("", "", "no");
        // Both presses are queued before one deliver, so the service gets shuffle and then next
        // against the empty list.
        player.goShuffle(null);
        player.goNext(null);
        deliver();
        assertEquals(ShadowMediaPlayer.State.IDLE, sound.getState());
    }

    @Test
    public void draggingTheThumbSeeksWhereTheUserLetsGo() throws Exception {
        open("0", "cid1:cid2:cid3", "no");
        waitForCount("1 of 3");
        SeekBar progress = player.findViewById(R.id.progress);
        // The shadow exposes the listener the screen set, so the test can drag the thumb without
        // touch events.
        SeekBar.OnSeekBarChangeListener thumb = shadowOf(progress).getOnSeekBarChangeListener();
        thumb.onStartTrackingTouch(progress);
        // Set while tracking, so a position update from the service must not overwrite 80.
        progress.setProgress(80);
        // a broadcast arrives while the thumb is held
        ShadowSystemClock.advanceBy(Duration.ofSeconds(50));
        // The time label still moves to 0:50, showing an update did arrive during the drag.
        waitForText(R.id.txt_time_min, "0:50");
        thumb.onStopTrackingTouch(progress);
        // Releasing the thumb queues a seek request; it is read here without deliver, and its
        // POSITION_VAL extra carries the progress as the string "80".
        Intent seek = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("80", seek.getStringExtra(PlayerService.POSITION_VAL));
    }

    @Test
    public void closingThePlayerDropsItsReceiver() {
        // No service is created here; only the screen's receiver is checked.
        Intent listen = new Intent().putExtra("trackid", "").putExtra("playlist", "").putExtra("shuffle", "").putExtra("nowplaying", "yes");
        ActivityController<PlayerActivity> screen = Robolectric.buildActivity(PlayerActivity.class, listen).setup();
        // The action the screen's receiver listens for.
        Intent update = new Intent(PlayerActivity.PlayerReceiver.PROCESS_RESPONSE);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(update));
        screen.destroy();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(update));
    }

    @Test
    public void aStoppedServiceSendsNothingMoreAndIgnoresCalls() throws Exception {
        open("0", "cid1:cid2:cid3", "no");
        waitForCount("1 of 3");
        service.destroy();
        // Set to null so stopService does not destroy the service a second time.
        service = null;
        Thread.sleep(100);
        // Broadcasts sent before or during the stop are cleared, so only later ones are counted.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        TelephonyManager phone = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        // A ringing call is a phone event the service could react to; after 1.5 s the broadcast
        // list must still be empty.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        Thread.sleep(1500);
        assertEquals(List.of(), shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents());
    }
}
