package org.zenterel.framework.core;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zenterel.framework.core.hs.DataConvert;

/**
 * Builds and runs one statement at a time on the connection of the service call in progress.
 * query() appends text; ":name" in it is a bound value, given by set() before or after prepare()
 * (a name the text does not use is ignored, one never set is null); ";name" is replaced by the
 * text given to defineText(). After execute(), the next query() starts a new statement.
 */
public class DataBase {

	private final Connection conn;
	private StringBuilder text = new StringBuilder();
	private Map<String, String> values = new HashMap<>();
	private Map<String, String> texts = new HashMap<>();
	private boolean executed = false;
	private boolean paged = false;
	private int page = 1;
	private int size = 10;
	private DList list = new DList();

	public DataBase() {
		this.conn = ServiceFactory.connection.get();
	}

	public void query(String sql) {
		if (executed) {
			text = new StringBuilder();
			values = new HashMap<>();
			texts = new HashMap<>();
			executed = false;
		}
		text.append(sql).append('\n');
	}

	public void defineText(String name, String value) {
		texts.put(name, value);
	}

	public void set(String name, Object value) {
		values.put(name, value == null ? null : String.valueOf(value));
	}

	public void prepare() {
		paged = false;
	}

	/** Like prepare(), for a text read one page at a time (setPage). */
	public void preparePage() {
		paged = true;
	}

	public void setPage(int page, int size) {
		this.page = page;
		this.size = size;
	}

	public void execute() throws SQLException {
		List<Object> binds = new ArrayList<>();
		String sql = toSql(text.toString(), binds);
		if (paged) {
			int total = run("select count(*) zenterel_total from (" + sql + ") zenterel_count", binds).rows.get(0).getInt("zenterel_total");
			// The PostgreSQL and MSSQL texts number their rows in zenterel_row; the others end in
			// order by and are cut as their SQL allows.
			if (sql.contains("zenterel_row")) {
				sql = "select * from (" + sql + ") zenterel_page where zenterel_row between ? and ? order by zenterel_row";
				binds.add((page - 1) * size + 1);
				binds.add(page * size);
			} else if ("MARIADB".equals(CoreUtils.getDBMS())) {
				sql = sql + " limit ?, ?";
				binds.add((page - 1) * size);
				binds.add(size);
			} else {
				sql = "select * from (select zenterel_a.*, rownum zenterel_rownum from (" + sql + ") zenterel_a where rownum <= ?) zenterel_b where zenterel_rownum > ?";
				binds.add(page * size);
				binds.add((page - 1) * size);
			}
			list = run(sql, binds);
			list.total = total;
			list.page = page;
			list.page_size = size;
		} else {
			list = run(sql, binds);
		}
		executed = true;
	}

	/** The first row, empty when there is none. */
	public DData getDData() {
		return list.isNull() ? new DData() : list.rows.get(0);
	}

	public DList getDList() {
		return list;
	}

	private DList run(String sql, List<Object> binds) throws SQLException {
		DList result = new DList();
		try (PreparedStatement pstmt = conn.prepareStatement(sql)) {
			for (int i = 0; i < binds.size(); i++) {
				if (binds.get(i) == null) {
					pstmt.setNull(i + 1, Types.VARCHAR);
				} else {
					pstmt.setObject(i + 1, binds.get(i));
				}
			}
			if (pstmt.execute()) {
				try (ResultSet rs = pstmt.getResultSet()) {
					while (rs.next()) {
						result.add(DataConvert.toConvert(rs));
					}
				}
			}
		}
		return result;
	}

	/** The text with ";name" replaced and ":name" turned into ?, outside quoted literals. */
	private String toSql(String sql, List<Object> binds) {
		StringBuilder out = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			if (c == '\'') {
				quoted = !quoted;
			}
			if (!quoted && (c == ':' || c == ';') && i + 1 < sql.length() && Character.isJavaIdentifierStart(sql.charAt(i + 1))) {
				int end = i + 1;
				while (end < sql.length() && Character.isJavaIdentifierPart(sql.charAt(end))) {
					end++;
				}
				String name = sql.substring(i + 1, end);
				if (c == ':') {
					out.append('?');
					binds.add(values.get(name));
				} else {
					out.append(texts.getOrDefault(name, ""));
				}
				i = end - 1;
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}
}
