/*
 * Stand-in for the back office's Cache database server: an H2 server on this machine whose
 * databases the stand-in driver com.selberix.jdbc.CacheDriver reaches. A new database is made
 * with the remote tables of remote.sql beside this file; the module locks that the script's
 * RegPokladna_Lock procedures take are held here.
 */
package sk.tallemex.stub.cache;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import org.h2.tools.RunScript;
import org.h2.tools.Server;

public class CacheServer implements AutoCloseable {

	private static final Set<String> locks = new HashSet<String>();

	private final Server server;

	/** Serves the databases kept in baseDir on 127.0.0.1:port (0: any free port). */
	public CacheServer(Path baseDir, int port) throws SQLException {
		server = Server.createTcpServer("-tcpPort", String.valueOf(port), "-baseDir", baseDir.toString(), "-ifNotExists").start();
	}

	/**
	 * Runs the stand-in as a program: PORT FOLDER DATABASE USER PASSWORD SCRIPT... serves the
	 * databases of FOLDER on PORT; a DATABASE not yet in FOLDER is made with the SCRIPTs in turn
	 * (remote.sql first, then any back-office records), USER and PASSWORD as given.
	 */
	public static void main(String[] args) throws Exception {
		if (args.length < 6) {
			System.err.println("usage: CacheServer PORT FOLDER DATABASE USER PASSWORD SCRIPT...");
			System.exit(2);
		}
		CacheServer server = new CacheServer(Path.of(args[1]).toAbsolutePath(), Integer.parseInt(args[0]));
		if (!Files.exists(Path.of(args[1], args[2] + ".mv.db")))
			for (int i = 5; i < args.length; i++)
				server.createDatabase(args[2], args[3], args[4], Path.of(args[i]));
		System.out.println("Cache stand-in: database " + args[2] + " on port " + server.getPort());
	}

	public int getPort() {
		return server.getPort();
	}

	/** Makes the database with the remote tables (script remote.sql), user and password as given. */
	public void createDatabase(String database, String user, String password, Path script) throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:h2:tcp://127.0.0.1:" + getPort() + "/" + database + ";NON_KEYWORDS=ROW", user, password);
				Reader in = Files.newBufferedReader(script, StandardCharsets.UTF_8)) {
			RunScript.execute(c, in);
		}
	}

	/** RegPokladna_Lock.Tovary_LockModule: takes the module lock of the company, waiting up to timeout seconds. */
	public static void lockModule(String ico, String module, int timeout) throws SQLException, InterruptedException {
		String key = ico + "/" + module;
		long until = System.currentTimeMillis() + timeout * 1000L;
		synchronized (locks) {
			while (locks.contains(key)) {
				long wait = until - System.currentTimeMillis();
				if (wait <= 0)
					throw new SQLException("module " + module + " of " + ico + " is locked");
				locks.wait(wait);
			}
			locks.add(key);
		}
	}

	/** RegPokladna_Lock.Tovary_UnLockModule: gives the module lock back. */
	public static void unlockModule(String ico, String module) {
		synchronized (locks) {
			locks.remove(ico + "/" + module);
			locks.notifyAll();
		}
	}

	public void close() {
		server.stop();
	}
}
