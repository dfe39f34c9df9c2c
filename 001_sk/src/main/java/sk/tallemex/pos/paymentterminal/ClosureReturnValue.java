/*
 * Carries the totals from a terminal closure, with debit and credit counts and amounts as tallied
 * by the pinpad and, separately, by the host. createErrorState gives a not-ready value whose
 * message is set and whose totals stay at zero. create gives a ready value with an empty message
 * and the eight totals as passed. The getters return the stored fields.
 */
package sk.tallemex.pos.paymentterminal;

import sk.tallemex.math.Number;

public class ClosureReturnValue extends ReturnValue{

	/**
	 * These defaults of zero counts and Number.ZERO amounts are what an error-state value reports.
	 */
	private int pinpadDebitsCount = 0;
	private Number pinpadDebitsAmount = Number.ZERO;
	private int pinpadCreditsCount = 0;
	private Number pinpadCreditsAmount = Number.ZERO;
	private int hostDebitsCount = 0;
	private Number hostDebitsAmount = Number.ZERO;
	private int hostCreditsCount = 0;
	private Number hostCreditsAmount = Number.ZERO;
	
	public static ClosureReturnValue createErrorState(String errorMessage){
		ClosureReturnValue value = new ClosureReturnValue();
		value.errorMessage = errorMessage;
		// The inherited no-argument constructor sets ready to true, so it has to be cleared here.
		value.ready = false;
		
		return value;
	}
	
	/**
	 * Arguments are stored without checks, so a null amount comes back null from its getter.
	 */
	public static ClosureReturnValue create(int pinpadDebitsCount, Number pinpadDebitsAmount,
											int pinpadCreditsCount, Number pinpadCreditsAmount,
											int hostDebitsCount, Number hostDebitsAmount,
											int hostCreditsCount, Number hostCreditsAmount){
													
		ClosureReturnValue value = new ClosureReturnValue();
		value.errorMessage = "";
		value.ready = true;
		value.pinpadDebitsCount = pinpadDebitsCount;
		value.pinpadDebitsAmount = pinpadDebitsAmount;
		value.pinpadCreditsCount = pinpadCreditsCount;
		value.pinpadCreditsAmount = pinpadCreditsAmount;
		value.hostDebitsCount = hostDebitsCount;
		value.hostDebitsAmount = hostDebitsAmount;
		value.hostCreditsCount = hostCreditsCount;
		value.hostCreditsAmount = hostCreditsAmount;
	
		return value;
	}

	public Number getHostCreditsAmount() {
		return hostCreditsAmount;
	}

	public int getHostCreditsCount() {
		return hostCreditsCount;
	}

	public Number getHostDebitsAmount() {
		return hostDebitsAmount;
	}

	public int getHostDebitsCount() {
		return hostDebitsCount;
	}

	public Number getPinpadCreditsAmount() {
		return pinpadCreditsAmount;
	}

	public int getPinpadCreditsCount() {
		return pinpadCreditsCount;
	}

	public Number getPinpadDebitsAmount() {
		return pinpadDebitsAmount;
	}

	public int getPinpadDebitsCount() {
		return pinpadDebitsCount;
	}

	
}
