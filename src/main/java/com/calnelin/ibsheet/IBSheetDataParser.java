package com.calnelin.ibsheet;

import com.calnelin.ibsheet.util.CommonUtil;

import java.util.Map;

/**
 * Down2Excel 요청(Data)에서 시트 한 개의 부분을 읽어 IBSheetData 를 만든다.
 * <p>
 * 시트 부분은 설정 태그("&lt;이름&gt;값&lt;/이름&gt;"), delimTitle(기본 \u0002), 데이터 행 순이다.
 * 데이터 행 사이는 ROW_DELIM(\u001E), 칸 사이는 CELL_DELIM(\u001F) 으로 나눈다. 칸 안의 \u0001(트리 단계)과
 * \u0006(합계 행 칸의 속성)은 그대로 둔다.
 */
public class IBSheetDataParser {
	public static final String ROW_DELIM = "\u001E";
	public static final String CELL_DELIM = "\u001F";

	private IBSheetData sheetData;

	/**
	 * @param sheetStr   시트 부분
	 * @param useRowMode 행 모드 여부. 행은 어느 모드이든 같게 읽고, 읽는 방법은 핸들러가 정한다.
	 * @param setting    태그에 없는 설정을 채울 값 (없으면 null)
	 * @param delimTitle 설정과 데이터 행을 나누는 표시
	 * @throws Exception SaveName 설정이 없는 (시트 요청이 아닌) 문자열
	 */
	public IBSheetDataParser(String sheetStr, boolean useRowMode, Map<String, String> setting, String delimTitle) throws Exception {
		int pos = sheetStr.indexOf(delimTitle);
		Map<String, String> tags = CommonUtil.getTagMap(pos > -1 ? sheetStr.substring(0, pos) : sheetStr);
		if (setting != null) {
			for (Map.Entry<String, String> e : setting.entrySet()) {
				if (!tags.containsKey(e.getKey())) tags.put(e.getKey(), e.getValue());
			}
		}
		if (!tags.containsKey("SaveName")) {
			throw new Exception("Invalid sheet data: no SaveName");
		}
		sheetData = new IBSheetData(tags);
		if (pos > -1) {
			String data = sheetStr.substring(pos + delimTitle.length());
			if (!"".equals(data)) {
				for (String row : data.split(ROW_DELIM)) {
					sheetData.appendCellDataArr(row.split(CELL_DELIM, -1));
				}
			}
		}
	}

	public IBSheetData getSheetData() {
		return sheetData;
	}

	/** 시트 데이터는 그것을 받아 쓴 핸들러가 닫으므로(IBSheetData.close) 파서가 닫을 것은 없다. */
	public void close() {
	}
}
