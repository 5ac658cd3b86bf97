/*
 * Streams an audio URL through a MediaPlayer inside an inflated player layout that has a
 * play/pause button, elapsed and total time labels and a seek bar scaled 0 to 100. setContentURL
 * must run before initView, which inflates the layout, builds the player and prepares it
 * asynchronously. The controls stay disabled until the prepared callback records the duration and
 * sets isReady. While playing, a Handler reruns the progress refresh once per second, buffering
 * fills the bar's secondary progress, and completion rewinds to the start. Detaching from the
 * window stops, releases and nulls the player, after which updatePlayer can rebuild it with the
 * same URL.
 */
package com.elrito.zdnet.fragments.storydetail;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrito.zdnet.MainActivity;
import com.elrito.zdnet.R;

import java.io.IOException;
import java.text.DecimalFormat;

import org.holoeverywhere.widget.SeekBar;

public class PodcastPlayer extends LinearLayout implements MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener {

	
	
	public PodcastPlayer(Context context) {
		super(context);
	}
	public PodcastPlayer(Context context, AttributeSet attrs){
	    super(context, attrs);
	}
	
	
	
	/**
	 * The pattern gives at least two integer digits, so 5 formats as 05; it is used for every part
	 * of the time labels.
	 */
	private DecimalFormat df = new DecimalFormat("#00.###");
	/**
	 * Set true only in the prepared callback and reset in updatePlayer; it gates the play button
	 * and whether onDetachedFromWindow calls stop.
	 */
	private boolean isReady = false;

	private ImageButton mPlayButton;
	private TextView mStartingTextView;
	private TextView mEndingtextView;
	private SeekBar mSeekBar;

	private int mediaFileLengthInMilliseconds; // this value contains the song duration in milliseconds.
	private MediaPlayer mediaPlayer;
	/**
	 * Runs the once-per-second progress refresh on the thread that created this view; its pending
	 * callbacks are cleared on detach.
	 */
	private final Handler handler = new Handler();
	private String contentURL;
	/**
	 * Splits milliseconds into hours, minutes and seconds: 3725000 gives 3725 s, so 1 h, 2 min and
	 * 5 s, shown as 01:02:05. Integer division drops fractions of a second.
	 */
	private String createTimeString(int duration) {
		int totalSeconds = duration / 1000;
		int hours = totalSeconds / 3600;
		int minutes = totalSeconds % 3600 / 60;
		int seconds = totalSeconds % 60;
		return df.format(hours) + ":" + df.format(minutes) + ":"
				+ df.format(seconds);
	}

	/**
	 * Does nothing until the views from initView and a player exist. Progress is the position as a
	 * percentage of the duration, so 30000 of 120000 ms sets 25.
	 */
	private void updateCurrentView() {
		if (mStartingTextView != null
				&& mEndingtextView != null
				&& mSeekBar != null
				&& mediaPlayer != null) {

			mStartingTextView.setText(createTimeString(mediaPlayer
					.getCurrentPosition()));
			mEndingtextView
					.setText(createTimeString(mediaFileLengthInMilliseconds));

			mSeekBar.setProgress((int) ((float) mediaPlayer
					.getCurrentPosition()
					/ mediaFileLengthInMilliseconds * 100));
		}
	}

	/**
	 * Refreshes once now and, only while playing, schedules itself again in 1000 ms, so the loop
	 * ends by itself after a pause or completion.
	 */
	private void primarySeekBarProgressUpdater() {
		updateCurrentView();

		if (mediaPlayer.isPlaying()) {
			Runnable updater = new Runnable() {
				public void run() {
					primarySeekBarProgressUpdater();
				}
			};
			handler.postDelayed(updater, 1000);
		}
	}

