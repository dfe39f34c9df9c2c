/*
 * Stand-in for the Cache JDBC driver (jdbc:Cache://host:port/database), which cannot be had: it
 * hands each connection on to the served H2 database of the same host, port and name
 * (sk.tallemex.stub.cache.CacheServer), and turns the Cache dialect the synchronizer speaks into
 * H2's: an aggregate written beside plain columns with no GROUP BY is computed over all rows of the
 * result and given on each row (COUNT(*) OVER ()), and ROW may name a column.
 */
package com.selberix.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CacheDriver implements Driver {

	private static final String PREFIX = "jdbc:Cache://";
	private static final Pattern GROUP_BY = Pattern.compile("(?i)\\bgroup\\s+by\\b");
	private static final Pattern COUNT_BESIDE = Pattern.compile("(?i),\\s*count\\(\\*\\)");

	static {
		try {
			DriverManager.registerDriver(new CacheDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url))
			return null;
		Connection h2 = new org.h2.Driver().connect("jdbc:h2:tcp://" + url.substring(PREFIX.length()) + ";NON_KEYWORDS=ROW", info);
		if (h2 == null)
			throw new SQLException("no database at " + url);
		return (Connection) wrap(h2, Connection.class, null);
	}

	static String translate(String sql) {
		if (sql == null)
			return null;
		// the text outside parentheses, where a GROUP BY and a COUNT(*) of this query stand
		StringBuilder top = new StringBuilder();
		int depth = 0;
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			if (c == ')')
				depth--;
			top.append(depth == 0 ? c : ' ');
			if (c == '(')
				depth++;
		}
		if (GROUP_BY.matcher(top).find())
			return sql;
		StringBuilder out = new StringBuilder();
		Matcher m = COUNT_BESIDE.matcher(sql);
		int last = 0;
		while (m.find()) {
			if (top.charAt(m.start()) == ',') {
				out.append(sql, last, m.end()).append(" OVER ()");
				last = m.end();
			}
		}
		return out.append(sql.substring(last)).toString();
	}

	private static Object wrap(Object target, Class<?> type, Connection owner) {
		return Proxy.newProxyInstance(CacheDriver.class.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				if (args != null && args.length > 0 && args[0] instanceof String
						&& (method.getName().startsWith("execute") || method.getName().equals("addBatch")
								|| method.getName().startsWith("prepare")))
					args[0] = translate((String) args[0]);
				try {
					Object result = method.invoke(target, args);
					if (result instanceof Statement && method.getDeclaringClass() == Connection.class)
						return wrap(result, method.getReturnType(), (Connection) proxy);
					if (method.getName().equals("getConnection") && owner != null)
						return owner;
					return result;
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			}
		});
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
