package org.zenterel.schedule;

import java.lang.management.ManagementFactory;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.concurrent.atomic.AtomicInteger;

import org.zenterel.framework.core.DData;
import org.zenterel.framework.core.DList;
import org.zenterel.framework.core.JConfigEx;
import org.zenterel.framework.core.hs.DataConvert;
import org.zenterel.utils.DateUtils;

/**
<PRE>
-------------------------------------------------------------------------
▶ ZenteRelSchedule 구성
 - zenterel_schedule테이블 Task 정보 추출 후, ZenteRelScheduleRunner에 전송하여 수행함
 - ZenteRelScheduleRunner를 통해 수행결과 zenterel_schedule_result 테이블에 저장함
 - schedule 설정에서 설정값 확인 필요함
-------------------------------------------------------------------------
</PRE>
*/
public class ZenteRelSchedule 
{
    /**
     * AtomicInteger : 멀티 쓰레드 부하 처리 및 파라미터로 쓰레드 수를 공유하기 위해 설정
     */
    public static final AtomicInteger active_count = new AtomicInteger();
    /**
     * 설정파라미터 : ZenteRelSchedule 구동 조회 주기
     */
    public static int sch_interval = 20000;
    /**
     * 설정파라미터 : ZenteRelScheduleRunner 최대 수행 쓰레드 수
     */
    public static int sch_thread   = 10;
    /**
     * 설정파라미터 : Task명령 호출 Host주소
     */
    public static String sch_host  = "";
    /**
     * 조회 시점 수행 중인 Task 목록
     */
    public static DData sch_data   = new DData();

    /**
     * Schedule DB 정보(드라이버)
     */
    public static String driver;
    /**
     * Schedule DB 정보(접속 URL)
     */
    public static String url;
    /**
     * Schedule DB 정보(접속 사용자)
     */
    public static String id;
    /**
     * Schedule DB 정보(접속 암호)
     */
    public static String pw;

