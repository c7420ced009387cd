package com.calnelin.ibsheet;

import com.calnelin.ibsheet.excel.ExcelPrintSetup;
import com.calnelin.ibsheet.util.CELL_TYPE;
import com.calnelin.ibsheet.util.ReportData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Down2Excel 시트 한 개의 모델. 설정은 요청의 태그(IBSheetDataParser)나 IBSheetDown 의 setter 에서 오고,
 * 데이터 행은 요청 또는 appendCellData* 로 쌓인다.
 * <p>
 * 목록 설정은 컬럼 사이를 "|", 행(여러 줄 헤더, 여러 줄 레코드) 사이를 "^" 로 나눈다. 컬럼별 설정(RecordType,
 * RecordFormat, ColAlign 등)은 SaveName 과 같은 모양으로 주며 같은 자리의 SaveName 에 붙는다.
 * 행 번호는 0부터 세며, 병합 목록의 행 번호는 첫 헤더 행을 0 으로 센다.
 */
public class IBSheetData {
	private static final String LIST = "\\|";
	private static final String LINES = "\\^";

	private Map<String, String> tags;

	private String fileName;
	private String sheetName;
	private String tempRoot;
	private String webServerDomain;
	private String treeChar = "…";
	private double colWidthRatio = 1;
	private int sheetDesign;
	private boolean wordWrap;
	private String numberExMode;
	private String headerBackColor;
	private String headerFontColor;
	private boolean headerFontBold;
	private String headerFontName;
	private int headerFontSize;
	private String defaultFontName;
	private int defaultFontSize;
	private float rowHeight;

	// 컬럼
	private List<String[]> saveNames = new ArrayList<String[]>();
	private Map<String, String> recordTypes = new HashMap<String, String>();
	private Map<String, String> recordFormats = new HashMap<String, String>();
	private Map<String, String> colAligns = new HashMap<String, String>();
	private Map<String, String> colVAligns = new HashMap<String, String>();
	private Map<String, String> headerColAligns = new HashMap<String, String>();
	private Map<String, String> colVisibles = new HashMap<String, String>();
	private Map<String, String> cellFormulas = new HashMap<String, String>();
	private String[] colWidths;
	private String[] comboCodes;
	private String[] comboTexts;

	// 헤더, 타이틀, 상단/하단 행
	private String[][] headerText;
	private String[][] headersBG;
	private String[][] headersFontColor;
	private String[] headerRowHeights;
	private String[][] titleText;
	private List<Map<String, String>> topConfig;
	private List<Map<String, String>> bottomConfig;

	// 데이터 행
	private List<String[]> rows = new ArrayList<String[]>();
	private String[] dataRowHeights;
	private List<Integer> sumRow;
	private List<Integer> subSumRow;
	private List<String> mergeList;
	private List<String> userMergeList;
	private Map<String, int[]> mergeMap;

	private ReportData reportData;

