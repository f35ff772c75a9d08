/*
 * Turns each sampled shake intensity into score points. The first strong shake starts the game
 * timer and a repeating vibration, and while active is set the activity is told to finish the
 * round.
 */
package com.evrebex.SodaShake;

import android.os.Vibrator;

public final class ShakeScorer
{	
	private GameActivity activity;
	private Vibrator vibrator;
	public boolean active = false, shakeDetected = false, canVibrate = true;
	
	public int score;
	public int lastDelta = 0;

	public ShakeScorer(GameActivity act, Vibrator vib)
	{
		this.activity = act;
		this.vibrator = vib;
	}
			
	public final void notifyIfActive()
	{
		if(this.active) this.activity.finishRound();
	}
	
	public final void updateScore(float deltaSquared)
	{
		int delta = 0;		
		
		// The first strong shake starts the round and the vibration
		if(deltaSquared > 2500.0f)
		{
			this.shakeDetected = true;
			// canVibrate limits the timer start and the vibration to once per scorer.
			if(this.canVibrate) { activity.startTimer(); vibrateDevice(); this.canVibrate = false; }
		}			
		
		// For example, 2000 gives 5 and 9000 gives 11. Exact boundaries such as 1500 or 3500, and
		// anything up to 500, fall through to -1 once a shake has been seen, or 0 before that.
		if(deltaSquared > 500.0f && deltaSquared < 1500.0f) delta = 2;
		else if(deltaSquared > 1500.0f && deltaSquared < 3500.0f) delta = 5;
		else if(deltaSquared > 3500.0f && deltaSquared < 5000.0f) delta = 7;
		else if(deltaSquared > 5000.0f && deltaSquared < 7500.0f) delta = 9;
		else if(deltaSquared > 7500.0f) delta = 11;
		else if(this.shakeDetected) delta = -1;
		this.score += delta;
		this.lastDelta = delta;
	}
	
	private void vibrateDevice()
	{	
		// Repeats until stopVibration() is called
		if(this.shakeDetected) this.vibrator.vibrate(new long[]{35, 35}, 0);
	}	
	
	public final void stopVibration()
	{		
		this.vibrator.cancel();
	}
}
