package com.calnelin.ibsheet.text;

import com.calnelin.ibsheet.IBSheetData;
import com.calnelin.ibsheet.IBSheetDataParser;
import com.calnelin.ibsheet.IBSheetDown;
import com.calnelin.ibsheet.IBSheetHandlerInterface;
import com.calnelin.ibsheet.util.CommonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 텍스트 형식(csv, txt, json, xml) 다운로드의 공통 부분. 시트를 차례로 쓰며 차트는 넣지 않는다.
 * 셀 값은 엑셀 다운로드와 같은 규칙으로 만든다: 합계 행 칸의 속성(\u0006 뒤)은 버리고, 트리 단계(\u0001)는
 * 트리 글자로 바꾸며, 서버가 준 콤보 코드는 DownCombo 가 TEXT 이면 텍스트로 바꾼다.
 */
public abstract class TextHandler implements IBSheetHandlerInterface {
	protected boolean logWrite;
	protected IBSheetDown parent;
	private int sheetNum = 0;

	public void setLog(boolean logWrite) {
		this.logWrite = logWrite;
	}

	public void setParent(IBSheetDown parent) {
		this.parent = parent;
	}

	public byte[] getBytes() throws Exception {
		return null;
	}

	public int getSheetNum() {
		return sheetNum;
	}

	/** 각 파서의 시트를 쓴 뒤 파서와 시트를 닫는다. */
	public void addSheetParser(List<IBSheetDataParser> sheets) throws Exception {
		if (sheets == null) return;
		for (IBSheetDataParser p : sheets) {
			IBSheetData s = p.getSheetData();
			CommonUtil.log(getClass().getSimpleName() + " addSheet " + s.getSheetName(), logWrite);
			addSheet(s);
			sheetNum++;
			p.close();
			s.close();
		}
	}

	/** 데이터 행 row 의 col 번째 칸의 값. 서버가 준 행의 콤보 코드는 DownCombo 가 TEXT 이면 텍스트로 바꾼다. */
	protected String getCellText(IBSheetData s, int row, int col) {
		return s.getCellText(row, col, parent != null && parent.isDirect() && "TEXT".equalsIgnoreCase(s.getDownCombo()));
	}

	public void addChart(Map<String, String> chartData) throws Exception {
	}

	public void addChart(String chartType, Map<String, String> chartData) throws Exception {
	}

	public void addChart(String chartType, String objectName, Map<String, String> chartData) throws Exception {
	}

	public void addChartWithoutBatik(HashMap<String, String> chartData) throws Exception {
	}
}
