/*
 * Runs peer-to-peer exchange of open restaurant bills between point-of-sale nodes. As a
 * CommunicationListener it answers peers' commands. It registers a connecting peer by the hash of
 * its identity, sends the list of open bills, hands over one bill and deletes it once the peer
 * confirms, and reports the last change time. As a thread, run polls the configured list of other
 * nodes about every ten seconds. It connects and performs an identity handshake where no socket
 * exists, and asks connected nodes for their last change time, calling getAllParagons when that
 * time has moved forward. Three maps link these steps: pos address hash to socket, remote identity
 * hash to pos address hash, and remote identity hash to last change time.
 */
package sk.tallemex.pos.communication;

import general.ERPSingleton;

import helper.WorkingBill;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import localization.Localization;

import sk.tallemex.communication.CommunicationListener;
import sk.tallemex.communication.ServerThread;
import sk.tallemex.pos.communication.message.xml.Message;
import sk.tallemex.pos.data.holder.ParagonInfo;

public class Communicator extends Thread implements CommunicationListener
{
    /**
     * Server-side threads of connected peers, each keyed to the hash of the identity string the
     * peer sent.
     */
    private Map<ServerThread, Integer>  threadsFromClients = new HashMap<ServerThread, Integer>();
    /**
     * Outgoing sockets, keyed by the hash of the configured pos address string such as
     * "host:port".
     */
    private Map<Integer, Socket>        threadsToServer = new HashMap<Integer, Socket>();
    /**
     * Remote identity hash to pos address hash. Lookups from an owner id to a socket go through
     * here and then threadsToServer.
     */
    private Map<Integer, Integer>       serverIdToClientThread = new HashMap<Integer, Integer>();
    /**
     * Last change time reported per remote identity hash; a bill list is fetched only when a newer
     * time arrives.
     */
    private HashMap<Integer, Long>      lastChanges = new HashMap<Integer, Long>();

    /**
     * communicator identification
     */
    public String newConnection(String identity, SocketAddress remoteSocketAddress, ServerThread thread)
    {
        // Only the identity's hashCode is kept, so two identities with equal hashes share one
        // entry. This node's own identity is returned as the reply, which the connecting side
        // hashes to key its maps.
        threadsFromClients.put(thread, Integer.valueOf(identity.hashCode()));
        return ERPSingleton.getIdentity();
    }

	public void exit(ServerThread thread)
	{
		// A thread that never registered gives a null id here and skips the deleteAll call.
		Integer id = threadsFromClients.remove(thread);
		System.out.println(Thread.currentThread().getId() + ": " + "Exit Thread For Pos " + id);
		if ( (id != null) && (ERPSingleton.getRestaurantHash() != null) ) ERPSingleton.getRestaurantHash().deleteAll(id);
	}

	public void exitOnError(Exception e, ServerThread thread)
	{
		exit(thread);
	}

