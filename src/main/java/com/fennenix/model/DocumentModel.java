package com.fennenix.model;

/**
 * A document attached to an equipment: its file URL and its file name.
 */
public class DocumentModel {

	private String file;
	private String fileName;

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

}
