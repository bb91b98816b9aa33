/*
 * Robolectric tests that drive an ImmaPlayer view and its ImmaPlayerController together through
 * button clicks, touches on the seek bar and direct controller calls. The test class is itself the
 * listener: it records "started" and "finished" in events and each reported second in progress.
 * Audio comes from short silent WAV files in a temporary folder. Time passes only when idle
 * advances the paused main looper, so each test sets exactly how long has played.
 */
package ralvalix.immaplayer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.google.android.exoplayer.ExoPlaybackException;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

@RunWith(RobolectricTestRunner.class)
public class ImmaPlayerTest implements ImmaPlayerController.AudioPlayerListener {

    private static final int PLAY = R.mipmap.ic_imma_player_play;
    private static final int PAUSE = R.mipmap.ic_imma_player_pause;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance per test, so every test starts with a fresh view, controller and
     * lists.
     */
    private final ImmaPlayer view = new ImmaPlayer(context, null);
    private final ImmaPlayerController controller = new ImmaPlayerController(context, view);
    private final View button = view.findViewById(R.id.audioPlayerPlayButton);
    private final SeekBar bar = view.findViewById(R.id.audioPlayerProgressBar);
    private final List<String> events = new ArrayList<>();
    private final List<Integer> progress = new ArrayList<>();

    @Override
    public void onPlayerStarted() {
        events.add("started");
    }

    @Override
    public void onPlayerProgress(int seconds) {
        progress.add(seconds);
    }

    @Override
    public void onPlayerFinished() {
        events.add("finished");
    }

    /**
     * Asks Robolectric which resource the button's drawable was loaded from, which tells the play
     * icon from the pause icon.
     */
    private static int icon(ImmaPlayer view) {
        ImageButton button = view.findViewById(R.id.audioPlayerPlayButton);
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void withoutAttributesUsesTheDefaultLayoutAndIcons() {
        assertEquals(PLAY, icon(view));
        assertTrue(view.findViewById(R.id.audioPlayerProgressBar) instanceof SeekBar);
    }

    @Test
    public void usesTheIconsAndLayoutGivenAsAttributes() {
        AttributeSet attributes = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.play_icon, "@android:drawable/ic_media_play")
                .addAttribute(R.attr.pause_icon, "@android:drawable/ic_media_pause")
                .addAttribute(R.attr.player_layout, "@layout/test_player_layout")
                .build();
        ImmaPlayer view = new ImmaPlayer(context, attributes);

        // test_player_layout puts the bar before the button.
        assertTrue(view.getChildAt(0) instanceof SeekBar);
        assertEquals(android.R.drawable.ic_media_play, icon(view));
        view.onPlayerStart(5);
        assertEquals(android.R.drawable.ic_media_pause, icon(view));
    }

