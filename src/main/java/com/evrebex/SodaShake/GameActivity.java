/*
 * Runs one shake round on screen. onCreate wires accelerometer samples through a
 * ShakeSensorListener into a ShakeScorer, which is given this activity and the vibrator, and it
 * starts the recommendation fetch. The listener is registered only between onResume and onPause,
 * and onPause also stops the sound and the vibration. startTimer plays the sound from the start
 * and runs the countdown. finishRound stops listening, sound and vibration, shows the score, and
 * then shows the recommendation panel if the loader's static fields hold a recommendation.
 */
package com.evrebex.SodaShake;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class GameActivity extends Activity
{
	// How long a round lasts from its first strong shake
	static final long ROUND_MILLIS = 10000;

	private SensorManager sensorManager;
	private Sensor accelerometer;
	private SoundPlayer soundPlayer;
	private ShakeScorer scorer;
	private ShakeSensorListener sensorListener;
	/**
	 * Package-visible so that tests can join its fetch thread.
	 */
	RecommendationLoader recommendationLoader;
	private TextView scoreView, timerView;
	private View recommendPanel;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game);
		this.scoreView = findViewById(R.id.score);
		this.timerView = findViewById(R.id.timer);
		this.recommendPanel = findViewById(R.id.recommend);

		this.sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		this.accelerometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		this.soundPlayer = new SoundPlayer(this);
		this.scorer = new ShakeScorer(this, (Vibrator) getSystemService(VIBRATOR_SERVICE));
		this.sensorListener = new ShakeSensorListener(this.scorer);

		this.recommendationLoader = new RecommendationLoader();
		this.recommendationLoader.startFetch();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Samples arrive only while the screen is in front; onPause undoes this.
		this.sensorManager.registerListener(this.sensorListener, this.accelerometer, SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		this.sensorManager.unregisterListener(this.sensorListener);
		this.soundPlayer.pausePlayback();
		this.scorer.stopVibration();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The sound player is released only here, so onPause can pause it and keep it.
		this.soundPlayer.release();
	}

	public final void startTimer()
	{
		this.soundPlayer.playFromStart();
		// Each call starts a new countdown that ticks every second. onTick rounds the remaining
		// time up, so 9800 ms shows 10 and 4001 ms shows 5. Ticks show 1 or more, and onFinish
		// writes the 0.
		new CountDownTimer(ROUND_MILLIS, 1000)
		{
			@Override
			public void onTick(long millisUntilFinished) { timerView.setText(String.valueOf((millisUntilFinished + 999) / 1000)); }

			// The next sample then ends the round
			@Override
			public void onFinish() { timerView.setText("0"); scorer.active = true; }
		}.start();
	}

	public final void finishRound()
	{
		this.scorer.active = false;
		this.sensorManager.unregisterListener(this.sensorListener);
		this.scorer.stopVibration();
		this.soundPlayer.pausePlayback();
		// The score is shown only here, so the view stays empty while the round runs.
		this.scoreView.setText(String.valueOf(this.scorer.score));
		// Both checks are needed because available can still be true while no image has been set
		// yet.
		if(RecommendationLoader.available && RecommendationLoader.image != null) showRecommendation();
	}

	private void showRecommendation()
	{
		((ImageView) findViewById(R.id.r_icon)).setImageDrawable(RecommendationLoader.image);
		((TextView) findViewById(R.id.r_title)).setText(RecommendationLoader.appName);
		((TextView) findViewById(R.id.r_desc)).setText(RecommendationLoader.message);
		findViewById(R.id.r_download).setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(RecommendationLoader.linkUrl))));
		findViewById(R.id.r_cancel).setOnClickListener(v -> this.recommendPanel.setVisibility(View.GONE));
		this.recommendPanel.setVisibility(View.VISIBLE);
	}
}
