package com.calnelin.ibsheet.text;

import com.calnelin.ibsheet.IBSheetData;
import com.calnelin.ibsheet.IBSheetHandler;

/**
 * 텍스트 형식(csv, txt, json, xml) 다운로드의 공통 부분. 시트를 차례로 쓰며 차트는 넣지 않는다.
 * 셀 값은 엑셀 다운로드와 같은 규칙(IBSheetData.getCellText)으로 만든다.
 */
public abstract class TextHandler extends IBSheetHandler {

	/** 데이터 행 row 의 col 번째 칸의 값. 서버가 준 행의 콤보 코드는 DownCombo 가 TEXT 이면 텍스트로 바꾼다. */
	protected String getCellText(IBSheetData s, int row, int col) {
		return s.getCellText(row, col, parent != null && parent.isDirect() && "TEXT".equalsIgnoreCase(s.getDownCombo()));
	}
}
