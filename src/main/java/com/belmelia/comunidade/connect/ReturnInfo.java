package com.belmelia.comunidade.connect;

/**
 * Raw reply of one server call. A null reply means nothing was received.
 */
public class ReturnInfo {

    private String result;
    private String method;

    public ReturnInfo(String result, String method) {
        this.result = result;
        this.method = method;
    }

    public boolean isUnsent() {
        return result == null;
    }

    public boolean isOk() {
        return result != null && result.startsWith("OK");
    }

    public String getOriginal() {
        return result;
    }

    public String getMethod() {
        return method;
    }
}
