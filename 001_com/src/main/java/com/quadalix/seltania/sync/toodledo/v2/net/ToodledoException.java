/*
 * Runtime exception for Toodledo failures that carries a numeric code and a description. API
 * errors keep the server's code, while wrapped throwables get code 100 and their message as the
 * description.
 */
package com.quadalix.seltania.sync.toodledo.v2.net;

public class ToodledoException extends RuntimeException {
    private int errorCode;
    private String errorDesc;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDesc() {
        return errorDesc;
    }

    public ToodledoException(int errorCode, String errorDesc) {
        super(String.format("Toodledo error: [%s] %s", errorCode, errorDesc));
        this.errorCode = errorCode;
        this.errorDesc = errorDesc;
    }

    /**
     * Copies code and description from the wrapped exception; Request never reaches this, because
     * there the wrapped value's static type is Exception or Throwable.
     */
    public ToodledoException(ToodledoException e) {
        super(String.format("Toodledo error: %s", e.getMessage()), e);
        this.errorDesc = e.getErrorDesc();
        this.errorCode = e.getErrorCode();
    }

    public ToodledoException(Throwable tr) {
        super(String.format("Toodledo error: %s", tr.getMessage()), tr);
        this.errorDesc = tr.getMessage();
        this.errorCode = 100;
    }
}
