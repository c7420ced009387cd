package com.calnelin.ibsheet.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * LoadExcel 업로드 요청(multipart/form-data)을 읽는다. 설정 필드의 값과 업로드 파일을 준다.
 * multipart 가 아닌 요청은 보통의 요청 파라미터에서 필드를 찾는다.
 */
public class ReqUtil {
	/** 읽을 수 있는 파일 확장자 */
	private static final String[] EXTENSIONS = { "xls", "xlsx", "xlt", "xltx", "cell", "csv", "txt" };

	private HttpServletRequest req;
	private String encoding;
	private List<FileItem> items = new ArrayList<FileItem>();

	public ReqUtil(HttpServletRequest req, String encoding) throws Exception {
		this.req = req;
		this.encoding = encoding;
		if (ServletFileUpload.isMultipartContent(req)) {
			ServletFileUpload upload = new ServletFileUpload(new DiskFileItemFactory());
			upload.setHeaderEncoding(encoding);
			items = upload.parseRequest(req);
		}
	}

	/** 필드 값. 이름의 대소문자는 가리지 않는다(ColumnTag, columnTag). 없으면 "" */
	public String getRequestData(String name) throws Exception {
		for (FileItem item : items) {
			if (item.isFormField() && name.equalsIgnoreCase(item.getFieldName())) {
				return item.getString(encoding);
			}
		}
		if (req.getCharacterEncoding() == null) req.setCharacterEncoding(encoding);
		for (Object n : req.getParameterMap().keySet()) {
			if (name.equalsIgnoreCase((String) n)) return req.getParameter((String) n);
		}
		return "";
	}

	/**
	 * 업로드된 첫 파일을 tempPath(없으면 임시 폴더)에 새 이름으로 저장한다.
	 * 파일이 없거나 읽을 수 없는 확장자이면 예외를 던진다.
	 */
	public FileInfo getRequestFile(String tempPath) throws Exception {
		for (FileItem item : items) {
			if (item.isFormField() || item.getName() == null || "".equals(item.getName())) continue;
			String name = item.getName();
			String ext = name.lastIndexOf('.') > -1 ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
			boolean supported = false;
			for (String e : EXTENSIONS) supported |= e.equals(ext);
			if (!supported) {
				item.delete();
				throw new Exception(ext + " extension not supported");
			}
			File dir = new File(tempPath == null || "".equals(tempPath) ? CommonUtil.getTempDir() : tempPath);
			dir.mkdirs();
			File file = new File(dir, UUID.randomUUID().toString() + "." + ext);
			item.write(file);
			item.delete();
			return new FileInfo(file, ext, name);
		}
		throw new Exception("No upload file");
	}

	/** 저장된 업로드 파일, 확장자(소문자), 원래 파일명 */
	public static class FileInfo {
		private File file;
		private String fileExt;
		private String fileName;

		public FileInfo(File file, String fileExt, String fileName) {
			this.file = file;
			this.fileExt = fileExt;
			this.fileName = fileName;
		}

		public File getFile() {
			return file;
		}

		public String getFileExt() {
			return fileExt;
		}

		public String getFileName() {
			return fileName;
		}
	}
}
