/*
 * Contract for a billing channel; each channel echoes randNum back in its result report.
 */
package com.vellalia.mrjjfb;

public interface TradeInf {
	void pay(String payCode, int randNum);

}