	public int processData(int orderNo, Socket socket, ServerThread thread) throws IOException
	{
    	// Threads that did not register through newConnection get result 1, the same as an unknown
    	// command.
    	Integer id = threadsFromClients.get(thread);
		Long lId;
    	// unknown client or unknown command: 1, handled command: 0
    	if (id == null) return 1;

	    switch(orderNo)
	    {
	    	case Constants.GET_PARAGON:
	    		{
		    		// Request received to send one working paragon
			    	byte[] b = ServerThread.receiveData(socket);
			    	// Request text is "id;x" plus a newline, as built by getRemoteParagon; only
			    	// the first field is read.
			    	String s = new String(b, "UTF-8");
			    	String[] d = s.split(";");
			    	if (ERPSingleton.getRestaurantHash() != null)
			    	{
						lId = Long.parseLong(d[0]);
						WorkingBill bill = new WorkingBill(lId);
						try
						{
					    	b = bill.toMessage().toXML().getBytes("UTF-8");
					    	// Reply sequence is one 0x06 byte, then the bill as UTF-8 XML, then a
					    	// one-byte answer is read from the peer.
					    	ServerThread.sendData(socket, new byte[] {0x06});
					    	ServerThread.sendData(socket, b);
					    	// Wait until remote accept the transfer - then delete bill
					    	b = ServerThread.receiveData(socket);
					    	// The local bill is deleted only when the peer answers 0x06 after
					    	// saving it; any other answer leaves it in place.
					    	if (b[0] == 0x06) bill.delete();
						}
						catch (Exception e)
						{
							e.printStackTrace();
							// On failure the bill is closed and 0x15 tells the peer no bill
							// follows. getRemoteParagon treats any first byte other than 0x06 as
							// failure.
							bill.close();
				    		ServerThread.sendData(socket, new byte[] {0x15});
						}
			    	}
			    	else ServerThread.sendData(socket, new byte[] {0x15});
	    		}
	    		break;
	    	case Constants.GET_ALL_PARAGON_INFO:
	    		{
		    		// Request received to get all working paragon informations
			    	StringBuilder sb = new StringBuilder();

					List<ParagonInfo> infos = WorkingBill.getParagonsInfo();
					sb.setLength(0);

					for (int j = 0; j < infos.size(); j++)
					{
						ParagonInfo info = infos.get(j);
						// Records are separated by newlines, with fields joined by ';' in this
						// order: id, table, sub-table, total price, user id, customer, this node's
						// identity, creation time in milliseconds. getAllParagons reads them by
						// the same positions, so both must change together.
						if (j > 0) sb.append("\n");
						sb.append(info.getId());
						sb.append(";");
						sb.append(info.getTable());
						sb.append(";");
						sb.append(info.getSubTable());
						sb.append(";");
						sb.append(info.getTotalPrice().toString());
						sb.append(";");
						sb.append(info.getUserId());
						sb.append(";");
						sb.append(info.getCustomer());
						sb.append(";");
						// The receiver stores this identity's hash as the bill's owner pos, which
						// getRemoteParagon later uses to find the socket back here.
						sb.append(ERPSingleton.getIdentity());
						sb.append(";");
						sb.append(info.getCreationTime().getTime());
						sb.append(";");
						sb.append("x"); // just for eof calculation
					}
					byte[] b = sb.toString().getBytes("UTF-8");
			    	ServerThread.sendData(socket, b);
	    		}
	    		break;
	    	case Constants.GET_TIME_OF_LAST_CHANGES:
    			long atime = 0L;
    			// Without a restaurant hash the reply is "0", which never counts as newer than a
    			// stored time in run.
    			if (ERPSingleton.getRestaurantHash() != null) atime = ERPSingleton.getRestaurantHash().getLastTime();
    			ServerThread.sendData(socket, ("" + atime).getBytes("UTF-8"));
    			break;
	    	default:
				return 1;
	    }
		return 0;
	}

