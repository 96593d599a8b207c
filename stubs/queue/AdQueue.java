package queue;

import com.calldorado.android.ad.AdBufferItem;

import java.util.ArrayList;

/**
 * Stand-in for the SDK's buffer of loaded ads (its ad loading is an ad service that can't be had
 * here): no ad is loaded, so it stays empty.
 */
public class AdQueue extends ArrayList<AdBufferItem> {

	/** The number of ads the buffer holds. */
	public int getBufferSize() {
		return size();
	}
}
