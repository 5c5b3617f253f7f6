/*
 * Abstract purchase record whose equality and hash depend only on its order ID, fixed by final
 * methods that subclasses cannot change; product, state, token and signature play no part.
 */
package com.dalvoza.bizobj;

public abstract class Purchase {

	public abstract String getOrderId();

	public abstract Product getProduct();

	public abstract int getState();

	public abstract String getToken();

	public abstract String getSignature();

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + getOrderId().hashCode();
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof Purchase))
			return false;
		Purchase other = (Purchase) obj;
		return getOrderId().contentEquals(other.getOrderId());
	}
}
