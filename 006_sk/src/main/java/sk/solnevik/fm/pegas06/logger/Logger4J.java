/*
 * Logger subclass that forwards every level, with or without a Throwable, one-to-one to the Log4J
 * 1.2 logger of the same name. That logger is looked up once in the constructor. Levels and
 * appenders are left to the Log4J configuration.
 */
package sk.solnevik.fm.pegas06.logger;

/**
 * Logger over Log4J 1.2.
 */
public class Logger4J extends Logger {

  private org.apache.log4j.Logger logger;

  public Logger4J ( String name )
  {
    logger = org.apache.log4j.Logger.getLogger( name );
  }

  public void debug ( String msg ) { logger.debug( msg ); }

  public void debug ( String msg, Throwable e ) { logger.debug( msg, e ); }

  public void info ( String msg ) { logger.info( msg ); }

  public void info ( String msg, Throwable e ) { logger.info( msg, e ); }

  public void warn ( String msg ) { logger.warn( msg ); }

  public void warn ( String msg, Throwable e ) { logger.warn( msg, e ); }

  public void fatal ( String msg ) { logger.fatal( msg ); }

  public void fatal ( String msg, Throwable e ) { logger.fatal( msg, e ); }

  public void error ( String msg ) { logger.error( msg ); }

  public void error ( String msg, Throwable e ) { logger.error( msg, e ); }
}
