/*
 * Builds a multipart/form-data POST to /loadexcel by hand: an optional ColumnTag part, then one
 * file part, then the closing boundary. The same boundary goes into the Content-Type header so the
 * body can be split into parts.
 */
package com.calnelin.ibsheetLoader;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.springframework.mock.web.MockHttpServletRequest;

/**
 * A multipart LoadExcel request: the ColumnTag field (left out when null) and one file.
 */
public class Upload {
	private static final String BOUNDARY = "----ibsheetTestBoundary";

	public static MockHttpServletRequest request(String columnTag, String fileName, byte[] file) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// A null columnTag drops the whole ColumnTag part. Each part's headers end with an empty
		// line, and the file's bytes follow it directly.
		String head = (columnTag == null ? "" : "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"ColumnTag\"\r\n\r\n" + columnTag + "\r\n")
				+ "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n";
		body.write(head.getBytes(StandardCharsets.UTF_8));
		// The file's bytes are written raw, so binary workbooks pass through as they are.
		body.write(file);
		// The leading CRLF ends the file content, and the trailing "--" marks the last boundary.
		body.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
		MockHttpServletRequest req = new MockHttpServletRequest("POST", "/loadexcel");
		req.setContentType("multipart/form-data; boundary=" + BOUNDARY);
		req.setContent(body.toByteArray());
		return req;
	}
}
