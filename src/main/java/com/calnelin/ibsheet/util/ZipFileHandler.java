/*
 * Collects named entries in memory and streams them as one zip to a caller's stream, and
 * separately extracts a zip file into a folder. addFile calls only queue entries. writeZipFile
 * then emits them in the order added, reading File entries from disk at that point. unzip is
 * static and independent of that queue.
 */
package com.calnelin.ibsheet.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * 다운로드 파일을 zip 으로 묶고(addFile, writeZipFile), 업로드된 xlsx 를 폴더에 푼다(unzip).
 */
public class ZipFileHandler {

	/**
	 * names and contents are parallel lists: index i of each describes the same entry, and each
	 * holds either a byte[] or a File.
	 */
	private List<String> names = new ArrayList<String>();
	private List<Object> contents = new ArrayList<Object>();

	/** 파일 내용은 writeZipFile 때 읽는다. */
	public void addFile(String name, File file) {
		names.add(name);
		contents.add(file);
	}

	public void addFile(String name, byte[] data) {
		names.add(name);
		contents.add(data);
	}

	/** 추가한 파일들을 zip 으로 out 에 쓴다. out 은 닫지 않는다. */
	public void writeZipFile(OutputStream out) throws IOException {
		ZipOutputStream zos = new ZipOutputStream(out);
		for (int i = 0; i < names.size(); i++) {
			zos.putNextEntry(new ZipEntry(names.get(i)));
			Object c = contents.get(i);
			// Byte arrays are written directly, and anything else is treated as a File and
			// streamed through copy.
			if (c instanceof byte[]) {
				zos.write((byte[]) c);
			} else {
				InputStream in = new FileInputStream((File) c);
				try {
					copy(in, zos);
				} finally {
					in.close();
				}
			}
			zos.closeEntry();
		}
		// finish completes the zip trailer without closing the underlying stream, so the caller
		// still owns and closes out.
		zos.finish();
		zos.flush();
	}

	/** zip 파일을 folder 아래에 푼다. folder 밖을 가리키는 항목은 건너뛴다. */
	public static void unzip(File zipFile, String folder) throws IOException {
		// The canonical base path is the reference every entry's resolved path is compared against
		// below.
		File base = new File(folder).getCanonicalFile();
		base.mkdirs();
		ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
		try {
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File target = new File(base, entry.getName()).getCanonicalFile();
				// Entries whose canonical path does not lie under base (for example "../x.xml")
				// are skipped. Appending the separator stops a sibling such as "base2" from
				// matching the prefix "base".
				if (!target.getPath().startsWith(base.getPath() + File.separator)) continue;
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// Parent folders are created because a file entry can appear without a preceding
				// directory entry.
				target.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(target);
				try {
					copy(zis, out);
				} finally {
					out.close();
				}
			}
		} finally {
			zis.close();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		// When in is a ZipInputStream, read stops at the end of the current entry, so this copies
		// exactly one entry.
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
	}
}
