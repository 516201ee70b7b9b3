/*
 * Drives the schedule admin screens over HTTP against the web app that TestSupport.serve starts,
 * with PostgreSQL as the database. signIn writes the conf for that server, empties the tables and
 * posts /login.do through a cookie-keeping Browser, so every later page call carries the session.
 * Each test then posts forms and checks the returned HTML, and checks the rows left behind through
 * the JDBC connection. The helper add saves one schedule through schedule_add_save.do and returns
 * its sch_no, which the view, modify and delete pages expect Base64-URL encoded.
 */
package org.zenterel.schedule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.zenterel.schedule.TestSupport.one;
import static org.zenterel.schedule.TestSupport.run;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.Base64;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.zenterel.utils.DateUtils;

/** The admin screens, through the dispatcher of web.xml, signed in through the stand-in, on PostgreSQL. */
class ScheduleActionTest {

	private Connection conn;
	private TestSupport.Browser browser;
	/**
	 * Read once per test instance in yyyy-MM-dd, the form the date fields take and the prefix of
	 * the stored timestamps.
	 */
	private final String today = DateUtils.getTime("yyyy-MM-dd");

	@BeforeEach
	void signIn() throws Exception {
		String host = TestSupport.serve();
		conn = TestSupport.use("POSTGRESQL", host);
		browser = new TestSupport.Browser(host);
		// The test expects a 302 redirect; the session cookie set here is kept by the browser's
		// CookieManager for every later request.
		assertEquals(302, browser.post("/login.do", "u_id", "ZENTEREL").statusCode());
	}

	@AfterEach
	void close() throws Exception {
		conn.close();
	}

