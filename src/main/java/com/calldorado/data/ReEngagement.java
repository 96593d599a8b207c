/*
 * An immutable value, read from the server's JSON or built by a host app. Equality and hashing go
 * through toString, so two banners match when their id, name, url, message, start and end all
 * match.
 */
package com.calldorado.data;

import org.json.JSONObject;

import java.io.Serializable;

/** One re-engagement banner: a message with a link, shown between a start and an end time. */
public class ReEngagement implements Serializable {
	private final String reid;
	private final String name;
	private final String url;
	private final String message;
	private final long start;
	private final long end;
	private final byte[] image;
	private final int imageId;

	public ReEngagement(String reid, String name, String url, String message, long start, long end) {
		// No image: null bytes and id 0, the same values fromJson gives.
		this(reid, name, url, message, start, end, null, 0);
	}

	/** With the banner's image bytes and image resource id that a host app hands in. */
	public ReEngagement(String reid, String name, String url, String message, long start, long end, byte[] image, int imageId) {
		this.reid = reid;
		this.name = name;
		this.url = url;
		this.message = message;
		this.start = start;
		this.end = end;
		this.image = image;
		this.imageId = imageId;
	}

	/** {"name":…,"url":…,"message":…,"start":ms,"end":ms} */
	public static ReEngagement fromJson(JSONObject json, String reid) {
		// The id comes from the caller, not from the JSON; absent strings read as empty and absent
		// times as 0.
		return new ReEngagement(reid, json.optString("name"), json.optString("url"), json.optString("message"),
				json.optLong("start"), json.optLong("end"));
	}

	public String getReid() {
		return reid;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getMessage() {
		return message;
	}

	public long getStart() {
		return start;
	}

	public long getEnd() {
		return end;
	}

	public byte[] getImage() {
		return image;
	}

	public int getImageId() {
		return imageId;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ReEngagement)) {
			return false;
		}
		// The image bytes and image id are not part of toString, so banners that differ only in
		// their image are equal.
		return toString().equals(obj.toString());
	}

	@Override
	public int hashCode() {
		// Hashes the same text that equals compares, so the two stay consistent.
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return "ReEngagement{reid=" + reid + ", name=" + name + ", url=" + url + ", message=" + message
				+ ", start=" + start + ", end=" + end + "}";
	}
}
