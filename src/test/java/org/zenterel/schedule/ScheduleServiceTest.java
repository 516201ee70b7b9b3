/*
 * Runs every ScheduleService job once for each DBMS setting. The service is called directly with
 * RequestObjects built by TestSupport.ro, and results are checked both through the service and
 * with plain SQL on the test connection. The steps run in a fixed order: insert, list, info, key,
 * update, today list, another client's attempts, delete, reset, then result paging. Each step
 * relies on the rows the earlier ones left behind. The signed-in user is set through ZenteRelUser
 * before the calls and cleared after each run by signOut.
 */
package org.zenterel.schedule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.zenterel.schedule.TestSupport.one;
import static org.zenterel.schedule.TestSupport.ro;
import static org.zenterel.schedule.TestSupport.run;

import java.sql.Connection;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.zenterel.framework.core.DData;
import org.zenterel.framework.core.DList;
import org.zenterel.framework.core.hs.UserBean;
import org.zenterel.framework.web.ZenteRelUser;
import org.zenterel.utils.DateUtils;

/** Each job of ScheduleService, through ScheduleServiceFactory, with the DBMS setting switched. */
class ScheduleServiceTest {

	@AfterEach
	void signOut() {
		ZenteRelUser.setUser(null);
	}

	/**
	 * Joins the sch_name of the remaining rows with commas, which consumes the list's cursor.
	 */
	private static String names(DList list) {
		StringBuilder names = new StringBuilder();
		while (list.next()) {
			names.append(names.length() == 0 ? "" : ",").append(list.getString("sch_name"));
		}
		return names.toString();
	}

