/*
 * Encodes a string's UTF-8 bytes as Base64, either MIME-style with line breaks or on one line.
 */
package fenvazo;

import java.nio.charset.StandardCharsets;

public class Base64 {

	public static String encodeString(String text, boolean lineBreaks) {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		if (lineBreaks)
			return java.util.Base64.getMimeEncoder().encodeToString(bytes);
		return java.util.Base64.getEncoder().encodeToString(bytes);
	}
}
