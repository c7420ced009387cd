package com.calnelin.ibsheet;

import com.calnelin.ibsheet.IBSheetDataParser;

/**
 * Builds one sheet part of a Down2Excel Data field: setting tags, \u0002, rows.
 */
public class DownRequest {
	private StringBuilder tags = new StringBuilder();
	private StringBuilder rows = new StringBuilder();

	public DownRequest tag(String name, String value) {
		tags.append('<').append(name).append('>').append(value).append("</").append(name).append('>');
		return this;
	}

	public DownRequest row(String... cells) {
		if (rows.length() > 0) rows.append(IBSheetDataParser.ROW_DELIM);
		rows.append(String.join(IBSheetDataParser.CELL_DELIM, cells));
		return this;
	}

	public String toString() {
		return tags + "\u0002" + rows;
	}

	/** Sheets joined as IBSheetDown splits them. */
	public static String data(DownRequest... sheets) {
		StringBuilder sb = new StringBuilder();
		for (DownRequest s : sheets) {
			if (sb.length() > 0) sb.append('\u0003');
			sb.append(s);
		}
		return sb.toString();
	}
}
