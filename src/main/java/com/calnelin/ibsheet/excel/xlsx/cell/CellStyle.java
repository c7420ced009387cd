package com.calnelin.ibsheet.excel.xlsx.cell;

import com.calnelin.ibsheet.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * xlsx 의 셀 스타일 모음(styles.xml 의 cellXfs 와 numFmts). 읽을 때는 StyleParser 가 채우고,
 * 쓸 때는 XLSXHandler 가 스타일을 더한 뒤 toXml 로 styles.xml 을 만든다. 0 번 스타일은 일반 서식이다.
 */
public class CellStyle {
	/** 엑셀 기본 숫자 형식 번호와 코드 */
	private static final Map<Integer, String> BUILTIN = new HashMap<Integer, String>();
	static {
		String[] codes = { "General", "0", "0.00", "#,##0", "#,##0.00" };
		for (int i = 0; i < codes.length; i++) BUILTIN.put(i, codes[i]);
		BUILTIN.put(9, "0%");
		BUILTIN.put(10, "0.00%");
		BUILTIN.put(11, "0.00E+00");
		BUILTIN.put(14, "m/d/yy");
		BUILTIN.put(15, "d-mmm-yy");
		BUILTIN.put(16, "d-mmm");
		BUILTIN.put(17, "mmm-yy");
		BUILTIN.put(18, "h:mm AM/PM");
		BUILTIN.put(19, "h:mm:ss AM/PM");
		BUILTIN.put(20, "h:mm");
		BUILTIN.put(21, "h:mm:ss");
		BUILTIN.put(22, "m/d/yy h:mm");
		BUILTIN.put(45, "mm:ss");
		BUILTIN.put(46, "[h]:mm:ss");
		BUILTIN.put(47, "mmss.0");
		BUILTIN.put(49, "@");
	}

	private Map<Integer, String> numFmts = new LinkedHashMap<Integer, String>();
	private List<Style> styles = new ArrayList<Style>();
	private Map<String, Integer> index = new HashMap<String, Integer>();

	public CellStyle() {
	}

	/** 스타일 index. 없는 번호(또는 null)는 0 번 */
	public Style getStyle(Integer idx) {
		if (idx == null || idx < 0 || idx >= styles.size()) return styles.isEmpty() ? new Style(0, false, "", "", "", false) : styles.get(0);
		return styles.get(idx);
	}

	/** 형식 번호의 코드. 사용자 형식, 기본 형식 순으로 찾고 없거나 일반(General)이면 null */
	public String getNumFmt(int id) {
		String code = numFmts.containsKey(id) ? numFmts.get(id) : BUILTIN.get(id);
		return "General".equalsIgnoreCase(code) ? null : code;
	}

	/** 파일에서 읽은 사용자 형식 */
	public void addNumFmt(int id, String code) {
		numFmts.put(id, code);
	}

	/** 파일에서 읽은 스타일(형식 번호만)을 순서대로 더한다. */
	public void addStyle(int numFmtId) {
		styles.add(new Style(numFmtId, false, "", "", "", false));
	}

	/**
	 * 쓸 스타일의 번호. 같은 스타일은 한 번만 더한다.
	 * @param format    숫자/날짜 형식 코드 ("" 이면 일반)
	 * @param bold      굵은 글꼴
	 * @param fontColor 글자색 "RRGGBB" ("" 이면 기본)
	 * @param fill      배경색 "RRGGBB" ("" 이면 없음)
	 * @param align     left, center, right, justify ("" 이면 기본)
	 * @param border    얇은 테두리
	 */
	public int getStyleIndex(String format, boolean bold, String fontColor, String fill, String align, boolean border) {
		if (styles.isEmpty()) styles.add(new Style(0, false, "", "", "", false));
		String key = format + "|" + bold + "|" + fontColor + "|" + fill + "|" + align + "|" + border;
		Integer i = index.get(key);
		if (i != null) return i;
		int fmtId = 0;
		if (!"".equals(format)) {
			for (Map.Entry<Integer, String> e : BUILTIN.entrySet()) if (e.getValue().equals(format)) fmtId = e.getKey();
			for (Map.Entry<Integer, String> e : numFmts.entrySet()) if (e.getValue().equals(format)) fmtId = e.getKey();
			if (fmtId == 0) {
				fmtId = 164 + numFmts.size();
				numFmts.put(fmtId, format);
			}
		}
		styles.add(new Style(fmtId, bold, fontColor, fill, align, border));
		index.put(key, styles.size() - 1);
		return styles.size() - 1;
	}

