/*
 * Reads class-path resources beside Data; rows keeps non-blank, non-'#' lines split on commas,
 * with trailing empty fields included.
 */
package cloudstub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Reads the stand-in's data files: whole, or as comma-separated rows where '#' lines are comments. */
public class Data {

	/** The whole file. */
	public static byte[] bytes(String file) throws IOException {
		try (InputStream in = Data.class.getResourceAsStream(file)) {
			return in.readAllBytes();
		}
	}

	public static List<String[]> rows(String file) {
		List<String[]> rows = new ArrayList<String[]>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				Data.class.getResourceAsStream(file), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null;) {
				if (line.trim().length() > 0 && !line.startsWith("#")) {
					rows.add(line.split(",", -1));
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("stand-in data file " + file, e);
		}
		return rows;
	}
}