	public void run()
	{
		String lastExceptionMessage = "";
		String[] p;

		try
		{
			while (true)
			{
				// Get all the pos
				List<String> posList = ERPSingleton.getConfig().getOtherPosList();
				// Loop runs 99 times of 100 ms, about 9.9 seconds per pass. An interrupt during
				// the sleep ends the whole thread through the outer catch.
				for (int i = 1; i < 100; i++) Thread.sleep(100); // give 10 sec list of pos to refresh
				
				// For each other pos check if the connection is still alive
				for (int i = 0; i < posList.size(); i++)
				{
					String pos = posList.get(i);
	    			// Connected nodes are polled for changes and unconnected ones get a connection
	    			// attempt instead, so a new node is first polled on the pass after it
	    			// connects.
	    			if (threadsToServer.containsKey(Integer.valueOf(pos.hashCode())))
		    		{
	    				Socket s = threadsToServer.get(Integer.valueOf(pos.hashCode()));
	    				if (s != null)
	    				{
	    					// Holding this object's monitor keeps the request and reply below from
	    					// interleaving with getAllParagons and getRemoteParagon, which are
	    					// synchronized on the same object.
	    					synchronized(this)
	    					{
		    					// A socket that is closed or half shut is dropped from
		    					// threadsToServer, so the next pass reconnects.
		    					if ( (!s.isClosed()) && (!s.isInputShutdown()) && (!s.isOutputShutdown()) )
		    					{
		    						try
		    						{
		    							// connection established - get the time
		    							synchronized(s)
		    							{
		    								ServerThread.sendData(s, new byte[] {Constants.GET_TIME_OF_LAST_CHANGES});
		    								String answer = new String(ServerThread.receiveData(s), "UTF-8");
	    									try
	    									{
	    										Long time = Long.parseLong(answer);
    											// Select proper key
    		    								Integer sId = null;
    											synchronized(serverIdToClientThread)
    											{
    		    									// Reverse lookup: finds the remote identity hash
    		    									// whose value is this pos address hash. With several
    		    									// matches, the last one iterated wins.
    		    									for (Integer tid : serverIdToClientThread.keySet())
    		    									{
    		    										Integer iV = serverIdToClientThread.get(tid);
    		    										if ( (iV != null) && (iV.equals(Integer.valueOf(pos.hashCode()))) ) sId = tid;
    		    									}
	    		    							}
	    		    						
    		    								if (sId != null)
    		    									{
	    		    								long l = 0L;
			    		                            if (lastChanges.containsKey(sId)) l = lastChanges.get(sId).longValue();
			    		                            // The first poll uses 0 as the stored time, so any
			    		                            // positive reported time triggers a fetch. For
			    		                            // example, stored 1000 and reported 1500 fetches,
			    		                            // then 1500 is stored. If getAllParagons throws, the
			    		                            // put below is skipped and the next pass retries.
			    		                            if (l < time.longValue()) getAllParagons(sId);
	    		                                    lastChanges.put(sId, time);
    		    									}
	    									}
	    									catch (Exception e)
	    									{
	    										e.printStackTrace();
	    									}
	    		    					}
		    						}
		    						catch (IOException e)
		    						{
		    							// A failed exchange closes and forgets the socket. The
		    							// identity mapping stays, and getAllParagons or
		    							// getRemoteParagon drops it when no socket is found.
		    							try {s.close();} catch (IOException ex) {}
		    							threadsToServer.remove(Integer.valueOf(pos.hashCode()));
		    						}
		    					}
		    					else
		    					{
		    						threadsToServer.remove(Integer.valueOf(pos.hashCode()));
		    					}
	    					}
	    				}
    				}
					else
					{
						// Entries are "host" or "host:port"; the port defaults to 5556 when
						// missing or not a number.
						p = pos.split(":");
						int port = 5556;
						if (p.length > 1) {try{port = Integer.parseInt(p[1]);} catch (NumberFormatException ex) {}}
	
						try
						{
							// connection not existing - try to connect
							Socket s = new Socket(p[0], port);
		    				synchronized (s)
		    				{
		    					Integer id;
		    					try
		    					{
		    						StringBuilder sb = new StringBuilder();
		    						sb.append(ERPSingleton.getIdentity());
		    						// send for every connection: command 3 + identity
		    							ServerThread.sendData(s, new byte[] { 3 });
		    	    	    			System.out.println(currentThread().getId() + ": " + "HashCode: " + ERPSingleton.getIdentity().hashCode() + " (" + ERPSingleton.getIdentity() + ")");
		    	    	    			byte[] data = (sb.toString()).getBytes("UTF-8");
		    							ServerThread.sendData(s, data);
		    							sb.setLength(0);
		    							// now receive hashcode for storing
		    							byte d[] = ServerThread.receiveData(s);
		    							System.out.println(currentThread().getId() + ": " + "RemoteHash:" + (new String(d, "UTF-8")).hashCode() + " (" + new String(d, "UTF-8") + " " + pos + ")");
		    							id = Integer.valueOf((new String(d, "UTF-8")).hashCode());
		    							synchronized(serverIdToClientThread)
		    							{
		    								// Both maps are filled together only after a full
		    								// handshake, so a half-done connection is never
		    								// polled.
		    								serverIdToClientThread.put(id, Integer.valueOf(pos.hashCode()));
		    								threadsToServer.put(Integer.valueOf(pos.hashCode()), s);
		    							}
		    					}
		    					catch (IOException e)
		    					{
		    						try {s.close();} catch (IOException ex) {}
		    						synchronized(serverIdToClientThread)
		    						{
		        						id = Integer.valueOf(pos.hashCode());
		        						// On handshake failure every identity mapped to this pos
		        						// address is removed, along with its socket.
		        						serverIdToClientThread.values().removeAll(Collections.singleton(id));
		    							threadsToServer.remove(id);
				    				}
		    					}
		    				}
						}
						catch (UnknownHostException e)
						{
							// The same error message is printed once until a different one occurs,
							// so an unreachable node does not repeat its trace every pass.
							if (!lastExceptionMessage.equals(e.getMessage()))
							{
								e.printStackTrace();
								lastExceptionMessage = e.getMessage();
							}
						}
						catch (IOException e)
						{
							if (!lastExceptionMessage.equals(e.getMessage()))
							{
								e.printStackTrace();
								lastExceptionMessage = e.getMessage();
							}
						}
					}
	    		}
			}
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
    }

    /**
     * communicator method to get all WorkingBills
     * @throws Exception 
     */
    public synchronized void getAllParagons(int sId) throws Exception
    {
    	// Resolves sId to a socket through both maps. Stale entries with a null value, no socket
    	// or a closed socket are removed, and the method returns without fetching.
    	Socket s = null;
    	// Connection already opened ?
		synchronized(serverIdToClientThread)
		{
	    	if (serverIdToClientThread.containsKey(Integer.valueOf(sId)))
	    	{
	    		Integer id = serverIdToClientThread.get(Integer.valueOf(sId));
	    		if (id == null)
	    		{
	    			serverIdToClientThread.remove(Integer.valueOf(sId));
	    			// Connection no more valid
    				return;
	    		}
	    		s = threadsToServer.get(id);
	    		if (s == null)
	    		{
	    			serverIdToClientThread.remove(Integer.valueOf(sId));
	    			// Connection no more valid
	    			return;
	    		}
	    		else
	    		{
	    			synchronized(s)
	    			{
			    		if (s.isClosed())
			    		{
			    			// connection shutdowned
			    			serverIdToClientThread.remove(Integer.valueOf(sId));
			    			threadsToServer.remove(id);
			    			return;
			    		}
		    		}
	    		}
	    	}
		}
		// at this time socket exists and opened
		if (s != null)
		{
	    	try
	    	{
	    		// First command review
				ServerThread.sendData(s, new byte[] { Constants.GET_ALL_PARAGON_INFO });
				// Now parse the data ...
				byte[] d = ServerThread.receiveData(s);

				// delete all information referencing to this pos
				if (ERPSingleton.getRestaurantHash() != null) ERPSingleton.getRestaurantHash().deleteAll(sId);

    			// Existing entries for this node were passed to deleteAll just before parsing, so
    			// the received list replaces them rather than adding to them.
    			String msg = new String(d, "UTF-8");
				String[] data = msg.split("\n");
				for (String p : data)
				{
					// Empty lines, such as an empty reply when the peer has no open bills, are
					// skipped.
					if (p.length() == 0) continue;
					String[] pp = p.split(";");
    				Long id = Long.parseLong(pp[0]);
    				String table = pp[1];
    				String subTable = pp[2];
    				sk.tallemex.math.Number totalPrice = new sk.tallemex.math.Number(pp[3]);
    				Long userId = Long.parseLong(pp[4]);
    				String customer = pp[5];
   					String owner = pp[6];
   					Timestamp creationTime = new Timestamp(Long.parseLong(pp[7]));
    				// A line with too few fields or a bad number throws out of the method, and the
    				// lines after it are not saved.
    				ParagonInfo info = new ParagonInfo(id, Integer.valueOf(owner.hashCode()), table, subTable, totalPrice, userId, customer, creationTime);

					if (ERPSingleton.getRestaurantHash() != null) ERPSingleton.getRestaurantHash().save(info);
				}
	    	}
	    	catch (IOException e)
	    	{
				try {s.close();} catch (IOException ex) {}
				e.printStackTrace();
				// I/O failure closes the socket but leaves it in the maps; the closed check on the
				// next call removes it.
				throw new Exception(Localization.getString("errorMessage.communicator.communication_error")); //$NON-NLS-1$
	    	}
		}
    }

    public synchronized WorkingBill getRemoteParagon(ParagonInfo info) throws Exception
    {
    	// Returns null when no usable connection to the owner is known, and throws when the
    	// transfer fails.
    	int oId = info.getOwnerPos();
    	Socket s = null;
    	// Connection already opened ?
		synchronized(serverIdToClientThread)
		{
	    	if (serverIdToClientThread.containsKey(Integer.valueOf(oId)))
	    	{
	    		Integer id = serverIdToClientThread.get(Integer.valueOf(oId));
	    		if (id == null)
	    		{
	    			serverIdToClientThread.remove(Integer.valueOf(oId));
	    			// Connection no more valid
    				return null;
	    		}
	    		s = threadsToServer.get(id);
	    		if (s == null)
	    		{
	    			serverIdToClientThread.remove(Integer.valueOf(oId));
	    			// Connection no more valid
	    			return null;
	    		}
	    		else
	    		{
	    			synchronized(s)
	    			{
			    		if (s.isClosed())
			    		{
			    			// connection shutdowned
			    			serverIdToClientThread.remove(Integer.valueOf(oId));
			    			threadsToServer.remove(id);
			    			return null;
			    		}
		    		}
	    		}
	    	}
		}
		// at this time socket exists and opened
		if (s != null)
		{
	    	try
	    	{
	    		// First command review
				ServerThread.sendData(s, new byte[] { Constants.GET_PARAGON });
				// Now parse the data ...

				StringBuilder sb = new StringBuilder();

				sb.append(info.getId());
				sb.append(";");
				sb.append("x"); // just for eof calculation
				sb.append("\n");

				byte[] data = (sb.toString()).getBytes("UTF-8");
				ServerThread.sendData(s, data);
				sb.setLength(0);

				byte[] d = ServerThread.receiveData(s);
				// The owner answers 0x06 before sending the XML; anything else means it could not
				// provide the bill.
				if (d[0] != 0x06)
				{
					Exception e = new Exception(Localization.getString("errorMessage.communicator.paragon_creation_error")); //$NON-NLS-1$
					throw e;
				}
				d = ServerThread.receiveData(s);

    			Message m = Message.fromXML(new String(d, "UTF-8"));
    			try
    			{
    				Object message = m.toPosHelper();
    				if (message == null)
    				{
						throw new Exception(Localization.getString("errorMessage.communicator.paragon_creation_error")); //$NON-NLS-1$
    				}
    				if ( (message != null) && (!(message instanceof WorkingBill)) )
    				{
						Exception e = new Exception(Localization.getString("errorMessage.communicator.paragon_creation_error")); //$NON-NLS-1$
						throw e;
    				}
    				else
    				{
						WorkingBill bill = (WorkingBill) message;
						// The bill is saved here before 0x06 is sent, so the owner deletes its
						// copy only after a local copy exists.
						bill.save();
						bill.clearOrderedItems();
						// The info entry is removed, so the bill no longer shows as held by the
						// other node.
						if (ERPSingleton.getRestaurantHash() != null) ERPSingleton.getRestaurantHash().removeParagonInfo(info);
			    		ServerThread.sendData(s, new byte[] {0x06});
						return bill;
    				}
    			}
    			catch (Exception e)
    			{
		    		// 0x15 makes the owner keep its bill; the error is still rethrown to the
		    		// caller.
		    		ServerThread.sendData(s, new byte[] {0x15});
		    		throw e;
    			}
	    	}
	    	catch (IOException e)
	    	{
				try {s.close();} catch (IOException ex) {}
				e.printStackTrace();
				throw new Exception(Localization.getString("errorMessage.communicator.communication_error")); //$NON-NLS-1$
	    	}
		}
		return null;
    }

    /**
     * communicator shutdown method
     * @param oId
     */
    public synchronized void shutdown(Integer oId)
    {
    	synchronized(serverIdToClientThread)
    	{
	    	// Only an entry whose value is null is removed; an entry with a live mapping, and its
	    	// socket, are left unchanged.
	    	if (serverIdToClientThread.containsKey(oId))
	    	{
	    		Integer id = serverIdToClientThread.get(oId);
	    		if (id == null)
	    		{
	    			serverIdToClientThread.remove(oId);
	    			return;
	    		}
	    	}
    	}
    }
}
