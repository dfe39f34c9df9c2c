/*
 * Collects one user's teller report figures: a paragon count, a paragon amount total and one
 * running total per payment type id. addPayment creates the TellerReportPayment for an id the
 * first time it appears and adds to it after that. The count and the amount are updated by
 * separate calls.
 */
package holder;

import helper.Payment;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.Users;

public class TellerReportUser {
	private Users user;
	private int paragonCount=0;
	private Number paragonAmount=Number.ZERO;
	private Map<Long,TellerReportPayment> payments=new HashMap<Long, TellerReportPayment>();
	
	public TellerReportUser(Users user) {
		this.user=user;
	}

	public void addPayment(Payment payment) {
		long pId = payment.getPaymentType().getId();
		// Example: two payments of 5 and 3 with type id 2 leave a single entry for id 2 that holds
		// 8.
		if (payments.containsKey(pId)) {
			payments.get(pId).addPayment(payment.getAmount());
		}else {
			payments.put(pId, new TellerReportPayment(payment.getPaymentType(), payment.getAmount()));
		}
	}

	public Users getUser() {
		return user;
	}

	public Set<Long> getPaymentsKeySet() {
		return payments.keySet();
	}

	public TellerReportPayment getPayment(Long paymentId) {
		return payments.get(paymentId);
	}

	public void addParagon() {
		paragonCount++;
	}

	public int getParagonCount() {
		return paragonCount;
	}

	public void addParagonAmount(Number amount) {
		paragonAmount=paragonAmount.add(amount);
	}

	public Number getParagonAmount() {
		return paragonAmount;
	}

}
