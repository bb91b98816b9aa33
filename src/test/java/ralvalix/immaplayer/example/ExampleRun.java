/*
 * Takes the audio path from the system property and starts ExampleActivity through create, start
 * and resume. It then clicks play and advances the main looper one second at a time until the
 * activity's finished flag is set, printing the icon name and the bar at each step.
 */
package ralvalix.immaplayer.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import ralvalix.immaplayer.R;

/** Plays -Daudio=... in ExampleActivity and prints what the view shows each second; see the README. */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() {
        Intent intent = new Intent().putExtra("audio", System.getProperty("audio"));
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class, intent).setup().get();
        ImageButton button = activity.findViewById(R.id.audioPlayerPlayButton);
        SeekBar bar = activity.findViewById(R.id.audioPlayerProgressBar);

        button.performClick();
        for (int second = 1; !activity.finished; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The entry name of the drawable's resource, such as ic_imma_player_pause, tells which
            // icon shows.
            String icon = activity.getResources().getResourceEntryName(
                    shadowOf(button.getDrawable()).getCreatedFromResId());
            System.out.println("view at " + second + " s: " + icon + ", bar " + bar.getProgress()
                    + " of " + bar.getMax());
        }
    }
}
