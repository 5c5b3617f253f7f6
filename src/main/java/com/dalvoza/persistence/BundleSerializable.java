/*
 * Stores single Serializable values and lists of them in an Android Bundle under string keys.
 * Single values go straight into the Bundle, while a list is written object by object into one
 * Java serialization stream and kept as a byte array under its key. The list getter reads that
 * byte array back with a matching object stream, so both list methods must be used with the same
 * key.
 */
package com.dalvoza.persistence;

import android.os.Bundle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class BundleSerializable<T extends Serializable> implements ISerializable<T> {

	//fields
	private Bundle								m_Bundle;
	
	//ctor
	public BundleSerializable(Bundle bundle){
		m_Bundle = bundle;	
	}
	
	//methods
	@Override
	public void putSerializable(String key, T e) {
		m_Bundle.putSerializable(key, e);
		
	}

	@SuppressWarnings("unchecked")
	@Override
	public T getSerializable(String key) {
		return (T)m_Bundle.getSerializable(key);
	}

	@Override
	public void putSerializableList(String key, List<T> list) {
		// Each element is written in list order, and the reader relies on that order; an empty
		// list yields a stream header with no objects.
		try {
			ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
			ObjectOutputStream serializer = new ObjectOutputStream(bytestream);
			for (T s : list)
				serializer.writeObject(s);
			m_Bundle.putByteArray(key, bytestream.toByteArray());	
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
	

	@SuppressWarnings("unchecked")
	@Override
	public List<T> getSerializableList(String key) {
		List<T> list = new LinkedList<T>();
		try {
			byte[] bytes = m_Bundle.getByteArray(key);
			// A missing key gives an empty list rather than null.
			if (bytes == null)
				return list;
			ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
			ObjectInputStream deserializer = new ObjectInputStream(byteStream);
			T t;
			// No null marker is written, so reading usually stops when the stream runs out and
			// throws EOFException, an IOException caught below; the elements read before that are
			// still returned.
			while ((t = (T)deserializer.readObject()) != null)
				list.add(t);
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return list;
	}

}
