/*
 * Carries an error message and an error code as a serializable value object, with constants naming
 * each field.
 */
package com.zaltador.oauth.vo;

import java.io.Serializable;

public class ResponseState implements Serializable {
    public static final String NODE_ERR_MSG = "error_message";
    public static final String NODE_ERR_CODE = "error_code";
    /**
     * A fixed version ID keeps serialized instances readable after recompiling.
     */
    private static final long serialVersionUID = -1911344723153079220L;
    /**
     * @Fields error_message : 错误信息
     */
    private String error_message;

    /**
     * @Fields error_code : 错误码
     */
    private String error_code;

    /**
     * By JavaBeans rules the property is errMsg, not error_message.
     */
    public String getErrMsg() {
        return error_message;
    }

    public void setErrMsg(String errMsg) {
        this.error_message = errMsg;
    }

    public String getErrCode() {
        return error_code;
    }

    public void setErrCode(String errCode) {
        this.error_code = errCode;
    }
}
