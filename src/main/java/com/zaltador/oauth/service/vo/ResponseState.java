/*
 * Serializable holder for a response's error code and error message, exposed through accessors
 * named ErrCode and ErrMsg; UserAuthorizeResult extends it.
 */
package com.zaltador.oauth.service.vo;

import java.io.Serializable;

public class ResponseState implements Serializable {

	private static final long serialVersionUID = -1911344723153079220L;
	private String error_code;
	private String error_message;

	public String getErrMsg() {
		return error_message;
	}

	public void setErrMsg(String errMsg) {
		error_message = errMsg;
	}

	public String getErrCode() {
		return error_code;
	}

	public void setErrCode(String errCode) {
		error_code = errCode;
	}


}
