package org.zenterel.schedule;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.zenterel.framework.core.DData;
import org.zenterel.framework.core.JLog;
import org.zenterel.framework.core.RequestObject;
import org.zenterel.framework.core.hs.ApplicationMaster;
import org.zenterel.framework.core.hs.SecurityUtils;
import org.zenterel.framework.core.hs.UserBean;
import org.zenterel.framework.web.ZenteRelAction;
import org.zenterel.framework.web.ZenteRelSecurity;

/**
<PRE>
-------------------------------------------------------------------------
▶ ZenteRelScheduleChannel 구성
 - ZenteRelScheduleChannel Online Channel
 - 웹서버에서 요청한 URL에 해당하는 서비스에 대하여 ZenteRelSchedule 소스에서 정보로 체크를 진행함
 - 웹서버에서 호출시 정보가 체크된 것과 일치할 경우, 서비스기 수행됨
 - 웹서버에서 일치여부는 스케줄 키로 암호화한 값을 복호화하여 해당 값이 동일한지 체크하게 됨
-------------------------------------------------------------------------
</PRE>
*/
public class ZenteRelScheduleChannel extends ZenteRelAction
{
	/**
	 * ZenteRelScheduleChannel 서비스 시작 메소드
	 * @return Boolean 권한 여부
	 */
	@Override
	public final Boolean StartAction() throws Exception 
	{
		boolean authority = false;
		// Both request parameters are required; otherwise only the admin check below can grant
		// access.
		if (!ro.nullString("zenterel_schedule") && !ro.nullString("zenterel_schedule_msg"))
		{
			ScheduleService service = ScheduleServiceFactory.getInstance();
			DData data = service.getScheduleKey(ro);
			if (!data.isEmpty()) 
			{
				SecurityUtils security = new SecurityUtils();
				security.setInit(data.getString("sch_key1"), data.getString("sch_key2"));
				// The message is decoded with the task's own two keys, which the runner also uses
				// when it encodes.
				String[] keys = security.getDecode(ro.getString("zenterel_schedule_msg"));
				// Both checks must pass: the message must pass getDecodeCheck, and its fourth
				// decoded field must equal the stored sch_domethod.
				if (security.getDecodeCheck(ro.getString("zenterel_schedule_msg"), 10) && data.equals("sch_domethod", keys[3]))
				{
					authority = true;
				}
			}
		} 
		if (!authority) 
		{
			// Access through an admin session is logged with the pid, a timestamp and the URL.
			authority = admincheck(ro);
			if (authority) {
				String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
				JLog.info("∵["+ApplicationMaster.pid+"] "+timestamp+"\u318dJSTARKSCHEDULE ADMIN EXECUTE - "+ro.getUrl());
			}
		}
		return authority;
	}

    /**
	 * ZenteRelScheduleChannel 메소드 MAIN
	 * @return Boolean true
	 */
	@Override
	public Boolean StartMethod() throws Exception 
	{
		return true;
	}

    /**
	 * ZenteRelScheduleChannel 메소드 종료
	 */
	@Override
	public void FinishMethod() throws Exception 
	{
	}

    /**
	 * ZenteRelScheduleChannel 서비스 종료 메소드
	 */
	@Override
	public final void FinishAction() throws Exception 
	{
	}

	private boolean admincheck(RequestObject ro) 
	{
		// A failed session lookup is printed, not thrown. The result is true only when value
		// equals "ZENTEREL".
		String value = ro.getSession("zenterel_session");
		try {
			UserBean user = ZenteRelSecurity.getZenterelSession(value);
			value = user.id;
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		if ("ZENTEREL".equals(value)) 
		{
    		return true;
		}
		else
		{
			return false;
		}
		
	}
}
