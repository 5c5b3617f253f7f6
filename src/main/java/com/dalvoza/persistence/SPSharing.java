/*
 * Keeps three int counters in SharedPreferences, each under its own key. Each setter writes one
 * value and commits without clearing the other counters. An unset times-shared count reads as 1,
 * while unset sharing and rating request counts read as 0.
 */
package com.dalvoza.persistence;

import android.content.SharedPreferences;

public class SPSharing implements ISharing {
	
	//constants
	private static final String SHARE_COUNT = "ShareCount";
	private static final int DEFAULT_SHARE_COUNT = 0;
	private static final String TIMES_SHARED = "TimesShared";
	/**
	 * Unlike the other two counters, this default is 1, so a fresh install reports one share
	 * before anything is saved.
	 */
	private static final int DEFAULT_TIMES_SHARED = 1;
	private static final String RATE_COUNT = "RateCount";
	private static final int DEFAULT_RATE_COUNT = 0;
	
	//fields
	private SharedPreferences m_SharedPrefs;

	//ctor
	public SPSharing(SharedPreferences sp) {
		m_SharedPrefs = sp;		
	}
	
	@Override
	public void setSharingRequestCount(int count) {
		
		// commit new value
		SharedPreferences.Editor sp = m_SharedPrefs.edit();
		sp.putInt(SHARE_COUNT, count);
		sp.commit();
	}

	@Override
	public int getSharingRequestCount() {
		return m_SharedPrefs.getInt(SHARE_COUNT, DEFAULT_SHARE_COUNT);
	}

	@Override
	public void setTimesShared(int times) {
		
		// commit new value
		SharedPreferences.Editor sp = m_SharedPrefs.edit();
		sp.putInt(TIMES_SHARED, times);
		sp.commit();
	}

	@Override
	public int getTimesShared() {
		// For example, with no TimesShared entry saved this returns 1, and after setTimesShared(3)
		// it returns 3.
		return m_SharedPrefs.getInt(TIMES_SHARED, DEFAULT_TIMES_SHARED);
	}

	@Override
	public void setRatingRequestCount(int count) {
		
		// commit new value
		SharedPreferences.Editor sp = m_SharedPrefs.edit();
		sp.putInt(RATE_COUNT, count);
		sp.commit();
	}

	@Override
	public int getRatingRequestCount() {
		return m_SharedPrefs.getInt(RATE_COUNT, DEFAULT_RATE_COUNT);
	}

}
