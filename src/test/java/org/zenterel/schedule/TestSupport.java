/*
 * Sets up the tests' environment. use writes zenterel.conf and schedule.conf for one DBMS, points
 * the zenterel.conf system property at them, loads the Oracle schema into an empty H2 database and
 * clears the schedule and change tables. serve starts the web app in Jetty once, on a free port.
 * Browser posts forms with its own cookie store, and ro, one and run build request objects and run
 * parameterized SQL. zenterel_user is left as loaded, so sign-in keeps working across tests.
 */
package org.zenterel.schedule;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.zenterel.framework.core.RequestObject;
import org.zenterel.framework.core.hs.UserBean;

/** Settings, databases, the web app and a browser for the tests. */
public class TestSupport {

	/**
	 * driver, url, id, pw per DBMS; H2 in MODE=Oracle stands in for Oracle and CUBRID, and gives
	 * the scheduler's rounds a database of their own (SCHEDULER).
	 */
	static final Map<String, String[]> DATABASES = Map.of(
		"POSTGRESQL", new String[] { "org.postgresql.Driver", "jdbc:postgresql://localhost:5432/zenterel_test", "zenterel", "zenterel" },
		"MARIADB", new String[] { "org.mariadb.jdbc.Driver", "jdbc:mariadb://localhost:3306/zenterel_test", "zenterel", "zenterel" },
		"ORACLE", new String[] { "org.h2.Driver", "jdbc:h2:mem:oracle;MODE=Oracle;DB_CLOSE_DELAY=-1", "sa", "" },
		"CUBRID", new String[] { "org.h2.Driver", "jdbc:h2:mem:cubrid;MODE=Oracle;DB_CLOSE_DELAY=-1", "sa", "" },
		"SCHEDULER", new String[] { "org.h2.Driver", "jdbc:h2:mem:scheduler;MODE=Oracle;DB_CLOSE_DELAY=-1", "sa", "" });

	/**
	 * Started by serve on first use and not stopped here, so every test that calls serve shares
	 * one server.
	 */
	private static Server server;

	/**
	 * Points conf at dbms and the scheduler at host, loads the schema into H2, empties every table
	 * but zenterel_user and returns a connection to the database.
	 */
	public static Connection use(String dbms, String host) throws Exception {
		String[] db = DATABASES.get(dbms);
		// Each DBMS gets its own conf directory under target, so switching DBMS only moves the
		// system property.
		Path dir = Paths.get("target", "test-conf", dbms);
		Files.createDirectories(dir);
		// context is left empty, which matches the root path that serve mounts the app on.
		Files.writeString(dir.resolve("zenterel.conf"), "[zenterel]\ndbms=" + dbms + "\ncontext=\nDATABASE.driver=" + db[0]
				+ "\nDATABASE.url=" + db[1] + "\nDATABASE.id=" + db[2] + "\nDATABASE.pw=" + db[3] + "\n");
		// The scheduler's DATABASE.schedule entries point at the same database as the app's
		// DATABASE entries, and host is the address handed to the scheduler.
		Files.writeString(dir.resolve("schedule.conf"), "[schedule]\nhost=" + host + "\ninterval=60000\nthread=2\nDATABASE.schedule.driver=" + db[0]
				+ "\nDATABASE.schedule.url=" + db[1] + "\nDATABASE.schedule.id=" + db[2] + "\nDATABASE.schedule.pw=" + db[3] + "\n");
		System.setProperty("zenterel.conf", dir.toString());
		Connection conn = DriverManager.getConnection(db[1], db[2], db[3]);
		try (Statement st = conn.createStatement()) {
			// The schema is loaded only into H2, and only when ZENTEREL_USER is missing.
			// DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, so later
			// calls skip the load.
			if (db[0].contains("h2") && !conn.getMetaData().getTables(null, null, "ZENTEREL_USER", null).next()) {
				// Stripping -- comments before splitting on ";" keeps a semicolon inside a comment
				// from cutting a statement. Blank pieces, such as the one after the last ";", are
				// skipped.
				for (String sql : Files.readString(Paths.get("src/main/resources/schema/oracle.sql")).replaceAll("--.*", "").split(";")) {
					if (!sql.isBlank()) {
						st.execute(sql);
					}
				}
			}
			// zenterel_user is not cleared, so the users loaded with the schema remain for
			// sign-in.
			for (String table : new String[] { "schedule", "schedule_today", "schedule_log", "schedule_result", "change", "change_data" }) {
				st.execute("delete from zenterel_" + table);
			}
		}
		return conn;
	}

	static UserBean admin() {
		// A new bean on each call, so a test may alter it without affecting other callers.
		UserBean user = new UserBean();
		user.id = "ZENTEREL";
		user.client = "ZENTEREL";
		user.u_no = "U000000001";
		return user;
	}

	/**
	 * Takes pairs of name and value. An odd count throws ArrayIndexOutOfBoundsException on the
	 * last name, and a repeated name keeps its last value.
	 */
	static RequestObject ro(String... pairs) {
		Map<String, String[]> params = new HashMap<>();
		for (int i = 0; i < pairs.length; i += 2) {
			params.put(pairs[i], new String[] { pairs[i + 1] });
		}
		return new RequestObject(params, null, "");
	}

	static String one(Connection conn, String sql, String... values) throws SQLException {
		try (PreparedStatement st = prepare(conn, sql, values); ResultSet rs = st.executeQuery()) {
			// Returns the first column of the first row, or null when there is no row.
			return rs.next() ? rs.getString(1) : null;
		}
	}

	static void run(Connection conn, String sql, String... values) throws SQLException {
		try (PreparedStatement st = prepare(conn, sql, values)) {
			st.execute();
		}
	}

	/**
	 * Binds each value as a string to the ? placeholders, in order from 1.
	 */
	private static PreparedStatement prepare(Connection conn, String sql, String... values) throws SQLException {
		PreparedStatement st = conn.prepareStatement(sql);
		for (int i = 0; i < values.length; i++) {
			st.setString(i + 1, values[i]);
		}
		return st;
	}

	/** The web app of src/main/webapp, served once for all tests; its address. */
	static synchronized String serve() throws Exception {
		if (server == null) {
			// Port 0 lets the system pick a free port, which is read back from the first
			// connector.
			server = new Server(0);
			WebAppContext context = new WebAppContext("src/main/webapp", "/");
			// Parent-first loading makes the web app use the classes from the test classpath
			// before its own.
			context.setParentLoaderPriority(true);
			server.setHandler(context);
			server.start();
		}
		return "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	/** A browser with its own cookies. */
	static class Browser {
		/**
		 * A CookieManager per Browser keeps each instance's session separate, so a new Browser
		 * starts signed out.
		 */
		final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
		final String host;

		Browser(String host) {
			this.host = host;
		}

		HttpResponse<String> post(String path, String... pairs) throws Exception {
			StringBuilder form = new StringBuilder();
			for (int i = 0; i < pairs.length; i += 2) {
				// Values are URL-encoded as UTF-8, while names are sent as written.
				form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], StandardCharsets.UTF_8));
			}
			return client.send(HttpRequest.newBuilder(URI.create(host + path)).header("Content-Type", "application/x-www-form-urlencoded")
					.POST(HttpRequest.BodyPublishers.ofString(form.toString())).build(), HttpResponse.BodyHandlers.ofString());
		}

		String page(String path, String... pairs) throws Exception {
			return post(path, pairs).body();
		}
	}
}
