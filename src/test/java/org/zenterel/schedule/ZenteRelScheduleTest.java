/*
 * Tests the schedule module against a database and web app set up by TestSupport. It covers
 * initSchedule turning schedule rows into the day's slots, the single-thread rounds and
 * reconnection of main, the runner's signed call to the gate and its recorded result, the gate's
 * channel check, and SecurityUtils encoding. Each test gets a fresh connection in open, which
 * close releases. The schedule helper writes rows carrying KEY1, KEY2 and GATE; slots and runner
 * read back what the code under test wrote.
 */
package org.zenterel.schedule;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.zenterel.schedule.TestSupport.one;
import static org.zenterel.schedule.TestSupport.run;

import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.zenterel.framework.core.hs.SecurityUtils;
import org.zenterel.utils.DateUtils;

/** The scheduler's day list and rounds, the runner's signed call to the gate and the channel's check, on PostgreSQL. */
class ZenteRelScheduleTest {

	/**
	 * Key pair stored on each schedule row and given to SecurityUtils.setInit; a message made
	 * under any other pair fails the gate's check.
	 */
	private static final String KEY1 = "00112233445566778899aabbccddeeff";
	private static final String KEY2 = "ffeeddccbbaa99887766554433221100";
	private static final String GATE = "/schedule/gate_check.do";
	private Connection conn;
	private String host;
	/**
	 * Read once per test instance, so a run that crosses midnight would compare against the
	 * previous day.
	 */
	private final String today = DateUtils.getTime("yyyy-MM-dd");

	@BeforeEach
	void open() throws Exception {
		host = TestSupport.serve();
		conn = TestSupport.use("POSTGRESQL", host);
	}

	@AfterEach
	void close() throws Exception {
		conn.close();
	}

	/**
	 * rp_e_date of 9999-12-31 keeps every schedule in range; periodic schedules pass empty hour
	 * and minute and set term in minutes instead.
	 */
	private void schedule(String sch_no, String use_flag, String s_date, String hour, String min, String term) throws Exception {
		run(conn, "insert into zenterel_schedule(client, sch_no, use_flag, rp_s_date, rp_e_date, rp_hour, rp_min, rp_term, sch_key1, sch_key2, sch_domethod, sch_name, sch_type)"
				+ " values('ZENTEREL', ?, ?, ?, '9999-12-31', ?, ?, ?, ?, ?, ?, ?, 'A')", sch_no, use_flag, s_date, hour, min, term, KEY1, KEY2, GATE, sch_no);
	}

	private String slots(String sch_no) throws Exception {
		// Returns "count first last", for example "3 <day> 06:00 <day> 18:00"; coalesce makes an
		// empty table give "0  " with two spaces.
		return one(conn, "select count(*)||' '||coalesce(min(r_date), '')||' '||coalesce(max(r_date), '') from zenterel_schedule_today where sch_no=?", sch_no);
	}

	@Test
	void initScheduleBuildsTheDay() throws Exception {
		schedule("A1", "Y", today, "07", "05", "");
		schedule("B360", "Y", today, "", "", "360");
		schedule("B1440", "Y", today, "", "", "1440");
		schedule("OFF", "N", today, "07", "05", "");
		schedule("LATER", "Y", "9999-01-01", "07", "05", "");

		// a first build keeps the slots already past
		assertEquals(5, ZenteRelSchedule.initSchedule(conn, today, today + " 12:00"));
		assertEquals("1 " + today + " 07:05 " + today + " 07:05", slots("A1"));
		assertEquals("3 " + today + " 06:00 " + today + " 18:00", slots("B360"));
		assertEquals("1 " + today + " 00:00 " + today + " 00:00", slots("B1440"));
		assertEquals("0  ", slots("OFF"));
		assertEquals("0  ", slots("LATER"));
		assertEquals("Y", one(conn, "select sch_flag from zenterel_schedule_log where sch_date=?", today));
		// The log row flagged Y makes a repeat call for the same day build nothing.
		assertEquals(0, ZenteRelSchedule.initSchedule(conn, today, today + " 12:00"));

		// after a reset (flag N) the rebuild drops the slots at or before now
		run(conn, "update zenterel_schedule_log set sch_flag='N'");
		// Only B360 18:00 is after 12:00; 12:00 itself counts as past, and the log keeps its
		// single row.
		assertEquals(1, ZenteRelSchedule.initSchedule(conn, today, today + " 12:00"));
		assertEquals("1 " + today + " 18:00 " + today + " 18:00", slots("B360"));
		assertEquals("1", one(conn, "select count(*) from zenterel_schedule_log"));
	}

