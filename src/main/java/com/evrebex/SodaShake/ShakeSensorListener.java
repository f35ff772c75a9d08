/*
 * Feeds accelerometer readings to the scorer at most once every 100 ms as a rate of change, then
 * lets the scorer end the round if it is active.
 */
package com.evrebex.SodaShake;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public final class ShakeSensorListener implements SensorEventListener
{
	private ShakeScorer shakeScorer;
	
	public ShakeSensorListener(ShakeScorer scorer)
	{
		this.shakeScorer = scorer;
		// Since timing starts at construction, events in the first 100 ms are skipped.
		this.lastTime = System.currentTimeMillis();
	}
	
	private long lastTime;
	
	float lastX = 0.0f, lastY = 0.0f, lastZ = 0.0f;
	
	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {}	

	@Override
	public final void onSensorChanged(SensorEvent event)
	{		
		long currentTime = System.currentTimeMillis();
		long timeDiff = currentTime - lastTime;		
		
		// Sample at most every 100 ms
		if(timeDiff > 100)
		{
			lastTime = currentTime;		
			
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
			
			// The change in the axis sum is scaled per millisecond; for example, a change of 3
			// over 120 ms gives 3 / 120 * 10000 = 250, which is below every scoring band.
			float speed = Math.abs(x + y + z - lastX - lastY - lastZ) / timeDiff * 10000;
			
			lastX = x; lastY = y; lastZ = z;
			
			shakeScorer.updateScore(speed);	
			
			shakeScorer.notifyIfActive();
		}
	}
}
