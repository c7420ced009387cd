/*
 * Runs a Jetty server bound to the loopback address that routes POST requests by path to one of
 * three library entry points: Excel download, Excel load and PDF print. Each route runs its
 * library object and, on an exception, writes that object's own error bytes built from the
 * exception message. The message is split into a numeric code and text by the helpers at the end.
 * Any other path gets a 404.
 */
package com.calnelin.example;

import com.calnelin.ibsheet.IBSheetDown;
import com.calnelin.ibsheet.converter.Print2Pdf;
import com.calnelin.ibsheetLoader.IBSheetLoad;

import java.io.IOException;
import java.net.InetSocketAddress;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * 예제 서버. 127.0.0.1 의 포트(시스템 속성 port, 기본 8080)에서 Down2Excel, LoadExcel, Down2Pdf 요청을 받는다.
 */
public class ExampleServer {

	public static void main(String[] args) throws Exception {
		// A non-numeric port property throws NumberFormatException here, before the server starts.
		int port = Integer.parseInt(System.getProperty("port", "8080"));
		Server server = new Server(new InetSocketAddress("127.0.0.1", port));
		ServletContextHandler context = new ServletContextHandler();
		// 시트의 Data 폼은 Jetty 기본 한도(200,000 바이트)보다 클 수 있다
		context.setMaxFormContentSize(-1);
		context.addServlet(IBSheetServlet.class, "/*");
		server.setHandler(context);
		server.start();
		System.out.println("IBSheet example server on http://127.0.0.1:" + port + "/");
		// Blocks the main thread until the server stops.
		server.join();
	}

	/** 시트 페이지가 부르는 것처럼 라이브러리의 세 입구를 부른다. */
	public static class IBSheetServlet extends HttpServlet {
		private static final long serialVersionUID = 1L;

		@Override
		protected void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException {
			String path = req.getPathInfo() == null ? req.getServletPath() : req.getPathInfo();
			if ("/down2excel".equals(path)) {
				IBSheetDown down = null;
				try {
					down = new IBSheetDown();
					down.setService(req, res);
					down.downToBrowser();
				} catch (Exception e) {
					e.printStackTrace();
					// Clears buffered partial output so the error bytes are not appended to it; a
					// response that is already committed cannot be reset.
					if (!res.isCommitted()) res.reset();
					res.getOutputStream().write(down.getDownError(code(e), message(e)));
				}
			} else if ("/loadexcel".equals(path)) {
				IBSheetLoad load = null;
				try {
					load = new IBSheetLoad(req, res);
					load.writeToBrowser();
				} catch (Exception e) {
					e.printStackTrace();
					res.getOutputStream().write(load.getLoadError(code(e), message(e)));
				} finally {
					// Closes the loader whether the write succeeded or failed.
					if (load != null) load.close();
				}
			} else if ("/down2pdf".equals(path)) {
				Print2Pdf pdf = new Print2Pdf(req, res);
				try {
					pdf.print();
				} catch (Exception e) {
					e.printStackTrace();
					if (!res.isCommitted()) res.reset();
					res.getOutputStream().write(pdf.getDownError(code(e), message(e)));
				}
			} else {
				res.sendError(HttpServletResponse.SC_NOT_FOUND);
			}
		}

		/** 라이브러리 오류 메시지는 "코드^메시지" 이다. 코드가 없으면 -500 */
		private static int code(Exception e) {
			String m = String.valueOf(e.getMessage());
			try {
				// "-1^Incorrect password error." gives -1, "abc^x" fails to parse and gives -500,
				// and a null message becomes "null" and gives -500.
				return m.indexOf('^') > -1 ? Integer.parseInt(m.substring(0, m.indexOf('^'))) : -500;
			} catch (NumberFormatException ex) {
				return -500;
			}
		}

		private static String message(Exception e) {
			String m = String.valueOf(e.getMessage());
			// For "-1^bad" this returns "bad"; otherwise the whole message is returned.
			return code(e) != -500 ? m.substring(m.indexOf('^') + 1) : m;
		}
	}
}
