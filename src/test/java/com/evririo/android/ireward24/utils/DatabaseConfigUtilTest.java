/*
 * Runs DatabaseConfigUtil.main in a separate JVM, whose working directory copies the layout of
 * src/main: a java link to the real sources and an empty res/raw. It then checks that the file
 * written there has the same table sections as the committed res/raw/ormlite_config.txt.
 */
package com.evririo.android.ireward24.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Job 14: DatabaseConfigUtil.main, run as the README says, writes the app's raw ormlite_config.txt. */
public class DatabaseConfigUtilTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/** The table sections of a config file (the "generated on" line aside; tables in any order). */
	private static Set<String> tables(File f) throws Exception {
		String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		// Drops everything before the first table marker, then splits on runs of ten or more #
		// followed by a newline, so comparing as sets ignores the header and the table order.
		return new HashSet<String>(Arrays.asList(text.substring(text.indexOf("# --table-start--")).split("#{10,}\n")));
	}

	@Test
	public void writesTheRawResource() throws Exception {
		// a copy of src/main: its sources and an empty res/raw
		File main = new File("src/main").getAbsoluteFile();
		File raw = new File(dir.getRoot(), "res/raw");
		raw.mkdirs();
		Files.createSymbolicLink(new File(dir.getRoot(), "java").toPath(), new File(main, "java").toPath());
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), DatabaseConfigUtil.class.getName())
				.directory(dir.getRoot()).redirectErrorStream(true).redirectOutput(new File(dir.getRoot(), "log")).start();
		// Exit status 0 means main finished without throwing; its output is kept in the log file
		// for reading after a failure.
		assertEquals(0, p.waitFor());
		assertEquals(tables(new File(main, "res/raw/ormlite_config.txt")), tables(new File(raw, "ormlite_config.txt")));
	}
}
