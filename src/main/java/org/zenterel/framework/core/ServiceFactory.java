package org.zenterel.framework.core;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One service instance per class. Each call on it runs on its own connection from the framework's
 * settings (zenterel: DATABASE.driver, url, id, pw), committed when the call returns and rolled
 * back when it throws.
 */
public class ServiceFactory {

	static final ThreadLocal<Connection> connection = new ThreadLocal<>();
	private static final Map<Class<?>, Object> instances = new ConcurrentHashMap<>();

	public static Object getInstance(Class<?> type) {
		return instances.computeIfAbsent(type, key -> {
			try {
				Object service = key.getDeclaredConstructor().newInstance();
				return Proxy.newProxyInstance(key.getClassLoader(), key.getInterfaces(), (proxy, method, args) -> call(() -> {
					try {
						return method.invoke(service, args);
					} catch (InvocationTargetException e) {
						if (e.getCause() instanceof Error) {
							throw (Error) e.getCause();
						}
						throw (Exception) e.getCause();
					}
				}));
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/** Runs work in one transaction, or in the caller's when there is one on this thread. */
	public static <T> T call(Callable<T> work) throws Exception {
		if (connection.get() != null) {
			return work.call();
		}
		JConfigEx config = JConfigEx.getInstance("zenterel");
		Class.forName(config.getString("zenterel", "DATABASE.driver"));
		try (Connection conn = DriverManager.getConnection(config.getString("zenterel", "DATABASE.url"), config.getString("zenterel", "DATABASE.id"), config.getString("zenterel", "DATABASE.pw"))) {
			conn.setAutoCommit(false);
			connection.set(conn);
			try {
				T result = work.call();
				conn.commit();
				return result;
			} catch (Exception e) {
				conn.rollback();
				throw e;
			} finally {
				connection.remove();
			}
		}
	}
}
