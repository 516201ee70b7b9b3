/*
 * Stores, lists, audits and deletes scheduled-job definitions in the zenterel_schedule table on
 * SQL Server, along with their per-day zenterel_schedule_today entries and
 * zenterel_schedule_result history. Every method takes a fresh handle from getDatabase() and
 * follows the same cycle: build SQL with query(), call prepare() or preparePage(), bind named
 * values with set(), call execute(), then read getDData() or getDList(). Most statements filter by
 * the logged-in user's client from ZenteRelUser, so each client sees only its own schedules.
 * Update and delete first snapshot the rows they are about to change under one change number from
 * CommonService.
 */
package org.zenterel.schedule.service;

import org.zenterel.framework.core.CoreUtils;
import org.zenterel.framework.core.DData;
import org.zenterel.framework.core.DList;
import org.zenterel.framework.core.DataBase;
import org.zenterel.framework.core.JKey;
import org.zenterel.framework.core.ZenteRelService;
import org.zenterel.framework.core.RequestObject;
import org.zenterel.framework.core.ServiceFactory;
import org.zenterel.framework.core.ValidCheck;
import org.zenterel.framework.core.hs.UserBean;
import org.zenterel.framework.web.ZenteRelUser;
import org.zenterel.platform.common.CommonService;
import org.zenterel.platform.common.CommonServiceFactory;
import org.zenterel.schedule.ScheduleService;
import org.zenterel.utils.DateUtils;

