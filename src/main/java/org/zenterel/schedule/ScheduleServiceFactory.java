/*
 * Returns the ScheduleService implementation for the configured database. It compares the name
 * from CoreUtils.getDBMS() against ORACLE, MSSQL, MARIADB, CUBRID and POSTGRESQL, and returns that
 * implementation's shared instance.
 */
package org.zenterel.schedule;

import org.zenterel.framework.core.CoreUtils;
import org.zenterel.schedule.service.ScheduleServiceCubrid;
import org.zenterel.schedule.service.ScheduleServiceMariadb;
import org.zenterel.schedule.service.ScheduleServiceMssql;
import org.zenterel.schedule.service.ScheduleServiceOracle;
import org.zenterel.schedule.service.ScheduleServicePostgresql;

/**
<PRE>
-------------------------------------------------------------------------
▶ ScheduleServiceFactory
 - ScheduleServiceFactory
 - zenterel/schedule/service에서 정의된 DB호출 Service 중 설정된 DBMS를 기준으로 호출할 Service를 결정함
-------------------------------------------------------------------------
</PRE>
*/
public class ScheduleServiceFactory 
{
	public static ScheduleService getInstance() 
	{
		// The match is exact and case-sensitive, and getDBMS() is called again in each branch
		// until one matches.
		if ("ORACLE".equals(CoreUtils.getDBMS())) {
			return ScheduleServiceOracle.getInstance();
		} else if ("MSSQL".equals(CoreUtils.getDBMS())){
			return ScheduleServiceMssql.getInstance();
		} else if ("MARIADB".equals(CoreUtils.getDBMS())){
			return ScheduleServiceMariadb.getInstance();
		} else if ("CUBRID".equals(CoreUtils.getDBMS())){
			return ScheduleServiceCubrid.getInstance();
		} else if ("POSTGRESQL".equals(CoreUtils.getDBMS())){
			return ScheduleServicePostgresql.getInstance();
		} else {
			// A configured name that matches none of the five gives null to the caller.
			return null;
		}
	}
}
