/*
 * Holds an error code and message with the command they belong to, set once in the constructor and
 * read only through getters.
 */
package synchronization.csv;

public class Status {
  private int errCode;
  private String errString;
  private String command;

  public Status(int errCode, String errString, String command) {
    this.errCode = errCode;
    this.errString = errString;
    this.command = command;
  }

  public String getCommand() {
    return command;
  }

  public int getErrCode() {
    return errCode;
  }

  public String getErrString() {
    return errString;
  }
}
