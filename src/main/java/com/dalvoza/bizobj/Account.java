package com.dalvoza.bizobj;

import java.util.Date;
import java.util.UUID;

/**
 * Holds no state of its own; every value comes from a subclass.
 */
public abstract class Account {

	/**
	 * Envelope counts are ints. This class does not relate sent to allowed.
	 */
	public abstract static class BillingPeriod {
		/**
		 * Billing period start date
		 * 
		 * @return
		 */
		public abstract Date getStart();

		/**
		 * Billing period end date
		 * 
		 * @return
		 */
		public abstract Date getEnd();

		/**
		 * the number of envelopes allowed
		 * 
		 * @return
		 */
		public abstract int getEnvelopesAllowed();

		/**
		 * the number of envelopes sent within this period
		 * 
		 * @return
		 */
		public abstract int getEnvelopesSent();

	}

	/**
	 * Return the account id
	 * 
	 * @return
	 */
	public abstract UUID getAccountId();

	/**
	 * Return the account name
	 * 
	 * @return
	 */
	public abstract String getName();

	/**
	 * the current billing period
	 * 
	 * @return
	 */
	public abstract BillingPeriod getBillingPeriod();

	/**
	 * the current billing plan id
	 * 
	 * @return
	 */
	public abstract UUID getCurrentBillingPlanId();

	/**
	 * Forgotten password question count
	 * 
	 * @return
	 */
	public abstract int getForgottenPasswordQuestionCount();
}
