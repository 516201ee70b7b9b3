/*
 * Checks, on the H2 database that TestSupport.use prepares in Oracle mode, the framework
 * behaviours the jobs depend on: named and text parameters in DataBase, rollback of a
 * ServiceFactory.call that throws, DataCheck's row test, uniqueness and order of JKey sequences,
 * and UTF-8 byte truncation. Each test starts from the three zenterel_schedule_today rows seeded
 * in open, and the JDBC connection is closed afterwards.
 */
package org.zenterel.framework.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.IntStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.zenterel.platform.core.DataCheck;
import org.zenterel.schedule.TestSupport;

/** The framework's rules that the jobs rest on, on H2 (MODE=Oracle). */
class DataBaseTest {

	private Connection conn;

	@BeforeEach
	void open() throws Exception {
		// use also empties the schedule tables, so these three rows are the only ones each test
		// sees.
		conn = TestSupport.use("ORACLE", "http://localhost");
		conn.createStatement().execute("insert into zenterel_schedule_today(sch_no, r_date) values('S1', '2026-01-01 10:00'), ('S2', '2026-01-01 11:00'), ('S3', '2026-01-01 12:00')");
	}

	@AfterEach
	void close() throws Exception {
		conn.close();
	}

	@Test
	void namedAndTextParameters() throws Exception {
		DList list = ServiceFactory.call(() -> {
			DataBase db = new DataBase();
			// Two query() calls before prepare() build one statement, with ;column and ;direction
			// replaced as text. Only the rows at or after the middle r_date (S2 and S3) match, in
			// r_date desc order, so S3 comes first.
			db.query("select sch_no, to_char(sysdate, 'HH24:MI:SS') t from zenterel_schedule_today where r_date >= :r_date");
			db.set("r_date", "2026-01-01 11:00");
			db.query("and sch_no <> :skip order by ;column ;direction");
			db.defineText("column", "r_date");
			db.defineText("direction", "desc");
			db.prepare();
			db.set("skip", "S9");
			// A value for a name the statement never uses must not make execute fail.
			db.set("unused", "x");
			db.execute();
			return db.getDList();
		});
		assertEquals(2, list.size());
		assertTrue(list.next());
		assertEquals("S3", list.getString("sch_no"));
		assertTrue(list.getString("t").matches("\\d\\d:\\d\\d:\\d\\d"));

		// after execute() the next query() is a new statement: old values are gone
		DData data = ServiceFactory.call(() -> {
			DataBase db = new DataBase();
			db.query("select count(*) cnt from zenterel_schedule_today where sch_no=:sch_no");
			db.prepare();
			db.set("sch_no", "S1");
			db.execute();
			// No set follows this prepare, so :sch_no is expected to carry no value and the
			// is-null branch counts all three rows. A count of 3 rather than 1 shows that S1 did
			// not carry over.
			db.query("select count(*) cnt from zenterel_schedule_today where sch_no=:sch_no or :sch_no is null");
			db.prepare();
			db.execute();
			return db.getDData();
		});
		assertEquals("3", data.getString("cnt"));
	}

	@Test
	void aCallThatThrowsIsRolledBack() throws Exception {
		// The delete runs inside the call, then the lambda throws. A count of 3 through the
		// outside connection shows the delete was rolled back, not committed.
		assertThrows(IllegalStateException.class, () -> ServiceFactory.call(() -> {
			DataBase db = new DataBase();
			db.query("delete from zenterel_schedule_today");
			db.prepare();
			db.execute();
			throw new IllegalStateException("after the delete");
		}));
		ResultSet count = conn.createStatement().executeQuery("select count(*) from zenterel_schedule_today");
		count.next();
		assertEquals(3, count.getInt(1));
	}

	@Test
	void dataCheck() throws Exception {
		RequestObject ro = new RequestObject(Map.of("sch_no", new String[] { "S2" }), null, "");
		assertTrue(DataCheck.check(ro, "zenterel_schedule_today", "sch_no", "sch_no"));
		assertEquals("", ro.print.toString());
		// The quoted or-clause is bound as one value through :value, so no row matches and check
		// prints the alert instead of returning true.
		ro.set("sch_no", "S2' or '1'='1");
		assertFalse(DataCheck.check(ro, "zenterel_schedule_today", "sch_no", "sch_no"));
		assertTrue(ro.print.toString().contains("parent.parent.jskfn_alert_red("));
	}

	@Test
	void sequencesAreUniqueAndInTimeOrder() throws Exception {
		Set<String> keys = ConcurrentHashMap.newKeySet();
		// 2000 sequences drawn on parallel threads must all differ, and a later sequence must sort
		// after an earlier one as a string.
		IntStream.range(0, 2000).parallel().forEach(i -> keys.add(JKey.getSequence("SCL")));
		assertEquals(2000, keys.size());
		String first = JKey.getSequence("SCL");
		assertTrue(first.compareTo(JKey.getSequence("SCL")) < 0);
	}

	@Test
	void utf8IsCutWholeCharacters() {
		// Each Korean syllable takes three bytes in UTF-8, so "ab" plus one is 5 bytes and plus
		// two is 8. A limit of 7 keeps only the first syllable, 8 keeps both, and null gives an
		// empty string.
		assertEquals("ab가", CoreUtils.toByteUtf8String("ab가나", 7));
		assertEquals("ab가나", CoreUtils.toByteUtf8String("ab가나", 8));
		assertEquals("", CoreUtils.toByteUtf8String(null, 8));
	}
}
