package cloudstub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/** A table of the stand-in cloud's memory: rows with an integer id above 0, in insertion order. */
public class Table {

	/** One stored record, by column name. */
	public static class Row extends LinkedHashMap<String, Object> {
		public int id() {
			return num("id");
		}

		public String str(String key) {
			Object v = get(key);
			return v == null ? "" : v.toString();
		}

		public int num(String key) {
			Object v = get(key);
			if (v instanceof Number) {
				return ((Number) v).intValue();
			}
			try {
				return Integer.parseInt(str(key).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		/** A copy holding only the given columns, for a reply. */
		public Row pick(String... keys) {
			Row r = new Row();
			for (String k : keys) {
				r.put(k, get(k));
			}
			return r;
		}
	}

	public final List<Row> rows = new ArrayList<Row>();
	private int nextId = 1;

	/** Adds a row from column/value pairs and gives it the next id. */
	public Row insert(Object... pairs) {
		Row r = new Row();
		r.put("id", nextId++);
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			r.put((String) pairs[i], pairs[i + 1]);
		}
		rows.add(r);
		return r;
	}

	public Row get(int id) {
		return find("id", id);
	}

	/** The first row whose column equals the value (compared as text, ignoring case), or null. */
	public Row find(String col, Object value) {
		List<Row> found = where(col, value);
		return found.isEmpty() ? null : found.get(0);
	}

	public List<Row> where(String col, Object value) {
		List<Row> found = new ArrayList<Row>();
		for (Row r : rows) {
			if (r.str(col).equalsIgnoreCase(String.valueOf(value))) {
				found.add(r);
			}
		}
		return found;
	}

	public void delete(Row r) {
		rows.remove(r);
	}
}
