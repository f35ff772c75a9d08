/*
 * Wraps one MediaPlayer for the fizzing sound; every method does nothing if create returned null
 * or after release.
 */
package com.evrebex.SodaShake;

import android.content.Context;
import android.media.MediaPlayer;

public final class SoundPlayer
{
	public SoundPlayer(Context context)
	{
		// Holds the application context rather than the caller's context.
		this.context = context.getApplicationContext();
		this.player = MediaPlayer.create(this.context, R.raw.fizzing);
		if(this.player != null) this.player.setVolume(1.0f, 1.0f);
	}
	
	public final void pausePlayback() { if(this.player != null && this.player.isPlaying()) this.player.pause(); }
	/**
	 * Rewinds before starting, so each play begins from the start; it does nothing while already
	 * playing.
	 */
	public final void playFromStart() { if(this.player != null && !this.player.isPlaying()) { this.player.seekTo(0); this.player.start(); } }
	/**
	 * Setting the field to null turns later calls into no-ops.
	 */
	public final void release() { if(this.player != null) { this.player.release(); this.player = null; } }
	
	private MediaPlayer player;
	private Context context;
}
