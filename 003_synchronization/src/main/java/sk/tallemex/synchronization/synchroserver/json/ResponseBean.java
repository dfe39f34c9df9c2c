package sk.tallemex.synchronization.synchroserver.json;

/**
 * The fields every reply of the server carries; errorCode "0" means success.
 */
public class ResponseBean {

    private String errorCode;

    private String errorMessage;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