	/**
	 * The screens expect sch_no in URL-safe Base64 without padding; this produces that form from
	 * the raw key.
	 */
	private static String encode(String value) {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(value.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * True only when both strings occur and the first occurrence of first comes before that of
	 * second; used to check the row order of a rendered list.
	 */
	private static boolean inOrder(String page, String first, String second) {
		return page.contains(first) && page.contains(second) && page.indexOf(first) < page.indexOf(second);
	}

	/**
	 * Hour, minute and term are all posted every time. addSave shows that the save keeps hour and
	 * minute only for type A and the term only for type B.
	 */
	private String add(String name, String type, String use_flag) throws Exception {
		String page = browser.page("/jstarkschedule/schedule_add_save.do", "sch_name", name, "sch_domethod", "/schedule/gate_check.do", "sch_type", type,
				"rp_s_date", today, "rp_e_date", today, "rp_hour", "07", "rp_min", "30", "rp_term", "15", "use_flag", use_flag);
		assertTrue(page.contains("The data has been saved."), page);
		// The key is looked up by name, so the names passed to add must be unique within a test.
		return one(conn, "select sch_no from zenterel_schedule where sch_name=?", name);
	}

	@Test
	void signInIsRequired() throws Exception {
		TestSupport.Browser stranger = new TestSupport.Browser(browser.host);
		// A fresh Browser has no session cookie, so the admin page must answer 403.
		assertEquals(403, stranger.post("/jstarkschedule/index.do").statusCode());
	}

	@Test
	void addSave() throws Exception {
		String a = add("Type A", "A", "Y");
		String b = add("Type B", "B", "Y");
		// Type A keeps 07 and 30 and stores no term. Type B keeps only the term 15, which gives
		// ||15.
		assertEquals("07|30|", one(conn, "select rp_hour||'|'||rp_min||'|'||rp_term from zenterel_schedule where sch_no=?", a));
		assertEquals("||15", one(conn, "select rp_hour||'|'||rp_min||'|'||rp_term from zenterel_schedule where sch_no=?", b));
		// Each save gets its own sch_key1.
		assertEquals("2", one(conn, "select count(distinct sch_key1) from zenterel_schedule"));

		// A name made only of a blank must be rejected with the Name alert.
		String page = browser.page("/jstarkschedule/schedule_add_save.do", "sch_name", " ", "sch_domethod", "/schedule/gate_check.do", "sch_type", "A",
				"rp_s_date", today, "rp_e_date", today, "rp_hour", "07", "rp_min", "30", "use_flag", "Y");
		assertTrue(page.contains("'Please check to Name field.'"));
		// each rule stops the save: no method, an unpadded hour, a term out of range, a false date
		for (String[] form : new String[][] { { "sch_domethod", "" }, { "rp_hour", "7" }, { "sch_type", "B", "rp_term", "1441" }, { "rp_s_date", today.substring(0, 8) + "32" } }) {
			// Each pass starts from a fresh valid form and overwrites only the named fields, so
			// each post breaks exactly one rule. For example, {sch_type B, rp_term 1441} switches
			// to type B with a term outside the accepted range, and substring(0, 8) keeps yyyy-MM-
			// so the day becomes 32.
			String[] pairs = { "sch_name", "Bad", "sch_domethod", "/schedule/gate_check.do", "sch_type", "A", "rp_s_date", today, "rp_e_date", today,
					"rp_hour", "07", "rp_min", "30", "rp_term", "15", "use_flag", "Y" };
			for (int i = 0; i < form.length; i += 2) {
				for (int j = 0; j < pairs.length; j += 2) {
					pairs[j + 1] = pairs[j].equals(form[i]) ? form[i + 1] : pairs[j + 1];
				}
			}
			assertTrue(browser.page("/jstarkschedule/schedule_add_save.do", pairs).contains("jskfn_alert_red('Please check to "));
		}
		// None of the four bad posts may have saved a row; only the two rows from the top remain.
		assertEquals("2", one(conn, "select count(*) from zenterel_schedule"));
	}

	@Test
	void addOffersTheGateMethods() throws Exception {
		String page = browser.page("/jstarkschedule/schedule_add.do");
		assertTrue(page.contains("<option value=\"/schedule/gate_check.do\">"));
		// Splitting on the option prefix gives one more piece than there are options, so exactly
		// one method is offered.
		assertEquals(1, page.split("<option value=\"/").length - 1);
	}

	@Test
	void listSearchSortAndPages() throws Exception {
		add("Alpha Job", "A", "N");
		add("Beta Job", "B", "Y");
		String page = browser.page("/jstarkschedule/schedule_list.do");
		// With no sort given, the later-added Beta Job is listed first.
		assertTrue(inOrder(page, "Beta Job", "Alpha Job"));
		assertTrue(page.contains("jskui_bgcolor=\"#EDEDED\"") && page.contains("jskfn_bgcolor(this, '#EDEDED')"));
		// Exactly one row carries the #EDEDED highlight attribute.
		assertEquals(1, page.split("jskui_bgcolor=\"#EDEDED\"").length - 1);

		// j_param=set applies the posted search and sort, and the name search matches "alpha"
		// regardless of case.
		page = browser.page("/jstarkschedule/schedule_list.do", "j_param", "set", "sch_name", "alpha", "jskvar_sort", "use_flag", "jskvar_sort_type", "asc");
		assertTrue(page.contains("Alpha Job") && !page.contains("Beta Job"));
		// Sorting use_flag desc puts Y (Beta) before N (Alpha), and the header shows the down
		// arrow that HtmlUtils.sort gives for desc.
		page = browser.page("/jstarkschedule/schedule_list.do", "j_param", "set", "jskvar_sort", "use_flag", "jskvar_sort_type", "desc");
		assertTrue(inOrder(page, "Beta Job", "Alpha Job") && page.contains("Use &#9660;"));
		page = browser.page("/jstarkschedule/schedule_list.do", "j_param", "set", "jskvar_sort", "a_date", "jskvar_sort_type", "asc");
		assertTrue(inOrder(page, "Alpha Job", "Beta Job") && page.contains("Add Date &#9650;"));

		// the search is kept across pages: List from the view returns to it; init drops it
		browser.page("/jstarkschedule/schedule_list.do", "j_param", "set", "sch_domethod", "GATE", "sch_name", "beta", "j_page", "1");
		page = browser.page("/jstarkschedule/index.do");
		assertTrue(page.contains("Beta Job") && !page.contains("Alpha Job") && page.contains("value=\"beta\""));
		// j_param=init clears the stored search, so both jobs are listed again.
		page = browser.page("/jstarkschedule/schedule_list.do", "j_param", "init");
		assertTrue(page.contains("Beta Job") && page.contains("Alpha Job"));

		// an empty page past the first steps back one page
		page = browser.page("/jstarkschedule/schedule_list.do", "j_param", "set", "sch_name", "nothing", "j_page", "2");
		assertTrue(page.contains("name=\"j_page\" id=\"j_page\" value=\"1\"") && page.contains("No data found."));
	}

	@Test
	void viewModifyAndDelete() throws Exception {
		String sch_no = add("Viewed", "A", "Y");
		String page = browser.page("/jstarkschedule/schedule_view.do", "sch_no", encode(sch_no));
		// The view renders the hour and minute as "07 Hour 30 Minute" and offers the modify
		// button.
		assertTrue(page.contains("07 Hour 30 Minute") && page.contains("onclick=\"fn_modify(); return false;\""));

		// A result row written directly must appear on the D tab with its sch_time and message.
		run(conn, "insert into zenterel_schedule_result(sch_log_no, sch_no, sch_date, s_date, sch_time, sch_result, sch_msg) values('SCL1', ?, ?, ?, '42', 'S', 'gate line')", sch_no, today, today + " 01:00:00");
		page = browser.page("/jstarkschedule/schedule_view.do", "sch_no", encode(sch_no), "j_tab", "D");
		assertTrue(page.contains("<td>42</td>") && page.contains("gate line"));

		page = browser.page("/jstarkschedule/schedule_modify.do", "sch_no", encode(sch_no), "j_tab", "A");
		assertTrue(page.contains("value=\"Viewed\"") && page.contains("<option value=\"07\"  selected=\"selected\" >"));
		// Modify switches the job to type B with term 45. The save page answers with a form that
		// reopens the view in the parent frame, with the same encoded sch_no.
		page = browser.page("/jstarkschedule/schedule_modify_save.do", "sch_no", encode(sch_no), "j_tab", "A", "sch_name", "Modified", "sch_type", "B",
				"rp_s_date", today, "rp_e_date", today, "rp_term", "45", "use_flag", "N");
		assertTrue(page.contains("action=\"/jstarkschedule/schedule_view.do\" target=\"_parent\"") && page.contains("value=\"" + encode(sch_no) + "\""));
		// Only a modified row has a c_date, and its c_user is the admin's u_no; the change log
		// records one UPDATE.
		assertEquals("Modified|45|N|U000000001", one(conn, "select sch_name||'|'||rp_term||'|'||use_flag||'|'||c_user from zenterel_schedule where c_date is not null"));
		assertEquals("UPDATE", one(conn, "select ch_type from zenterel_change"));

		page = browser.page("/jstarkschedule/schedule_view.do", "sch_no", encode(sch_no), "j_tab", "H");
		assertTrue(page.contains("ZENTEREL (Administrator)") && page.contains(today + " "));
		// The H tab names the admin twice, once as the user who added the job and once as the user
		// who changed it.
		assertEquals(2, page.split("ZENTEREL \\(Administrator\\)").length - 1);

		// A today row for the job lets the test check that the delete removes it too.
		run(conn, "insert into zenterel_schedule_today(sch_no, r_date) values(?, ?)", sch_no, today + " 23:59");
		// An unknown key must leave the table untouched and show the DataCheck alert.
		page = browser.page("/jstarkschedule/schedule_delete_save.do", "sch_no", encode("SCH-UNKNOWN"));
		assertTrue(page.contains("The data does not exist."));
		assertEquals("1", one(conn, "select count(*) from zenterel_schedule"));
		page = browser.page("/jstarkschedule/schedule_delete_save.do", "sch_no", encode(sch_no));
		assertTrue(page.contains("The data has been deleted."));
		// Deleting removes the schedule and its today row, and logs one DELETE change.
		assertEquals("0|0|1", one(conn, "select (select count(*) from zenterel_schedule)||'|'||(select count(*) from zenterel_schedule_today)||'|'||(select count(*) from zenterel_change where ch_type='DELETE')"));
	}

	@Test
	void todayListResetAndResults() throws Exception {
		String gate = add("Gate Job", "B", "Y");
		String other = add("Other Job", "A", "Y");
		// Moving the second job to another method lets the today list's method search pick out
		// only that job.
		run(conn, "update zenterel_schedule set sch_domethod='/other/job.do' where sch_no=?", other);
		run(conn, "insert into zenterel_schedule_today(sch_no, r_date) values(?, ?), (?, ?)", gate, today + " 10:00", other, today + " 11:00");
		String page = browser.page("/jstarkschedule/schedule_today_list.do", "sch_domethod", "other");
		assertTrue(page.contains(today + " 11:00") && !page.contains(today + " 10:00"));

		// A log row flagged Y for today lets the test see the reset turn the flag to N.
		run(conn, "insert into zenterel_schedule_log(sch_date, sch_flag) values(?, 'Y')", today);
		page = browser.page("/jstarkschedule/schedule_today_reset.do");
		// The reset page carries the platform head (jskfn.js) and is expected to empty the today
		// table.
		assertTrue(page.contains("Please check data after 60 seconds.") && page.contains("jskfn.js"));
		assertEquals("0|N", one(conn, "select (select count(*) from zenterel_schedule_today)||'|'||(select sch_flag from zenterel_schedule_log)"));

		// Twelve results, SCL10 to SCL21, share one s_date. At ten per page, page 2 holds SCL11
		// and SCL10, numbered 2 and 1 by the descending count (12 - 10 = 2), so it has "run 10"
		// but not "run 12".
		for (int i = 10; i < 22; i++) {
			run(conn, "insert into zenterel_schedule_result(sch_log_no, sch_no, sch_date, s_date, sch_result, sch_msg) values(?, ?, ?, ?, 'S', ?)", "SCL" + i, gate, today, today + " 00:00:00", "run " + i);
		}
		page = browser.page("/jstarkschedule/schedule_result_list.do", "j_page", "2");
		assertTrue(page.contains("<td>2</td>") && page.contains("run 10") && !page.contains("run 12"));
		assertTrue(page.contains("<strong class=\"jskui_page_on\">2</strong>") && page.contains("fn_page(1)"));
		// A name that matches no job gives no rows and no link to a second page.
		page = browser.page("/jstarkschedule/schedule_result_list.do", "sch_name", "other");
		assertTrue(page.contains("No data found."));
		assertFalse(page.contains("fn_page(2)"));
	}
}