	/**
	 * Precondition: the context is a MainActivity and setContentURL has supplied the URL, which
	 * setDataSource reads here.
	 */
	public void initView(){

		View v = ((MainActivity)getContext()).getLayoutInflater().inflate(R.layout.component_player, this);

		mPlayButton = (ImageButton) v.findViewById(R.id.playButton);
		mPlayButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks before preparation finishes are ignored, since start and pause need a
				// prepared player.
				if(isReady){
					if (!mediaPlayer.isPlaying()) {
						mediaPlayer.start();
						mPlayButton.setImageResource(R.drawable.podcast_player_pause);
					} else {
						mediaPlayer.pause();
						mPlayButton.setImageResource(R.drawable.podcast_player_play);
					}

					primarySeekBarProgressUpdater();
				}
			}
		});
		mStartingTextView = (TextView) v.findViewById(R.id.starttv);
		mEndingtextView = (TextView) v.findViewById(R.id.endtv);
		mSeekBar = (SeekBar) v.findViewById(R.id.seekBarPodcast);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (fromUser) {
					// Maps the 0 to 100 bar back to milliseconds. Dividing first drops the
					// remainder, so for 123456 ms and progress 50 the seek goes to 1234 * 50 =
					// 61700 ms.
					int playPositionInMillisecconds = (mediaFileLengthInMilliseconds / 100) * seekBar.getProgress();
					mediaPlayer.seekTo(playPositionInMillisecconds);
					updateCurrentView();
				}

			}
		});
		
		mSeekBar.setEnabled(false);
		mPlayButton.setEnabled(false);

		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnCompletionListener(this);

		try {
			mediaPlayer.setDataSource(contentURL);
			// Preparation runs in the background; the seek bar and button remain disabled until
			// onPrepared runs.
			mediaPlayer.prepareAsync();

			mediaPlayer
			.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					mPlayButton.setEnabled(true);
					mSeekBar.setEnabled(true);

					mediaFileLengthInMilliseconds = mp.getDuration();
					updateCurrentView();
					// A maximum of 100 matches the percentage computed in updateCurrentView and
					// the buffering percent.
					mSeekBar.setMax(100);
					mSeekBar.setProgress(0);
					isReady = true;

				}
			});
		} catch (IllegalArgumentException e) {
			// Failures are only printed; isReady stays false, so the disabled controls remain
			// unusable.
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	public void setContentURL(String podcast){
		this.contentURL = podcast;
	}
	
	
	
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// percent is the share of the stream buffered, on the same 0 to 100 scale as the bar.
		mSeekBar.setSecondaryProgress(percent);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Restores the play icon and rewinds, so the next click on play starts from the beginning.
		mPlayButton.setImageResource(R.drawable.podcast_player_play);
		mediaPlayer.pause();
		mediaPlayer.seekTo(0);
	}
	
	/**
	 * Called when the story leaves the screen. It pauses without releasing, so playback can resume
	 * from the same position.
	 */
	public void viewDidDisappear(){
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			mPlayButton.setImageResource(R.drawable.podcast_player_play);
		}
	}
	@Override
	protected void onDetachedFromWindow() {
		// stop is called only once the player is prepared; before that, the player is released
		// without it.
		if (isReady) {
			mediaPlayer.stop();
		}
		// Drops the pending refresh so it cannot reach the player after release.
		handler.removeCallbacksAndMessages(null);
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		// Nulling the field is what lets updatePlayer recreate the player after the view is
		// attached again.
		mediaPlayer = null;
		super.onDetachedFromWindow();
	}
	
	/**
	 * Rebuilds only after the player was released on detach. It repeats initView's setup without
	 * inflating again, so initView must have run first to find the button and seek bar.
	 */
	public void updatePlayer(){
		if(mediaPlayer==null){
			mPlayButton.setImageResource(R.drawable.podcast_player_play);	
			isReady = false ;
			
			mSeekBar.setEnabled(false);
			mPlayButton.setEnabled(false);

			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnCompletionListener(this);

			try {
				mediaPlayer.setDataSource(contentURL);
				mediaPlayer.prepareAsync();

				mediaPlayer
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					public void onPrepared(MediaPlayer mp) {
						mPlayButton.setEnabled(true);
						mSeekBar.setEnabled(true);

						mediaFileLengthInMilliseconds = mp.getDuration();
						updateCurrentView();
						mSeekBar.setMax(100);
						mSeekBar.setProgress(0);
						isReady = true;

					}
				});
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	


}