public class ScheduleServiceMssql extends ZenteRelService implements
		ScheduleService {

	/**
	 * Obtains the instance through ServiceFactory, keyed by this class, and returns it typed as
	 * the ScheduleService interface.
	 */
	public static ScheduleService getInstance() {
		return (ScheduleService) ServiceFactory
				.getInstance(ScheduleServiceMssql.class);
	}

	/**
	 * Returns today's enabled schedule matching the zenterel_schedule request value, or its keys and
	 * method, when today falls within its rp_s_date..rp_e_date range.
	 */
	public DData getScheduleKey(RequestObject ro) throws Exception {
		DataBase db = this.getDatabase();

		// Today's date as yyyy-MM-dd. It is compared against rp_s_date and rp_e_date, so those
		// columns must hold dates in the same form.
		String sch_date = DateUtils.getTime("yyyy-MM-dd");

		db.query("select sch_key1, sch_key2, sch_domethod from zenterel_schedule where");
		// Only rows with use_flag 'Y' whose date range includes today match. For example, with a
		// range of 2020-01-01..2020-12-31, any date in 2020 returns the row, and any other date
		// returns no row.
		db.query("use_flag='Y' and :rp_date between rp_s_date and rp_e_date");
		db.query("and sch_no=:sch_no");

		db.prepare();
		db.set("rp_date", sch_date);
		db.set("sch_date_s", sch_date + " 00:00");
		db.set("sch_date_e", sch_date + " 23:59");
		db.set("sch_no", ro.getString("zenterel_schedule"));
		db.execute();

		return db.getDData();
	}

	public DList getScheduleList(RequestObject ro) throws Exception {
		DataBase db = this.getDatabase();

		db.query("select * from zenterel_schedule where 1=1 ");

		if (!ro.nullSpace("sch_domethod")) {
			// The + concatenation is SQL Server syntax. Wrapping the value in % on both sides and
			// upper-casing both sides gives a case-insensitive substring match, so "back" matches
			// "Nightly Backup".
			db.query(" and upper(sch_domethod) like '%'+upper(:sch_domethod)+'%' ");
			db.set("sch_domethod", ro.getString("sch_domethod"));
		}

		if (!ro.nullSpace("sch_name")) {
			db.query(" and upper(sch_name) like '%'+upper(:sch_name)+'%' ");
			db.set("sch_name", ro.getString("sch_name"));
		}

		// Always appended, so the list never crosses clients, whatever filters were given.
		db.query(" and client=:client ");
		db.set("client", ZenteRelUser.getUser().client);

		db.query("order by ");
		// The sort column and direction go into the SQL as text, not as bound values. They are
		// used only when the column is use_flag or a_date and the direction is empty, asc or desc.
		// Otherwise the list is ordered by sch_no desc alone.
		if (!ro.nullString("jskvar_sort")
				&& ValidCheck.isRange(new String[] { "use_flag", "a_date" },
						ro.getString("jskvar_sort"))
				&& ValidCheck.isRange(new String[] { "", "asc", "desc" },
						ro.getString("jskvar_sort_type"))) {
			db.defineText("jskvar_sort", ro.getString("jskvar_sort"));
			db.defineText("jskvar_sort_type", ro.getString("jskvar_sort_type"));
			// The trailing comma keeps sch_no desc as a final tie-breaker. For example, a_date
			// with desc yields "order by a_date desc, sch_no desc".
			db.query(" ;jskvar_sort ;jskvar_sort_type, ");
		}
		db.query(" sch_no desc ");

		db.prepare();

		db.set("sch_no", ro.getString("sch_no"));

		db.execute();

		return db.getDList();
	}

	public void setScheduleInsert(RequestObject ro) throws Exception {
		DataBase db = this.getDatabase();

		// sch_no 구하기
		String sch_no = JKey.getSequence("SCH");
		// Two independent 32-character random hex strings become the schedule's keys.
		// getScheduleKey later returns them, and setScheduleUpdate does not write them back to the
		// table.
		String sch_key1 = CoreUtils.getRandomHexString(32);
		String sch_key2 = CoreUtils.getRandomHexString(32);

		db.query("insert into zenterel_schedule(client, sch_no, use_flag, rp_s_date, rp_e_date, rp_hour, rp_min, rp_term, sch_key1, sch_key2, sch_domethod, sch_name, a_date, a_user, sch_type) ");
		db.query("values(:client, :sch_no, :use_flag, :rp_s_date, :rp_e_date, :rp_hour, :rp_min, :rp_term, :sch_key1, :sch_key2, :sch_domethod, :sch_name, getdate(), :a_user, :sch_type)");
		db.prepare();

		db.set("client", ZenteRelUser.getUser().client);
		db.set("sch_no", sch_no);
		db.set("use_flag", ro.getString("use_flag"));
		// Type A binds a fixed hour and minute and leaves rp_term empty. Type B binds a numeric
		// rp_term read with getInt and leaves hour and minute empty. Both types take the date
		// range from the request.
		if (ro.equals("sch_type", "A")) {
			db.set("rp_s_date", ro.getString("rp_s_date"));
			db.set("rp_e_date", ro.getString("rp_e_date"));
			db.set("rp_hour", ro.getString("rp_hour"));
			db.set("rp_min", ro.getString("rp_min"));
			db.set("rp_term", "");
		} else if (ro.equals("sch_type", "B")) {
			db.set("rp_s_date", ro.getString("rp_s_date"));
			db.set("rp_e_date", ro.getString("rp_e_date"));
			db.set("rp_hour", "");
			db.set("rp_min", "");
			db.set("rp_term", ro.getInt("rp_term"));
		}
		db.set("sch_key1", sch_key1);
		db.set("sch_key2", sch_key2);
		db.set("sch_domethod", ro.getString("sch_domethod"));
		db.set("sch_param", ro.getString("sch_param"));
		db.set("sch_name", ro.getString("sch_name"));
		db.set("sch_type", ro.getString("sch_type"));

		// a_user records the creator's user number. The creation time comes from getdate() on the
		// database server, not from the JVM clock.
		db.set("a_user", ZenteRelUser.getUser().u_no);
		db.execute();
	}

	public DData getScheduleInfo(RequestObject ro) throws Exception {
		DataBase db = this.getDatabase();

		// The client condition means a sch_no belonging to another client returns no row.
		db.query("select * from zenterel_schedule where sch_no=:sch_no and client=:client");
		db.prepare();
		db.set("sch_no", ro.getString("sch_no"));
		db.set("client", ZenteRelUser.getUser().client);
		db.execute();

		return db.getDData();
	}

	public DData getScheduleChangeInfo(RequestObject ro) throws Exception {
		DataBase db = this.getDatabase();

		UserBean user = ZenteRelUser.getUser();

		db.query("  select  ");
		db.query("  top 1 ");
		// Style 20 in convert renders the datetime as yyyy-mm-dd hh:mi:ss. top 1 keeps the result
		// to a single row for getDData.
		db.query("  convert(varchar,a_date,20) a_date,");
		// Each correlated subquery turns the stored creator (a_user) or last changer (c_user)
		// number into that user's id or name within the same client. If no user matches, the
		// column comes back null.
		db.query("  (select top 1 u_id from zenterel_user (nolock) where client=:client and u_no=t1.a_user) a_user,");
		db.query("  (select top 1 u_name from zenterel_user (nolock) where client=:client and u_no=t1.a_user) a_name,");
		db.query("  convert(varchar,c_date,20) c_date,");
		db.query("  (select top 1 u_id from zenterel_user (nolock) where client=:client and u_no=t1.c_user) c_user, ");
		db.query("  (select top 1 u_name from zenterel_user (nolock) where client=:client and u_no=t1.c_user) c_name");
		db.query("  from zenterel_schedule t1 (nolock) ");
		db.query("  where client=:client and sch_no=:sch_no ");

		db.prepare();
		db.set("client", user.client);
		db.set("sch_no", ro.getString("sch_no"));

		db.execute();

		return db.getDData();

	}

	public void setScheduleUpdate(RequestObject ro) throws Exception {
		DataBase db = this.getDatabase();

		String sch_no = ro.getString("sch_no");

		// AUDIT --------------------------

		CommonService changeservice = CommonServiceFactory.getInstance();
		// A change header of type UPDATE/SCHEDULE is opened first. Its number ch_no links the
		// snapshot rows saved below.
		String ch_no = changeservice.setChange(db, "UPDATE", "SCHEDULE");

		db.query(" select * from zenterel_schedule where sch_no=:sch_no and client=:client ");
		db.prepare();
		db.set("sch_no", ro.getString("sch_no"));
		db.set("client", ZenteRelUser.getUser().client);
		db.execute();
		// The current row is read and saved before the update runs, so the audit holds the values
		// as they were before the change.
		changeservice.setChangeData(db, ch_no, "zenterel_schedule",
				db.getDList());

		// The WHERE clause includes the client, so an sch_no from another client updates nothing.
		// c_date and c_user record who changed the row and when.
		db.query("update zenterel_schedule set use_flag=:use_flag, rp_s_date=:rp_s_date, rp_e_date=:rp_e_date, rp_hour=:rp_hour, rp_min=:rp_min, rp_term=:rp_term, sch_name=:sch_name, c_date=getdate(), c_user=:c_user, sch_type=:sch_type where sch_no=:sch_no and client=:client ");
		db.prepare();

		db.set("sch_no", sch_no);
		db.set("use_flag", ro.getString("use_flag"));
		if (ro.equals("sch_type", "A")) {
			db.set("rp_s_date", ro.getString("rp_s_date"));
			db.set("rp_e_date", ro.getString("rp_e_date"));
			db.set("rp_hour", ro.getString("rp_hour"));
			db.set("rp_min", ro.getString("rp_min"));
			db.set("rp_term", "");
		} else if (ro.equals("sch_type", "B")) {
			db.set("rp_s_date", ro.getString("rp_s_date"));
			db.set("rp_e_date", ro.getString("rp_e_date"));
			db.set("rp_hour", "");
			db.set("rp_min", "");
			db.set("rp_term", ro.getInt("rp_term"));
		}
		db.set("sch_key1", ro.getString("sch_key1"));
		db.set("sch_key2", ro.getString("sch_key2"));
		db.set("sch_domethod", ro.getString("sch_domethod"));
		db.set("sch_name", ro.getString("sch_name"));
		db.set("sch_type", ro.getString("sch_type"));
		db.set("c_user", ZenteRelUser.getUser().u_no);
		db.set("client", ZenteRelUser.getUser().client);
		db.execute();

	}

	public void setScheduleDelete(RequestObject ro) throws Exception {
		DataBase db = this.getDatabase();

		String sch_no = ro.getString("sch_no");

		// AUDIT --------------------------

		CommonService changeservice = CommonServiceFactory.getInstance();
		String ch_no = changeservice.setChange(db, "DELETE", "SCHEDULE");

		String client = ZenteRelUser.getUser().client;

		db.query(" select * from zenterel_schedule where sch_no=:sch_no and client=:client ");
		db.prepare();
		db.set("sch_no", sch_no);
		db.set("client", client);
		db.execute();
		changeservice.setChangeData(db, ch_no, "zenterel_schedule",
				db.getDList());

		// zenterel_schedule_today is not filtered by client directly. The exists clause ties its
		// rows to a schedule owned by the current client. These rows are snapshotted under the
		// same ch_no as the parent row.
		db.query(" select * from zenterel_schedule_today where sch_no=:sch_no ");
		db.query(" and exists (select 1 from zenterel_schedule s where s.sch_no=:sch_no and s.client=:client) ");
		db.prepare();
		db.set("sch_no", sch_no);
		db.set("client", client);
		db.execute();
		changeservice.setChangeData(db, ch_no, "zenterel_schedule_today",
				db.getDList());

		// 금일 예약리스트 삭제처리
		db.query("delete from zenterel_schedule_today where sch_no=:sch_no ");
		// The today entries are deleted before the parent schedule. The exists check needs the
		// parent row to still be present, so reversing the two deletes would leave today entries
		// behind.
		db.query(" and exists (select 1 from zenterel_schedule s where s.sch_no=:sch_no and s.client=:client) ");
		db.prepare();
		db.set("sch_no", sch_no);
		db.set("client", client);
		db.execute();

		// 예약정보 삭제처리
		db.query("delete from zenterel_schedule where sch_no=:sch_no and client=:client ");
		// This removes the definition itself, again limited to the current client. Both snapshots
		// were saved above under ch_no.
		db.prepare();
		db.set("sch_no", sch_no);
		db.set("client", client);
		db.execute();
	}

	public DList getScheduleTodayList(RequestObject ro) throws Exception {
		DataBase db = this.getDatabase();

		// This is an inner join on sch_no, so a today row without a matching schedule is not
		// listed. The client filter applies through b.
		db.query("select a.*,b.sch_domethod, b.sch_name from ");
		db.query("zenterel_schedule_today a, zenterel_schedule b where a.sch_no=b.sch_no ");

		if (!ro.nullSpace("sch_domethod")) {
			db.query(" and upper(b.sch_domethod) like '%'+upper(:sch_domethod)+'%' ");
			db.set("sch_domethod", ro.getString("sch_domethod"));
		}

		if (!ro.nullSpace("sch_name")) {
			db.query(" and upper(b.sch_name) like '%'+upper(:sch_name)+'%' ");
			db.set("sch_name", ro.getString("sch_name"));
		}

		db.query(" and b.client=:client ");
		db.set("client", ZenteRelUser.getUser().client);

		// Entries are shown in ascending r_date order, earliest first.
		db.query("order by a.r_date asc ");

		db.prepare();

		db.execute();

		return db.getDList();
	}

	public void setScheduleTodayReset() throws Exception {
		DataBase db = this.getDatabase();

		// 금일 리스트 삭제
		db.query(" delete from zenterel_schedule_today ");
		// The delete has no condition, so it clears every today entry for all clients. It takes no
		// request and reads no user.
		db.prepare();
		db.execute();

		// 당일 로그정보 초기화
		db.query("update zenterel_schedule_log set sch_flag='N' where sch_date=:sch_date ");
		// Only log rows dated today are reset to sch_flag 'N'. Older dates keep their flags.
		db.prepare();
		db.set("sch_date", DateUtils.getTime("yyyy-MM-dd"));
		db.execute();

	}

	public DList getScheduleResultList(RequestObject ro) throws Exception {
		DataBase db = this.getDatabase();

		db.query(" select ");
		// row_number numbers the rows from the newest sch_log_no downward, giving each row in the
		// page its display position in zenterel_row.
		db.query(" row_number() over (order by a.sch_log_no desc) as zenterel_row, ");
		db.query(" a.*,b.sch_domethod, b.sch_name from ");
		db.query(" zenterel_schedule_result a (nolock), zenterel_schedule b (nolock) where a.sch_no=b.sch_no ");

		if (!ro.nullSpace("sch_domethod")) {
			db.query(" and upper(b.sch_domethod) like '%'+upper(:sch_domethod)+'%' ");
			db.set("sch_domethod", ro.getString("sch_domethod"));
		}

		if (!ro.nullSpace("sch_name")) {
			db.query(" and upper(b.sch_name) like '%'+upper(:sch_name)+'%' ");
			db.set("sch_name", ro.getString("sch_name"));
		}

		if (!ro.nullSpace("sch_no")) {
			db.query(" and a.sch_no=:sch_no ");
			db.set("sch_no", ro.getString("sch_no"));
		}

		db.query(" and b.client=:client ");

		// preparePage is used instead of prepare, and setPage passes the page number from j_page
		// with 10 as the page size.
		db.preparePage();
		db.set("client", ZenteRelUser.getUser().client);

		db.setPage(ro.getPage("j_page"), 10);
		db.execute();

		return db.getDList();
	}
}
