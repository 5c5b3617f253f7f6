/*
 * Names the envelope states and maps each to a status icon in three variants (regular, small,
 * white) and to a tint color. All three icon methods use the same mapping: the two sent states get
 * separate icons, both closed-voided and closed-declined share the rejected icon, and Open falls
 * through to R.drawable.none. getIconColor resolves colors through ProfileEntity's static context,
 * so that context must be available before it is called.
 */
package com.draderio.core.entity;

import com.draderio.R;

public enum EnvelopeStatus {
	Open, ClosedDeclined, ClosedVoided, SentForESignature, SentToDocuSign, ClosedFullyExecuted;
	
	/**
	 * Starts from R.drawable.none and overwrites it only for mapped states, so Open, and any state
	 * added later without a case, returns none. Switching on a null status throws
	 * NullPointerException.
	 */
	public static int getIcon(EnvelopeStatus envelopeStatus) {
		int icon = R.drawable.none; 
		switch (envelopeStatus) {
		case SentToDocuSign:
			icon = R.drawable.ico_status_sent_to; 
			break;
		case SentForESignature:
			icon = R.drawable.ico_status_sent_out; 
			break;
		case ClosedFullyExecuted:
			icon = R.drawable.ico_status_signed_approved; 
			break;
		case ClosedVoided:
		case ClosedDeclined:
			icon = R.drawable.ico_status_rejected; 
			break;
		default:
			break;
		}
		return icon;
	}
	/**
	 * Small-icon variant; its cases must stay in step with getIcon and getIconWhite.
	 */
	public static int getIconSM(EnvelopeStatus envelopeStatus) {
		int icon = R.drawable.none; 
		switch (envelopeStatus) {
		case SentToDocuSign:
			icon = R.drawable.ico_status_sent_to_sm; 
			break;
		case SentForESignature:
			icon = R.drawable.ico_status_sent_out_sm; 
			break;
		case ClosedFullyExecuted:
			icon = R.drawable.ico_status_signed_approved_sm; 
			break;
		case ClosedVoided:
		case ClosedDeclined:
			icon = R.drawable.ico_status_rejected_sm; 
			break;
		default:
			break;
		}
		return icon;
	}

	/**
	 * White-icon variant with the same state-to-icon mapping as getIcon.
	 */
	public static int getIconWhite(EnvelopeStatus envelopeStatus) {
		int icon = R.drawable.none; 
		switch (envelopeStatus) {
		case SentToDocuSign:
			icon = R.drawable.ico_status_sent_to_white; 
			break;
		case SentForESignature:
			icon = R.drawable.ico_status_sent_out_white; 
			break;
		case ClosedFullyExecuted:
			icon = R.drawable.ico_status_signed_approved_white; 
			break;
		case ClosedVoided:
		case ClosedDeclined:
			icon = R.drawable.ico_status_rejected_white; 
			break;
		default:
			break;
		}
		return icon;
	}
	
	/**
	 * Returns a resolved color value, not a resource id. Both sent states share blue_zone, fully
	 * executed is green_zone, voided and declined are red_zone, and Open and the default both give
	 * transparent.
	 */
	public static int getIconColor(EnvelopeStatus envelopeStatus) {
		int color;
		switch (envelopeStatus) {
		case Open:
			color = ProfileEntity.getContext().getResources().getColor(R.color.transparent); 
			break;
		case SentToDocuSign:
			color = ProfileEntity.getContext().getResources().getColor(R.color.blue_zone); 
			break;
		case SentForESignature:
			color = ProfileEntity.getContext().getResources().getColor(R.color.blue_zone); 
			break;
		case ClosedFullyExecuted:
			color = ProfileEntity.getContext().getResources().getColor(R.color.green_zone); 
			break;
		case ClosedVoided:
		case ClosedDeclined:
			color = ProfileEntity.getContext().getResources().getColor(R.color.red_zone); 
			break;
		default:
			color = ProfileEntity.getContext().getResources().getColor(R.color.transparent); 
			break;
		}
		return color;
	}
}
