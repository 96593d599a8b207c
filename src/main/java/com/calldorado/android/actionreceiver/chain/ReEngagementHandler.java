/*
 * Builds a re-engagement banner from the extras of a DYNAMIC_RE_ENGAGEMENT broadcast, and unlike
 * the other handlers it does not check isValid. A missing url or message becomes an empty string.
 * Image bytes and image id are set only when present and nonzero, and dates only when start and
 * end are both nonzero. An intent with the matching action but no extras is still passed to the
 * next handler.
 */
package com.calldorado.android.actionreceiver.chain;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zentarel.Logger;
import com.calldorado.android.ui.views.reengagement.ReEngagementBanner;

import java.util.Date;

/**
 * 
 * Handles the given intent from a broadcast receiver by processing the
 * dynamic re-engagement action:
 * <ul>
 * <li>calls the RE banner builder.</li>
 * <li>Delegating the intent to the {@link IntentChainHandler#nextHandler} if
 * the action didn't match</li>
 * </ul>
 * 
 *
 */
public class ReEngagementHandler extends IntentChainHandler{
	
	private static final String TAG = "KBI";

	public ReEngagementHandler(Context context) {
		super(context);

	}

	@Override
	public final void handleIntent(Intent intent){
		if(intent.getAction().equals("com.calldorado.android.intent.DYNAMIC_RE_ENGAGEMENT")){
			Logger.logDebug(TAG, " processing intent ...");
			currentIntent = intent;

			String corePackage = intent.getPackage();
			Logger.logDebug(TAG, "Intent package: " + corePackage);

			if(intent.getExtras() != null){
				Bundle b = intent.getExtras();
				String name = b.getString("name");
				String url = b.getString("url");
				String message = b.getString("message");
				// Zero means no image id; missing start and end dates also read as 0 through
				// getLong's default.
				int imageId = b.getInt("image_id",0);

				long start = b.getLong("start_date");
				long end = b.getLong("end_date");
				byte[] imageByteArray = b.getByteArray("image");

				ReEngagementBanner.Builder reBannerBuilder = new ReEngagementBanner.Builder(name);

				if(url != null){
					reBannerBuilder = reBannerBuilder.setUrl(url);
				}
				else {
					reBannerBuilder = reBannerBuilder.setUrl("");
				}

				if(message != null){
					reBannerBuilder = reBannerBuilder.setMessage(message);
				}
				else{
					reBannerBuilder = reBannerBuilder.setMessage("");
				}

				if(imageByteArray != null && imageByteArray.length > 0){
					reBannerBuilder = reBannerBuilder.setImage(imageByteArray);
				}

				if(imageId != 0){
					reBannerBuilder = reBannerBuilder.setImageId(imageId);
				}

				// Example: start 1000 with end 0 leaves dates unset; two nonzero values set a
				// two-element array ordered start, end.
				if(start != 0 && end != 0){
					reBannerBuilder = reBannerBuilder.setDates(new Date[]{new Date(start), new Date(end)});
				}

				reBannerBuilder.build(context.getApplicationContext());

				String fromTag = "from";
				// The "from" extra is only logged and does not affect the banner.
				String from = b.getString(fromTag);
				Logger.logInfo(TAG, "Comes from " + from);
			}
			else if(nextHandler != null){
				nextHandler.handleIntent(intent);
			}

		}
		else if(nextHandler != null){
			nextHandler.handleIntent(intent);
		}
	}

}
