/*
 * Logger subclass that maps the five levels onto java.util.logging levels through log(Level, ...),
 * passing a Throwable along when one is given. The named JDK logger is fetched once in the
 * constructor.
 */
package sk.solnevik.fm.pegas06.logger;

import java.util.logging.Level;

/**
 * Logger over java.util.logging: debug is FINE, warn is WARNING, fatal and error are SEVERE.
 */
public class LoggerJava extends Logger {

  private java.util.logging.Logger logger;

  public LoggerJava ( String name )
  {
    logger = java.util.logging.Logger.getLogger( name );
  }

  /**
   * FINE lies below the JDK's default INFO threshold, so debug output appears only when logger and
   * handler levels are lowered.
   */
  public void debug ( String msg ) { logger.log( Level.FINE, msg ); }

  public void debug ( String msg, Throwable e ) { logger.log( Level.FINE, msg, e ); }

  public void info ( String msg ) { logger.log( Level.INFO, msg ); }

  public void info ( String msg, Throwable e ) { logger.log( Level.INFO, msg, e ); }

  public void warn ( String msg ) { logger.log( Level.WARNING, msg ); }

  public void warn ( String msg, Throwable e ) { logger.log( Level.WARNING, msg, e ); }

  public void fatal ( String msg ) { logger.log( Level.SEVERE, msg ); }

  public void fatal ( String msg, Throwable e ) { logger.log( Level.SEVERE, msg, e ); }

  public void error ( String msg ) { logger.log( Level.SEVERE, msg ); }

  public void error ( String msg, Throwable e ) { logger.log( Level.SEVERE, msg, e ); }
}
