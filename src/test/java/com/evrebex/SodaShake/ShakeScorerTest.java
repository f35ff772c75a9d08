/*
 * Feeds a fresh ShakeScorer one speed per step and checks the points each speed gives: 100 costs
 * nothing before shaking began but 1 after it, 1000 gives 2, 2000 and 3000 give 5, 4000 gives 7,
 * 6000 gives 9 and 8000 gives 11, for 38 in all.
 */
package com.evrebex.SodaShake;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShakeScorerTest
{
	@Test
	public void speedBandsGiveTheirPointsAndStillnessCostsOnlyOnceShakingBegan() throws InterruptedException
	{
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		ShakeScorer scorer = new ShakeScorer(activity, (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
		float[] speeds = {100, 1000, 2000, 3000, 4000, 6000, 8000, 100};
		int[] deltas = {0, 2, 5, 5, 7, 9, 11, -1};
		for(int i = 0; i < speeds.length; i++)
		{
			scorer.updateScore(speeds[i]);
			assertEquals("speed " + speeds[i], deltas[i], scorer.lastDelta);
		}
		assertEquals(38, scorer.score);
		activity.recommendationLoader.fetchThread.join();
	}
}
