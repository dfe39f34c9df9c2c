/*
 * Carries an error reported by the synchronization server, keeping its code, its message and the
 * failed action apart for handlers; the message reads service:code-message, e.g. get_plu:5-denied.
 */
package sk.tallemex.synchronization.synchroserver;

public class SynchroServerException extends Exception {
    protected String errorCode;
    protected String errorMessage;
    protected String serviceName;
    public SynchroServerException(String errorCode, String errorMessage, String serviceName) {
        super(serviceName + ":" + errorCode + "-" + errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.serviceName = serviceName;
    }
    public String getErrorCode() {
        return errorCode;
    }
    public String getErrorMessage() {
        return errorMessage;
    }
    public String getServiceName() {
        return serviceName;
    }
}