	/** Answers a call of the scheduler with 200 and waits for the caller to hang up. */
	private static void answer(Socket call) throws Exception {
		// shutdownOutput ends the response, and reading to end of stream holds the socket open
		// until the scheduler closes its side.
		try (call) {
			call.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\nok".getBytes(StandardCharsets.US_ASCII));
			call.shutdownOutput();
			call.getInputStream().readAllBytes();
		}
	}

	@Test
	@Timeout(90)
	void mainKeepsToItsThreadsAndReconnects() throws Exception {
		// Port 0 takes a free port, which becomes the scheduler's web address.
		try (ServerSocket web = new ServerSocket(0)) {
			// the scheduler, on a database of its own and one thread, calls a web app that answers late
			conn.close();
			conn = TestSupport.use("SCHEDULER", "http://localhost:" + web.getLocalPort());
			Path conf = Paths.get(System.getProperty("zenterel.conf"), "schedule.conf");
			// Rounds every 300 ms with one worker thread, so a single unanswered call blocks every
			// later task.
			Files.writeString(conf, Files.readString(conf).replace("interval=60000", "interval=300").replace("thread=2", "thread=1"));
			schedule("M1", "Y", today, "00", "00", "");
			Thread main = new Thread(() -> ZenteRelSchedule.main(new String[0]));
			// Daemon, so the endless main loop cannot keep the JVM alive after the test.
			main.setDaemon(true);
			main.start();
			web.setSoTimeout(20000);
			// Left unanswered so the only thread stays busy.
			Socket first = web.accept();

			// a task that falls due while the thread is busy waits for it, over the following rounds
			while (!"0".equals(one(conn, "select count(*) from zenterel_schedule_today"))) {
				Thread.sleep(100);
			}
			run(conn, "insert into zenterel_schedule_today(sch_no, r_date) values('M1', ?)", today + " 00:00");
			web.setSoTimeout(2000);
			// No call may arrive within 2 s while the thread is still busy.
			assertThrows(SocketTimeoutException.class, web::accept);
			answer(first);
			web.setSoTimeout(20000);
			answer(web.accept());

			// when the database restarts, the next rounds run on a new connection
			while (ZenteRelSchedule.getActiveCount() > 0) {
				Thread.sleep(100);
			}
			// Shuts the database down under the scheduler; the call accepted afterwards shows that
			// later rounds opened a new connection.
			run(conn, "shutdown");
			conn = TestSupport.use("SCHEDULER", "http://localhost:" + web.getLocalPort());
			schedule("M1", "Y", today, "00", "00", "");
			answer(web.accept());
			// Removing the schedule stops further calls before the socket closes.
			run(conn, "delete from zenterel_schedule");
		}
		while (ZenteRelSchedule.getActiveCount() > 0) {
			Thread.sleep(100);
		}
	}

	private String[] runner(String sch_no, String key1) throws Exception {
		// Balances the decrement the runner makes on finishing; runnerCallsTheGate checks the
		// count is back to 0.
		ZenteRelSchedule.active_count.incrementAndGet();
		ZenteRelScheduleRunner runner = new ZenteRelScheduleRunner(0, sch_no, key1, KEY2, GATE);
		runner.start();
		runner.join(30000);
		// Splits the result row into result, message and time.
		return one(conn, "select sch_result||'|'||sch_msg||'|'||sch_time from zenterel_schedule_result where sch_no=?", sch_no).split("\\|");
	}

