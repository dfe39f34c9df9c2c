/*
 * Runs a loop on the POS side that connects to one configured server over TCP and pushes queued
 * local changes to it: blocked commodity amounts and finished paragons. Each change is read from
 * the local synchronization tables one row per pass, turned into a framed XML message and sent;
 * its queue rows are deleted in the same local transaction only when the server answers with byte
 * 6. run keeps calling sendDataToServer and sleeps one second only when no hook reported work. An
 * interrupt during that sleep sends EXIT, closes the socket and ends the thread. The other push
 * and pull hooks here return false.
 */
package synchronization.communicator;

import controller.CashController;

import helper.Bill;
import helper.BillCommodityItem;
import helper.BillDiscountItem;
import helper.BillItem;
import helper.BillMessageItem;
import helper.BillSubTotalItem;
import helper.Payment;
import helper.PosSetup;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.Socket;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.pos.communication.message.xml.DiscountItem;
import sk.tallemex.pos.communication.message.xml.FinishedParagon;
import sk.tallemex.pos.communication.message.xml.MediaItem;
import sk.tallemex.pos.communication.message.xml.Message;
import sk.tallemex.pos.communication.message.xml.MessageItem;
import sk.tallemex.pos.communication.message.xml.RelativeCommodityAmount;
import sk.tallemex.pos.communication.message.xml.SellingItem;
import sk.tallemex.pos.communication.message.xml.SubtotalItem;
import sk.tallemex.pos.communicator.communication.Constants;
import sk.tallemex.pos.communicator.setup.ServerSetup;
import sk.tallemex.pos.data.dao.Warehouse;
import sk.tallemex.sql.JDBCConnection;
import sk.tallemex.sql.ResultSet;

public class SynchronizationThread extends synchronization.SynchronizationThread {

	static Logger logger = Logger.getLogger(SynchronizationThread.class.toString());

  /**
   * Gives the address, port and id of the server this thread talks to; the id is used only in log
   * messages.
   */
  private ServerSetup setup;
  
	/**
	 * Stays null until the first successful connect, and is set back to null after a failed
	 * connect or an I/O error so that the next pass connects again.
	 */
	private Socket socket = null;
	
	public SynchronizationThread(JDBCConnection localConnection,
			PosSetup pos, List<Warehouse> stores, CashController posController,
      ServerSetup setup) {
		super(localConnection, null, pos, stores, posController);
    this.setup = setup;
	}
  
  public void run() {
    
    while (true) {
      if (synchronizationPaused == false) {
        try {
          // The thread sleeps only when a pass reports no work, so a queue with many rows is
          // drained one row per pass with no pause between passes.
          if (sendDataToServer() == false) {
            Thread.sleep(1000);
          }
        } catch (InterruptedException e) {
          if ((socket != null) && (socket.isClosed() == false)) {
            try {
              socket.getOutputStream().write(Constants.EXIT);
            } catch (Exception exc) {
              logger.log(Level.INFO, exc.getMessage(), exc);
            }
            try {
              socket.close();
            } catch (IOException exc) {
              logger.log(Level.INFO, exc.getMessage(), exc);
            }
          }
          return;
        }catch (Exception e) {
          logger.log(Level.SEVERE, e.getMessage(), e);
        }
      }
    }
  }
	
