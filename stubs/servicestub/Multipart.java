// Stand-in for the vendor's service (storage side, which can't be had here): multipart/form-data reader.
package servicestub;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/** Splits a multipart/form-data body at its boundary into text fields and file parts. */
final class Multipart {
	final Map<String, String> fields = new LinkedHashMap<String, String>();
	final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

	static Multipart parse(String contentType, byte[] body) {
		Multipart result = new Multipart();
		String boundary = param(contentType, "boundary");
		if (boundary == null)
			return result;
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			start += 2; // CRLF after the delimiter
			int next = indexOf(body, delimiter, start);
			if (next < 0)
				break;
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headerEnd < 0 || headerEnd > next)
				break;
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			int dataEnd = Math.max(headerEnd + 4, next - 2); // drop the CRLF before the delimiter
			byte[] data = Arrays.copyOfRange(body, headerEnd + 4, dataEnd);
			String disposition = "";
			for (String line : headers.split("\r\n")) {
				if (line.toLowerCase().startsWith("content-disposition:"))
					disposition = line;
			}
			String name = param(disposition, "name");
			String fileName = param(disposition, "filename");
			if (name != null) {
				if (fileName != null)
					result.files.put(name, data);
				else
					result.fields.put(name, new String(data, StandardCharsets.UTF_8));
			}
			pos = next;
		}
		return result;
	}

	/** Reads a header parameter such as boundary=xyz or name="file"; null when absent. */
	static String param(String header, String key) {
		if (header == null)
			return null;
		for (String piece : header.split(";")) {
			String p = piece.trim();
			int eq = p.indexOf('=');
			if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(key)) {
				String value = p.substring(eq + 1).trim();
				if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\""))
					value = value.substring(1, value.length() - 1);
				return value;
			}
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j])
					continue outer;
			}
			return i;
		}
		return -1;
	}
}
