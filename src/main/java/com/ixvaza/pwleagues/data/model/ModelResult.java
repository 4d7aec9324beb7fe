package com.ixvaza.pwleagues.data.model;

/**
 * Result of a model load: a model built by its constructor succeeded; one built with an error
 * message failed.
 */
public class ModelResult {

	/**
	 * True unless built with an error message; on success getErrorMessage returns null.
	 */
	private boolean status = true;
	private String errorMessage;

	public ModelResult() {
	}

	public ModelResult(String errorMessage) {
		this.status = false;
		this.errorMessage = errorMessage;
	}

	public boolean getStatus() {
		return status;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
