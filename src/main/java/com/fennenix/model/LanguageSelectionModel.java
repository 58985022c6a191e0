/*
 * Plain holder for one language entry, with a display name, a short name and a selected flag that
 * starts false because the constructor sets only the two names.
 */
package com.fennenix.model;

public class LanguageSelectionModel {

	private String languageName, languageShortName;
	private boolean selectedLanguage;

	public String getLanguageShortName() {
		return languageShortName;
	}

	public void setLanguageShortName(String languageShortName) {
		this.languageShortName = languageShortName;
	}

	public String getLanguageName() {
		return languageName;
	}

	public void setLanguageName(String languageName) {
		this.languageName = languageName;
	}

	/**
	 * Both names are stored as given, with no null check.
	 */
	public LanguageSelectionModel(String languageName, String languageShortName) {
		this.languageName = languageName;
		this.languageShortName = languageShortName;
	}

	public boolean isSelectedLanguage() {
		return selectedLanguage;
	}

	public void setSelectedLanguage(boolean selectedLanguage) {
		this.selectedLanguage = selectedLanguage;
	}

}
