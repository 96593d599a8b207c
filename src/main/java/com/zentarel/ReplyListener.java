/*
 * Callback through which TunnelClient hands over a reply text and an error code.
 */
package com.zentarel;

public interface ReplyListener {
	public void onReply(String list, int error);
}