    /** A silent WAV file of the given length, at 1000 frames a second. */
    private File wav(int millis) throws IOException {
        File file = folder.newFile();
        // One byte is one frame and one millisecond here, so wav(5000) writes 5000 bytes lasting 5
        // s.
        AudioFormat format = new AudioFormat(1000, 8, 1, true, false);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[millis]), format, millis),
                AudioFileFormat.Type.WAVE, file);
        return file;
    }

    private static void idle(double seconds) {
        // Runs the tasks due within this time and moves the clock on; 2.5 becomes 2500 ms, and 0
        // runs only what is already due.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
    }

    private void playByButton(int millis) throws IOException {
        controller.setListener(this);
        controller.setAudioFromFile(wav(millis));
        button.performClick();
        // Lets the player read the file and report ready, so playback has begun when this returns.
        idle(0);
    }

    @Test
    public void clickStartsPlayback() throws IOException {
        playByButton(5000);

        assertEquals(List.of("started"), events);
        assertEquals(PAUSE, icon(view));
        assertEquals(5, bar.getMax());
        assertTrue(controller.isStarted());
        assertTrue(controller.isPlaying());

        // A second click before ready leaves no first player to play on and end.
        controller.stop();
        button.performClick();
        button.performClick();
        idle(1);
        button.performClick();
        idle(5);
        // Six seconds pass after the first of these clicks, more than the 5 s file, yet only one
        // more "started" arrives and no "finished".
        assertEquals(List.of("started", "started"), events);
    }

    @Test
    public void progressShowsTheSecondsPlayed() throws IOException {
        playByButton(5000);
        idle(2.5);

        // 2.5 s played shows as 2: seconds are whole and counted down.
        assertEquals(2, bar.getProgress());
        assertEquals(2, (int) progress.get(progress.size() - 1));
        assertEquals(2, controller.getProgress());
    }

    @Test
    public void clicksPauseAndResume() throws IOException {
        playByButton(5000);
        idle(1.5);

        button.performClick();
        assertEquals(PLAY, icon(view));
        idle(2);
        // Paused at 1.5 s, so the 2 s idle adds nothing.
        assertEquals(1, controller.getProgress());

        button.performClick();
        assertEquals(PAUSE, icon(view));
        idle(1);
        // 1.5 s before the pause and 1 s after the resume make 2.5 s, shown as 2.
        assertEquals(2, controller.getProgress());
        assertEquals(2, bar.getProgress());
    }

    @Test
    public void draggingTheBarSeeks() throws IOException {
        playByButton(10000);
        idle(1);
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 100);
        // Three quarters along a 10-second bar, so the value lands well past 3.
        float x = bar.getWidth() * 0.75f;

        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        int dragged = bar.getProgress();
        assertTrue(dragged > 3);
        // While the finger is down, playback must not move the bar off the dragged value.
        idle(1);
        assertEquals(dragged, bar.getProgress());

        // Lifting the finger seeks to the dragged second; 1.5 s later that shows as one more.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
        idle(1.5);
        assertEquals(dragged + 1, controller.getProgress());
        assertEquals(dragged + 1, bar.getProgress());
    }

    @Test
    public void theEndLeavesTheBarAndTheNextClickReplays() throws IOException {
        playByButton(3500);
        idle(4);

        assertEquals(List.of("started", "finished"), events);
        assertEquals(PLAY, icon(view));
        // The 3.5 s file ends with the bar kept at 3 rather than reset to 0.
        assertEquals(3, bar.getProgress());

        // A click after the end replays from 0 without a new "started".
        button.performClick();
        idle(1.5);
        assertEquals(PAUSE, icon(view));
        assertEquals(1, controller.getProgress());
        assertEquals(1, bar.getProgress());
        assertEquals(List.of("started", "finished"), events);
    }

    @Test
    public void stopResetsAndStartPlaysFromTheStart() throws IOException {
        playByButton(5000);
        idle(2.5);

        controller.stop();
        assertEquals(PLAY, icon(view));
        assertEquals(0, bar.getProgress());
        assertFalse(controller.isStarted());
        // No progress callback may come once stopped, so the count stays the same over the next
        // second.
        int ticks = progress.size();
        idle(1);
        assertEquals(ticks, progress.size());

        // Plays from the beginning, not from the 2 s where stop came, so 1.5 s later progress is
        // 1.
        controller.start();
        idle(1.5);
        assertEquals(List.of("started", "started"), events);
        assertEquals(1, controller.getProgress());

        controller.stop();
        // This start is stopped before the looper runs, so no third "started" arrives.
        controller.start();
        controller.stop();
        idle(1);
        assertEquals(2, events.size());
    }

    /**
     * Checks the bar's length in seconds once the header is read, then stops so the next source
     * begins fresh.
     */
    private void assertPlays(int seconds) {
        controller.start();
        idle(0);
        assertEquals(seconds, bar.getMax());
        controller.stop();
    }

    @Test
    public void eachSourcePlays() throws IOException {
        File file = wav(1000);
        // Port 0 lets the system pick a free port, which is read back below for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only the exact User-Agent "ImmaPlayer" gets the file and others get 403, so the last
            // case passes only if the controller sends it.
            boolean agent = "ImmaPlayer".equals(exchange.getRequestHeaders().getFirst("User-Agent"));
            exchange.sendResponseHeaders(agent ? 200 : 403, 0);
            if (agent) {
                Files.copy(file.toPath(), exchange.getResponseBody());
            }
            exchange.close();
        });
        server.start();
        try {
            controller.setAudioFromFile(file);
            assertPlays(1);
            // tiny.wav lasts 2 seconds.
            controller.setAudioFromAssets("tiny.wav");
            assertPlays(2);
            controller.setAudioFromUri(Uri.fromFile(file));
            assertPlays(1);
            controller.setAudioFromUri(Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + "/a.wav"));
            assertPlays(1);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void misuseThrowsAndPlaybackErrorsAreLogged() throws IOException {
        // A view with no controller of its own: its click throws, as does start on a controller
        // with no audio set.
        View alone = new ImmaPlayer(context, null).findViewById(R.id.audioPlayerPlayButton);
        assertThrows(RuntimeException.class, alone::performClick);
        assertThrows(RuntimeException.class, controller::start);

        File text = folder.newFile();
        Files.write(text.toPath(), "not audio".getBytes());
        controller.setAudioFromFile(text);
        controller.start();
        idle(0);
        // Bytes that are not audio fail during prepare, and the error is logged under the
        // ImmaPlayer tag as an ExoPlaybackException instead of being thrown.
        assertTrue(ShadowLog.getLogsForTag("ImmaPlayer").get(0).throwable instanceof ExoPlaybackException);
    }
}
