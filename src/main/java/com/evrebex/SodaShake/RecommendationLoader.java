/*
 * Holds a single recommendation in static fields that other code reads once the fetch thread has
 * filled them, and decides at random whether to fetch at all. available starts true, and nothing
 * here sets it back to true.
 */
package com.evrebex.SodaShake;

import android.graphics.drawable.Drawable;

import java.util.Random;

public final class RecommendationLoader
{
	public RecommendationLoader() { this.ownPackage = "com.evrebex.SodaShake"; }	
	
	public static Drawable image;
	public static String appName;
	public static String packageName;
	public static String imageUrl;
	public static String linkUrl;
	public static String message;
	public static String category;
	
	
	public String ownPackage = "com.evrebex.SodaShake";
	public static boolean available = true;

	public String content;
	
	
	int fileIndex;
	private Random random = new Random();
	/**
	 * The thread is created together with the loader, so it can be started once; a second
	 * startFetch throws, which is caught, and available is cleared.
	 */
	Thread fetchThread = new RecommendationFetcher(this);
	
	public final synchronized void startFetch()
	{
		fileIndex = random.nextInt(21);
		
		// A recommendation is fetched only about one time in three
		if(random.nextInt(3) == 0) try { fetchThread.start(); return; } catch(Exception e) {}
		available = false;
	}
}
