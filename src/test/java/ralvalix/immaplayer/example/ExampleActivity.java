/*
 * Builds the screen from an ImmaPlayer with a null AttributeSet, so the default layout and icons,
 * and gives it a controller fed from the Intent's path. It does not start playback itself;
 * ExampleRun does that by clicking the play button.
 */
package ralvalix.immaplayer.example;

import android.app.Activity;
import android.os.Bundle;

import java.io.File;

import ralvalix.immaplayer.ImmaPlayer;
import ralvalix.immaplayer.ImmaPlayerController;

/** Shows ImmaPlayer, plays the file at the Intent's "audio" path and prints what the listener says. */
public class ExampleActivity extends Activity {

    /**
     * Package-private so ExampleRun can poll it; it is set in onPlayerFinished and never cleared.
     */
    boolean finished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmaPlayer player = new ImmaPlayer(this, null);
        setContentView(player);

        final ImmaPlayerController controller = new ImmaPlayerController(this, player);
        controller.setAudioFromFile(new File(getIntent().getStringExtra("audio")));
        controller.setListener(new ImmaPlayerController.AudioPlayerListener() {
            // Starts at -1 so the first report, even 0, prints; later repeats of the same second
            // print nothing.
            private int shown = -1;

            @Override
            public void onPlayerStarted() {
                System.out.println("started, " + controller.getAudioDuration() + " s");
            }

            @Override
            public void onPlayerProgress(int progress) {
                if (progress != shown) {
                    shown = progress;
                    System.out.println("progress " + progress + " s");
                }
            }

            @Override
            public void onPlayerFinished() {
                System.out.println("finished");
                finished = true;
            }
        });
    }
}