	@Test
	void runnerCallsTheGate() throws Exception {
		schedule("SCH1", "Y", today, "07", "05", "");
		String[] result = runner("SCH1", KEY1);
		assertEquals("S", result[0]);
		assertTrue(result[1].startsWith("schedule [SCH1] run at " + today), result[1]);

		// a message under other keys is refused, and the runner records E
		schedule("SCH2", "Y", today, "07", "05", "");
		// The message is encoded with KEY2 for both keys, so the gate answers 403 and the runner
		// stores E with time 0.
		result = runner("SCH2", KEY2);
		assertEquals("E", result[0]);
		assertTrue(result[1].contains("403") && "0".equals(result[2]), result[1]);
		assertEquals(0, ZenteRelSchedule.getActiveCount());
		assertTrue(ZenteRelSchedule.sch_data.isEmpty());
	}

	@Test
	void channelLetsThroughValidMessagesAndTheAdmin() throws Exception {
		schedule("SCH3", "Y", today, "07", "05", "");
		SecurityUtils security = new SecurityUtils();
		security.setInit(KEY1, KEY2);
		TestSupport.Browser browser = new TestSupport.Browser(host);
		// Only a message made under the schedule's keys for this exact path passes; another path,
		// garbage, a schedule with use_flag N or no message at all get 403.
		assertEquals(200, browser.post(GATE, "zenterel_schedule", "SCH3", "zenterel_schedule_msg", security.getEncode("JSTARKSCHEDULE", GATE)).statusCode());
		assertEquals(403, browser.post(GATE, "zenterel_schedule", "SCH3", "zenterel_schedule_msg", security.getEncode("JSTARKSCHEDULE", "/other.do")).statusCode());
		assertEquals(403, browser.post(GATE, "zenterel_schedule", "SCH3", "zenterel_schedule_msg", "not-a-message").statusCode());
		run(conn, "update zenterel_schedule set use_flag='N'");
		assertEquals(403, browser.post(GATE, "zenterel_schedule", "SCH3", "zenterel_schedule_msg", security.getEncode("JSTARKSCHEDULE", GATE)).statusCode());
		assertEquals(403, browser.post(GATE).statusCode());

		// A signed-in user passes the gate without any message.
		browser.post("/login.do", "u_id", "ZENTEREL");
		assertEquals(200, browser.post(GATE).statusCode());
	}

	@Test
	void securityUtilsRefusesOtherKeysAndOldMessages() throws Exception {
		SecurityUtils security = new SecurityUtils();
		security.setInit(KEY1, KEY2);
		String msg = security.getEncode("JSTARKSCHEDULE", GATE);
		// Output uses only URL-safe characters.
		assertTrue(msg.matches("[A-Za-z0-9_-]+"));
		String[] fields = security.getDecode(msg);
		assertEquals("JSTARKSCHEDULE|" + GATE, fields[0] + "|" + fields[3]);
		assertTrue(security.getDecodeCheck(msg, 10));

		SecurityUtils other = new SecurityUtils();
		other.setInit(KEY1, KEY1);
		// A wrong key pair or unreadable input decodes to four empty fields rather than throwing.
		assertArrayEquals(new String[] { "", "", "", "" }, other.getDecode(msg));
		assertFalse(other.getDecodeCheck(msg, 10));
		assertArrayEquals(new String[] { "", "", "", "" }, security.getDecode("%%not a message"));
		// Cutting two characters breaks the message, so the check fails.
		assertFalse(security.getDecodeCheck(msg.substring(0, msg.length() - 2), 10));

		Thread.sleep(1100);
		// The second argument limits the message's age: 10 accepted it fresh, but 0 refuses it
		// after 1.1 s.
		assertFalse(security.getDecodeCheck(msg, 0));
	}
}
