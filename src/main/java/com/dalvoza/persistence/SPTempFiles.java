package com.dalvoza.persistence;

import android.content.SharedPreferences;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class SPTempFiles implements ITempFiles {
	
	//constants
	private static final String PATHS = "Paths";
	
	//fields
	private SharedPreferences m_SharedPrefs;

	//ctor
	public SPTempFiles(SharedPreferences sp) {
		m_SharedPrefs = sp;
		
	}
	
	//methods
	@Override
	public void setTempFiles(List<File> files) {
		
		// clear and commit saved tempfiles on set
		SharedPreferences.Editor sp = m_SharedPrefs.edit();
		sp.clear();
		StringBuilder paths = new StringBuilder();
		for (File f : files) {
			paths.append(f.getAbsolutePath());
			paths.append(":");
		}
		
		sp.putString(PATHS, paths.toString());
		sp.commit();
		
	}

	@Override
	public List<File> getTempFiles() {
		
		String paths = m_SharedPrefs.getString(PATHS, null);
		List<File> files = new LinkedList<File>();
		
		if (paths != null) {
			
			// tokenize paths, check for existence, and create File objects for existing paths
			for (String path : paths.split(":")) {
				
				if (path.length() == 0)
					continue;
				
				File f = new File(path);
				if (f.exists())
					files.add(f);
				
			}
			
		}
		
		return files;
		
	}

}
