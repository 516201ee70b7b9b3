package zenterel.schedule;

import org.zenterel.framework.core.hs.Txt;
import org.zenterel.framework.web.annotation.Control;
import org.zenterel.framework.web.annotation.Link;
import org.zenterel.schedule.ZenteRelScheduleChannel;
import org.zenterel.utils.DateUtils;

/**
 * The gate that the scheduler calls: its public @Link do-methods are the call methods offered on
 * schedule_add.do. ZenteRelScheduleChannel lets through only a call with its schedule's valid
 * message, or an admin session.
 */
@Control(50)
public class ScheduleGateAction extends ZenteRelScheduleChannel {

	/** Shows a run: the schedule number it ran for and the server time. */
	@Link("/schedule/gate_check.do")
	public void doGateCheck() throws Exception {
		Txt txt = new Txt();
		txt.a("schedule [" + ro.getString("zenterel_schedule").replace("&", "&amp;").replace("<", "&lt;") + "] run at " + DateUtils.getTime("yyyy-MM-dd HH:mm:ss"));
		toPrint(txt);
	}
}
