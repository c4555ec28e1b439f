/*
 * Stand-in for the ad SDK's PostResult (jp.co.jalnelin.core.tracking), which no registry serves
 * here: the outcome of one AdPostTask post.
 */
package jp.co.jalnelin.core.tracking.net;

public class PostResult {
	public int statusCode;

	// The task is not needed here: the result only carries its status.
	public PostResult(AdPostTask task) {
	}

	// A post that failed before any answer has no HTTP status: -1 marks it.
	public void setFailed() {
		statusCode = -1;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
