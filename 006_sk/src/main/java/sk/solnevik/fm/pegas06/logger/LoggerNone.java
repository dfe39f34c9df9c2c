/*
 * Logger subclass whose every method, the constructor included, does nothing, so callers can log
 * unconditionally while logging is off; the name argument is ignored.
 */
package sk.solnevik.fm.pegas06.logger;

/**
 * Logger that logs nothing.
 */
public class LoggerNone extends Logger {

  public LoggerNone ( String name )
  {
  }

  public void debug ( String msg ) {}

  public void debug ( String msg, Throwable e ) {}

  public void info ( String msg ) {}

  public void info ( String msg, Throwable e ) {}

  public void warn ( String msg ) {}

  public void warn ( String msg, Throwable e ) {}

  public void fatal ( String msg ) {}

  public void fatal ( String msg, Throwable e ) {}

  public void error ( String msg ) {}

  public void error ( String msg, Throwable e ) {}
}
