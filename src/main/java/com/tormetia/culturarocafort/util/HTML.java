package com.tormetia.culturarocafort.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility Class to show the HTML body of a post or an event in a WebView whose content is
 * the given width (in pixels) wide.
 * 
 */
public class HTML {

	/** Bloques que no se muestran: scripts y estilos propios de la web */
	private static final Pattern BLOCKS = Pattern.compile("<(script|style)\\b[^>]*>.*?</\\1\\s*>",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	/** Etiquetas de imágenes y vídeos incrustados */
	private static final Pattern MEDIA_TAGS = Pattern.compile("<(img|iframe)\\b[^>]*>", Pattern.CASE_INSENSITIVE);

	/** Medidas fijas de una etiqueta: atributos width, height y style */
	private static final Pattern SIZE_ATTRIBUTES = Pattern.compile(
			"\\s(width|height|style)\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]+)", Pattern.CASE_INSENSITIVE);

	/**
	 * Cleans the body: drops scripts and styles, and the fixed sizes of its images and embedded
	 * videos; the videos get the given width (and a 16:9 height), the images are fitted to it by
	 * getContentsAsHTML.
	 * 
	 * @param html - the body, may be null
	 * @param width - the width to fit, in pixels
	 * @return the clean body, "" for null
	 */
	public static String getCleanHTML(String html, int width) {
		if (html == null) {
			return "";
		}

		String clean = BLOCKS.matcher(html).replaceAll("");

		Matcher tags = MEDIA_TAGS.matcher(clean);
		StringBuffer result = new StringBuffer();
		while (tags.find()) {
			String tag = SIZE_ATTRIBUTES.matcher(tags.group()).replaceAll("");
			if (tags.group(1).equalsIgnoreCase("iframe")) {
				tag = tag.replaceFirst("(?i)^<iframe", "<iframe width=\"" + width + "\" height=\"" + (width * 9 / 16) + "\"");
			}
			tags.appendReplacement(result, Matcher.quoteReplacement(tag));
		}
		tags.appendTail(result);

		return result.toString();
	}

	/**
	 * Wraps the body as a whole HTML page, UTF-8, whose images and videos are no wider than the
	 * given width.
	 * 
	 * @param html - the body
	 * @param width - the width to fit, in pixels
	 * @return the HTML page
	 */
	public static String getContentsAsHTML(String html, int width) {
		return "<!DOCTYPE html><html><head>"
				+ "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />"
				+ "<style type=\"text/css\">"
				+ "body { margin: 0; padding: 0; max-width: " + width + "px; word-wrap: break-word; }"
				+ "img, iframe, video { max-width: " + width + "px; height: auto; }"
				+ "iframe { height: " + (width * 9 / 16) + "px; }"
				+ "</style></head><body>" + html + "</body></html>";
	}
}
