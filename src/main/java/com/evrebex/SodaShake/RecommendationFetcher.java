/*
 * Downloads one recommendation text file on a background thread and splits it into six
 * '+'-separated fields, which go into RecommendationLoader's static fields. It then loads the
 * image named by the third field. A failure at any stage clears the shared available flag, but the
 * later stages still run.
 */
package com.evrebex.SodaShake;

import android.graphics.drawable.Drawable;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;

final class RecommendationFetcher extends Thread
{
	final RecommendationLoader owner;
	
	RecommendationFetcher(RecommendationLoader owner) { this.owner = owner; }
	
	@Override
	public final void run()
	{
		try
		{					
			// fileIndex is set by startFetch before the thread starts, so the request names one of
			// 21 files, numbered 0 to 20.
			URLConnection connection = new URL("http://www.soda-apps.example/Recommendation/" + owner.fileIndex + ".txt").openConnection();
			try(BufferedInputStream bufferedInputStream = new BufferedInputStream(connection.getInputStream()))
			{
				ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(80);
				int current = 0;
				while((current = bufferedInputStream.read()) != -1) byteArrayBuffer.append(current);
				this.owner.content = EncodingUtils.getString(byteArrayBuffer.toByteArray(), "UTF-8");
			}
		} catch(Exception e) { RecommendationLoader.available = false; }
		
		try
		{			
			// Fields are separated by '+'
			owner.content = owner.content.trim();			
			// For example, "Name+pkg+img+link+msg+cat" yields six entries. With fewer than six,
			// indexing throws and the exception is caught below, leaving the fields assigned
			// before it in place.
			String[] recommendedData = owner.content.split("\\+");			
			RecommendationLoader.appName = recommendedData[0];
			RecommendationLoader.packageName = recommendedData[1];
			RecommendationLoader.imageUrl = recommendedData[2];
			RecommendationLoader.linkUrl = recommendedData[3];
			RecommendationLoader.message = recommendedData[4];
			RecommendationLoader.category = recommendedData[5];
			// A recommendation for this same app is marked unavailable.
			if(RecommendationLoader.packageName.equals(owner.ownPackage)) RecommendationLoader.available = false;
		} catch(Exception e) { RecommendationLoader.available = false; }

		// Runs even after a parse failure; if imageUrl is null, the URL constructor throws and
		// available is cleared again.
		try(InputStream imageStream = (InputStream) new URL(RecommendationLoader.imageUrl).getContent()) { RecommendationLoader.image = Drawable.createFromStream(imageStream, "src name"); }
		catch(Exception e) { RecommendationLoader.available = false; }		
		
		System.err.println(RecommendationLoader.available);
	}
}
