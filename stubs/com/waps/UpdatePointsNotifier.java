/*
 * Stand-in for the com.waps offer-wall and points SDK, which no registry serves: the callbacks
 * through which AppConnect reports the user's points.
 */
package com.waps;

public interface UpdatePointsNotifier {

	/** The points server's answer: the user's total after the request. */
	void getUpdatePoints(String currencyName, int pointTotal);

	/** The request failed; the total stays as it was. */
	void getUpdatePointsFailed(String error);
}