	/**
	* ZenteRelSchedule 메인 시작 메소드
	* @param args String[]
	*/
    public static void main(String[] args) 
    {
        boolean loop_check = true;
        DList list = null;
        DData data = null;
        try 
        {
            JConfigEx confex = JConfigEx.getInstance("schedule");
            driver  = confex.getString("schedule", "DATABASE.schedule.driver");
            url     = confex.getString("schedule", "DATABASE.schedule.url");
            id      = confex.getString("schedule", "DATABASE.schedule.id");
            pw      = confex.getString("schedule", "DATABASE.schedule.pw");

            // The driver class is loaded once, before the single connection that every main-loop
            // round reuses.
            Class.forName(driver);
            // Auto-commit is on, so each delete and insert below takes effect on its own, with no
            // enclosing transaction.
            Connection conn = DriverManager.getConnection(url, id, pw);
            conn.setAutoCommit(true);
            PreparedStatement pstmt = null;
            ResultSet rs = null;

            sch_host      = confex.getString("schedule", "host");
            sch_interval  = confex.getInt("schedule", "interval");
            sch_thread    = confex.getInt("schedule", "thread");

            log("\n\n  -----------------");
            log(" | ZENTEREL SCHEDULE |");
            log("  -----------------");
            // The runtime name is split on '@' and the first part is logged as the process id,
            // following the usual pid@host form.
            String[] pid = ManagementFactory.getRuntimeMXBean().getName().split("@");
            log("  - Schedule PID : " + pid[0]);
            log("  - Schedule Host : " + sch_host);
            log("  - Schedule Interval : " + sch_interval);
            log("  - Schedule Thread : " + sch_thread + "\n");

            // loop_check is never cleared in this method, so the loop runs until the process ends.
            while (loop_check) 
            {
                // A failing round is logged here and the loop goes on after one interval, on a new
                // connection when the old one no longer answers.
                try 
                {
                    String sch_date = DateUtils.getTime("yyyy-MM-dd");
                    // r_date has minute precision and a fixed width, so the string comparisons
                    // with r_date in SQL follow time order.
                    String r_date   = DateUtils.getTime("yyyy-MM-dd HH:mm");
    
                    /**
                     * 오늘자 스케줄이 생성되었는지 등록 확인 및 오늘자 Task목록 생성함 
                     */
                    int todaycnt = initSchedule(conn, sch_date, r_date);
                    // initSchedule returns 0 once today's log row is flagged Y, so this line
                    // prints only on the round that builds the day's list.
                    if (todaycnt > 0) {
                        log("\n\n[" + sch_date + "] " + todaycnt + " task.");
                    }

                    /**
                     * 현재 시점 수행할 Task목록 조회함
                     */
                    list = new DList();
                    // Every row due at or before this minute is picked, including slots missed
                    // earlier. distinct folds several due rows of one task into a single run.
                    pstmt = conn.prepareStatement(" select distinct a.sch_no, b.sch_key1, b.sch_key2, b.sch_domethod from zenterel_schedule_today a, zenterel_schedule b where a.r_date<='" + r_date + "' and a.sch_no=b.sch_no ");
                    rs = pstmt.executeQuery();
                    while (rs.next()) 
                    {
                        data = DataConvert.toConvert(rs);
                        list.add(data);
                    }
                    if (rs != null) { rs.close(); }
                    if (pstmt != null) { pstmt.close(); }


                    /**
                     * 현재 시점 수행할 Task를 ZenteRelScheduleRunner 전송 및 수행
                     * 단, 쓰레드 제한에 걸릴 경우, 수행 중인 Task 목록 출력 후, 5초 대기하여 같은 Task로 다시 진입하게끔 함
                     */
                    ZenteRelScheduleRunner runner;
                    while (list.next()) 
                    {
                        // The current count is passed to the runner only as a number shown in its
                        // log lines.
                        int active = getActiveCount();
                        // The count rises when a runner starts and falls in the runner's finally
                        // block, so this wait ends as runners finish.
                        if (sch_thread <= active) 
                        {
                            log(">> ZENTEREL SCHEDULE THREAD FULL");
                            sch_data.print();
                            Thread.sleep(5000);
                            // Stepping the cursor back makes the next list.next() return the same
                            // task, so no task is skipped while waiting.
                            list.i--;
                        }
                        else
                        {
                            runner = new ZenteRelScheduleRunner(active, list.getString("sch_no"), list.getString("sch_key1"), list.getString("sch_key2"), list.getString("sch_domethod"));
                            // Daemon runners do not keep the JVM alive on their own.
                            runner.setDaemon(true);
                            runner.start();
                            active_count.getAndIncrement();
                        }
                    }
    
                    /**
                     * 해당 차수의 Task삭제함
                     */
                    if (list.size() > 0) 
                    {
                        // The cutoff is the same r_date used by the select above, so only rows
                        // just dispatched or older are removed. Later slots stay for later rounds.
                        pstmt = conn.prepareStatement(" delete from zenterel_schedule_today where r_date<='" + r_date + "' ");
                        pstmt.executeUpdate();
                        if (rs != null) { rs.close(); }
                        if (pstmt != null) { pstmt.close(); }
                    }

                    // sch_interval is in milliseconds. With the 20000 default, a minute gets about
                    // three rounds, and a due row runs only once because it is deleted after the
                    // first.
                    Thread.sleep(sch_interval);
                } 
                catch (Exception e) 
                {
                    log("ZENTEREL SCHEDULE SERVER ERROR, EXIT :" + e.getMessage());
                    try { if (rs != null) { rs.close(); } if (pstmt != null) { pstmt.close(); } } catch (Exception ce) { }
                    try 
                    {
                        Thread.sleep(sch_interval);
                        if (!conn.isValid(5)) 
                        {
                            conn.close();
                            conn = DriverManager.getConnection(url, id, pw);
                            conn.setAutoCommit(true);
                        }
                    } 
                    catch (Exception ce) 
                    {
                        log("ZENTEREL SCHEDULE SERVER ERROR, EXIT :" + ce.getMessage());
                    }
                } 
            }
        } 
        catch (Exception ee) 
        {
            log("ZENTEREL SCHEDULE ERROR, EXIT :" + ee.getMessage());
        } 
    }

	/**
	* ZenteRelSchedule 로그 출력 메소드
	* @param log 로그 정보 문자열
	*/
    public static void log(String log) 
    {
        System.out.println(log);
    }