	/** @param tags 설정 태그 이름과 값 (IBSheetDataParser 가 읽은 것) */
	public IBSheetData(Map<String, String> tags) {
		this.tags = tags;
		fileName = tag("FileName", "IBSheet");
		sheetName = tag("SheetName", "Sheet1");
		tempRoot = tag("TempRoot", "");
		sheetDesign = tagInt("SheetDesign", 0);
		wordWrap = tagBool("WordWrap", false);
		numberExMode = tag("NumberExMode", "0");
		headerBackColor = tag("HeaderBackColor", "");
		headerFontColor = tag("HeaderFontColor", "");
		headerFontBold = tagBool("HeaderFontBold", true);
		defaultFontName = tag("DefaultFontName", "맑은 고딕");
		defaultFontSize = tagInt("DefaultFontSize", 10);
		headerFontName = tag("HeaderFontName", defaultFontName);
		headerFontSize = tagInt("HeaderFontSize", defaultFontSize);
		rowHeight = tagFloat("RowHeight", 0);

		for (String line : tag("SaveName", "").split(LINES, -1)) {
			saveNames.add(line.split(LIST, -1));
		}
		int cols = saveNames.get(0).length;
		for (int i = 1; i < saveNames.size(); i++) {
			saveNames.set(i, Arrays.copyOf(saveNames.get(i), cols));
		}
		byName("RecordType", recordTypes);
		byName("RecordFormat", recordFormats);
		byName("ColAlign", colAligns);
		byName("ColVAlign", colVAligns);
		byName("HeaderColAlign", headerColAligns);
		byName("ColVisible", colVisibles);
		// 수식은 "|SaveName|" 자리표시를 쓰므로 한 줄에 "SaveName=수식" 하나씩 준다.
		for (String line : tag("CellFormulas", "").split("\r?\n")) {
			int eq = line.indexOf('=');
			if (eq > 0) cellFormulas.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
		}
		colWidths = tag("ColWidth", "").split(LIST, -1);
		comboCodes = tag("ComboCode", "").split(LINES, -1);
		comboTexts = tag("ComboText", "").split(LINES, -1);

		headerText = grid("HeaderText");
		headersBG = grid("HeadersBG");
		headersFontColor = grid("HeadersFontColor");
		headerRowHeights = tag("HeaderRowHeight", "").split(LIST, -1);
		titleText = grid("TitleText");
		topConfig = config("TopConfig");
		bottomConfig = config("BottomConfig");

		dataRowHeights = tag("DataRowHeight", "").split(LIST, -1);
		sumRow = intList("SumRow");
		subSumRow = intList("SubSumRow");
		mergeList = strList("MergeList");
		userMergeList = strList("UserMergeList");
	}

	//== 태그 읽기
	private String tag(String name, String def) {
		String v = tags.get(name);
		return v == null || "".equals(v) ? def : v;
	}

	private int tagInt(String name, int def) {
		try {
			return Integer.parseInt(tag(name, String.valueOf(def)).trim());
		} catch (NumberFormatException ex) {
			return def;
		}
	}

	private float tagFloat(String name, float def) {
		try {
			return Float.parseFloat(tag(name, String.valueOf(def)).trim());
		} catch (NumberFormatException ex) {
			return def;
		}
	}

	private boolean tagBool(String name, boolean def) {
		String v = tag(name, def ? "1" : "0");
		return "1".equals(v) || "true".equalsIgnoreCase(v);
	}

	/** SaveName 과 같은 모양의 컬럼 설정을 SaveName 별로 담는다. */
	private void byName(String name, Map<String, String> map) {
		String[] lines = tag(name, "").split(LINES, -1);
		for (int l = 0; l < lines.length && l < saveNames.size(); l++) {
			String[] v = lines[l].split(LIST, -1);
			for (int c = 0; c < v.length && c < saveNames.get(l).length; c++) {
				if (saveNames.get(l)[c] != null) map.put(saveNames.get(l)[c], v[c]);
			}
		}
	}

	/** "^" 로 나눈 행, "|" 로 나눈 칸. 태그가 없으면 행이 없다. */
	private String[][] grid(String name) {
		String v = tag(name, "");
		if ("".equals(v)) return new String[0][];
		String[] lines = v.split(LINES, -1);
		String[][] g = new String[lines.length][];
		for (int i = 0; i < lines.length; i++) g[i] = lines[i].split(LIST, -1);
		return g;
	}

