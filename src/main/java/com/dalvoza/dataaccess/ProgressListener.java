package com.dalvoza.dataaccess;

/**
 * 
 * ProgressListener is used to indicate progress update for methods in data access.
 * 
 *
 */
public abstract class ProgressListener 
{
	/**
	 * The scale of progress is not fixed here. Each reporting method chooses it.
	 */
	public abstract void madeProgress(double progress);
}
