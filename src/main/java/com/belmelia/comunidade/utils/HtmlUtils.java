package com.belmelia.comunidade.utils;

/**
 * Builds a full HTML page around a fragment received from the server.
 */
public class HtmlUtils {

	/**
	 * The head only holds empty meta tags, so Html.fromHtml on the result shows just the
	 * fragment's text. A null fragment gives an empty body.
	 */
	public static String wrap(String html) {
		return "<html><head>"
				+ "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/>"
				+ "</head><body>"
				+ (html == null ? "" : html)
				+ "</body></html>";
	}
}
