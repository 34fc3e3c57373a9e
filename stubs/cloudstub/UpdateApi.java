package cloudstub;

import cloudstub.Table.Row;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The stand-in cloud's app update files, at /update/NAME, from update/ beside this class: the
 * version file the app's update check reads (app_en_version.xml) and the package it names
 * (brilanix.apk). The version served is the row of the table "appupdate", read from the file at
 * start; raising it there offers the update.
 */
public class UpdateApi {

	static void register(final CloudStub s) throws IOException {
		final String xml = new String(Data.bytes("update/app_en_version.xml"), StandardCharsets.UTF_8);
		final Row update = s.table("appupdate").insert("version",
				Integer.parseInt(xml.replaceAll("(?s).*<version>(\\d+)</version>.*", "$1")));

		s.on("app_en_version.xml", req -> xml
				.replaceFirst("<version>\\d+</version>", "<version>" + update.num("version") + "</version>")
				.replace("{host}", System.getProperty("brilanix.host", "localhost:8480"))
				.getBytes(StandardCharsets.UTF_8));

		s.on("brilanix.apk", req -> Data.bytes("update/brilanix.apk"));
	}
}
