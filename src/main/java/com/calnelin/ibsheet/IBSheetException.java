package com.calnelin.ibsheet;

/**
 * 코드가 있는 라이브러리 예외. 메시지는 다른 오류와 같은 "코드^메시지" 형식이다. 예: "-1^Incorrect password error."
 */
public class IBSheetException extends Exception {
	private static final long serialVersionUID = 1L;

	public IBSheetException(int code, String message, Throwable cause) {
		super(code + "^" + message, cause);
	}
}
