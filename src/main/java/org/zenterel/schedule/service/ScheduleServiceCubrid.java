/*
 * Manages scheduled jobs stored in zenterel_schedule, together with the related today-queue
 * (zenterel_schedule_today), result and log tables. Every method follows the same sequence on the
 * shared DataBase from getDatabase: append SQL fragments with query, call prepare (or
 * preparePage), bind named parameters with set, call execute, then read one row with getDData or
 * many rows with getDList. Apart from getScheduleKey and setScheduleTodayReset, every query is
 * limited to the current user's client. Updates and deletes first open a change record through
 * CommonService and snapshot the affected rows, so the snapshot holds the values from before the
 * change.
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

public class ScheduleServiceCubrid extends ZenteRelService implements ScheduleService {

	/**
	 * Returns the instance that ServiceFactory keeps for this class, cast to the ScheduleService
	 * interface.
	 */
	public static ScheduleService getInstance() {
		return (ScheduleService) ServiceFactory.getInstance(ScheduleServiceCubrid.class);
	}

	@Override
	public DData getScheduleKey(RequestObject ro) throws Exception {
		DataBase db = this.getDatabase();
		
		// Today's date as a "yyyy-MM-dd" string, compared directly against the stored range
		// columns.
		String sch_date = DateUtils.getTime("yyyy-MM-dd");
		
		db.query("select sch_key1, sch_key2, sch_domethod from zenterel_schedule where");
		db.query("use_flag='Y' and :rp_date between rp_s_date and rp_e_date"); // rp_s_date <= :rp_date and rp_e_date >= :rp_date
		db.query("and sch_no=:sch_no");
		db.prepare();
		db.set("rp_date", sch_date);
		db.set("sch_date_s", sch_date+" 00:00");
		db.set("sch_date_e", sch_date+" 23:59");
		db.set("sch_no", ro.getString("zenterel_schedule"));
		db.execute();
		return db.getDData();
	}
	
	@Override
	public DList getScheduleList(RequestObject ro) throws Exception {
		DataBase db = this.getDatabase();
		db.query("select * from zenterel_schedule where 1=1 ");
		
		if(!ro.nullSpace("sch_domethod")) {
			// Case-insensitive substring match: '%' is added on both sides of the upper-cased
			// input.
			db.query(" and upper(sch_domethod) like '%'||upper(:sch_domethod)||'%' ");
			db.set("sch_domethod", ro.getString("sch_domethod"));
		}
		if(!ro.nullSpace("sch_name")) {
			db.query(" and upper(sch_name) like '%'||upper(:sch_name)||'%' ");
			db.set("sch_name", ro.getString("sch_name"));
		}
		
		db.query(" and client=:client ");
		db.set("client", ZenteRelUser.getUser().client);
		
		db.query("order by ");
		// Adds a caller-chosen sort key only when ValidCheck.isRange accepts the column from
		// {use_flag, a_date} and the direction from {"", asc, desc}. These values are spliced in
		// as text rather than bound, so they are limited to these fixed lists.
		if( ro.nullString("jskvar_sort")==false 
			&& ValidCheck.isRange(new String[]{"use_flag", "a_date"}, ro.getString("jskvar_sort")) 
			&& ValidCheck.isRange(new String[]{"", "asc", "desc"}, ro.getString("jskvar_sort_type"))) {

			db.defineText("jskvar_sort", ro.getString("jskvar_sort"));
			db.defineText("jskvar_sort_type", ro.getString("jskvar_sort_type"));
			// The trailing comma is needed because sch_no desc always follows. For example,
			// jskvar_sort=a_date with type desc yields "order by a_date desc, sch_no desc"; with
			// no valid sort, the clause is just "order by sch_no desc".
			db.query(" ;jskvar_sort ;jskvar_sort_type, ");
		}
		
		db.query(" sch_no desc ");
		
		db.prepare();
		db.set("sch_no", ro.getString("sch_no"));
		db.execute();
		return db.getDList();
	}

	@Override
	public void setScheduleInsert(RequestObject ro) throws Exception {
		DataBase db = this.getDatabase();
		
		String sch_no = JKey.getSequence("SCH");
		
		String sch_key1 = CoreUtils.getRandomHexString(32);
		String sch_key2 = CoreUtils.getRandomHexString(32);
		
		db.query("insert into zenterel_schedule(client, sch_no, use_flag, rp_s_date, rp_e_date, rp_hour, rp_min, rp_term, sch_key1, sch_key2, sch_domethod, sch_name, a_date, a_user, sch_type) ");
		db.query("values(:client, :sch_no, :use_flag, :rp_s_date, :rp_e_date, :rp_hour, :rp_min, :rp_term, :sch_key1, :sch_key2, :sch_domethod, :sch_name, current_timestamp, :a_user, :sch_type)");
		db.prepare();
		db.set("client", ZenteRelUser.getUser().client);
		db.set("sch_no", sch_no);
		db.set("use_flag", ro.getString("use_flag"));
		
		// Type A stores a date range plus a fixed hour and minute and leaves rp_term empty.
		if(ro.equals("sch_type", "A")) {
			db.set("rp_s_date", ro.getString("rp_s_date"));
			db.set("rp_e_date", ro.getString("rp_e_date"));
			db.set("rp_hour", ro.getString("rp_hour"));
			db.set("rp_min", ro.getString("rp_min"));
			db.set("rp_term", "");
		}
		else if(ro.equals("sch_type", "B")) {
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
		db.set("a_user", ZenteRelUser.getUser().u_no);
		
		db.execute();
	}

	@Override
	public DData getScheduleInfo(RequestObject ro) throws Exception {
		DataBase db = this.getDatabase();
		db.query("select * from zenterel_schedule where sch_no=:sch_no and client=:client");
		db.prepare();
		db.set("sch_no", ro.getString("sch_no"));
		db.set("client", ZenteRelUser.getUser().client);
		db.execute();
		
		return db.getDData();
	}

	@Override
	public DData getScheduleChangeInfo(RequestObject ro) throws Exception {
		DataBase db = this.getDatabase();
		UserBean user = ZenteRelUser.getUser();
		
		db.query("  select  ");
		db.query("  to_char(a_date,'YYYY-MM-DD HH24:MI:SS') a_date,");
		db.query("  a_user a_u_no,");
		// rownum=1 keeps each scalar subquery to a single value even if zenterel_user holds more
		// than one row for a u_no.
		db.query("  (select u_id from zenterel_user where client=:client and u_no=t1.a_user and rownum=1) a_user,");
		db.query("  (select u_name from zenterel_user where client=:client and u_no=t1.a_user and rownum=1) a_name,");
		db.query("  to_char(c_date,'YYYY-MM-DD HH24:MI:SS') c_date,");
		db.query("  c_user c_u_no,");
		db.query("  (select u_id from zenterel_user where client=:client and u_no=t1.c_user and rownum=1) c_user, ");
		db.query("  (select u_name from zenterel_user where client=:client and u_no=t1.c_user and rownum=1) c_name");
		db.query("  from zenterel_schedule t1  ");
		db.query("  where client=:client and sch_no=:sch_no and rownum=1 ");

		db.prepare();
		db.set("client", user.client);
		db.set("sch_no", ro.getString("sch_no"));
		db.execute();

		return db.getDData();
	}

	@Override
	public void setScheduleUpdate(RequestObject ro) throws Exception {
		DataBase db = this.getDatabase();
		
		String sch_no = ro.getString("sch_no");
		
		CommonService changeservice = CommonServiceFactory.getInstance();
		// Opens an UPDATE change entry for SCHEDULE; the returned ch_no ties the snapshot below to
		// this change.
		String ch_no = changeservice.setChange(db, "UPDATE", "SCHEDULE");

		db.query(" select * from zenterel_schedule where sch_no=:sch_no and client=:client ");
		db.prepare();
		db.set("sch_no", ro.getString("sch_no"));
		db.set("client", ZenteRelUser.getUser().client);
		db.execute();
		// The snapshot is read before the update runs, so the change data holds the old values.
		changeservice.setChangeData(db, ch_no, "zenterel_schedule", db.getDList());

		db.query("update zenterel_schedule set use_flag=:use_flag, rp_s_date=:rp_s_date, rp_e_date=:rp_e_date, rp_hour=:rp_hour, rp_min=:rp_min, rp_term=:rp_term, sch_name=:sch_name, c_date=current_timestamp, c_user=:c_user, sch_type=:sch_type where sch_no=:sch_no and client=:client ");
		db.prepare();
		db.set("sch_no", sch_no);
		db.set("client", ZenteRelUser.getUser().client);
		db.set("use_flag", ro.getString("use_flag"));
		
		// Follows the same type A and type B rules as the insert, so switching types clears the
		// fields the other type used.
		if(ro.equals("sch_type", "A")) {
			db.set("rp_s_date", ro.getString("rp_s_date"));
			db.set("rp_e_date", ro.getString("rp_e_date"));
			db.set("rp_hour", ro.getString("rp_hour"));
			db.set("rp_min", ro.getString("rp_min"));
			db.set("rp_term", "");
		}
		else if(ro.equals("sch_type", "B")) {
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
		
		db.execute();
	}

	@Override
	public void setScheduleDelete(RequestObject ro) throws Exception {
		DataBase db = this.getDatabase();
		String sch_no = ro.getString("sch_no");
		
		CommonService changeservice = CommonServiceFactory.getInstance();
		String ch_no = changeservice.setChange(db, "DELETE", "SCHEDULE");
		String client = ZenteRelUser.getUser().client;
		
		db.query(" select * from zenterel_schedule where sch_no=:sch_no and client=:client ");
		db.prepare();
		db.set("sch_no", sch_no);
		db.set("client", client);
		db.execute();
		changeservice.setChangeData(db, ch_no, "zenterel_schedule", db.getDList());
		
		db.query(" select * from zenterel_schedule_today where sch_no=:sch_no ");
		// The subquery keeps only queue rows whose schedule belongs to the caller's client. This
		// snapshot has to be taken before the schedule row is deleted, because afterwards the
		// subquery would match nothing.
		db.query(" and sch_no in (select sch_no from zenterel_schedule where sch_no=:sch_no and client=:client) ");
		db.prepare();
		db.set("sch_no", sch_no);
		db.set("client", client);
		db.execute();
		changeservice.setChangeData(db, ch_no, "zenterel_schedule_today", db.getDList());
		
		
		db.query("delete from zenterel_schedule where sch_no=:sch_no and client=:client ");
		db.prepare();
		db.set("sch_no", sch_no);
		db.set("client", client);
		db.execute();
		
		// Queue rows go only once their schedule is gone, that is, when the caller's client owned it.
		db.query("delete from zenterel_schedule_today where sch_no=:sch_no ");
		db.query(" and not exists (select 1 from zenterel_schedule where sch_no=:sch_no) ");
		db.prepare();
		db.set("sch_no", sch_no);
		db.execute();
		
		
	}

	@Override
	public DList getScheduleTodayList(RequestObject ro) throws Exception {
		DataBase db = this.getDatabase();
		db.query("select a.*,b.sch_domethod, b.sch_name from ");
		db.query("zenterel_schedule_today a, zenterel_schedule b where a.sch_no=b.sch_no ");
		
		if(!ro.nullSpace("sch_domethod")) {
			db.query(" and upper(b.sch_domethod) like '%'||upper(:sch_domethod)||'%' ");
			db.set("sch_domethod", ro.getString("sch_domethod"));
		}
		
		if(!ro.nullSpace("sch_name")) {
			db.query(" and upper(b.sch_name) like '%'||upper(:sch_name)||'%' ");
			db.set("sch_name", ro.getString("sch_name"));
		}
		
		db.query(" and b.client=:client ");
		db.set("client", ZenteRelUser.getUser().client);

		
		db.query("order by a.r_date asc ");
		db.prepare();
		db.execute();
		
		return db.getDList();
	}

	@Override
	public void setScheduleTodayReset() throws Exception {
		DataBase db = this.getDatabase();
		
		// Has no WHERE clause, so every row in zenterel_schedule_today is removed.
		db.query(" delete from zenterel_schedule_today ");
		db.prepare();
		db.execute();
		
		db.query("update zenterel_schedule_log set sch_flag='N' where sch_date=:sch_date ");
		db.prepare();
		db.set("sch_date", DateUtils.getTime("yyyy-MM-dd"));
		db.execute();
	}

	@Override
	public DList getScheduleResultList(RequestObject ro) throws Exception {
		DataBase db = this.getDatabase();
		db.query("select a.*,b.sch_domethod, b.sch_name from ");
		db.query("zenterel_schedule_result a, zenterel_schedule b where a.sch_no=b.sch_no ");
		if(!ro.nullSpace("sch_domethod")) {
			db.query(" and upper(b.sch_domethod) like '%'||upper(:sch_domethod)||'%' ");
			db.set("sch_domethod", ro.getString("sch_domethod"));
		}
		
		if(!ro.nullSpace("sch_name")) {
			db.query(" and upper(b.sch_name) like '%'||upper(:sch_name)||'%' ");
			db.set("sch_name", ro.getString("sch_name"));
		}
		
		// A given sch_no narrows the list to one schedule's results; without it, results for all
		// of the client's schedules are listed.
		if(!ro.nullSpace("sch_no")) {
			db.query(" and a.sch_no=:sch_no ");
			db.set("sch_no", ro.getString("sch_no"));
		}
		
		db.query(" and b.client=:client ");
		
		db.query("order by a.sch_log_no desc ");
		db.preparePage();
		db.set("client", ZenteRelUser.getUser().client);
		// The page number comes from request field j_page and the page size is fixed at 10.
		db.setPage(ro.getPage("j_page"), 10);
		db.execute();
		return db.getDList();
	}
}
