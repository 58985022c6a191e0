package com.fennenix.model;

/**
 * Company settings read from the server: the company name and the external flag.
 */
public class SettingsModel {

	private String companyName;
	private String external;

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public void setExternal(String external) {
		this.external = external;
	}

}
