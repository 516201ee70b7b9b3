/*
 * Stores and reads scheduled jobs in the zenterel_schedule table and their rows in the today, log
 * and result tables. Each method gets a DataBase from getDatabase, builds SQL in pieces with
 * query, binds named values with set, runs execute, and reads back one row as DData or many as
 * DList. Every method except getScheduleKey and setScheduleTodayReset limits rows to the current
 * user's client from ZenteRelUser.getUser(). Update and delete first open a change record through
 * CommonService and save the current rows under it, so the save must come before the rows are
 * changed.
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

public class ScheduleServiceOracle extends ZenteRelService implements ScheduleService
{
	/**
	 * Returns the instance that ServiceFactory holds for this class, cast to the ScheduleService
	 * interface.
	 */
	public static ScheduleService getInstance()
	{
		return (ScheduleService)ServiceFactory.getInstance(ScheduleServiceOracle.class);
	}
	/**
	 * Returns the two keys and method for the schedule named by the "zenterel_schedule" request
	 * value. It matches only when use_flag is 'Y' and today falls between rp_s_date and rp_e_date.
	 */
	public DData getScheduleKey(RequestObject ro) throws Exception
	{
		DataBase db = getDatabase();
		// Today's date in yyyy-MM-dd form becomes the :rp_date value that the range test compares
		// with rp_s_date and rp_e_date.
		String sch_date = DateUtils.getTime("yyyy-MM-dd");
		db.query("select sch_key1, sch_key2, sch_domethod from zenterel_schedule where");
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
	/**
	 * Builds a filtered list for the current client, with optional case-insensitive substring
	 * filters on method and name, then sorts by an optional column and finally by sch_no, newest
	 * first.
	 */
	public DList getScheduleList(RequestObject ro) throws Exception
	{
		DataBase db = getDatabase();
		db.query("select * from zenterel_schedule where 1=1 ");
		// nullSpace skips a blank filter. Both sides are upper-cased, so a search for "abc"
		// matches a stored "xABCy".
		if (!ro.nullSpace("sch_domethod"))
		{
			db.query(" and upper(sch_domethod) like '%'||upper(:sch_domethod)||'%' ");
			db.set("sch_domethod", ro.getString("sch_domethod"));
		}
		if (!ro.nullSpace("sch_name"))
		{
			db.query(" and upper(sch_name) like '%'||upper(:sch_name)||'%' ");
			db.set("sch_name", ro.getString("sch_name"));
		}
		db.query(" and client=:client ");
		db.set("client", ZenteRelUser.getUser().client);
		// With a valid sort the inlined text ends in a comma and joins the fixed key, e.g. "order
		// by a_date desc, sch_no desc". Without one the clause is just "order by sch_no desc".
		db.query("order by ");
		// sort column and direction are checked against fixed values before being inlined
		if (!ro.nullString("jskvar_sort") && ValidCheck.isRange(new String[] {"use_flag", "a_date"}, ro.getString("jskvar_sort")) && ValidCheck.isRange(new String[] {"", "asc", "desc"}, ro.getString("jskvar_sort_type")))
		{
			db.defineText("jskvar_sort", ro.getString("jskvar_sort"));
			db.defineText("jskvar_sort_type", ro.getString("jskvar_sort_type"));
			db.query(" ;jskvar_sort ;jskvar_sort_type, ");
		}
		db.query(" sch_no desc ");
		db.prepare();
		db.set("sch_no", ro.getString("sch_no"));
		db.execute();
		return db.getDList();
	}
	/**
	 * Creates a schedule with a new SCH sequence number and two fresh random keys. a_date comes
	 * from the database clock (sysdate) and a_user from the current user's u_no.
	 */
	public void setScheduleInsert(RequestObject ro) throws Exception
	{
		DataBase db = getDatabase();
		String sch_no = JKey.getSequence("SCH");
		// Each key is a 32-character hex string. These are the values getScheduleKey later returns
		// for the schedule.
		String sch_key1 = CoreUtils.getRandomHexString(32);
		String sch_key2 = CoreUtils.getRandomHexString(32);
		db.query("insert into zenterel_schedule(client, sch_no, use_flag, rp_s_date, rp_e_date, rp_hour, rp_min, rp_term, sch_key1, sch_key2, sch_domethod, sch_name, a_date, a_user, sch_type) ");
		db.query("values(:client, :sch_no, :use_flag, :rp_s_date, :rp_e_date, :rp_hour, :rp_min, :rp_term, :sch_key1, :sch_key2, :sch_domethod, :sch_name, sysdate, :a_user, :sch_type)");
		db.prepare();
		db.set("client", ZenteRelUser.getUser().client);
		db.set("sch_no", sch_no);
		db.set("use_flag", ro.getString("use_flag"));
		// Type A stores a fixed hour and minute and leaves rp_term empty. Type B stores a repeat
		// interval in rp_term and leaves hour and minute empty. For any other sch_type neither
		// branch binds these four columns.
		if (ro.equals("sch_type", "A"))
		{
			db.set("rp_s_date", ro.getString("rp_s_date"));
			db.set("rp_e_date", ro.getString("rp_e_date"));
			db.set("rp_hour", ro.getString("rp_hour"));
			db.set("rp_min", ro.getString("rp_min"));
			db.set("rp_term", "");
		}
		else if (ro.equals("sch_type", "B"))
		{
			db.set("rp_s_date", ro.getString("rp_s_date"));
			db.set("rp_e_date", ro.getString("rp_e_date"));
			db.set("rp_hour", "");
			db.set("rp_min", "");
			// rp_term is read as an int, unlike the string fields of type A.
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
	/**
	 * Loads one schedule row by sch_no, only if it belongs to the caller's client.
	 */
	public DData getScheduleInfo(RequestObject ro) throws Exception
	{
		DataBase db = getDatabase();
		db.query("select * from zenterel_schedule where sch_no=:sch_no and client=:client");
		db.prepare();
		db.set("sch_no", ro.getString("sch_no"));
		db.set("client", ZenteRelUser.getUser().client);
		db.execute();
		return db.getDData();
	}
	/**
	 * Returns audit details for one schedule. a_date and c_date are formatted as 'YYYY-MM-DD
	 * HH24:MI:SS', and the creator and last editor numbers are resolved to login id and name
	 * through scalar subqueries in zenterel_user.
	 */
	public DData getScheduleChangeInfo(RequestObject ro) throws Exception
	{
		DataBase db = getDatabase();
		UserBean user = ZenteRelUser.getUser();
		db.query("  select  ");
		db.query("  to_char(a_date,'YYYY-MM-DD HH24:MI:SS') a_date,");
		db.query("  a_user a_u_no,");
		// The alias a_user now holds the login id, while the raw user number is exposed as a_u_no.
		// rownum=1 keeps each subquery to a single value.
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
	/**
	 * Changes a schedule and keeps its previous state. A change header is written first, then the
	 * current row is saved under that change number, then the row is updated.
	 */
	public void setScheduleUpdate(RequestObject ro) throws Exception
	{
		DataBase db = getDatabase();
		String sch_no = ro.getString("sch_no");
		CommonService changeservice = CommonServiceFactory.getInstance();
		// The change call runs on the same DataBase object as the queries that follow. Its
		// returned ch_no links the saved rows to this change.
		String ch_no = changeservice.setChange(db, "UPDATE", "SCHEDULE");
		db.query(" select * from zenterel_schedule where sch_no=:sch_no and client=:client ");
		db.prepare();
		db.set("sch_no", ro.getString("sch_no"));
		db.set("client", ZenteRelUser.getUser().client);
		db.execute();
		// The select must run before the update below, or the saved copy would hold the new
		// values.
		changeservice.setChangeData(db, ch_no, "zenterel_schedule", db.getDList());
		// The SET list leaves sch_key1, sch_key2, sch_domethod, a_date and a_user as they were
		// when the row was created. c_date is set from sysdate.
		db.query("update zenterel_schedule set use_flag=:use_flag, rp_s_date=:rp_s_date, rp_e_date=:rp_e_date, rp_hour=:rp_hour, rp_min=:rp_min, rp_term=:rp_term, sch_name=:sch_name, c_date=sysdate, c_user=:c_user, sch_type=:sch_type where sch_no=:sch_no and client=:client ");
		db.prepare();
		db.set("sch_no", sch_no);
		db.set("client", ZenteRelUser.getUser().client);
		db.set("use_flag", ro.getString("use_flag"));
		if (ro.equals("sch_type", "A"))
		{
			db.set("rp_s_date", ro.getString("rp_s_date"));
			db.set("rp_e_date", ro.getString("rp_e_date"));
			db.set("rp_hour", ro.getString("rp_hour"));
			db.set("rp_min", ro.getString("rp_min"));
			db.set("rp_term", "");
		}
		else if (ro.equals("sch_type", "B"))
		{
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
	/**
	 * Removes a schedule and its today rows. Both tables are saved under one change number first,
	 * then the today rows and the schedule row are deleted in that order.
	 */
	public void setScheduleDelete(RequestObject ro) throws Exception
	{
		DataBase db = getDatabase();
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
		// The today table is reached through zenterel_schedule, which limits it to the caller's
		// client.
		db.query(" select * from zenterel_schedule_today where sch_no=:sch_no ");
		db.query(" and exists (select 1 from zenterel_schedule b where b.sch_no=:sch_no and b.client=:client) ");
		db.prepare();
		db.set("sch_no", sch_no);
		db.set("client", client);
		db.execute();
		changeservice.setChangeData(db, ch_no, "zenterel_schedule_today", db.getDList());
		// The today rows must be deleted before the schedule row. Their exists check needs the
		// schedule row, so deleting it first would leave the today rows in place.
		db.query("delete from zenterel_schedule_today where sch_no=:sch_no ");
		db.query(" and exists (select 1 from zenterel_schedule b where b.sch_no=:sch_no and b.client=:client) ");
		db.prepare();
		db.set("sch_no", sch_no);
		db.set("client", client);
		db.execute();
		// The last step removes the schedule row itself, again matched on both sch_no and client.
		db.query("delete from zenterel_schedule where sch_no=:sch_no and client=:client ");
		db.prepare();
		db.set("sch_no", sch_no);
		db.set("client", client);
		db.execute();
	}
	/**
	 * Lists today's rows joined with their schedule for method and name, limited to the caller's
	 * client and sorted by r_date, earliest first.
	 */
	public DList getScheduleTodayList(RequestObject ro) throws Exception
	{
		DataBase db = getDatabase();
		db.query("select a.*,b.sch_domethod, b.sch_name from ");
		db.query("zenterel_schedule_today a, zenterel_schedule b where a.sch_no=b.sch_no ");
		if (!ro.nullSpace("sch_domethod"))
		{
			db.query(" and upper(b.sch_domethod) like '%'||upper(:sch_domethod)||'%' ");
			db.set("sch_domethod", ro.getString("sch_domethod"));
		}
		if (!ro.nullSpace("sch_name"))
		{
			db.query(" and upper(b.sch_name) like '%'||upper(:sch_name)||'%' ");
			db.set("sch_name", ro.getString("sch_name"));
		}
		// The client test sits on the joined schedule table b, which is how today rows are tied to
		// a client.
		db.query(" and b.client=:client ");
		db.set("client", ZenteRelUser.getUser().client);
		db.query("order by a.r_date asc ");
		db.prepare();
		db.execute();
		return db.getDList();
	}
	/**
	 * Clears the whole today table with no client filter, then sets sch_flag to 'N' on every log
	 * row dated today.
	 */
	public void setScheduleTodayReset() throws Exception
	{
		DataBase db = getDatabase();
		db.query(" delete from zenterel_schedule_today ");
		db.prepare();
		db.execute();
		db.query("update zenterel_schedule_log set sch_flag='N' where sch_date=:sch_date ");
		db.prepare();
		db.set("sch_date", DateUtils.getTime("yyyy-MM-dd"));
		db.execute();
	}
	/**
	 * Returns one page of result rows joined with their schedule, with optional method, name and
	 * exact sch_no filters, newest sch_log_no first.
	 */
	public DList getScheduleResultList(RequestObject ro) throws Exception
	{
		DataBase db = getDatabase();
		db.query("select a.*,b.sch_domethod, b.sch_name from ");
		db.query("zenterel_schedule_result a, zenterel_schedule b where a.sch_no=b.sch_no ");
		if (!ro.nullSpace("sch_domethod"))
		{
			db.query(" and upper(b.sch_domethod) like '%'||upper(:sch_domethod)||'%' ");
			db.set("sch_domethod", ro.getString("sch_domethod"));
		}
		if (!ro.nullSpace("sch_name"))
		{
			db.query(" and upper(b.sch_name) like '%'||upper(:sch_name)||'%' ");
			db.set("sch_name", ro.getString("sch_name"));
		}
		if (!ro.nullSpace("sch_no"))
		{
			db.query(" and a.sch_no=:sch_no ");
			db.set("sch_no", ro.getString("sch_no"));
		}
		db.query(" and b.client=:client ");
		db.query("order by a.sch_log_no desc ");
		// preparePage is used here in place of prepare, with setPage below. The page number comes
		// from the request's j_page and each page holds 10 rows.
		db.preparePage();
		db.set("client", ZenteRelUser.getUser().client);
		db.setPage(ro.getPage("j_page"), 10);
		db.execute();
		return db.getDList();
	}
}