	private boolean sendDataToServer() {
    // A new socket is opened when there is none or the previous one was closed; the two branches
    // handle failure in the same way.
    if (socket == null) {
      try {
        socket = new Socket(setup.getAddress(), setup.getPort());
      } catch (UnknownHostException e) {
        logger.info("Don't know about host: "+setup.getId()+" "+"["+setup.getAddress()+":"+setup.getPort()+"]");
        socket = null;
        return false;
      } catch (IOException e) {
        logger.info("Couldn't get I/O for the connection to: "+setup.getId()+" "+"["+setup.getAddress()+":"+setup.getPort()+"]");
        socket = null;
        return false;
      }
    } else if (socket.isClosed() == true) {
      try {
        socket = new Socket(setup.getAddress(), setup.getPort());
      } catch (UnknownHostException e) {
        logger.info("Don't know about host: "+setup.getId()+" "+"["+setup.getAddress()+":"+setup.getPort()+"]");
        socket = null;
        return false;
      } catch (IOException e) {
        logger.info("Couldn't get I/O for the connection to: "+setup.getId()+" "+"["+setup.getAddress()+":"+setup.getPort()+"]");
        socket = null;
        return false;
      }
    }
    
    try {
      // keeps the IOException handler below valid for the compiler
      if (false) {
        throw (IOException) null;
      }
      boolean state = false;
      // Pausing is checked again here because it may have been set while the connection was being
      // opened.
      if (synchronizationPaused == false) {
				// The non-short-circuit |= makes every hook run on every pass, even after an
				// earlier hook has already reported work; the pushes to the server run before the
				// pulls.
				state |= synchroBlockedCommodityAmountToServer();
				state |= synchroReservationToServer();
        state |= synchroBookingToServer();
        state |= synchroParagonToServer();
				state |= synchroStoredParagonToServer();

				state |= synchroStoredParagonFromServer();

				state |= synchroPosStateToServer();

        state |= synchroCommodityFromServer();
        state |= synchroCustomerFromServer();
        state |= synchroActionPackFromServer();
				state |= synchroReservationFromServer();
        state |= synchroBookingFromServer();
				state |= synchroExchangeRateFromServer();
        state |= synchroReferentFromServer();
      }
      
      return state;
    } catch (IOException e) {
      System.out.println("xxxxx");
      // Dropping the socket makes the next pass open a new connection.
      socket = null;
      logger.log(Level.WARNING, e.getMessage(), e);
      System.out.println("IOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOO");
      return false;
    }
	}
  
  public boolean isReadyToExit() {
    return true;
  }

  @Override
  public boolean isReadyToFinancialReport() {
    return true;
  }

  /**
   * Returning false reports that there was nothing to do, so these hooks never keep the loop from
   * sleeping.
   */
  @Override
  protected boolean synchroActionPackFromServer() {
    return false;
  }
  
  @Override
  protected boolean synchroAllPosStateToServer() {
    return false;
  }
  
  @Override
  protected boolean synchroPosStateToServer() {
    return false;
  }
  
  @Override
  protected boolean synchroAllParagonToServer() {
    return false;
  }

