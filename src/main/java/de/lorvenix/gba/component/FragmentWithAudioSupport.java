/*
 * Base class for fragments that play one audio file, given by URL, from the local Cache, with a
 * play/pause button, a seek bar and time labels. A subclass calls prepareSong once its view
 * exists. This schedules mUpdateDownloadProgress, which either prepares the MediaPlayer from the
 * cached file and shows the controls, or shows a loading text and starts a download; a
 * DownloadComplete event for the same URI runs it again. While playback is running,
 * mUpdateTimeTask reposts itself every 100 ms to refresh the labels and the progress bar. cleanup
 * removes both runnables, releases the player and leaves mediaPlayer null; it runs on destroy, on
 * detach, and on navigation while audio is playing.
 */
package de.lorvenix.gba.component;

import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import de.lorvenix.R;
import de.lorvenix.gba.GbaFragment;
import de.lorvenix.gba.cache.Cache;
import de.lorvenix.gba.cache.DownloadComplete;
import de.lorvenix.gba.cache.DownloadDialogUtil;
import de.lorvenix.gba.event.NavigationItemSelectedEvent;

public abstract class FragmentWithAudioSupport extends GbaFragment implements MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener, MediaPlayer.OnPreparedListener

{
    private Cursor cursor;
    private ImageButton btnPlay;

    private SeekBar songProgressBar;
    private TextView songTotalDurationLabel;
    private TextView songCurrentDurationLabel;
    private TextView playerStatus;
    private MediaPlayer mediaPlayer;

    // Handler to update UI timer, progress bar etc,.
    private Handler mHandler = new Handler();

    private Runnable mUpdateDownloadProgress= new Runnable() {
        public void run() {

            // audioUrl stays null until prepareSong has run.
            if (audioUrl == null){
                return;
            }

            playerStatus.setVisibility(View.GONE);
            if(Cache.isCached(audioUrl))
            {

                try
                {
                    // reset returns a player that already holds a source to the idle state, the
                    // only state in which setDataSource is accepted.
                    getMediaPlayer().reset();
                    getMediaPlayer().setDataSource(application, Uri.fromFile(Cache.getCachedFile(audioUrl)));
                    // prepare is synchronous. If any step in this block throws, the exception is
                    // swallowed and the controls below are not shown.
                    getMediaPlayer().prepare();
                    if (cursor != null){
                        cursor.close();
                    }
                    btnPlay.setVisibility(View.VISIBLE);
                    songTotalDurationLabel.setVisibility(View.VISIBLE);
                    songProgressBar.setVisibility(View.VISIBLE);
                }
                catch (Exception e){}
            }else{
                btnPlay.setVisibility(View.GONE);
                songTotalDurationLabel.setVisibility(View.GONE);
                songProgressBar.setVisibility(View.GONE);
                playerStatus.setVisibility(View.VISIBLE);
                playerStatus.setText(getResources().getText(R.string.audio_loading));
                // When the download finishes, a matching DownloadComplete event reposts this
                // runnable, and the cached branch above then prepares the player.
                new DownloadDialogUtil(getActivity()).start( audioUrl);
            }

        }
    };
    // Runnable that periodically updates the timer labels and progress bar
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            // After the refresh, the task reschedules itself; it runs until removeCallbacks in the
            // seek handlers or in cleanup stops it.
            updateDuration();

            // Running this thread after 100 milliseconds
            mHandler.postDelayed(this, 100);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The subclass's layout must contain all of these ids, and its view must already exist
        // when the activity is created.
        songProgressBar = (SeekBar) getView().findViewById(R.id.songProgressBar);
        songCurrentDurationLabel = (TextView) getView().findViewById(R.id.songCurrentDurationLabel);
        songTotalDurationLabel = (TextView) getView().findViewById(R.id.songTotalDurationLabel);
        playerStatus = (TextView) getView().findViewById(R.id.playerStatus);

        btnPlay = (ImageButton) getView().findViewById(R.id.btnPlay);

        // Mediaplayer
        songProgressBar.setProgress(0);
        // The bar works on a 0 to 100 scale, the same percentage that getProgressPercentage
        // produces and progressToTimer reads.
        songProgressBar.setMax(100);

        songProgressBar.setOnSeekBarChangeListener(this);


        // A new player is created each time the activity is created. It is released in cleanup.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);

        // volume keys control the music stream while this fragment is shown
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

