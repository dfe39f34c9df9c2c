/*
 * Abstract logging front end with a plain and a Throwable variant for each level. createLogger
 * returns the implementation chosen by the static LOGGER_TYPE.
 */
package sk.solnevik.fm.pegas06.logger;

public abstract class Logger {
  public static final int LOGGER_NONE = 0;
  public static final int LOGGER_LOG4J = 1;
  public static final int LOGGER_JAVA_LOG = 2;

  /**
   * Read on each createLogger call, so it must be set before loggers are created. Loggers that
   * already exist keep their implementation.
   */
  public static int LOGGER_TYPE = LOGGER_NONE;

  public abstract void debug ( String msg );

  public abstract void debug ( String msg, Throwable e );

  public abstract void info ( String msg );

  public abstract void info ( String msg, Throwable e );

  public abstract void warn ( String msg );

  public abstract void warn ( String msg, Throwable e );

  public abstract void fatal ( String msg );

  public abstract void fatal ( String msg, Throwable e );

  public abstract void error ( String msg );

  public abstract void error ( String msg, Throwable e );

  public static Logger createLogger ( String name )
  {
    try
    {
      switch ( LOGGER_TYPE )
      {
        case LOGGER_NONE:
          return new LoggerNone( name );
        case LOGGER_LOG4J:
          System.out.println( "Initializing Log4J" );
          return new Logger4J( name );
        case LOGGER_JAVA_LOG:
          System.out.println( "Initializing JavaLog" );
          return new LoggerJava( name );
      }
      // Unknown type values, and any exception thrown while building an implementation, fall back
      // to LoggerNone instead of failing.
      return new LoggerNone( name );
    }
    catch ( Exception e )
    {
      e.printStackTrace();
      return new LoggerNone( name );
    }
  }

}
