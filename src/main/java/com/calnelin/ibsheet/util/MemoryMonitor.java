/*
 * Returns current JVM heap figures from Runtime as a single log line in whole megabytes.
 */
package com.calnelin.ibsheet.util;

/**
 * JVM 메모리 사용량을 로그용 문자열로 돌려준다.
 */
public final class MemoryMonitor {

	private MemoryMonitor() {
	}

	public static String showMemory() {
		Runtime rt = Runtime.getRuntime();
		long mb = 1024 * 1024;
		// Used is total minus free, and integer division rounds down, so 1,572,864 bytes shows as
		// 1MB.
		return "Memory used=" + (rt.totalMemory() - rt.freeMemory()) / mb + "MB, free=" + rt.freeMemory() / mb
				+ "MB, total=" + rt.totalMemory() / mb + "MB, max=" + rt.maxMemory() / mb + "MB";
	}
}
