/*
 * A builder collects a banner's fields. build turns them into a ReEngagement with reid "host" and
 * inserts it through ReEngagementDao. Each call to build stores one more row.
 */
package com.calldorado.android.ui.views.reengagement;

import android.content.Context;

import com.calldorado.android.db.dao.ReEngagementDao;
import com.calldorado.data.ReEngagement;

import java.util.Date;

/** A re-engagement banner the host app hands to the SDK; {@link Builder#build} stores it. */
public class ReEngagementBanner {

	public static class Builder {
		private final String name;
		/**
		 * The url and message default to empty strings rather than null.
		 */
		private String url = "";
		private String message = "";
		private byte[] image;
		private int imageId;
		private Date[] dates;

		public Builder(String name) {
			this.name = name;
		}

		public Builder setUrl(String url) {
			this.url = url;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setImage(byte[] image) {
			this.image = image;
			return this;
		}

		public Builder setImageId(int imageId) {
			this.imageId = imageId;
			return this;
		}

		/** {start, end} */
		public Builder setDates(Date[] dates) {
			this.dates = dates;
			return this;
		}

		public ReEngagement build(Context context) {
			ReEngagement banner = new ReEngagement("host", name, url, message,
					dates != null ? dates[0].getTime() : 0, dates != null ? dates[1].getTime() : Long.MAX_VALUE, image, imageId);
			// The returned row id is not used, so a failed insert still returns the banner.
			ReEngagementDao.getInstance(context).insertReEngagement(banner);
			return banner;
		}
	}
}
