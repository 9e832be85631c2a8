package com.util.bean;

/**
 * The error a handler returns when the server answers with a failure status or the reply can't
 * be read.
 */
public class ErrorBean {

	/**
	 * Public fields, set directly by whoever builds the error.
	 */
	public int error_code;
	public String error_message;

}
