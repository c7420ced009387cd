package com.calnelin.ibsheet.util;

import java.util.List;

/**
 * Direct Down2Excel 에서 서버 데이터를 페이지 단위로 넘겨주는 콜백. 라이브러리를 쓰는 쪽이 구현한다.
 * IBSheetDown.EventRegistration 으로 등록하면 다운로드 때 1부터 차례로 불리며, null 을 돌려주면 끝난다.
 */
public interface DirectDown2ExcelCallbackInterface {

	/**
	 * @param pageNum 1부터 시작하는 페이지 번호
	 * @return 행 목록(각 행은 List, Map 또는 String[]). 더 없으면 null
	 */
	@SuppressWarnings("rawtypes")
	List pageCallback(int pageNum) throws Exception;
}
