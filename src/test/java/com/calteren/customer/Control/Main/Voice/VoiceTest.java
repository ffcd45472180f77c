/*
 * Robolectric tests for the voice messages of the page bridge: recording, uploading, downloading
 * and playing WAV files kept under the app's MyCache/MyVoice folder. Every MediaPlayer the app
 * creates is collected through ShadowMediaPlayer's create listener, so a test can check the newest
 * one. Each file the app should be able to play is first registered with a length. HTTP traffic
 * goes to a MockWebServer set up by server and route.
 */
package com.calteren.customer.Control.Main.Voice;

import static com.calteren.customer.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.calteren.customer.Control.Main.Widget.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
    /**
     * Filled in creation order, so the last entry is the player the app made most recently.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void watchPlayers() {
        // Registered before each test so that no player created by the app is missed.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /** The host's media info: every file the app plays or measures lasts 2 s, as the recorder's VAD_BOS. */
    private static void media(String... paths) {
        for (String path : paths) {
            // A path not registered here cannot be prepared by the shadow player, which the second
            // recording below relies on.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2000, 0));
        }
    }

    private void assertPlaying(String path) {
        ShadowMediaPlayer last = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(path), last.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, last.getState());
    }

    @Test
    public void makeVoiceRecordsUploadsAnswersAndPlayVoicePlaysIt() throws Exception {
        MockWebServer server = server();
        route("/commitVoice", "{\"code\":0,\"data\":\"voice/xyz.wav\"}");
        MainActivity main = startMain();
        // Recordings are named MyVoice + productId + timeStr + .wav directly inside MyCache, e.g.
        // p1 and t1 give MyCache/MyVoicep1t1.wav.
        String wav = main.getExternalFilesDir("") + "/MyCache/MyVoice" + "p1t1.wav";
        media(wav);

        String id = call(main, "makeVoiceAndroid", "{\"productId\":\"p1\",\"timeStr\":\"t1\"}");
        assertTrue(new File(wav).exists());
        // Advancing the main looper 2000 ms lets the 2 s recording finish before the answer is
        // awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        JSONObject json = new JSONObject(await(main, id));
        assertEquals("3", json.getString("voiceLong"));
        assertEquals("voice/xyz.wav", json.getString("voiceName"));
        assertEquals("t1", json.getString("currentTimeString"));

        RecordedRequest upload;
        do {
            // Skips other requests made while the screen starts, until the upload arrives.
            upload = server.takeRequest(20, TimeUnit.SECONDS);
        } while (!upload.getPath().equals("/commitVoice"));
        String body = upload.getBody().readUtf8();
        assertTrue(upload.getHeader("Content-Type").startsWith("multipart/form-data"));
        // A blank line followed by p1 is how a multipart part's headers are separated from its
        // value.
        assertTrue(body.contains("name=\"productId\"") && body.contains("\r\n\r\np1\r\n"));
        // Every WAV file starts with RIFF, so the part holds the recording itself.
        assertTrue(body.contains("filename=\"" + new File(wav).getName() + "\"") && body.contains("RIFF"));

        call(main, "playVoice", "{\"productId\":\"p1\",\"currentTimeString\":\"t1\",\"voiceName\":\"voice/xyz.wav\"}");
        assertPlaying(wav);

        // A recording the player can't prepare lasts "0".
        id = call(main, "makeVoiceAndroid", "{\"productId\":\"p2\",\"timeStr\":\"t2\"}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // The p2t2.wav file was never registered with media, so preparing it fails and the length
        // comes back 0.
        assertEquals("0", new JSONObject(await(main, id)).getString("voiceLong"));
        server.shutdown();
    }

    @Test
    public void shoppingVoicesAreDownloadedAndPlayedOneAtATime() throws Exception {
        MockWebServer server = server();
        route("/update_url", version("0.0.1", false));
        // Only remarks of type 2 are voices to fetch; the type 1 entry with x.wav must not be
        // downloaded.
        route("/getShopping", "{\"code\":0,\"data\":[{\"remark\":[{\"type\":1,\"content\":\"voice/x.wav\"},"
                + "{\"type\":2,\"content\":\"voice/a.wav\"}]},{\"remark\":[{\"type\":2,\"content\":\"voice/b.wav\"}]}]}");
        route("/voice/a.wav", "A");
        route("/voice/b.wav", "B");
        route("/voice/x.wav", "X");
        Activity start = launch();
        waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
        MainActivity main = follow(start, MainActivity.class);
        File dir = new File(main.getExternalFilesDir("") + "/MyCache/MyVoice");
        // Downloads are saved under their last path segment, e.g. voice/a.wav as a.wav.
        File a = new File(dir, "a.wav"), b = new File(dir, "b.wav");
        waitFor(() -> read(a).equals("A") && read(b).equals("B"));
        // Drains the remaining requests, waiting 500 ms for each, to prove that nothing asked for
        // x.wav.
        for (RecordedRequest r; (r = server.takeRequest(500, TimeUnit.MILLISECONDS)) != null; ) {
            assertFalse(r.getPath().contains("x.wav"));
        }
        assertFalse(new File(dir, "x.wav").exists());

        media(a.getPath(), b.getPath());
        call(main, "playVoice", "{\"productId\":\"p2\",\"currentTimeString\":\"t2\",\"voiceName\":\"voice/a.wav\"}");
        assertPlaying(a.getPath());
        ShadowMediaPlayer first = players.get(players.size() - 1);
        call(main, "playVoice", "{\"productId\":\"p2\",\"currentTimeString\":\"t2\",\"voiceName\":\"voice/b.wav\"}");
        assertPlaying(b.getPath());
        // Starting a second voice releases the first player, leaving it in END.
        assertEquals(ShadowMediaPlayer.State.END, first.getState());
        server.shutdown();
    }

    private static String read(File file) {
        try {
            // A missing file reads as empty, so the wait above keeps polling until both files
            // exist.
            return file.exists() ? new String(Files.readAllBytes(file.toPath())) : "";
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
