// Stand-in for the Bmob backend SDK (in-process): an error answer of the service, with its code.
package cn.bmob.v3.exception;

public class BmobException extends Exception {
    private static final long serialVersionUID = 1L;
    private final int errorCode;

    public BmobException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "errorCode:" + errorCode + ",errorMsg:" + getMessage();
    }
}
