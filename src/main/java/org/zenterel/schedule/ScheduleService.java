package org.zenterel.schedule;

import org.zenterel.framework.core.DData;
import org.zenterel.framework.core.DList;
import org.zenterel.framework.core.RequestObject;

/**
<PRE>
-------------------------------------------------------------------------
▶ ScheduleService
 - ScheduleService
 - ZenteRelSchedule 정보 관련한 인터페이스
 - 데이터베이스의 dbms 구분없이 공통적으로 호출할 수 있게끔 제작
-------------------------------------------------------------------------
</PRE>
*/
public interface ScheduleService 
{
	/* [key가져오기] */
	DData getScheduleKey(RequestObject p_ro) throws Exception;

	/* [조회] */
	DList getScheduleList(RequestObject p_ro) throws Exception;
	
	/* [등록] */
	void setScheduleInsert(RequestObject p_ro) throws Exception;
	
	/* [가져오기:수정] */
	DData getScheduleInfo(RequestObject p_ro) throws Exception;
	
	/* [가져오기:일정옵션] */
	DData getScheduleChangeInfo(RequestObject p_ro) throws Exception;
	
	/* [수정] */
	void setScheduleUpdate(RequestObject p_ro) throws Exception;
	
	/* [삭제] */
	void setScheduleDelete(RequestObject p_ro) throws Exception;

	/* [조회:대상자] */
	DList getScheduleTodayList(RequestObject p_ro) throws Exception;
	
	/* [초기화] */
	void setScheduleTodayReset() throws Exception;
	
	/* [조회:결과] */
	DList getScheduleResultList(RequestObject p_ro) throws Exception;
}
