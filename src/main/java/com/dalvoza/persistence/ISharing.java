/*
 * Persists counters for sharing requests, times shared and rating requests.
 */
package com.dalvoza.persistence;

public interface ISharing {
	
	//methods
	public void setSharingRequestCount(int count);
	public int getSharingRequestCount();
	public void setTimesShared(int times);
	public int getTimesShared();
	public void setRatingRequestCount(int count);
	public int getRatingRequestCount();

}