  @Override
  protected boolean synchroBlockedCommodityAmountToServer() {
    boolean state = false;
    
    Statement localStmt = null;
    try {
      
      localStmt = createLocalStatement();
      localConnection.transactionBegin(localStmt);
  
      StringBuilder sb = new StringBuilder();
      sb.append("SELECT ");
      // The database dialect places the row limit either right after SELECT or at the end of the
      // query, so the same limit of 1 is added in one of two places.
      if (!localConnection.isLimitExpressionAtEnd()) {
        sb.append(localConnection.getLimitExpression(1));
      }
      // Although the joins are LEFT joins, the WHERE test on s.pos_id keeps only rows whose
      // synchronization entry belongs to this POS.
      sb.append(" * FROM synchronization.commodity_amount ba LEFT JOIN synchronization.synchronization s " +
          "ON ba.synchronization_id = s.id LEFT JOIN public_data.pos_setup p ON s.pos_id = p.id "
          + "WHERE s.pos_id=")
        .append(posSetup.getId())
        .append(" ");
      if (localConnection.isLimitExpressionAtEnd()) {
        sb.append(localConnection.getLimitExpression(1));
      }
      String sql = sb.toString();
      // Max rows is set to 1 only for this query and reset to 0, meaning no limit, so the batch
      // run later on the same statement is not capped.
      localStmt.setMaxRows(1);
      ResultSet rs = new ResultSet(localStmt.executeQuery(sql));
      localStmt.setMaxRows(0);

      synchronizedNow(false);
      
      while (rs.next()) {
        state = true;
        synchronizedNow(true);

        // The same synchronization id is the key of both queue rows, the detail row and its
        // synchronization entry, so both deletes below use it.
        Long sId = rs.getLong("synchronization_id");
        
        RelativeCommodityAmount amount = new RelativeCommodityAmount();
        amount.setCommodityCode(rs.getString("commodity_code"));
        amount.setMessageCreationPosId(posSetup.getPosNumber().intValue());
        // The message time is when the row is sent, not when the change was queued.
        amount.setMessageCreationTime(new Timestamp(System.currentTimeMillis()));
        // BigDecimal.valueOf(double) uses the double's shortest decimal text, so 0.1 stays 0.1.
        amount.setDeltaAmount(BigDecimal.valueOf(rs.getDouble("delta_amount")));
        amount.setDeltaAmountBlocked(BigDecimal.valueOf(rs.getDouble("delta_amount_blocked")));
        amount.setWarehouseCode(rs.getString("warehouse_code"));
        
        // The deletes are only batched once the server accepts the message; a rejected row stays
        // queued, and because state is already true the next pass retries it without sleeping.
        if (sendToServer(amount) == true) {
          sql = "DELETE FROM synchronization.commodity_amount WHERE synchronization_id=" + sId;
          localStmt.addBatch(sql);
          sql = "DELETE FROM synchronization.synchronization WHERE id=" + sId;
          localStmt.addBatch(sql);
        }
      }
      
      // The deletes run inside the transaction begun above, so the commit removes both rows of
      // each accepted entry together.
      localStmt.executeBatch();
      localConnection.transactionCommit(localStmt);
      localStmt.close();
      
      return state;
    } catch (SQLException e) {
      synchronizationSqlError(e, localStmt);
      return false;
    } catch (Exception e) {
      logger.log(Level.SEVERE, e.getMessage(), e.getStackTrace());
      synchronizationSendError(e, localStmt);
      return false;
    }
  }

  protected boolean synchroReservationToServer() {
    return false;
  }

  protected boolean synchroBookingToServer() {
    return false;
  }

