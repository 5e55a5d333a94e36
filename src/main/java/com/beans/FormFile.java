package com.beans;

/**
 * A file to upload with SimplePost, sent as the form field formFieldName.
 */
public class FormFile {
	private String filePath, formFieldName;

	public FormFile(String filePath, String formFieldName) {
		this.filePath = filePath;
		this.formFieldName = formFieldName;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getFormFieldName() {
		return formFieldName;
	}
}
