/*
 * Abstract in-app or subscription product whose identity is its product ID alone: final equals and
 * hashCode compare only getProductId, so two products with one ID but different prices or titles
 * are equal.
 */
package com.dalvoza.bizobj;

import java.util.Currency;

public abstract class Product {

	public enum Type {
		INAPP, SUBS;
	}

	public abstract String getProductId();

	public abstract Type getType();

	public abstract String getTitle();

	public abstract String getDescription();

	public abstract Currency getCurrency();

	public abstract float getPrice();

	public abstract int getQuantity();

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + getProductId().hashCode();
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof Product))
			return false;
		Product other = (Product) obj;
		// getProductId must not return null here or in hashCode, or a NullPointerException is
		// thrown.
		return getProductId().contentEquals(other.getProductId());
	}
}
