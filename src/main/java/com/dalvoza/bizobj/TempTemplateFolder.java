/*
 * Orders envelopes by their template definition name, descending, rejecting null envelopes with
 * IllegalArgumentException; for example, "Beta" against "Alpha" gives a negative result, so "Beta"
 * sorts first.
 */
package com.dalvoza.bizobj;

public class TempTemplateFolder extends TempFolder {

	//region Comparator
	@Override
	public int compare(Envelope lhs, Envelope rhs) {

		if (null == lhs)
			throw new IllegalArgumentException("lhs must be non-null." );
		if (null == rhs)
			throw new IllegalArgumentException("rhs must be non-null." );

		int desc = -1;// descending order
		String ld = lhs.getEnvelopeTemplateDefinition().getName();
		String rd = rhs.getEnvelopeTemplateDefinition().getName();
		return (ld.compareTo(rd) * desc);
	}
	//endregion
}
