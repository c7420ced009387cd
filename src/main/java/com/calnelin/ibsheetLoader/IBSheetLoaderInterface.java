package com.calnelin.ibsheetLoader;

import java.util.List;

/**
 * Data is indexed by sheet, then row, then cell, each cell as a string.
 */
public interface IBSheetLoaderInterface{

	public List<List<List<String>>> getData() throws Exception;
	/**
	 * @param mergeProcess 머지 관련 소스 포함 여부
	 */
	public List<List<List<String>>> getData(boolean mergeProcess) throws Exception;

	/**
	 * @param mergeProcess 머지 관련 소스 포함 여부
	 * @param recordFormat 시트별 기록 형식
	 */
	public List<List<List<String>>> getData(boolean mergeProcess, List<String[]> recordFormat) throws Exception;

	public void print() throws Exception;

	public void close();

	/**
	 * The count of sheets, one per outer list of getData.
	 */
	public int getSheetNum();

	public List<String> getSheetNames();

	public void setLog(boolean b);

	public void setServerFormatAdjustment(boolean b);
}
