/*
 * Keeps one shared Hibernate SessionFactory built from the XML file
 * configuration/fm_none_hibernate_cfg.xml, resolved against the working directory. open builds it
 * for the existing schema. init builds it with hbm2ddl.auto set to create, and shutdown closes it.
 * getSessionFactory returns null until open or init has run.
 */
package sk.tallemex.fm.none.hibernate;

import java.io.File;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.AnnotationConfiguration;
import org.hibernate.cfg.Configuration;

/**
 * Poskytuje funkcie pre vytvaranie session factory
 */
public class HibernateUtil {

    /**
     * Overwritten by each open or init call without closing the earlier factory, which is why
     * ConfigController.reinitFM calls shutdown first.
     */
    private static SessionFactory sessionFactory;

    public static SessionFactory getSessionFactory() {
        return sessionFactory;
    }

    public static void open() {
        try {
            File f = new File("configuration/fm_none_hibernate_cfg.xml");
            Configuration config = new AnnotationConfiguration().configure(f);

            sessionFactory = config.buildSessionFactory();

        } catch (Throwable ex) {
            // Any failure, a missing file included, is rethrown unchecked and leaves the field as
            // it was, because the assignment never runs.
            throw new ExceptionInInitializerError(ex);
        }
    }

    /**
     * Spustenie inicializacie session factory
     */
    public static void init() {
        try {
            File f = new File("configuration/fm_none_hibernate_cfg.xml");
            Configuration config = new AnnotationConfiguration().configure(f);
	    // With create, Hibernate drops and rebuilds the mapped tables when the factory is built,
	    // so stored rows are lost.
	    config.setProperty("hibernate.hbm2ddl.auto", "create");

            sessionFactory = config.buildSessionFactory();

        } catch (Throwable ex) {
            throw new ExceptionInInitializerError(ex);
        }
    }

    /**
     * Uzavretie session factory a uvolnovanie systemovych zdrojov
     */
    public static void shutdown() {
        SessionFactory factory = getSessionFactory();
        if (factory != null) {
            factory.close();
        }
    }
}
