package hrc.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter: folders and files whose name ends in "." plus the extension, in any case.
 */
public class HrcFileFilter extends FileFilter {

	private String extension;
	private String description;

	public HrcFileFilter(String _extension, String _description){
		// Lowercased here and in accept, so "wav" also matches "A.WAV".
		extension = "." + _extension.toLowerCase();
		description = _description;
	}

	public boolean accept(File f){
		// Directories always pass, so the chooser can still open them.
		return f.isDirectory() || f.getName().toLowerCase().endsWith(extension);
	}

	public String getDescription(){
		return description;
	}
}
