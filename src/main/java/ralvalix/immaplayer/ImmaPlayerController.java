package ralvalix.immaplayer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.extractor.Extractor;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.AssetDataSource;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.upstream.FileDataSource;

import java.io.File;

/**
 * Owns the ExoPlayer and pushes its state into the ImmaPlayer it was created with. Playback starts
 * asynchronously, and the view learns about it only when the player reports STATE_READY.
 */
public class ImmaPlayerController {

    // колбек для событий плеера: старт, текущий прогресс и окончание
    public interface AudioPlayerListener {
        void onPlayerStarted();

        void onPlayerProgress(int progress);

        void onPlayerFinished();
    }

    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
    /**
     * The total sample buffer is 64 KiB * 256 = 16 MiB.
     */
    private static final int BUFFER_SEGMENT_COUNT = 256;

    private Context mContext;
    private ImmaPlayer mView;
    private ExoPlayer mPlayer;
    /**
     * Becomes true only when the player first reaches STATE_READY, not when start() is called, and
     * goes back to false in stop().
     */
    private boolean isStarted;

    // Аудиофайл и место, откуда он должен быть взят
    private Uri mAudioFile;
    private DataSource mDataSource;

    private Handler mHandler;

    private AudioPlayerListener mListener;

    public ImmaPlayerController(Context context, ImmaPlayer view) {
        mContext = context;
        mView = view;
        // The Handler binds to the Looper of the constructing thread, which is where the progress
        // task will run.
        mHandler = new Handler();
        // Registers this controller as the view's controller, so the play button works without a
        // separate setController call.
        mView.setController(this);
        isStarted = false;
    }

    /**
     * Установка аудиофайла из ссылки
     * @param uri ссылка на фаил
     */
    public void setAudioFromUri(Uri uri) {
        mAudioFile = uri;
        // "ImmaPlayer" is the user agent sent with network requests.
        mDataSource = new DefaultUriDataSource(mContext, "ImmaPlayer");
    }

    /**
     * Установка аудиофайла из хранилища
     * @param filePath путь к файлу
     */
    public void setAudioFromFile(File filePath) {
        mAudioFile = Uri.fromFile(filePath);
        mDataSource = new FileDataSource();
    }

    /**
     * Установка аудиофайла из папки APK-файла
     * @param audioFileName путь к файлу
     */
    public void setAudioFromAssets(String audioFileName) {
        mAudioFile = Uri.parse(audioFileName);
        mDataSource = new AssetDataSource(mContext);
    }

    // колбек для событий плеера
    public void setListener(AudioPlayerListener listener) {
        mListener = listener;
    }

    public void start() {

        // если воспроизведение уже идет, то не делаем ничего
        if (isStarted) {
            return;
        }

        // One of the setAudioFrom methods must be called first.
        if (mAudioFile == null) {
            throw new RuntimeException("Аудиофайл не установлен");
        }

        // A player still preparing from an earlier click must not go on beside the new one.
        if (mPlayer != null) {
            mPlayer.release();
        }

        // Создание плеера с помощью фабрики
        mPlayer = ExoPlayer.Factory.newInstance(1);
        // The single renderer slot matches the one audio renderer passed to prepare.
        Allocator allocator = new DefaultAllocator(BUFFER_SEGMENT_SIZE);
        // An empty extractor array lets ExtractorSampleSource try its default extractors to detect
        // the container format.
        ExtractorSampleSource sampleSource = new ExtractorSampleSource(mAudioFile,
                mDataSource, allocator, BUFFER_SEGMENT_SIZE * BUFFER_SEGMENT_COUNT, new Extractor[0]);
        MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource, MediaCodecSelector.DEFAULT);

        // Инициализация плеера
        mPlayer.prepare(new TrackRenderer[]{audioRenderer});

        // слушатель плеера
        mPlayer.addListener(mPlayerListener);

