package com.calnelin.ibsheet.util;

import com.calnelin.ibsheet.excel.POITempFileCreationStrategy;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.poi.util.TempFile;

/**
 * 라이브러리 공통 도구 모음 (로그, 문자열, 색상, 숫자 포맷, 요청 데이터, 파일명 인코딩, 임시 폴더, 태그 설정)
 */
public final class CommonUtil {

	private CommonUtil() {
	}

	//== 로그
	public static void log(String msg, boolean logWrite) {
		if (logWrite) {
			System.out.println("[IBSheet " + new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + "] " + msg);
		}
	}

	//== 문자열
	/** 모든 oldStr 을 newStr 로 바꾼다. 정규식이 아닌 문자 그대로 비교하며 null 은 null 로 돌려준다. */
	public static String replace(String str, String oldStr, String newStr) {
		if (str == null || oldStr == null || oldStr.isEmpty()) return str;
		return str.replace(oldStr, newStr == null ? "" : newStr);
	}

	/** XML 문자 이스케이프. XML 에 쓸 수 없는 제어 문자는 뺀다. null 은 "" */
	public static String escapeXml(String s) {
		if (s == null) return "";
		return s.replaceAll("[\\x00-\\x08\\x0B\\x0C\\x0E-\\x1F]", "").replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** 작은따옴표 JavaScript 문자열 안에 쓸 값. \ ' " 와 줄바꿈을 이스케이프하고 < 는 \x3C 로 쓴다. null 은 "" */
	public static String escapeScript(String s) {
		if (s == null) return "";
		return s.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"").replace("<", "\\x3C")
				.replace("\r", "\\r").replace("\n", "\\n");
	}

	/** "r,c" 형식의 왼쪽 정수. 읽을 수 없으면 0 */
	public static int getIntL(String pair) {
		return getIntPart(pair, 0);
	}

	/** "r,c" 형식의 오른쪽 정수. 읽을 수 없으면 0 */
	public static int getIntR(String pair) {
		return getIntPart(pair, 1);
	}

	private static int getIntPart(String pair, int idx) {
		try {
			return Integer.parseInt(pair.split(",")[idx].trim());
		} catch (Exception ex) {
			return 0;
		}
	}

	/** 글자 수. fullSize 가 true 이면 ASCII 가 아닌 글자(한글 등 전각)를 2로 센다. */
	public static int getLength(String str, boolean fullSize) {
		if (str == null) return 0;
		if (!fullSize) return str.length();
		int len = 0;
		for (int i = 0; i < str.length(); i++) {
			len += str.charAt(i) > 0x7F ? 2 : 1;
		}
		return len;
	}

	/** JSON 문자열을 script 안의 작은따옴표 JS 문자열에 넣을 수 있게 바꾼다. */
	public static String json2Replace(String json) {
		if (json == null) return "";
		return json.replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\x3c");
	}

	//== 숫자
	public static boolean isNumeric(String str) {
		return str != null && str.trim().matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");
	}

	/** 엑셀이 double 로 저장한 값의 오차를 15자리 유효숫자로 정리한다. 예: 0.30000000000000004 -> 0.3, 1.0E10 -> 10000000000 */
	public static String fixExcelValue(String value) {
		if (!isNumeric(value)) return value;
		BigDecimal d = new BigDecimal(value.trim()).round(new MathContext(15));
		if (d.signum() == 0) return "0";
		return d.stripTrailingZeros().toPlainString();
	}

	/** 엑셀 날짜 일련번호(1900 날짜 체계)를 Date 로 바꾼다. 시각은 소수부로 계산한다. */
	public static Date getJavaDate(double serial) {
		int days = (int) Math.floor(serial);
		long millis = Math.round((serial - days) * 24 * 60 * 60 * 1000);
		Calendar cal = Calendar.getInstance();
		cal.clear();
		// 엑셀은 1900-02-29 를 있는 날로 센다. 60 이후는 1899-12-30, 이전은 1899-12-31 부터 센다.
		cal.set(1899, Calendar.DECEMBER, days < 61 ? 31 : 30);
		cal.add(Calendar.DAY_OF_MONTH, days);
		cal.add(Calendar.MILLISECOND, (int) millis);
		return cal.getTime();
	}

	public static String numberFormatReplace(String format) {
		return numberFormatReplace(format, false);
	}

	/**
	 * 시트의 숫자 포맷을 엑셀 포맷으로 바꾼다. 포맷 기호가 아닌 글자(예: 원, 개)는 따옴표로 감싼다.
	 * removeDecimal 이 true 이면 소수부(. 과 뒤의 0, #)를 뺀다. 예: "#,##0.00원" -> "#,##0\"원\""
	 */
	public static String numberFormatReplace(String format, boolean removeDecimal) {
		if (format == null) return "";
		StringBuilder sb = new StringBuilder();
		StringBuilder literal = new StringBuilder();
		boolean inQuote = false;
		boolean inBracket = false;
		boolean inDecimal = false;
		for (int i = 0; i < format.length(); i++) {
			char ch = format.charAt(i);
			if (inQuote || inBracket) {
				sb.append(ch);
				if (inQuote && ch == '"') inQuote = false;
				if (inBracket && ch == ']') inBracket = false;
				continue;
			}
			if (removeDecimal) {
				if (ch == '.') { inDecimal = true; continue; }
				if (inDecimal && (ch == '0' || ch == '#')) continue;
				inDecimal = false;
			}
			if ("0#?,.%+-;()$ @_*/\\E\"[".indexOf(ch) > -1) {
				if (literal.length() > 0) {
					sb.append('"').append(literal).append('"');
					literal.setLength(0);
				}
				sb.append(ch);
				if (ch == '\\' && i + 1 < format.length()) sb.append(format.charAt(++i));
				if (ch == '"') inQuote = true;
				if (ch == '[') inBracket = true;
			} else {
				literal.append(ch);
			}
		}
		if (literal.length() > 0) sb.append('"').append(literal).append('"');
		return sb.toString();
	}

