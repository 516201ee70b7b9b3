/*
 * STAND-IN: the platform's sign-in is not rebuilt here. /login.do?u_id=... signs in a user of
 * zenterel_user by putting its u_no in the session under "zenterel_session" (what
 * ZenteRelSecurity.getZenterelSession reads) and goes to the schedule list; an unknown u_id is
 * refused. No password is asked: keep it off any reachable server.
 */
package zenterel.platform;

import java.io.IOException;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.zenterel.framework.core.DataBase;
import org.zenterel.framework.core.ServiceFactory;

public class LoginStandIn extends HttpServlet {

	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String u_no;
		try {
			u_no = ServiceFactory.call(() -> {
				DataBase db = new DataBase();
				db.query("select u_no from zenterel_user where u_id=:u_id");
				db.prepare();
				db.set("u_id", req.getParameter("u_id"));
				db.execute();
				return db.getDData().getString("u_no");
			});
		} catch (Exception e) {
			throw new IOException(e);
		}
		if (u_no.isEmpty()) {
			resp.sendError(HttpServletResponse.SC_FORBIDDEN, "Unknown user.");
			return;
		}
		req.getSession().setAttribute("zenterel_session", u_no);
		resp.sendRedirect(req.getContextPath() + "/jstarkschedule/index.do");
	}
}
