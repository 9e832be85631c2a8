/*
 * Holds one settings row: its text, a share key and a checked state.
 */
package com.le4.bean;

import java.io.Serializable;

public class SetBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public String tabMessage;
	public String mesage;
	public String share_key;
	
	
	public boolean checkState;

	/**
	 * Omits share_key.
	 */
	@Override
	public String toString() {
		return "SetBean [tabMessage=" + tabMessage + ", mesage=" + mesage+ ", checkState=" + checkState +"]";
	}

}