	//== 색상
	/** "RRGGBB" 또는 "#RRGGBB" */
	public static Color hex2Rgb(String hex) {
		String h = hex.trim();
		if (h.startsWith("#")) h = h.substring(1);
		return new Color(Integer.parseInt(h, 16));
	}

	//== 환경
	/** JDK 버전 (예: 1.8, 17.0) */
	public static double getVersion() {
		String v = System.getProperty("java.specification.version", "1.5");
		try {
			return Double.parseDouble(v);
		} catch (NumberFormatException ex) {
			return 1.5;
		}
	}

	private static String domain = "";

	/** 요청의 scheme://host:port 를 기억한다. 서버 경로로 준 이미지 주소 앞에 붙인다. */
	public static void setDomain(HttpServletRequest req) {
		if (req == null) return;
		domain = req.getScheme() + "://" + req.getServerName() + ":" + req.getServerPort();
	}

	public static String getDomain() {
		return domain;
	}

	public static String getBrowser(HttpServletRequest req) {
		String ua = req == null ? null : req.getHeader("User-Agent");
		if (ua == null) return "";
		if (ua.indexOf("MSIE") > -1 || ua.indexOf("Trident") > -1) return "MSIE";
		if (ua.indexOf("Edg") > -1) return "Edge";
		if (ua.indexOf("OPR") > -1 || ua.indexOf("Opera") > -1) return "Opera";
		if (ua.indexOf("Chrome") > -1) return "Chrome";
		if (ua.indexOf("Firefox") > -1) return "Firefox";
		if (ua.indexOf("Safari") > -1) return "Safari";
		return "";
	}

	/** Content-Disposition 에 넣을 파일명. Firefox, Safari, Opera 는 UTF-8 바이트 그대로, 그 외는 URL 인코딩 */
	public static String getEncodedFilename(HttpServletRequest req, String fileName) throws UnsupportedEncodingException {
		String browser = getBrowser(req);
		if ("Firefox".equals(browser) || "Safari".equals(browser) || "Opera".equals(browser)) {
			return new String(fileName.getBytes("UTF-8"), "ISO-8859-1");
		}
		return URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
	}

	/**
	 * 요청 파라미터 name 의 값 (없으면 ""). 문자셋이 정해지지 않은 요청은 encoding 으로 읽는다.
	 * params 가 있으면 요청의 모든 파라미터를 담아 준다.
	 */
	public static String getRequestData(HttpServletRequest req, String encoding, Map<String, String> params, String name) throws IOException {
		if (req.getCharacterEncoding() == null && encoding != null) {
			req.setCharacterEncoding(encoding);
		}
		if (params != null) {
			Enumeration<String> names = req.getParameterNames();
			while (names.hasMoreElements()) {
				String n = names.nextElement();
				params.put(n, req.getParameter(n));
			}
		}
		String value = req.getParameter(name);
		return value == null ? "" : value;
	}

	//== 설정 태그
	/** "&lt;Name&gt;value&lt;/Name&gt;" 가 이어진 문자열을 Map 으로 읽는다. 값 안에 다른 태그(XML)가 있어도 같은 이름의 닫는 태그까지 읽는다. */
	public static Map<String, String> getTagMap(String str) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (str == null) return map;
		int pos = 0;
		while ((pos = str.indexOf('<', pos)) > -1) {
			int end = str.indexOf('>', pos);
			if (end < 0) break;
			String name = str.substring(pos + 1, end);
			if (name.isEmpty() || name.startsWith("/")) { pos = end + 1; continue; }
			int close = str.indexOf("</" + name + ">", end + 1);
			if (close < 0) { pos = end + 1; continue; }
			map.put(name, str.substring(end + 1, close));
			pos = close + name.length() + 3;
		}
		return map;
	}

	/** 태그 설정 문자열에서 key 의 값 (없으면 "") */
	public static String getPropValue(String str, String key) {
		String value = getTagMap(str).get(key);
		return value == null ? "" : value;
	}

	//== 임시 폴더
	private static String tempDir = null;

	/** 임시 폴더(java.io.tmpdir/ibsheet/)를 정하고 만든다. */
	public static void setDirectory() {
		if (tempDir == null) {
			File dir = new File(System.getProperty("java.io.tmpdir"), "ibsheet");
			dir.mkdirs();
			tempDir = dir.getAbsolutePath() + File.separator;
		}
	}

	/** 임시 폴더 경로 (구분자로 끝남) */
	public static String getTempDir() {
		setDirectory();
		return tempDir;
	}

	/** POI 가 만드는 임시 파일(SXSSF)을 임시 폴더 아래 poifiles 에 두게 한다. */
	public static void setPoiTempFileFolder() {
		File dir = new File(getTempDir(), "poifiles");
		dir.mkdirs();
		TempFile.setTempFileCreationStrategy(new POITempFileCreationStrategy(dir));
	}

	/** dir 폴더를 만들고, 그 안에 fileName 이 있으면 지운다. 새 파일을 쓸 수 있으면 true */
	public static boolean isNewFile(String dir, String fileName) {
		File folder = new File(dir);
		folder.mkdirs();
		File f = new File(folder, fileName);
		return !f.exists() || f.delete();
	}

	/** 폴더와 그 안의 모든 파일을 지운다. */
	public static void deleteDir(String path) {
		if (path == null || "".equals(path)) return;
		deleteFile(new File(path));
	}

	private static void deleteFile(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) deleteFile(c);
		}
		f.delete();
	}
}
