/*
 * Exception that carries an int error code with either a message or a cause; ErrorConsumer reads
 * the code when it reports a failure.
 */
package educate.fenrorex.common.httprequest;

/**
 * 错误
 */

public class ApiException extends Exception {

    private int errorCode = -1;

    public ApiException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public ApiException(Throwable cause, int errorCode) {
        super(cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