  @Override
  protected boolean synchroParagonToServer() {
    boolean state = false;
    
    Statement localStmt = null;
    try {
      
      localStmt = createLocalStatement();
      localConnection.transactionBegin(localStmt);
  
      StringBuilder sb = new StringBuilder();
      sb.append("SELECT ");
      if (!localConnection.isLimitExpressionAtEnd()) {
        sb.append(localConnection.getLimitExpression(1));
      }
      sb.append(" * FROM synchronization.paragon b LEFT JOIN synchronization.synchronization s " +
          "ON b.synchronization_id = s.id LEFT JOIN public_data.pos_setup p ON s.pos_id = p.id " +
          "WHERE s.pos_id=")
        .append(posSetup.getId())
        .append(" ");
      if (localConnection.isLimitExpressionAtEnd()) {
        sb.append(localConnection.getLimitExpression(1));
      }
      String sql = sb.toString();
      localStmt.setMaxRows(1);
      ResultSet rs = new ResultSet(localStmt.executeQuery(sql));
      localStmt.setMaxRows(0);

      synchronizedNow(false);
      
      while (rs.next()) {
        state = true;
        synchronizedNow(true);

        // paragon_id points to the bill that is loaded next; the bill is rebuilt from the database
        // instead of being read from the queue row.
        Long sId = rs.getLong("synchronization_id");
        Long bId = rs.getLong("paragon_id");
        Bill b = new Bill(bId);
        // A bill that is not in the database can never be sent, so its queue row is dropped and
        // the paragons queued after it go on.
        if (b.isNew()) {
          PreparedStatement ps = localConnection.prepareStatement("DELETE FROM synchronization.paragon WHERE synchronization_id=?");
          ps.setLong(1, sId);
          ps.execute();
          ps.close();
          ps = localConnection.prepareStatement("DELETE FROM synchronization.synchronization WHERE id=?");
          ps.setLong(1, sId);
          ps.execute();
          ps.close();
          continue;
        }
        
        FinishedParagon paragon = new FinishedParagon();
        paragon.setMessageCreationPosId(posSetup.getPosNumber().intValue());
        // Unlike the amount message, a paragon keeps the bill's own creation time.
        paragon.setMessageCreationTime(b.getCreationTime());
        paragon.setParagonDate(b.getDate());
        paragon.setParagonNumber(b.getBillNumber());

        // Items are added in bill order, and any item that is not one of the four types checked
        // here is not added to the message.
        for (int index=0; index<b.getItemCount(); index++) {
          BillItem bi = b.getAt(index);
          if (bi instanceof BillCommodityItem) {
            BillCommodityItem bci = (BillCommodityItem)bi; 
            SellingItem item = new SellingItem();
            item.setActionType(bci.getActionType());
            item.setAmount(bci.getAmount().getBigDecimal());
            item.setCommodityCode(bci.getCommodity().getCommodityCode());
            item.setText(bci.getItemName());
            item.setTotalPrice(bci.getTotalPriceWithVat(1).getBigDecimal());
            item.setUnitPrice(bci.getUnitPriceWithVat().getBigDecimal());
            item.setVat(bci.getCommodity().getVat().intValue());
            item.setWarehouseCode(bci.getCommodity().getWarehouseCode());
            paragon.addItem(item);
          } else if (bi instanceof BillSubTotalItem) {
            BillSubTotalItem sti = (BillSubTotalItem)bi;
            
            SubtotalItem item = new SubtotalItem();
            item.setText(sti.getItemName());
            item.setValue(sti.getTotalPriceWithVat(1).getBigDecimal());
            paragon.addItem(item);
          } else if (bi instanceof BillMessageItem) {
            BillMessageItem mi = (BillMessageItem)bi;
            
            MessageItem item = new MessageItem();
            item.setText(mi.getItemName());
            paragon.addItem(item);
          } else if (bi instanceof BillDiscountItem) {
            BillDiscountItem di = (BillDiscountItem)bi;
            
            DiscountItem item = new DiscountItem();
            item.setAmount(di.getRealTotalPriceWithVat(1).getBigDecimal());
            item.setText(di.getItemName());
            // The discount refers to the position of the discounted item in the bill's own item
            // list.
            item.setDiscountedItemIndex(b.getItemIndex(di.getDiscountedItem()));
            paragon.addItem(item);            
          }
        }
        
        // Payments follow all the bill items, and the return payment, if there is one, comes last;
        // for a payment type named Cash in EUR the text becomes "Cash [EUR]".
        for (int index=0; index<b.getPaymentCount(); index++) {
          Payment p = b.getPaymentAt(index);
          
          MediaItem item = new MediaItem();
          item.setAmount(p.getAmount().getBigDecimal());
          item.setMediaType(p.getPaymentType().getFmId());
          item.setText(p.getPaymentType().getName()+" ["+p.getPaymentType().getCurrency().getCurrencyCode()+"]");
          paragon.addItem(item);
        }
        
        if (b.getReturnPayment() != null) {
          Payment p = b.getReturnPayment();
          
          MediaItem item = new MediaItem();
          item.setAmount(p.getAmount().getBigDecimal());
          item.setMediaType(p.getPaymentType().getFmId());
          item.setText(p.getPaymentType().getName()+" ["+p.getPaymentType().getCurrency().getCurrencyCode()+"]");
          paragon.addItem(item);
        }
        
        if (sendToServer(paragon) == true) {
          sql = "DELETE FROM synchronization.paragon WHERE synchronization_id=" + sId;
          localStmt.addBatch(sql);
          sql = "DELETE FROM synchronization.synchronization WHERE id=" + sId;
          localStmt.addBatch(sql);
        } else {
          // A rejection clears state, so when this was the only work the loop sleeps one second
          // before the row is tried again.
          state = false;
        }
      }
      
      localStmt.executeBatch();
      localConnection.transactionCommit(localStmt);
      localStmt.close();
      
      return state;
    } catch (SQLException e) {
      synchronizationSqlError(e, localStmt);
      return false;
    } catch (Exception e) {
      logger.log(Level.SEVERE, e.getMessage(), e.getStackTrace());
      synchronizationSendError(e, localStmt);
      return false;
    }

    
  }