        btnPlay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                /** ImageButton onClick event handler. Method which start/pause mediaplayer playing */
                if (mediaPlayer != null && mediaPlayer.isPlaying())
                {
                    /** Pausing the MediaPlayer */
                    mediaPlayer.pause();

                    /** Changing button image to play button */
                    btnPlay.setImageResource(R.drawable.btn_play);
                }
                else if (mediaPlayer != null)
                {
                    /** Resuming the MediaPlayer */
                    mediaPlayer.start();

                    /** Changing button image to pause button */
                    updateProgressBar();
                    btnPlay.setImageResource(R.drawable.btn_pause);
                }
            }
        });

    }

    public MediaPlayer getMediaPlayer()
    {
        return mediaPlayer;
    }

    private Uri audioUrl;

  protected void prepareSong(String audioUrlString)
  {
    getView().findViewById(R.id.player_footer_bg).setVisibility(View.VISIBLE);

    // The URL is kept as a Uri so it can be compared with the uri carried by DownloadComplete
    // events.
    this.audioUrl = Uri.parse(audioUrlString);
    // start progressbar update
    mHandler.postDelayed(mUpdateDownloadProgress, 100);
  }
    @Override
    public void onPrepared(MediaPlayer mp)
    {
      // Once the player is prepared, the play button and total time become visible and the labels
      // are filled at once.
      getView().findViewById(R.id.btnPlay).setVisibility(View.VISIBLE);
      songTotalDurationLabel.setVisibility(View.VISIBLE);
      updateDuration();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        // remove message Handler from updating progress bar
        mHandler.removeCallbacks(mUpdateTimeTask);
    }


    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        // The time task was already stopped when the touch began, and it is removed again so that
        // updateProgressBar below does not add a second copy.
        mHandler.removeCallbacks(mUpdateTimeTask);
        // A player released meanwhile leaves nothing to seek.
        if (getMediaPlayer() == null)
            return;
        int totalDuration = getMediaPlayer().getDuration();
        // The bar's percentage is turned back into milliseconds against the current duration
        // before seeking.
        int currentPosition = progressToTimer(seekBar.getProgress(), totalDuration);

        // forward or backward to certain seconds
        getMediaPlayer().seekTo(currentPosition);

        // update timer progress again
        updateProgressBar();
    }

    /**
     * Converts a progress percentage to a position in milliseconds, rounded down to whole seconds
     */
    public int progressToTimer(int progress, int totalDuration)
    {
        // Example: progress 50 with a duration of 125400 ms gives 125 whole seconds, 0.5 * 125 =
        // 62.5, which truncates to 62, so the result is 62000 ms.
        return (int) ((double)progress/100*(totalDuration/1000))*1000;

    }


    public void updateProgressBar() {
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Function to get Progress percentage
     *
     * @param currentDuration
     * @param totalDuration
     * */
    public int getProgressPercentage(long currentDuration, long totalDuration){

        Double percentage = (double) 0;

        // Both values are cut to whole seconds first; 62500 of 125400 ms gives 62 / 125 * 100 =
        // 49.6, which becomes 49. With a total under one second the divisor is 0 in double
        // arithmetic, and 0 / 0 yields NaN, which intValue turns into 0.
        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);

        // calculating percentage
        percentage =(double)currentSeconds/totalSeconds*100;

        // return percentage
        return percentage.intValue();
    }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {

  }

  /**
     * Function to convert milliseconds time to Timer Format
     * Hours:Minutes:Seconds
     * */
    public String milliSecondsToTimer(long milliseconds){
        String finalTimerString = "";
        String secondsString = "";

        // Convert total duration into time
        int hours = (int)( milliseconds / (1000*60*60));
        // Example: 3725000 ms gives hours 1, a remainder of 125000 for 2 minutes and 5 seconds, so
        // "1:2:05". Minutes are not zero-padded.
        int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
        int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);
        // Add hours if there
        if(hours > 0){
            finalTimerString = hours + ":";
        }

        // Prepending 0 to seconds if it is one digit
        if(seconds < 10){
            secondsString = "0" + seconds;
        }else{
            secondsString = "" + seconds;}

        finalTimerString = finalTimerString + minutes + ":" + secondsString;

        // return timer string
        return finalTimerString;
    }

@Override
public void onCompletion(MediaPlayer mp)
{
  // Only the icon changes back. A later click calls start(), which plays a completed track again
  // from the beginning.
  btnPlay.setImageResource(R.drawable.btn_play);
}

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // cleanup may run twice, from onDetach and from onDestroy. The second run only removes the
        // callbacks again, because mediaPlayer is already null.
        cleanup();
    }


    public void onEventMainThread(final NavigationItemSelectedEvent e) {
        // Only a player that is playing is released on navigation. A paused player is kept.
        if (mediaPlayer != null && mediaPlayer.isPlaying()){
            cleanup();
        }
    }



    @Override
    public void onDetach()
    {
        super.onDetach();
        cleanup();
    }

    public void cleanup()
    {
        // The runnables are removed before the release so that neither touches a released or null
        // player afterwards.
        mHandler.removeCallbacks(mUpdateTimeTask);
        mHandler.removeCallbacks(mUpdateDownloadProgress);
        if (getMediaPlayer() != null)
        {
            getMediaPlayer().release();
        }
        mediaPlayer = null;
    }

    public void onEventMainThread(final DownloadComplete e)
    {
        // Events for other downloads are ignored. Before prepareSong, audioUrl is null and never
        // matches.
        if (e.uri.equals(audioUrl))
        {
            // start progressbar update
            mHandler.postDelayed(mUpdateDownloadProgress,100);
        }
    }


  private void updateDuration()
  {
    // Needs a live player. It is reached from the time task and onPrepared, and both stop after
    // cleanup.
    long totalDuration = getMediaPlayer().getDuration();
    long currentDuration = getMediaPlayer().getCurrentPosition();

    // Displaying Total Duration time
    songTotalDurationLabel.setText("" + milliSecondsToTimer(totalDuration));
    // Displaying time completed playing
    songCurrentDurationLabel.setText("" + milliSecondsToTimer(currentDuration));

    // Updating progress bar
    int progress = getProgressPercentage(currentDuration, totalDuration);
    songProgressBar.setProgress(progress);
  }
}
