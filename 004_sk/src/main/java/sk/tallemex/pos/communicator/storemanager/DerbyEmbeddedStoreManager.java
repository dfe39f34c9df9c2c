/*
 * Stores one message for later delivery by saving one Synchronization row for each configured
 * client and one for the server, all in a single Hibernate transaction. With three clients, four
 * rows are saved, and either all of them are committed or, after an exception, none are. It
 * returns true after a commit and false after any exception, once it has tried to roll back and
 * close the session.
 */
package sk.tallemex.pos.communicator.storemanager;

import org.hibernate.Session;
import org.hibernate.Transaction;

import sk.tallemex.pos.communication.message.xml.Message;
import sk.tallemex.pos.communicator.MessageListener;
import sk.tallemex.pos.communicator.dao.Synchronization;
import sk.tallemex.pos.communicator.hibernate.HibernateUtil;
import sk.tallemex.pos.communicator.setup.Setup;

public class DerbyEmbeddedStoreManager implements MessageListener {

  private Setup setup;
  
  public DerbyEmbeddedStoreManager(Setup setup) {
    this.setup = setup;
  }
  
  public boolean setMessage(Message message) {
    Session session = null;
    Transaction tx = null;
    try {
      session = HibernateUtil.getSessionFactory().openSession();
      tx = session.beginTransaction();   
        
      for (int index=0; index<setup.getClientsCount(); index++) {
        // Each row is made for a client id, so one message becomes a separate queue entry for
        // every receiver.
        Synchronization dbM = message.toCommunicatorDao(setup.getClientAt(index).getId());
        session.save(dbM);
      }
      Synchronization dbM = message.toCommunicatorDao(setup.getServer().getId());
      session.save(dbM);

      tx.commit();
      session.close();
      return true;
      
    } catch (Exception e) {
      try {
        if (tx != null && tx.isActive()) {
          tx.rollback();
        }
      } catch (Exception re) {
      }
      try {
        if (session != null && session.isOpen()) {
          session.close();
        }
      } catch (Exception ce) {
      }
      return false;
    } 
  }
}
