/*
 * Drives GameActivity through Robolectric. startGame adds an accelerometer to the sensor manager,
 * gives the fizzing sound a 60-second length, captures the MediaPlayer the activity creates,
 * launches the activity and takes the vibrator's shadow. Tests feed samples with send or shake.
 * idle advances the main looper's clock, which runs the countdown and also spaces the samples.
 * After each test the launch's recommendation fetch is joined, so it does not run on into the next
 * test.
 */
package com.evrebex.SodaShake;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

// Robolectric stands in for the phone: its accelerometer, vibrator and media player
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest
{
	private Sensor accelerometer;
	private ShadowSensorManager sensors;
	private MediaPlayer player;
	private ActivityController<GameActivity> controller;
	private GameActivity activity;
	private ShadowVibrator vibrator;
	private float lastValue;

	@Before
	public void startGame()
	{
		Context app = RuntimeEnvironment.getApplication();
		this.sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		this.accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		this.sensors.addSensor(this.accelerometer);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.evrebex.SodaShake/" + R.raw.fizzing), new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((created, shadow) -> this.player = created);
		this.controller = Robolectric.buildActivity(GameActivity.class).setup();
		this.activity = this.controller.get();
		this.vibrator = shadowOf((Vibrator) this.activity.getSystemService(Context.VIBRATOR_SERVICE));
	}

	@After
	public void waitForTheFetch() throws InterruptedException
	{
		// Joining a thread that never started returns at once, so this also holds when the launch
		// skipped the fetch.
		this.activity.recommendationLoader.fetchThread.join();
	}

	private void send(float x) { this.sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(this.accelerometer, new float[]{x, 0, 0}).build()); }

	// Sends a sample 200 ms after the last one, whose shake speed is the given one
	private void shake(float speed)
	{
		idle(200);
		// For example, shake(3000) adds 60 to x, and shake(0) repeats the last x.
		this.lastValue += speed / 50;
		send(this.lastValue);
	}

	private static void idle(long millis) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis)); }

	private String text(int id) { return ((TextView) this.activity.findViewById(id)).getText().toString(); }

	@Test
	public void startingShowsTheGameAndListensToTheAccelerometer()
	{
		assertEquals(1, this.sensors.getListeners().size());
		assertTrue(this.sensors.hasListener(this.sensors.getListeners().get(0), this.accelerometer));
		assertEquals("", text(R.id.score));
		assertFalse(this.player.isPlaying());
	}

	@Test
	public void aRoundRunsFromItsFirstShakeToItsShownScore()
	{
		shake(1000);
		assertFalse(this.vibrator.isVibrating());
		// 3000 is the first strong shake; 1000 was not strong enough. The vibrator waits 35 ms,
		// vibrates 35 ms and repeats from index 0, and the sound begins.
		shake(3000);
		assertTrue(this.vibrator.isVibrating());
		assertArrayEquals(new long[]{35, 35}, this.vibrator.getPattern());
		assertEquals(0, this.vibrator.getRepeat());
		assertTrue(this.player.isPlaying());

		shake(8000);
		// The countdown's first tick showed (10000 + 999) / 1000 = 10, and no full second has
		// passed since then.
		assertEquals("10", text(R.id.timer));
		shake(0);
		idle(GameActivity.ROUND_MILLIS);
		assertEquals("0", text(R.id.timer));
		assertEquals("", text(R.id.score));
		// The countdown has ended, but the round goes on until the next sample, so the score stays
		// empty and the sound keeps playing.
		assertTrue(this.player.isPlaying());

		shake(0);
		// All five samples count, including the one that ends the round: 1000 gives 2, 3000 gives
		// 5, 8000 gives 11, and each 0 costs 1, for 16 in all.
		assertEquals(String.valueOf(2 + 5 + 11 - 1 - 1), text(R.id.score));
		assertFalse(this.vibrator.isVibrating());
		assertFalse(this.player.isPlaying());
		assertTrue(this.sensors.getListeners().isEmpty());
	}

	@Test
	public void leavingTheScreenPausesTheSoundAndTheVibration()
	{
		shake(3000);
		this.controller.pause();
		assertFalse(this.player.isPlaying());
		assertFalse(this.vibrator.isVibrating());
		assertTrue(this.sensors.getListeners().isEmpty());
	}

	@Test
	public void samplesLessThan100MillisecondsApartAreIgnored()
	{
		// The first sample comes 50 ms in and is ignored. The second comes 110 ms in and counts,
		// so the gap was not measured from the ignored sample, which came only 60 ms before it.
		idle(50);
		send(100);
		assertFalse(this.vibrator.isVibrating());
		idle(60);
		send(100);
		assertTrue(this.vibrator.isVibrating());
	}

	@Test
	public void aSecondStrongShakeDoesNotRestartTheCountdown()
	{
		shake(3000);
		// The countdown started with the first 3000. The second 3000 comes about 5.4 s later, and
		// the timer still shows 5 afterwards, where a restart would show 10.
		idle(GameActivity.ROUND_MILLIS / 2);
		shake(0);
		shake(3000);
		shake(0);
		assertEquals("5", text(R.id.timer));
	}
}