	/** styles.xml. fontName, fontSize 는 모든 글꼴에 쓴다. */
	public String toXml(String fontName, int fontSize) {
		List<String> fonts = new ArrayList<String>();
		List<String> fills = new ArrayList<String>();
		fills.add("<fill><patternFill patternType=\"none\"/></fill>");
		fills.add("<fill><patternFill patternType=\"gray125\"/></fill>");
		StringBuilder xfs = new StringBuilder();
		if (styles.isEmpty()) styles.add(new Style(0, false, "", "", "", false));
		for (Style st : styles) {
			String font = "<font>" + (st.bold ? "<b/>" : "") + "<sz val=\"" + fontSize + "\"/>"
					+ ("".equals(st.fontColor) ? "" : "<color rgb=\"FF" + st.fontColor.replace("#", "") + "\"/>")
					+ "<name val=\"" + CommonUtil.escapeXml(fontName) + "\"/></font>";
			if (!fonts.contains(font)) fonts.add(font);
			int fillId = 0;
			if (!"".equals(st.fill)) {
				String fill = "<fill><patternFill patternType=\"solid\"><fgColor rgb=\"FF" + st.fill.replace("#", "") + "\"/><bgColor indexed=\"64\"/></patternFill></fill>";
				if (!fills.contains(fill)) fills.add(fill);
				fillId = fills.indexOf(fill);
			}
			xfs.append("<xf numFmtId=\"").append(st.numFmtId).append("\" fontId=\"").append(fonts.indexOf(font)).append("\" fillId=\"")
					.append(fillId).append("\" borderId=\"").append(st.border ? 1 : 0).append("\" xfId=\"0\" applyNumberFormat=\"1\" applyFont=\"1\" applyFill=\"1\" applyBorder=\"1\" applyAlignment=\"1\"><alignment vertical=\"center\"");
			if (!"".equals(st.align)) xfs.append(" horizontal=\"").append(st.align.toLowerCase()).append('"');
			xfs.append("/></xf>");
		}
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n");
		sb.append("<styleSheet xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\">");
		if (!numFmts.isEmpty()) {
			sb.append("<numFmts count=\"").append(numFmts.size()).append("\">");
			for (Map.Entry<Integer, String> e : numFmts.entrySet()) {
				sb.append("<numFmt numFmtId=\"").append(e.getKey()).append("\" formatCode=\"").append(CommonUtil.escapeXml(e.getValue())).append("\"/>");
			}
			sb.append("</numFmts>");
		}
		sb.append("<fonts count=\"").append(fonts.size()).append("\">");
		for (String f : fonts) sb.append(f);
		sb.append("</fonts><fills count=\"").append(fills.size()).append("\">");
		for (String f : fills) sb.append(f);
		String side = "<color indexed=\"64\"/>";
		sb.append("</fills><borders count=\"2\"><border><left/><right/><top/><bottom/><diagonal/></border><border>")
				.append("<left style=\"thin\">").append(side).append("</left><right style=\"thin\">").append(side).append("</right>")
				.append("<top style=\"thin\">").append(side).append("</top><bottom style=\"thin\">").append(side).append("</bottom><diagonal/></border></borders>");
		sb.append("<cellStyleXfs count=\"1\"><xf numFmtId=\"0\" fontId=\"0\" fillId=\"0\" borderId=\"0\"/></cellStyleXfs>");
		sb.append("<cellXfs count=\"").append(styles.size()).append("\">").append(xfs).append("</cellXfs>");
		sb.append("<cellStyles count=\"1\"><cellStyle name=\"Normal\" xfId=\"0\" builtinId=\"0\"/></cellStyles></styleSheet>");
		return sb.toString();
	}

	/** 스타일 하나(cellXfs 의 xf) */
	public class Style {
		private int numFmtId;
		private boolean bold;
		private String fontColor;
		private String fill;
		private String align;
		private boolean border;

		Style(int numFmtId, boolean bold, String fontColor, String fill, String align, boolean border) {
			this.numFmtId = numFmtId;
			this.bold = bold;
			this.fontColor = fontColor;
			this.fill = fill;
			this.align = align;
			this.border = border;
		}

		public int getNumFmtId() {
			return numFmtId;
		}

		/** 숫자 형식 코드 (기본 형식 포함) */
		public String getNumFmt() {
			return CellStyle.this.getNumFmt(numFmtId);
		}
	}
}
