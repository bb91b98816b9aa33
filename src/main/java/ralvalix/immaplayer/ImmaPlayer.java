/*
 * A compound view with a play/pause button and a seek bar that mirrors a player driven by an
 * ImmaPlayerController. The constructor inflates a layout and takes the two icons from XML
 * attributes, falling back to bundled defaults when they are absent. Button clicks and seek-bar
 * releases are passed to the controller, which calls the onPlayer* methods back to swap the icon
 * and move the bar. Positions are whole seconds throughout. setController must be called before
 * the user touches the view.
 */
package ralvalix.immaplayer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Вид для отображения состояния медиаплеера в виде кнопки запуска или паузы и
 * сменяющийся прогрессбар
 *
 */
public class ImmaPlayer extends LinearLayout {

    /**
     * Вид кнопки Воспроизведения
     */
    private ImageButton mPlayButton;

    /**
     * Прогрессбар с текущим прогрессом воспроизведения
     */
    private SeekBar mProgressBar;
    /**
     * True from touch-down to release on the seek bar; while it is set, onPlayerProgress drops
     * updates so the thumb stays under the finger.
     */
    private boolean mSeekbarIsTracking;

    /**
     * Контроллер плеера
     */
    private ImmaPlayerController mController;

    /**
     * Иконка для кнопки запуска
     */
    private Drawable playIcon;

    /**
     * Иконка для кнопки на паузу
     */
    private Drawable pauseIcon;

    public ImmaPlayer(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        int layoutId = -1;

        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.ImmaPlayer);

        if (a != null) {
            if (a.hasValue(R.styleable.ImmaPlayer_play_icon)) {
                playIcon = a.getDrawable(R.styleable.ImmaPlayer_play_icon);
            } else {
                playIcon = getResources().getDrawable(R.mipmap.ic_imma_player_play);
            }

            if (a.hasValue(R.styleable.ImmaPlayer_pause_icon)) {
                pauseIcon = a.getDrawable(R.styleable.ImmaPlayer_pause_icon);
            } else {
                pauseIcon = getResources().getDrawable(R.mipmap.ic_imma_player_pause);
            }

            // Any custom layout must contain views with ids audioPlayerPlayButton and
            // audioPlayerProgressBar, because both lookups below are used without null checks.
            layoutId = a.getResourceId(R.styleable.ImmaPlayer_player_layout, R.layout.imma_player_layout);

            a.recycle();
        }

        removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot set to true, the inflated views become children of this LinearLayout.
        inflater.inflate(layoutId, this, true);

        // кнопка
        mPlayButton = findViewById(R.id.audioPlayerPlayButton);

        // The view starts in the stopped state, showing the play icon.
        mPlayButton.setImageDrawable(playIcon);

        // событие нажатия на кнопку
        mPlayButton.setOnClickListener(mPlayButtonOnClickListener);

        // прогрессбар
        mProgressBar = findViewById(R.id.audioPlayerProgressBar);

        // событие прокрутки бара
        mProgressBar.setOnSeekBarChangeListener(mSeekBarListener);
        mSeekbarIsTracking = false;
    }

    public void setController(ImmaPlayerController controller) {
        mController = controller;
    }

    public ImmaPlayerController getController() {
        return mController;
    }

    public void onPlayerStart(int durationSec) {
        mPlayButton.setImageDrawable(pauseIcon);
        // The bar's maximum is the duration in seconds. For a 180-second track, progress 90 puts
        // the thumb at the midpoint.
        mProgressBar.setMax(durationSec);
        // Routing the reset through onPlayerProgress keeps the tracking guard in effect.
        onPlayerProgress(0);
    }

    /**
     * Unlike onPlayerStop, this leaves the bar where it is.
     */
    public void onPlayerFinish() {
        mPlayButton.setImageDrawable(playIcon);
    }

    public void onPlayerStop() {
        mPlayButton.setImageDrawable(playIcon);
        mProgressBar.setProgress(0);
    }

    public void onPlayerPause() {
        mPlayButton.setImageDrawable(playIcon);
    }

    public void onPlayerResume() {
        mPlayButton.setImageDrawable(pauseIcon);
    }

    public void onPlayerProgress(int currentSeconds) {
        if (mSeekbarIsTracking) return;
        mProgressBar.setProgress(currentSeconds);
    }

    public void onPlayerError(Exception e) {
        Log.e("ImmaPlayer", "Ошибка при проигрывании аудио", e);
    }

    private View.OnClickListener mPlayButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The action depends on the controller's state: not started calls start, started and
            // playing calls pause, and started but paused calls resume.
            if (mController == null)
                throw new RuntimeException("Контроллер не установлен");

            if (mController.isStarted()) {
                if (mController.isPlaying()) {
                    mController.pause();
                } else {
                    mController.resume();
                }
            } else {
                mController.start();
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener mSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

        // Moves made while dragging are ignored, so the seek happens only once, on release.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mSeekbarIsTracking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // This runs only after touch-down has set the tracking flag, and it needs a controller
            // to be set.
            mController.setProgress(seekBar.getProgress());
            mSeekbarIsTracking = false;
        }
    };
}
