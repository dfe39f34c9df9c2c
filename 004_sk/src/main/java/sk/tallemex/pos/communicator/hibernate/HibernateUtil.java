package sk.tallemex.pos.communicator.hibernate;

import java.io.File;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.AnnotationConfiguration;

/**
 * Holds the session factory of the communicator's store, built on first use from
 * configuration/communicator_hibernate_cfg.xml in the working directory.
 */
public class HibernateUtil {

    private static SessionFactory sessionFactory;

    public static synchronized SessionFactory getSessionFactory() {
        if (sessionFactory == null) {
            sessionFactory = new AnnotationConfiguration().configure(new File("configuration/communicator_hibernate_cfg.xml")).buildSessionFactory();
        }
        return sessionFactory;
    }
}
