/*
 * Holds a player's session count, average session length, days since last play and purchase count.
 */
package kr.co.callalin.npaccount.auth.result.model;

/**
 * Play Games의 플레이어 통계.
 */
public class NXToyGooglePlayerStats {
	public int numberOfSessions;
	public float averageSessionLength;
	public int daysSinceLastPlayed;
	public int numberOfPurchases;
}