	@ParameterizedTest
	@ValueSource(strings = { "POSTGRESQL", "MARIADB", "ORACLE", "CUBRID" })
	void schedulesOnEachDbms(String dbms) throws Exception {
		// POSTGRESQL and MARIADB need running servers, while ORACLE and CUBRID run on in-memory H2
		// databases.
		try (Connection conn = TestSupport.use(dbms, "http://localhost")) {
			ZenteRelUser.setUser(TestSupport.admin());
			ScheduleService service = ScheduleServiceFactory.getInstance();
			String today = DateUtils.getTime("yyyy-MM-dd");

			// Backup is type A with hour 07 and minute 05; Mail is type B with term 30 and is not
			// in use (N).
			service.setScheduleInsert(ro("sch_name", "Daily Backup", "sch_domethod", "/schedule/backup.do", "sch_type", "A",
					"rp_s_date", today, "rp_e_date", today, "rp_hour", "07", "rp_min", "05", "use_flag", "Y"));
			service.setScheduleInsert(ro("sch_name", "Mail Queue", "sch_domethod", "/mail/send.do", "sch_type", "B",
					"rp_s_date", today, "rp_e_date", today, "rp_term", "30", "use_flag", "N"));
			String backup = one(conn, "select sch_no from zenterel_schedule where sch_name='Daily Backup'");
			String mail = one(conn, "select sch_no from zenterel_schedule where sch_name='Mail Queue'");

			// search (case-insensitive, part of the value) and sort; sch_no desc breaks ties and is
			// the order when the sort is not one of the allowed columns
			assertEquals("Daily Backup", names(service.getScheduleList(ro("sch_name", "BACK"))));
			assertEquals("Mail Queue", names(service.getScheduleList(ro("sch_domethod", "send"))));
			// Sorting asc puts N (Mail) before Y (Backup); desc reverses them.
			assertEquals("Mail Queue,Daily Backup", names(service.getScheduleList(ro("jskvar_sort", "use_flag", "jskvar_sort_type", "asc"))));
			assertEquals("Daily Backup,Mail Queue", names(service.getScheduleList(ro("jskvar_sort", "use_flag", "jskvar_sort_type", "desc"))));
			// sch_key1 is not a sortable column, so the order falls back to sch_no desc, and the
			// later Mail Queue leads even with asc.
			assertEquals("Mail Queue,Daily Backup", names(service.getScheduleList(ro("jskvar_sort", "sch_key1", "jskvar_sort_type", "asc"))));

			DData info = service.getScheduleInfo(ro("sch_no", backup));
			assertEquals("07", info.getString("rp_hour"));
			assertEquals("", info.getString("rp_term"));
			// sch_key1 must be 32 lowercase hex characters and differ from sch_key2.
			assertTrue(info.getString("sch_key1").matches("[0-9a-f]{32}") && !info.equals("sch_key1", info.getString("sch_key2")));
			assertEquals("30", service.getScheduleInfo(ro("sch_no", mail)).getString("rp_term"));

			// the key lookup finds only a schedule in use today
			assertEquals("/schedule/backup.do", service.getScheduleKey(ro("zenterel_schedule", backup)).getString("sch_domethod"));
			assertTrue(service.getScheduleKey(ro("zenterel_schedule", mail)).isEmpty());

			// Switching Backup to type B with term 60 must clear rp_hour and keep sch_domethod,
			// which this update does not post.
			service.setScheduleUpdate(ro("sch_no", backup, "sch_name", "Nightly Backup", "sch_type", "B",
					"rp_s_date", today, "rp_e_date", today, "rp_term", "60", "use_flag", "Y"));
			info = service.getScheduleInfo(ro("sch_no", backup));
			assertEquals("Nightly Backup|60||/schedule/backup.do", info.getString("sch_name") + "|" + info.getString("rp_term") + "|" + info.getString("rp_hour") + "|" + info.getString("sch_domethod"));
			DData change = service.getScheduleChangeInfo(ro("sch_no", backup));
			// The admin is both the user who added the job and the user who changed it, and c_date
			// is today with a time.
			assertEquals("ZENTEREL|Administrator|ZENTEREL|Administrator", change.getString("a_user") + "|" + change.getString("a_name") + "|" + change.getString("c_user") + "|" + change.getString("c_name"));
			assertTrue(change.getString("c_date").matches(today + " \\d\\d:\\d\\d:\\d\\d"));
			// The change log keeps the old name, Daily Backup, as the value before the update.
			assertEquals("Daily Backup", one(conn, "select d.ch_value from zenterel_change c, zenterel_change_data d where c.ch_no=d.ch_no and c.ch_type='UPDATE' and d.ch_column='sch_name'"));

			run(conn, "insert into zenterel_schedule_today(sch_no, r_date) values(?, ?)", backup, today + " 07:05");
			run(conn, "insert into zenterel_schedule_today(sch_no, r_date) values(?, ?)", mail, today + " 06:00");
			// Mail at 06:00 comes before Backup at 07:05, which fits an order by r_date; the name
			// search ignores case.
			DList todaylist = service.getScheduleTodayList(ro());
			assertEquals("Mail Queue,Nightly Backup", names(todaylist));
			assertEquals("Nightly Backup", names(service.getScheduleTodayList(ro("sch_name", "nightly"))));

			// a user of another client can neither read, change, copy nor delete the schedule
			UserBean other = TestSupport.admin();
			// admin() returns a new UserBean, so changing client here leaves the default user
			// intact.
			other.client = "OTHER";
			ZenteRelUser.setUser(other);
			assertTrue(service.getScheduleInfo(ro("sch_no", backup)).isEmpty());
			service.setScheduleUpdate(ro("sch_no", backup, "sch_name", "Taken", "sch_type", "B", "rp_s_date", today, "rp_e_date", today, "rp_term", "5", "use_flag", "N"));
			service.setScheduleDelete(ro("sch_no", backup));
			ZenteRelUser.setUser(TestSupport.admin());
			// Nothing changed: the name stays, both today rows remain, and the other client logged
			// no change data.
			assertEquals("Nightly Backup|2|0", one(conn, "select sch_name from zenterel_schedule where sch_no=?", backup) + "|" + one(conn, "select count(*) from zenterel_schedule_today")
					+ "|" + one(conn, "select count(*) from zenterel_change_data where ch_no in (select ch_no from zenterel_change where client='OTHER')"));

			// Signed in as the owner, delete removes Backup and only its today row, leaving
			// Mail's, and logs one DELETE for client ZENTEREL.
			service.setScheduleDelete(ro("sch_no", backup));
			assertTrue(service.getScheduleInfo(ro("sch_no", backup)).isEmpty());
			assertEquals("0", one(conn, "select count(*) from zenterel_schedule_today where sch_no=?", backup));
			assertEquals("1", one(conn, "select count(*) from zenterel_schedule_today"));
			assertEquals("1", one(conn, "select count(*) from zenterel_change where ch_type='DELETE' and client='ZENTEREL'"));

			run(conn, "insert into zenterel_schedule_log(sch_date, sch_flag) values(?, 'Y')", today);
			// Reset empties the today table and turns the day's log flag from Y to N.
			service.setScheduleTodayReset();
			assertEquals("0", one(conn, "select count(*) from zenterel_schedule_today"));
			assertEquals("N", one(conn, "select sch_flag from zenterel_schedule_log"));

			// 25 results, SCL101 to SCL125, share one s_date. Page 2 of ten starts at SCL115 with
			// the count-down number 25 - 10 = 15, and page 3 holds the last 5.
			for (int i = 1; i <= 25; i++) {
				run(conn, "insert into zenterel_schedule_result(sch_log_no, sch_no, sch_date, s_date, sch_result) values(?, ?, ?, ?, 'S')", "SCL" + (100 + i), mail, today, today + " 00:00:00");
			}
			DList results = service.getScheduleResultList(ro("j_page", "2"));
			assertEquals(10, results.size());
			assertTrue(results.next());
			assertEquals("SCL115|15", results.getString("sch_log_no") + "|" + results.getCountDesc());
			assertEquals(5, service.getScheduleResultList(ro("j_page", "3")).size());
			// The name and number filters both match Mail, so all 25 results count in the total. A
			// method filter of backup matches nothing, because every result belongs to Mail.
			assertEquals(25, service.getScheduleResultList(ro("sch_name", "mail", "sch_no", mail)).getTotal());
			assertEquals(0, service.getScheduleResultList(ro("sch_domethod", "backup")).size());
		}
	}
}