        // устанавливаем готовность к исполнению
        mPlayer.setPlayWhenReady(true);
    }

    /**
     * Остановка плеера
     * Плеер нужно каждый раз пересоздавать при воспроизведении нового аудио
     */
    public void stop() {

        if (mPlayer == null) {
            return;
        }

        mPlayer.stop();
        // A released player cannot be reused, so start() always builds a new one.
        mPlayer.release();
        // The progress loop would otherwise go on, and run twice after the next start().
        mHandler.removeCallbacks(mUpdateTimeTask);
        mView.onPlayerStop();

        isStarted = false;
    }

    /**
     * Пауза плеера
     */
    public void pause() {
        // Requires a player created by start(). Clearing playWhenReady also ends the progress loop
        // at its next tick.
        mPlayer.setPlayWhenReady(false);
        mView.onPlayerPause();
    }

    /**
     * Воспроизведение после паузы
     */
    public void resume() {
        mPlayer.setPlayWhenReady(true);
        mView.onPlayerResume();
        // The progress loop stopped during the pause, so it has to be posted again.
        updateProgressBar();
    }

    /**
     * Получение текущего прогресса
     * @return текущий прогресс в секундах
     */
    public int getProgress() {
        // Milliseconds are truncated to whole seconds, so 2999 ms gives 2.
        return (int) (mPlayer.getCurrentPosition() / 1000);
    }

    /**
     * Устанавливает текущий прогресс воспроизведения
     * @param progress текущий прогресс в секундах
     */
    public void setProgress(int progress) {
        if (mPlayer != null) {
            // The argument is in seconds, so 90 seeks to 90000 ms.
            mPlayer.seekTo(progress * 1000);
        }
    }

    /**
     * Получает длину аудио в секундах
     */
    public int getAudioDuration() {
        // Truncated to seconds. An unknown duration (ExoPlayer.UNKNOWN_TIME, -1) gives 0.
        return (int) (mPlayer.getDuration() / 1000);
    }

    /**
     * Плеер включен?
     */
    public boolean isStarted() {
        return mPlayer != null && isStarted;
    }

    /**
     * Включена ли кнопка Воспроизведения?
     */
    public boolean isPlaying() {
        // Reflects the play request, not audible output, so it is also true while buffering.
        return mPlayer != null && mPlayer.getPlayWhenReady();
    }

    /**
     * Таск для обновления текущего времени
     * Делает это каждые 50 мс с помощью Handler
     * Так, чтобы UI всегда был в актуальном состоянии
     */
    private void updateProgressBar() {
        // The first tick comes after 100 ms, and each tick then reposts itself every 50 ms.
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    private Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            // The loop ends on its own once playback is not requested.
            if (isPlaying()) {
                mView.onPlayerProgress(getProgress());
                if (mListener != null)
                    mListener.onPlayerProgress(getProgress());
                mHandler.postDelayed(this, 50);
            }
        }
    };

    /**
     * Слушатель плеера
     * Обрабатывает все нужные события
     */
    private ExoPlayer.Listener mPlayerListener = new ExoPlayer.Listener() {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int state) {

            // STATE_READY repeats after every buffering or seek, and only the first one after
            // start() counts as the start.
            if (state == ExoPlayer.STATE_READY && !isStarted) {
                mView.onPlayerStart(getAudioDuration());
                updateProgressBar();
                isStarted = true;
                if (mListener != null) {
                    mListener.onPlayerStarted();
                }
            }

            // проигрывания закончилось
            if (state == ExoPlayer.STATE_ENDED) {
                // Pausing at the end stops the progress loop. isStarted stays true, so the next
                // click resumes, from the start, instead of rebuilding the player.
                pause();
                mPlayer.seekTo(0);
                mView.onPlayerFinish();
                if (mListener != null) {
                    mListener.onPlayerFinished();
                }
            }
        }

        @Override
        public void onPlayWhenReadyCommitted() {
            // do nothing
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // The player is released and the view shows the stop and logs the error.
            stop();
            mView.onPlayerError(error);
        }
    };
}
