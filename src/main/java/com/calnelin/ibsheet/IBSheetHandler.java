package com.calnelin.ibsheet;

import com.calnelin.ibsheet.util.CommonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 다운로드 핸들러의 공통 부분: 로그 설정, IBSheetDown, 시트 수, 파서 목록의 시트를 차례로 쓰고 닫기.
 * 차트를 넣지 않는 형식은 차트 호출에 로그만 남긴다.
 */
public abstract class IBSheetHandler implements IBSheetHandlerInterface {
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

	public void addChart(Map<String, String> chartData) throws Exception {
		logChartsLeftOut();
	}

	public void addChart(String chartType, Map<String, String> chartData) throws Exception {
		logChartsLeftOut();
	}

	public void addChart(String chartType, String objectName, Map<String, String> chartData) throws Exception {
		logChartsLeftOut();
	}

	public void addChartWithoutBatik(HashMap<String, String> chartData) throws Exception {
		logChartsLeftOut();
	}

	private void logChartsLeftOut() {
		CommonUtil.log(getClass().getSimpleName() + " leaves charts out", logWrite);
	}
}
