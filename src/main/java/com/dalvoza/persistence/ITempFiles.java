/*
 * Stores and returns a list of temporary files.
 */
package com.dalvoza.persistence;

import java.io.File;
import java.util.List;

public interface ITempFiles {
	
	//methods
	public void setTempFiles(List<File> files);
	public List<File> getTempFiles();

}
