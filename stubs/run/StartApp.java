/*
 * RUN HARNESS, not a test: starts the app as a new user opens it, with Robolectric standing in for
 * the device. The store stand-in runs on 127.0.0.1 and the "store" setting points at it; the
 * media library stand-in holds two device songs. It launches the launcher, which sends the new
 * user to the login screen, signs in as demo / secret, and writes a picture of each screen:
 * target/start-login.png and target/start-artists.png.
 * Start it: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.ralnetia.android.LoginActivity;
import com.ralnetia.android.MainActivity;
import com.ralnetia.android.R;

import java.io.FileOutputStream;

import media.DeviceMediaProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import store.StoreStub;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StoreStub store = StoreStub.start();
        RuntimeEnvironment.getApplication().getSharedPreferences("myPreferences", Activity.MODE_PRIVATE).edit()
                .putString("store", store.address()).commit();
        DeviceMediaProvider.register();
        addDeviceSong("Dee Marsh", "Home Tapes", "Kitchen Radio", 1, "/sdcard/Music/kitchen_radio.mp3");
        addDeviceSong("Dee Marsh", "Home Tapes", "Porch", 2, "/sdcard/Music/porch.mp3");
        // the store calls run on their own thread, as on a device; their results come back here
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        login.showLogin(null);
        ((EditText) login.findViewById(R.id.txt_email)).setText("demo");
        ((EditText) login.findViewById(R.id.txt_password)).setText("secret");
        picture(login, "target/start-login.png");
        login.doLogin(null);
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(main).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        picture(main, "target/start-artists.png");
        store.stop();
    }

    private static void addDeviceSong(String artist, String album, String title, int track, String path) {
        ContentValues song = new ContentValues();
        song.put(MediaStore.Audio.Media.ARTIST, artist);
        song.put(MediaStore.Audio.Media.ALBUM, album);
        song.put(MediaStore.Audio.Media.TITLE, title);
        song.put(MediaStore.Audio.Media.TRACK, track);
        song.put(MediaStore.Audio.Media.DATA, path);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);
    }

    private static void picture(Activity activity, String file) throws Exception {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + file);
    }
}
