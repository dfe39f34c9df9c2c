/*
 * Keeps a single Hibernate SessionFactory in a static field for the whole process. open builds it
 * from an annotation-aware configuration resource, init builds it the same way but recreates the
 * schema, and shutdown closes it and clears the field. getSessionFactory returns null until open
 * or init has succeeded, and a second open or init overwrites the stored reference.
 */
package sk.tallemex.fm.sw.hibernate;

import java.net.URL;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.AnnotationConfiguration;
import org.hibernate.cfg.Configuration;

public class HibernateUtil {

    private static SessionFactory sessionFactory;
    
    public static SessionFactory getSessionFactory(){
        return sessionFactory;
    }
    
    public static void open(String configName) {
        try {
            // Create the SessionFactory from the given configuration resource
            URL url = HibernateUtil.class.getResource(configName);
            Configuration config = new AnnotationConfiguration().configure(url);
            sessionFactory = config.buildSessionFactory();
        } catch (Throwable ex) {
            // Any failure while reading the configuration or building the factory is rethrown as
            // an Error, so callers that catch only Exception will not see it.
            throw new ExceptionInInitializerError(ex);
        }
    }

    public static void init(String configName) {
        try {
            // Create the SessionFactory from the given configuration resource and recreate the schema
            URL url = HibernateUtil.class.getResource(configName);
            Configuration config = new AnnotationConfiguration().configure(url);
            // Setting hbm2ddl.auto to create makes Hibernate drop and recreate the mapped tables
            // when the factory is built, so existing data is lost.
            config.setProperty("hibernate.hbm2ddl.auto", "create");
            sessionFactory = config.buildSessionFactory();
        } catch (Throwable ex) {
            throw new ExceptionInInitializerError(ex);
        }
    }

    public static void shutdown() {
        // Close caches and connection pools
        SessionFactory factory;
        factory = getSessionFactory();
        if (factory != null) {
            factory.close();
            sessionFactory = null;
        }
    }
}
