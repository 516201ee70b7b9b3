/*
 * Runs one due task on its own thread and records the result in zenterel_schedule_result. It opens
 * its own connection, inserts a row holding the start time, and calls the task URL with a key
 * built from the task's two keys. It then updates that row with the end time, elapsed
 * milliseconds, an S or E flag and the response or error text. It shares two things with
 * ZenteRelSchedule's loop: the loop increments active_count after start(), and this thread adds
 * its entry to sch_data and removes it and decrements the count when it ends.
 */
package org.zenterel.schedule;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.zenterel.framework.core.CoreUtils;
import org.zenterel.framework.core.JConfigEx;
import org.zenterel.framework.core.JKey;
import org.zenterel.framework.core.hs.SecurityUtils;
import org.zenterel.utils.DateUtils;

/**
<PRE>
-------------------------------------------------------------------------
▶ ZenteRelScheduleRunner 구성
 - ZenteRelScheduleRunner
 - 입력받은 Task정보를 수행함
 - 해당 정보에 대하여 ZenteRelScheduleChannel로 호출하게끔 함
 - 호출전 스케줄 키로 암호화하여 해당 웹서버에 전송할 키값을 만들게 됨
 - 결과가 있을 경우, 결과값 DB에 저장함
 - 수행 중인 동안 ZenteRelSchedule.sch_data에 해당 정보가 유지됨
-------------------------------------------------------------------------
</PRE>
*/
public class ZenteRelScheduleRunner extends Thread 
{
	/**
	 * Each runner reads the host and connection settings again from the "schedule" config,
	 * separately from the static copies in ZenteRelSchedule.
	 */
	public String sch_host = "";
	public String driver;
	public String url;
	public String id;
	public String pw;

	/**
	 * Holds the active thread count at creation time and is used only in log lines.
	 */
	public int sch_cnt = 0;
	public String sch_no = "";
	public String sch_key1 = "";
	public String sch_key2 = "";
	public String sch_domethod = "";

	/**
	 * ZenteRelScheduleRunner 작업 생성자
	 * @param p_sch_cnt    쓰레드 카운터 번호
     * @param p_sch_no     작업번호
     * @param p_sch_key1   작업암호 키1
     * @param p_sch_key2   작업암호 키2
     * @param p_sch_domethod 작업 전송메소드
	 */
	public ZenteRelScheduleRunner(int p_sch_cnt, String p_sch_no, String p_sch_key1, String p_sch_key2, String p_sch_domethod) {
		JConfigEx confex = JConfigEx.getInstance("schedule");
		this.sch_host  = confex.getString("schedule", "host");
        this.driver    = confex.getString("schedule", "DATABASE.schedule.driver");
        this.url       = confex.getString("schedule", "DATABASE.schedule.url");
        this.id        = confex.getString("schedule", "DATABASE.schedule.id");
        this.pw        = confex.getString("schedule", "DATABASE.schedule.pw");

		this.sch_cnt = p_sch_cnt;
		this.sch_no = p_sch_no;
		this.sch_key1 = p_sch_key1;
		this.sch_key2 = p_sch_key2;
		this.sch_domethod = p_sch_domethod;
	}

	/**
	 * ZenteRelScheduleRunner 작업 시작
     * 
     * sch_host와 sch_domethod를 조합한 URL로 web호출을 실행하고 결과를 zenterel_schedule_result에 저장함
	 */
	@Override
	public void run() 
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		String sch_log_no = "";
		try
        {
        	Class.forName(driver);
			conn = DriverManager.getConnection(url, id, pw);
			conn.setAutoCommit(true);

			sch_log_no = JKey.getSequence("SCL");
			String s_date = DateUtils.getTime("yyyy-MM-dd HH:mm:ss");
			// While this entry is present, the main loop prints it when the thread limit is
			// reached.
			ZenteRelSchedule.sch_data.put(sch_log_no, s_date);
			log(">> [" + sch_cnt + "][" + sch_log_no + "][" + sch_no + "][" + s_date + "][START]");

			// The row is written before the web call, so a run that stops later still leaves a row
			// with its start time.
			pstmt = conn.prepareStatement(" insert into zenterel_schedule_result(sch_log_no, sch_no, sch_date, s_date) values('"+sch_log_no+"', '"+sch_no+"', '" + DateUtils.getTime("yyyy-MM-dd") + "', '"+s_date+"') ");
			pstmt.executeUpdate();
			if (pstmt != null) { pstmt.close(); }

			String sch_msg = "";
			// Stays "S" unless the web call throws. In that case it becomes "E" and the message is
			// the exception text.
			String sch_result = "S";
			long sch_time = 0;
			try 
			{
				SecurityUtils security = new SecurityUtils();
				security.setInit(sch_key1, sch_key2);
				// ZenteRelScheduleChannel decodes this value with the same two keys and accepts
				// the call only if the decoded method equals sch_domethod.
				String key = security.getEncode("JSTARKSCHEDULE", sch_domethod);
				
				long start = System.currentTimeMillis();
				sch_msg = CoreUtils.toUrlService(sch_host + sch_domethod, "zenterel_schedule=" + sch_no + "&zenterel_schedule_msg=" + key);
				long end = System.currentTimeMillis();
				sch_time = (end - start);
			} 
			catch (Exception e) 
			{
				sch_result = "E";
				sch_msg = e.getMessage();
			}

			String e_date = DateUtils.getTime("yyyy-MM-dd HH:mm:ss");
			log(">> [" + sch_cnt + "][" + sch_log_no + "][" + sch_no + "][" + e_date + "][END][" + sch_time + " ms]");
			
			pstmt = conn.prepareStatement(" update zenterel_schedule_result set e_date='"+e_date+"', sch_time='" + sch_time + "', sch_result='"+sch_result+"', sch_msg=? where sch_log_no='"+sch_log_no+"' ");
			// The message, either response text or exception text, is bound as a parameter, with
			// 2000 as the length argument.
			pstmt.setString(1, CoreUtils.toByteUtf8String(sch_msg, 2000));
			pstmt.executeUpdate();
			if (pstmt != null) { pstmt.close(); }
		}
		catch (Exception e) 
		{
			// Failures outside the web call, such as the connection, sequence or SQL steps, are
			// only logged here.
			log("ZENTEREL SCHEDULE THREAD ERROR : " + e.getMessage());
		}
		finally
		{
            if (pstmt != null) { try { pstmt.close(); } catch (SQLException e) { e.printStackTrace(); } }
            if (conn != null) { try { conn.close(); } catch (SQLException e) { e.printStackTrace(); } }

			// Because this runs in finally, the slot is freed even after an error. Without it, the
			// main loop would keep seeing a full pool and wait in 5-second steps.
			ZenteRelSchedule.sch_data.remove(sch_log_no);
			ZenteRelSchedule.active_count.getAndDecrement();
		}
	}

	/**
	* ZenteRelScheduleRunner 로그 출력
	* @param log 로그 정보 문자열
	*/
	public static void log(String log) 
	{
		System.out.println(log);
	}
}