	/** 행마다 "key=value" 를 "|" 로 나눈 설정 (TopConfig, BottomConfig) */
	private List<Map<String, String>> config(String name) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		String v = tag(name, "");
		if ("".equals(v)) return list;
		for (String line : v.split(LINES, -1)) {
			list.add(pairs(line, LIST));
		}
		return list;
	}

	/** "key=value" 목록. 값에는 "=" 가 있어도 된다. */
	private static Map<String, String> pairs(String str, String delim) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (str == null || "".equals(str)) return map;
		for (String p : str.split(delim)) {
			int eq = p.indexOf('=');
			if (eq > 0) map.put(p.substring(0, eq), p.substring(eq + 1));
			else if (!"".equals(p)) map.put(p, "");
		}
		return map;
	}

	private List<Integer> intList(String name) {
		List<Integer> list = new ArrayList<Integer>();
		for (String v : strList(name)) list.add(Integer.valueOf(v.trim()));
		return list;
	}

	private List<String> strList(String name) {
		List<String> list = new ArrayList<String>();
		for (String v : tag(name, "").split(LIST)) {
			if (!"".equals(v.trim())) list.add(v);
		}
		return list;
	}

	private static String cell(String[][] g, int row, int col) {
		if (row < 0 || row >= g.length || col < 0 || col >= g[row].length || g[row][col] == null) return "";
		return g[row][col];
	}

	private static String nvl(String v) {
		return v == null ? "" : v;
	}

	//== 파일과 요청
	public String getFileName() { return fileName; }
	public void setFileName(String fileName) { this.fileName = fileName; }
	public String getSheetName() { return sheetName; }
	public String getId() { return tag("Id", sheetName); }
	/** 디자인 파일에서 쓸 시트 번호 (0부터) */
	public int getSheetNo() { return tagInt("SheetNo", 0); }
	public String getDownloadEncoding() { return tag("DownloadEncoding", ""); }
	public String getDownloadTokenValue() { return tag("DownloadTokenValue", ""); }
	public String getColDelim() { return tag("ColDelim", ""); }
	public String getRowDelim() { return tag("RowDelim", ""); }
	public String getDocOrientation() { return tag("DocOrientation", ""); }
	public String getWorkbookPassword() { return tag("WorkbookPassword", ""); }
	public String getTempFile() { return tag("TempFile", ""); }
	public String getTempRoot() { return tempRoot; }
	public void setTempRoot(String tempRoot) { this.tempRoot = tempRoot; }
	public String getWebServerDomain() { return webServerDomain; }
	public void setWebServerDomain(String webServerDomain) { this.webServerDomain = webServerDomain; }

	/** ExtendParam 의 "key=value&..." 설정 */
	public Map<String, String> getExtendParamMap() {
		return pairs(tag("ExtendParam", ""), "&");
	}

	/** ExtendParam 의 값. 이름이 같은 것이 없으면 대소문자를 가리지 않고 찾으며, 없으면 "" */
	public String getExtendParam(String param) {
		Map<String, String> map = getExtendParamMap();
		if (map.containsKey(param)) return map.get(param);
		for (Map.Entry<String, String> e : map.entrySet()) {
			if (e.getKey().equalsIgnoreCase(param)) return e.getValue();
		}
		return "";
	}

	/** 차트 이미지 설정 (Data: data:image/png;base64,..., ChartName, ChartPos, Width). 설정이 없으면 null */
	public HashMap<String, String> getChartData() {
		if ("".equals(tag("ChartData", ""))) return null;
		return new HashMap<String, String>(pairs(tag("ChartData", ""), "&"));
	}

	/** 레포트 XML (XML 문자열 또는 URL). 없으면 null */
	public ReportData getReportXML() {
		String xml = tag("ReportXML", "");
		if (reportData == null && !"".equals(xml)) {
			reportData = new ReportData(xml, xml.trim().startsWith("<"));
		}
		return reportData;
	}

	/** 시트의 인쇄 설정 (PrintSetup 의 "key=value&..."). 없으면 null */
	public ExcelPrintSetup getPrintSetup() {
		if ("".equals(tag("PrintSetup", ""))) return null;
		return new ExcelPrintSetup(pairs(tag("PrintSetup", ""), "&"));
	}

	//== 컬럼
	public List<String> getSaveNames() { return Arrays.asList(saveNames.get(0)); }
	public String getSaveName(int col) { return saveNames.get(0)[col]; }
	public int getColumnCount() { return saveNames.get(0).length; }
	public boolean isMultiLine() { return saveNames.size() > 1; }
	public int getMultiLineNum() { return saveNames.size(); }

	/** 여러 줄 레코드에서 line 번째 줄, col 번째 컬럼의 SaveName */
	public String getSaveMultiName(int line, int col) {
		return nvl(saveNames.get(line % saveNames.size())[col]);
	}

	/** SaveName 의 컬럼 번호 (여러 줄 레코드의 어느 줄에 있어도 된다). 없으면 -1 */
	public int getColumnIndex(String saveName) {
		for (String[] line : saveNames) {
			int idx = Arrays.asList(line).indexOf(saveName);
			if (idx > -1) return idx;
		}
		return -1;
	}

	public String getRecordType(String saveName) { return nvl(recordTypes.get(saveName)); }
	public String getRecordFormat(String saveName) { return nvl(recordFormats.get(saveName)); }
	public String getColAlign(String saveName) { return nvl(colAligns.get(saveName)); }
	public String getColAlign(int col) { return getColAlign(getSaveName(col)); }
	public String getColVAlign(String saveName) { return nvl(colVAligns.get(saveName)); }
	public String getHeaderColAlign(String saveName) { return nvl(headerColAligns.get(saveName)); }
	public String getCellFormulas(String saveName) { return nvl(cellFormulas.get(saveName)); }

	/** ColVisible 이 0 또는 false 이면 숨긴 컬럼 */
	public boolean isColVisible(String saveName) {
		String v = colVisibles.get(saveName);
		return !("0".equals(v) || "false".equalsIgnoreCase(v));
	}

	/** 컬럼 너비(픽셀). 없으면 0 */
	public int getColWidth(int col) {
		try {
			return Integer.parseInt(colWidths[col].trim());
		} catch (Exception ex) {
			return 0;
		}
	}

	public double getColWidthRatio() { return colWidthRatio; }
	public void setColWidthRatio(double ratio) { this.colWidthRatio = ratio; }

	/**
	 * RecordType 의 셀 자료형. Int, AutoSum, AutoAvg 는 INT, Float 는 FLOAT, Date 는 DATE, Text 는 TEXT,
	 * Combo, ComboEdit 는 COMBO, CheckBox, DelCheck 는 CHECK, Image 는 IMAGE, 그 밖은 GENERAL.
	 * TextToGeneral 이면 TEXT 가 GENERAL 이 되고, 모든 자료형을 문자로 받으면(isTypeToText) IMAGE 외에는 TEXT 다.
	 */
	public CELL_TYPE getType(String saveName) {
		String t = getRecordType(saveName);
		CELL_TYPE c = CELL_TYPE.GENERAL;
		if ("Int".equalsIgnoreCase(t) || "AutoSum".equalsIgnoreCase(t) || "AutoAvg".equalsIgnoreCase(t)) c = CELL_TYPE.INT;
		else if ("Float".equalsIgnoreCase(t)) c = CELL_TYPE.FLOAT;
		else if ("Date".equalsIgnoreCase(t)) c = CELL_TYPE.DATE;
		else if ("Text".equalsIgnoreCase(t)) c = isTextToGeneral() ? CELL_TYPE.GENERAL : CELL_TYPE.TEXT;
		else if ("Combo".equalsIgnoreCase(t) || "ComboEdit".equalsIgnoreCase(t)) c = CELL_TYPE.COMBO;
		else if ("CheckBox".equalsIgnoreCase(t) || "DelCheck".equalsIgnoreCase(t)) c = CELL_TYPE.CHECK;
		else if ("Image".equalsIgnoreCase(t)) c = CELL_TYPE.IMAGE;
		if (isTypeToText() && c != CELL_TYPE.IMAGE) c = CELL_TYPE.TEXT;
		return c;
	}

	public boolean isAllTypeToText() { return tagBool("AllTypeToText", false); }
	public boolean isTextToGeneral() { return tagBool("TextToGeneral", false); }
	public boolean isTypeToText() { return isAllTypeToText() && !isTextToGeneral(); }

	/** 콤보 컬럼의 코드 목록 (ComboCode 의 col 번째 항목). 없으면 null */
	public String[] getIbcc(int col) { return comboList(comboCodes, col); }
	/** 콤보 컬럼의 텍스트 목록 (ComboText 의 col 번째 항목). 없으면 null */
	public String[] getIbct(int col) { return comboList(comboTexts, col); }

	private static String[] comboList(String[] lists, int col) {
		if (col < 0 || col >= lists.length || "".equals(lists[col])) return null;
		return lists[col].split(LIST, -1);
	}

	/** 콤보 코드의 텍스트. 없으면 "" */
	public String getCodeText(int col, String code) {
		String[] codes = getIbcc(col);
		String[] texts = getIbct(col);
		if (codes == null || texts == null) return "";
		int idx = Arrays.asList(codes).indexOf(code);
		return idx > -1 && idx < texts.length ? texts[idx] : "";
	}

	/** 콤보 값을 CODE 또는 TEXT 로 받는다 (기본 TEXT) */
	public String getDownCombo() { return tag("DownCombo", "TEXT"); }
	public boolean isComboValidation() { return tagBool("ComboValidation", false); }

	//== 헤더
	public boolean isDownHeader() { return tagBool("DownHeader", true); }
	public int getHeaderRows() { return headerText.length; }

	/** 헤더 행 row 의 텍스트. 컬럼 수보다 짧으면 "" 로 채운다. */
	public String[] getHeaderArray(int row) {
		String[] arr = new String[Math.max(getColumnCount(), row < headerText.length ? headerText[row].length : 0)];
		for (int c = 0; c < arr.length; c++) arr[c] = cell(headerText, row, c);
		return arr;
	}

	public String getHeaders(int row, String saveName) { return cell(headerText, row, getColumnIndex(saveName)); }
	public String getHeadersBG(int row, String saveName) { return cell(headersBG, row, getColumnIndex(saveName)); }
	public String getHeadersFontColor(int row, String saveName) { return cell(headersFontColor, row, getColumnIndex(saveName)); }

	/** 헤더 행의 높이(pt). 없으면 0 */
	public float getHeaderRowHeight(int row) {
		try {
			return Float.parseFloat(headerRowHeights[row].trim());
		} catch (Exception ex) {
			return 0;
		}
	}

	/** 헤더 칸별 배경색을 지워 HeaderBackColor 가 모든 헤더에 쓰이게 한다. */
	public void initHeaderBG() { headersBG = new String[0][]; }

	public String getHeaderBackColor() { return headerBackColor; }
	public void setHeaderBackColor(String color) { this.headerBackColor = color; }
	public String getHeaderFontColor() { return headerFontColor; }
	public void setHeaderFontColor(String color) { this.headerFontColor = color; }
	public boolean isHeaderFontBold() { return headerFontBold; }
	public void setHeaderFontBold(boolean bold) { this.headerFontBold = bold; }
	public String getHeaderFontName() { return headerFontName; }
	public void setHeaderFontName(String name) { this.headerFontName = name; }
	public int getHeaderFontSize() { return headerFontSize; }
	public void setHeaderFontSize(int size) { this.headerFontSize = size; }

	//== 타이틀, 상단/하단 행
	public int getTitleRows() { return titleText.length; }
	public String getTitleText(int row, int col) { return cell(titleText, row, col); }
	/** 첫 타이틀 행의 첫 칸 */
	public String getTitleText() { return getTitleText(0, 0); }
	public String getTitleAlign() { return tag("TitleAlign", "center"); }
	/** 타이틀 앞에 비워둘 행 수 */
	public int getStartRow() { return tagInt("StartRow", 0); }
	/** 앞에 비워둘 열 수 */
	public int getStartCol() { return tagInt("StartCol", 0); }
	public int getTopRows() { return topConfig.size(); }
	public int getBottomRows() { return bottomConfig.size(); }

	/** 상단 행 row 의 설정 (topText, topHeight, topAlign, topBorder, topFontName, topFontSize, topFontBold, topFontUnder, topFontColor, topBackColor) */
	public String getTopConfig(int row, String key) { return lineConfig(topConfig, row, key); }
	/** 하단 행 row 의 설정 (bottom* 은 top* 과 같다) */
	public String getBottomConfig(int row, String key) { return lineConfig(bottomConfig, row, key); }

	/** 없는 값은 "", 높이는 "0" */
	private static String lineConfig(List<Map<String, String>> config, int row, String key) {
		String v = row < config.size() ? config.get(row).get(key) : null;
		if (v == null || "".equals(v)) return key.endsWith("Height") ? "0" : "";
		return v;
	}

	//== 데이터 행
	public int getDataRows() { return rows.size(); }

	/** 데이터 행 row 의 값들. 없는 칸은 "" 이다. */
	public String[] getCellArray(int row, boolean emptyForNull) {
		String[] r = rows.get(row);
		if (emptyForNull) {
			for (int i = 0; i < r.length; i++) if (r[i] == null) r[i] = "";
		}
		return r;
	}

	public String getCellData(int row, String saveName, boolean emptyForNull) {
		String[] r = rows.get(row);
		int idx = getColumnIndex(saveName);
		if (idx < 0 || idx >= r.length || r[idx] == null) return emptyForNull ? "" : null;
		return r[idx];
	}

	/**
	 * 다운로드 파일에 쓰는 칸의 값: 합계 행 칸의 속성(\u0006 뒤)과 CR 은 버리고, 트리 단계(\u0001)는 트리 글자로 바꾼다.
	 * comboText 이면 콤보 컬럼의 코드를 텍스트로 바꾼다(서버가 준 행).
	 */
	public String getCellText(int row, int col, boolean comboText) {
		String[] cells = getCellArray(row, true);
		String text = col < cells.length ? cells[col] : "";
		if (text.indexOf('\u0006') > -1) text = text.substring(0, text.indexOf('\u0006'));
		text = text.replace("\r", "").replace("\u0001", treeChar);
		if (comboText && getType(getSaveMultiName(row, col)) == CELL_TYPE.COMBO) {
			String x = getCodeText(col, text);
			if (!"".equals(x)) text = x;
		}
		return text;
	}

	public void appendCellDataArr(String[] line) {
		rows.add(line);
	}

	public void appendCellDataList(List<String> line) {
		rows.add(line.toArray(new String[line.size()]));
	}

	/** SaveName 으로 값을 준 레코드. 여러 줄 레코드이면 줄마다 한 행씩 쌓는다. */
	public void appendCellDataMap(Map<String, String> line) {
		for (String[] names : saveNames) {
			String[] r = new String[names.length];
			for (int c = 0; c < names.length; c++) r[c] = nvl(line.get(names[c]));
			rows.add(r);
		}
	}

	/** 기본 행 높이(pt). 0 이면 엑셀이 정한다. */
	public float getRowHeight() { return rowHeight; }

	/** 데이터 행 row 의 높이. DataRowHeight 에 없으면 기본 행 높이 */
	public float getRowHeight(int row) {
		try {
			float h = Float.parseFloat(dataRowHeights[row].trim());
			if (h > 0) return h;
		} catch (Exception ex) {
			// 기본 높이
		}
		return rowHeight;
	}

	/** 레포트 XML 의 DefaultRowHeight */
	public void setExcelRowHeight(String height) {
		rowHeight = Float.parseFloat(height.trim());
	}

	/** 합계 행 번호 (데이터 행 기준) */
	public List<Integer> getSumRow() { return sumRow; }
	/** 소계 행 번호 */
	public List<Integer> getSubSumRow() { return subSumRow; }

	public List<Integer> getAllSumRows() {
		List<Integer> all = new ArrayList<Integer>(sumRow);
		all.addAll(subSumRow);
		return all;
	}

	public boolean getIsSumBottom() { return tagBool("IsSumBottom", true); }
	public boolean getIsSubSumBottom() { return tagBool("IsSubSumBottom", true); }
	public boolean isUseFormula() { return tagBool("UseFormula", false); }
	public boolean getIsTreeSheet() { return tagBool("IsTreeSheet", false); }

	/** 트리 단계 표시(\u0001)를 바꿀 글자 */
	public void setTreeChar(String treeChar) { this.treeChar = treeChar; }

	//== 병합
	/** 0 병합 안 함, 1 병합 셀마다 값, 2 병합의 첫 셀에만 값 */
	public int getMergeMode() { return tagInt("MergeMode", 0); }

	/** "r1,c1,r2,c2" 목록. 행은 첫 헤더 행이 0 이다. */
	public List<String> getMergeList() { return mergeList; }

	/** 타이틀 행에 쓸 "행,열,행수,열수" 목록. 행은 시트의 행 번호다. */
	public List<String> getUserMergeList() { return userMergeList; }

	public boolean isMerged(int row, int col) {
		return getMergeRange(row, col) != null;
	}

	/**
	 * 병합 안의 자리. 행 자리(l 첫 행, m 가운데, e 끝 행, o 한 행)와 열 자리(t 첫 열, m 가운데, e 끝 열, o 한 열)를
	 * "_" 로 잇는다. 값을 쓰는 첫 셀은 l_t, l_o, o_t, o_o 다. 병합이 아니면 ""
	 */
	public String getMergedType(int row, int col) {
		return mergedType(getMergeRange(row, col), row, col);
	}

	/** (row, col) 부터 병합 끝까지의 "행수,열수". 병합이 아니면 "1,1" */
	public String getMergeLength(int row, int col) {
		int[] r = getMergeRange(row, col);
		if (r == null) return "1,1";
		return (r[2] - row + 1) + "," + (r[3] - col + 1);
	}

	public boolean isFooterMerged(int row, int col, List<String> footerMergeList) {
		return findRange(footerMergeList, row, col) != null;
	}

	public String getFooterMergedType(int row, int col, List<String> footerMergeList) {
		return mergedType(findRange(footerMergeList, row, col), row, col);
	}

	private int[] getMergeRange(int row, int col) {
		if (mergeMap == null) {
			mergeMap = new HashMap<String, int[]>();
			for (String m : mergeList) {
				int[] r = toRange(m);
				if (r == null) continue;
				for (int i = r[0]; i <= r[2]; i++) {
					for (int j = r[1]; j <= r[3]; j++) mergeMap.put(i + "," + j, r);
				}
			}
		}
		return mergeMap.get(row + "," + col);
	}

	private static int[] findRange(List<String> list, int row, int col) {
		if (list == null) return null;
		for (String m : list) {
			int[] r = toRange(m);
			if (r != null && r[0] <= row && row <= r[2] && r[1] <= col && col <= r[3]) return r;
		}
		return null;
	}

	private static int[] toRange(String m) {
		String[] t = m.split(",");
		if (t.length < 4) return null;
		int[] r = new int[4];
		for (int i = 0; i < 4; i++) r[i] = Integer.parseInt(t[i].trim());
		return r;
	}

	private static String mergedType(int[] r, int row, int col) {
		if (r == null) return "";
		String rp = r[0] == r[2] ? "o" : row == r[0] ? "l" : row == r[2] ? "e" : "m";
		String cp = r[1] == r[3] ? "o" : col == r[1] ? "t" : col == r[3] ? "e" : "m";
		return rp + "_" + cp;
	}

	//== 모양
	/** 0, 1 테두리 있음, 2, 3 테두리 없음. 1 은 디자인 파일에도 헤더 스타일을 준다. */
	public int getSheetDesign() { return sheetDesign; }
	public void setSheetDesign(int sheetDesign) { this.sheetDesign = sheetDesign; }
	public String getDefaultFontName() { return defaultFontName; }
	public void setDefaultFontName(String name) { this.defaultFontName = name; }
	public int getDefaultFontSize() { return defaultFontSize; }
	public void setDefaultFontSize(int size) { this.defaultFontSize = size; }
	public boolean isDefaultFontBold() { return tagBool("DefaultFontBold", false); }
	public boolean isWordWrap() { return wordWrap; }
	public void setWordWrap(boolean wordWrap) { this.wordWrap = wordWrap; }
	/** 0 컬럼 포맷대로, 1 값에 소수점이 있으면 실수 포맷, 2 일반 서식 */
	public int getNumberFormatMode() { return tagInt("NumberFormatMode", 0); }
	/** 숫자 포맷 뒤에 공백을 두고 소수 자리의 #을 0 으로 채운다. */
	public boolean isNumberExMode() { return "1".equals(numberExMode) || "true".equalsIgnoreCase(numberExMode); }
	public void setNumberExMode(String mode) { this.numberExMode = mode; }
	public boolean isAutoSizeColumn() { return tagBool("AutoSizeColumn", false); }
	/** 0 없음, 1 헤더 행, 2 FrozenCol 열, 3 헤더와 열, 4 헤더와 FrozenRow 행, 5 헤더와 행, 열 */
	public int getFreezePane() { return tagInt("FreezePane", 0); }
	public int getFrozenCol() { return tagInt("FrozenCol", 0); }
	public int getFrozenRow() { return tagInt("FrozenRow", 0); }
	/** 이미지 배치: 0 원본, 1 셀에 맞춰 축소만, 2 가운데 원본, 3 셀에 맞춰 확대, 축소 */
	public int getImageProcessType() { return tagInt("ImageProcessType", 0); }
	/** 앞 시트의 마지막 행 아래에 이어 쓴다. */
	public boolean isAppendPrevSheet() { return tagBool("AppendPrevSheet", false); }

	public void close() {
		rows.clear();
	}
}
