/*
 * Renders SVG read from a Reader into a BufferedImage with Batik's ImageTranscoder. Optional hints
 * (background colour, target width) must be set before createBufferedImage, which runs the
 * transcode once and returns the image captured by the writeImage override.
 */
package com.calnelin.ibsheet.util;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.Reader;

import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.ImageTranscoder;

/**
 * SVG 문서(차트)를 Batik 으로 그려 BufferedImage 로 돌려준다. 너비를 주면 비율을 지켜 그 너비로 그린다.
 */
public class SVGHelper extends ImageTranscoder {
	private Reader svg;
	private BufferedImage image;

	public SVGHelper(Reader svg) {
		this.svg = svg;
	}

	public void setBackgroundColor(Color color) {
		addTranscodingHint(KEY_BACKGROUND_COLOR, color);
	}

	public void setImageWidth(int width) {
		// With only a width hint, Batik derives the height from the SVG's aspect ratio.
		addTranscodingHint(KEY_WIDTH, Float.valueOf(width));
	}

	public BufferedImage createBufferedImage() throws TranscoderException {
		// A null output is enough because writeImage stores the image in a field instead of
		// writing to the output.
		transcode(new TranscoderInput(svg), null);
		return image;
	}

	@Override
	public BufferedImage createImage(int width, int height) {
		// ARGB keeps transparency wherever no background colour hint was set.
		return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
	}

	@Override
	public void writeImage(BufferedImage img, TranscoderOutput output) {
		this.image = img;
	}
}
