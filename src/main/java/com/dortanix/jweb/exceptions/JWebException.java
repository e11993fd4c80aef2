/*
 * Unchecked exception that carries a Code. getMessage returns the explicit message first, then the
 * code's msg, else null, even when a cause was given.
 */
package com.dortanix.jweb.exceptions;

import com.dortanix.jweb.enums.Code;
import com.dortanix.jweb.utils.StringUtils;

public class JWebException extends RuntimeException {

	private static final long serialVersionUID = -1282268289535528399L;

	protected Code code = null;

	protected String message;

	public JWebException() {
		super();
	}
	/**
	 * The base message is the code's name, but getMessage shadows it.
	 */
	public JWebException(Code code) {
		super(code.getName());
		this.code = code;
		this.message =  code.getMsg();
	}
	public JWebException(Code code,String message) {
		super(code.getName());
		this.code = code;
		this.message = message;
	}
	public JWebException(Throwable cause) {
		super(cause);
	}
	@Override
	public String getMessage() {
		if(!StringUtils.isEmpty(this.message)){
			return this.message;
		}
		if(this.code != null){
			return this.code.getMsg();
		}
		return null;
	}
	
	public Code getErrorCode() {
	    return code;
    }
	
	/**
	 * No stack is recorded, which makes throwing cheap but leaves the trace empty.
	 */
	@Override
	public Throwable fillInStackTrace() {
	    return this;
	}
	
}
