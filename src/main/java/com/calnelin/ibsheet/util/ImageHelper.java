/*
 * Reads the whole resource behind a URL into memory, asks ImageIO for a reader that recognises the
 * bytes, and records the first image's pixel size and format name. Formats other than png, jpeg or
 * jpg are decoded and re-encoded as png, so callers only ever see those three suffixes. Everything
 * happens in the constructor, and the getters just return the stored results.
 */
package com.calnelin.ibsheet.util;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * URL 의 이미지를 읽어 크기(픽셀), 형식(png, jpeg)과 내용을 준다. png, jpeg 가 아닌 이미지는 png 로 바꾼다.
 * 읽을 수 없는 이미지면 생성자가 예외를 던진다.
 */
public class ImageHelper {
	private int width;
	private int height;
	private String suffix;
	private byte[] bytes;

	public ImageHelper(String url) throws IOException {
		// The stream is buffered fully into bytes first, so the same data can be probed by ImageIO
		// and still be returned unchanged when no conversion is needed.
		InputStream in = new URL(url).openStream();
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
			bytes = bos.toByteArray();
		} finally {
			in.close();
		}
		ImageInputStream iis = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes));
		Iterator<ImageReader> readers = ImageIO.getImageReaders(iis);
		// No registered reader recognised the data, for example an HTML error page served at the
		// URL.
		if (!readers.hasNext()) throw new IOException("Not an image: " + url);
		ImageReader reader = readers.next();
		try {
			reader.setInput(iis);
			suffix = reader.getFormatName().toLowerCase();
			// Size is taken from the first image before any conversion, and png re-encoding keeps
			// the same pixel dimensions.
			width = reader.getWidth(0);
			height = reader.getHeight(0);
			if (!"png".equals(suffix) && !"jpeg".equals(suffix) && !"jpg".equals(suffix)) {
				// Only image index 0 is decoded, so extra frames of a multi-image file are dropped
				// in the png output.
				BufferedImage img = reader.read(0);
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(img, "png", png);
				bytes = png.toByteArray();
				suffix = "png";
			}
		} finally {
			reader.dispose();
			iis.close();
		}
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/** "png", "jpeg" 또는 "jpg" */
	public String getSuffix() {
		return suffix;
	}

	public byte[] getBytes() {
		return bytes;
	}
}
