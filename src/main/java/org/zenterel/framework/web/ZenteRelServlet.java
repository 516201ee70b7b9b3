/*
 * Dispatches *.do requests to action methods. init maps each @Link path to its class and method
 * once; service looks up the servlet path, builds a fresh action with a RequestObject, sets the
 * thread's user, runs the action's steps in order and writes what it printed as HTML. The user is
 * cleared in finally, so a pooled thread does not carry it into the next request.
 */
package org.zenterel.framework.web;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.zenterel.framework.core.JLog;
import org.zenterel.framework.core.RequestObject;
import org.zenterel.framework.core.hs.ApplicationMaster;
import org.zenterel.framework.web.annotation.Control;
import org.zenterel.framework.web.annotation.Link;
import org.zenterel.platform.common.CommonUtils;

/**
 * The *.do dispatcher. The init parameter "actions" names the action classes; each @Link path of
 * a class marked @Control is served by a new instance of that class.
 */
public class ZenteRelServlet extends HttpServlet {

	private record Target(Class<?> type, Method method) {}

	private final Map<String, Target> links = new HashMap<>();

	@Override
	public void init() throws ServletException {
		ApplicationMaster.pid = String.valueOf(ProcessHandle.current().pid());
		try {
			// Names may be split by commas or whitespace; a missing parameter fails init with a
			// NullPointerException at trim.
			for (String name : getInitParameter("actions").trim().split("[\\s,]+")) {
				Class<?> type = Class.forName(name);
				if (type.isAnnotationPresent(Control.class)) {
					for (Method method : type.getMethods()) {
						if (method.isAnnotationPresent(Link.class)) {
							for (String path : method.getAnnotation(Link.class).value()) {
								// A path given twice keeps whichever method is put last.
								links.put(path, new Target(type, method));
							}
						}
					}
				}
			}
		} catch (ClassNotFoundException e) {
			throw new ServletException(e);
		}
	}

	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		Target target = links.get(req.getServletPath());
		if (target == null) {
			resp.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		req.setCharacterEncoding("UTF-8");
		try {
			// A new instance per request keeps ro and failure from being shared between requests.
			ZenteRelAction action = (ZenteRelAction) target.type().getDeclaredConstructor().newInstance();
			action.ro = new RequestObject(req.getParameterMap(), req.getSession(), req.getRequestURL().toString());
			action.jcontext = req.getContextPath();
			try {
				ZenteRelUser.setUser(ZenteRelSecurity.getZenterelSession(action.ro.getSession("zenterel_session")));
			} catch (Exception e) {
				// Any lookup failure leaves the request without a user instead of failing it.
				ZenteRelUser.setUser(null);
			}
			boolean allowed = action.StartAction();
			if (allowed) {
				if (action.StartMethod()) {
					target.method().invoke(action);
				}
				action.FinishMethod();
			}
			// FinishAction runs even after StartAction refused, before the 403 is sent, so its
			// printed output is dropped then.
			action.FinishAction();
			if (action.failure) {
				JLog.info("FAILURE " + req.getRequestURI());
			}
			if (!allowed) {
				resp.sendError(HttpServletResponse.SC_FORBIDDEN, "Not allowed.");
				return;
			}
			String html = action.ro.print.toString();
			// A bare script answer gets the page script, so that its jskfn calls run at the top
			// level of a window too.
			if (html.startsWith("<script")) {
				html = CommonUtils.getHeader(action.ro) + html;
			}
			resp.setContentType("text/html; charset=UTF-8");
			resp.getWriter().print(html);
		} catch (InvocationTargetException e) {
			throw new ServletException(e.getCause());
		} catch (Exception e) {
			throw new ServletException(e);
		} finally {
			ZenteRelUser.setUser(null);
		}
	}
}
