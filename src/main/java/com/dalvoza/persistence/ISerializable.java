/*
 * Keyed storage of Serializable values, either one at a time or as whole lists.
 */
package com.dalvoza.persistence;

import java.io.Serializable;
import java.util.List;

public interface ISerializable<T extends Serializable> {
	
	//methods
	public void putSerializable(String key, T e);
	public T getSerializable(String key);
	/**
	 * A list stored here is read back by getSerializableList with the same key.
	 */
	public void putSerializableList(String key, List<T> list);
	public List<T> getSerializableList(String key);

}
