package com.calnelin.ibsheet.util;

import org.json.simple.JSONObject;

/**
 * LoadExcel 결과를 시트로 보내기 전에 행마다 불리는 콜백. 라이브러리를 쓰는 쪽이 구현하며
 * IBSheetLoad.EventRegistration 으로 등록한다. 넘겨받은 행(SaveName: 값)을 고치면 고친 값이 전달된다.
 */
public interface LoadExcelCallbackInterface {

	void callback(JSONObject row) throws Exception;
}
