package com.dalvoza.bizobj;

/**
 * Plan ids here are Strings, while Account returns its billing plan id as a UUID.
 */
public abstract class BillingPlan {

	public enum PaymentMethod {
		CREDITCARD, PURCHASEORDER, PREMIUM, FREEMIUM, APP_STORE
	}
	
	public enum PaymentCycle {
		MONTHLY, ANNUALLY
	}

	/**
	 * Returns the plan id.
	 */
	public abstract String getPlanId();

	/**
	 * Returns the plan name.
	 */
	public abstract String getName();
	
	/**
	 * Returns the payment cycle.
	 */
	public abstract PaymentCycle getPaymentCycle();
	
	/**
	 * Returns the payment method.
	 */
	public abstract PaymentMethod getPaymentMethod();




}