	@Override
	protected boolean synchroStoredParagonToServer() {
		return false;
	}

	@Override
	protected boolean synchroStoredParagonFromServer() {
		return false;
	}

  @Override
  protected boolean synchroCommodityFromServer() {
    return false;
  }

  @Override
  protected boolean synchroReferentFromServer() {
    return false;
  }

  @Override
  protected boolean synchroCustomerFromServer() {
    return false;
  }
  
  @Override
  protected boolean synchroReservationFromServer() {
    return false;
  }
  
  @Override
  protected boolean synchroBookingFromServer() {
    return false;
  }
  
  @Override
  protected boolean synchroExchangeRateFromServer() {
    return false;
  }
  
  /**
   * Frame: byte 2, then the length in bytes as decimal text followed by "|", then the XML in
   * UTF-8.
   */
  private boolean sendToServer(Message message) throws Exception {
    // The ready byte is flushed on its own before the length header and the XML are written.
    OutputStream writer = socket.getOutputStream();
    System.out.println("transfer start");
    writer.write(Constants.DATA_TRANSFER_READY);
    writer.flush();

    // The length counts UTF-8 bytes, not characters: "<a>é</a>" has 8 characters but 9 bytes, so
    // the header is "9|".
    byte[] xml = message.toXML().getBytes("UTF-8");
    writer.write((xml.length+"|").getBytes());
    writer.write(xml);
    writer.flush();
    System.out.println("transfer end");
    
    // The read blocks until the server sends one byte; if the stream has ended it returns -1.
    int answer = socket.getInputStream().read();
    System.out.println("answer read");
    
    // Only the byte value 6 counts as acceptance; any other byte, including -1, makes the caller
    // keep the queued rows.
    if (answer == 6) {
      return true;
    }
    return false;
  }
  
  /**
   * Rolls back and closes the statement; on an I/O error also drops the socket so the next pass
   * reconnects.
   */
  private void synchronizationSendError(Exception e, Statement localStmt) {
    if (localStmt != null) {
      try {
        localConnection.transactionRollback(localStmt);
        localStmt.close();
      } catch (SQLException e1) {
        logger.log(Level.SEVERE, e1.getMessage(), e1);
      }
    }
    // Only an I/O failure drops the connection; other errors leave the socket open for the next
    // pass.
    if ((e instanceof IOException) && (socket != null)) {
      try {
        socket.close();
      } catch (IOException e1) {
      }
      socket = null;
    }
  }

  /**
   * When creating a statement fails, the connection is initialised again and a statement is
   * created once more; if that second attempt also fails the SQLException reaches the caller, and
   * if a driver class is missing this method returns null.
   */
  private Statement createLocalStatement() throws SQLException {
    Statement localStmt = null;
    try {
      localStmt = localConnection.createStatement();
    } catch (SQLException e) {
      try {
        localConnection.init();
        localStmt = localConnection.createStatement();
      } catch (ClassNotFoundException e1) {
        logger.log(Level.SEVERE, e1.getMessage(),e1);
      } 
    }
    return localStmt;
  }
  
  private void synchronizationSqlError(SQLException e, Statement localStmt) {
    logger.log(Level.SEVERE, e.getMessage(),e);
    // The open transaction is rolled back first so that the deletes batched for sent rows are not
    // committed; those rows will be sent again later.
    if (localStmt != null) {
      try {
        localConnection.transactionRollback(localStmt);
        localStmt.close();
      } catch (SQLException e1) {
        logger.log(Level.SEVERE, e.getMessage(),e1);
      }
    }
    try {    
      // The whole local connection is closed after an SQL error, and errors from closing it or
      // from connectedToServer(false) are ignored.
      localConnection.close();
    } catch (Exception e1) { }
    try {
      connectedToServer(false);
    } catch (Exception e1) {
    }
  }
}