	/**
	* 당일자 Task 생성
	* @param sch_date 조회 기준일
	* @param r_date 조회 기준일자 및 시분
	* @return int Task 건수
	*/
    public static int initSchedule(Connection conn, String sch_date, String r_date) throws Exception
    {
        int todaycnt = 0;
        // With no log row for today, sch_flag stays "" and the list is rebuilt, as it is for "N".
        PreparedStatement pstmt = conn.prepareStatement(" select sch_flag from zenterel_schedule_log where sch_date='" + sch_date +"' ");
        ResultSet rs = pstmt.executeQuery();
        String sch_flag = "";
        if (rs != null && rs.next()) {
            sch_flag = rs.getString("sch_flag");
        }
        if (rs != null) { rs.close(); }
        if (pstmt != null) { pstmt.close(); }

        if (!"Y".equals(sch_flag)) {
            // The old log row is removed so the insert below leaves exactly one row for today.
            pstmt = conn.prepareStatement(" delete from zenterel_schedule_log where sch_date='" + sch_date +"' ");
            pstmt.executeUpdate();
            if (rs != null) { rs.close(); }
            if (pstmt != null) { pstmt.close(); }
    
            // The whole table is cleared, so rows left from earlier days are dropped too.
            pstmt = conn.prepareStatement(" delete from zenterel_schedule_today ");
            pstmt.executeUpdate();
            if (rs != null) { rs.close(); }
            if (pstmt != null) { pstmt.close(); }
    
            // Only tasks with use_flag Y whose date range covers today are expanded.
            pstmt = conn.prepareStatement(" select sch_no, rp_hour, rp_min, rp_term from zenterel_schedule where use_flag='Y' and '" + sch_date + "' between rp_s_date and rp_e_date ");
            rs = pstmt.executeQuery();
            DList list = new DList();
            DData data;
            while (rs.next()) {
                data = DataConvert.toConvert(rs);
                list.add(data);
            }
            if (rs != null) { rs.close(); }
            if (pstmt != null) { pstmt.close(); }
    
            DList todaylist = new DList();
            while (list.next()) {
                int term = list.getInt("rp_term");
                // A term of 1 to 1440 minutes repeats from midnight. The first slot is 00:00 plus
                // term, so below 1440 midnight itself is never produced. For example, 360 gives
                // 06:00, 12:00 and 18:00, then 24:00 rolls into the next day and ends the loop. A
                // term of 1440 starts a day back, so its one slot is today's 00:00.
                if (term > 0 && term <= 1440) {
                    boolean loop_check = true;
                    String t_date = DateUtils.getAddMin(sch_date + " 00:00", "yyyy-MM-dd HH:mm", (term == 1440) ? -1440 : 0);
                    while (loop_check) {
                        t_date = DateUtils.getAddMin(t_date, "yyyy-MM-dd HH:mm", list.getInt("rp_term"));
                        if (t_date.substring(0, 10).equals(sch_date)) {
                            DData todaydata = new DData();
                            todaydata.set("sch_no", list.getString("sch_no"));
                            todaydata.set("t_date", t_date);
                            todaylist.add(todaydata);
                        } else {
                            loop_check = false;
                        }
                    }
                } else {
                    DData todaydata = new DData();
                    todaydata.set("sch_no", list.getString("sch_no"));
                    // Any other term gives one run at rp_hour:rp_min. These values are joined as
                    // they stand, so they need two digits to compare correctly with r_date.
                    todaydata.set("t_date", sch_date + " " + list.getString("rp_hour") + ":" + list.getString("rp_min"));
                    todaylist.add(todaydata);
                }
            }
            // The batch is skipped when no task falls on today.
            if (todaylist != null && todaylist.size() > 0) {
                
                pstmt = conn.prepareStatement("insert into zenterel_schedule_today(sch_no,r_date) values(?,?)");
                while (todaylist.next()) {
                    pstmt.setString(1, todaylist.getString("sch_no"));
                    pstmt.setString(2, todaylist.getString("t_date"));
                    pstmt.addBatch();
                }
                pstmt.executeBatch();
                if (rs != null) { rs.close(); }
                if (pstmt != null) { pstmt.close(); }
            }

            if ("N".equals(sch_flag)) {
                // On a rebuild flagged N, slots already past are dropped so they do not all run at
                // once. On a first build with no log row, past slots remain and run in the next
                // select.
                pstmt = conn.prepareStatement(" delete from zenterel_schedule_today where r_date<='" + r_date + "' ");
                pstmt.executeUpdate();
                if (rs != null) { rs.close(); }
                if (pstmt != null) { pstmt.close(); }
            }

            // The Y flag makes later rounds today skip the rebuild.
            pstmt = conn.prepareStatement(" insert into zenterel_schedule_log(sch_date,sch_flag) values('"+sch_date+"','Y') ");
            pstmt.executeUpdate();
            if (rs != null) { rs.close(); }
            if (pstmt != null) { pstmt.close(); }
    
            // The count covers every row left in the table after the rebuild.
            pstmt = conn.prepareStatement(" select count(*) sc_cnt from zenterel_schedule_today ");
            rs = pstmt.executeQuery();
            if (rs.next()) {
                todaycnt = rs.getInt(1);
            }
            if (rs != null) { rs.close(); }
            if (pstmt != null) { pstmt.close(); }
        }
        if (rs != null) { rs.close(); }
        if (pstmt != null) { pstmt.close(); }

        return todaycnt;
    }
	
	/**
	* 쓰레드 수 확인 메소드
	* @return int
	*/
    public static int getActiveCount()
    {
        return active_count.intValue();
    }

}
