/*
 * Runs Version.main with System.out redirected into a UTF-8 buffer. It checks that the printed
 * report names the library build and the POI core and OOXML jars, then checks the numeric POI
 * version.
 */
package com.calnelin.ibsheet.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class VersionTest {

	@Test
	public void reportsLibraryAndPoiJars() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			Version.main(new String[0]);
		} finally {
			// The original stream is restored in finally, so an exception in main cannot leave
			// later tests writing into the buffer.
			System.setOut(stdout);
		}
		String report = out.toString("UTF-8");
		assertTrue(report, report.contains("# ibsheet7-2.1.34"));
		assertTrue(report, report.contains("jar Version : Apache POI 4.1.2"));
		assertTrue(report, report.contains("POI Core Library ") && report.contains("poi-4.1.2.jar"));
		assertTrue(report, report.contains("POI OOXML Library ") && report.contains("poi-ooxml-4.1.2.jar"));
		// A tolerance of 0 requires exactly 4.01 for the 4.1.2 jars.
		assertEquals(4.01, Version.getPOIVersionD(), 0);
	}
}
