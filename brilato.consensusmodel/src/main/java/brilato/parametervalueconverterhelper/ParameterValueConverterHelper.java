package brilato.parametervalueconverterhelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts a value to a text of marked fields and back.<br>
 * A field is {@code <mark>content</mark>}, or {@code <mark/>} for null. The content of a plain value
 * is escaped ({@code &amp; &lt; &gt;}), so every '<' of the text belongs to a mark; the content of a
 * list, a map or a whole value is its marked fields one after another. Whitespace between marks is
 * ignored.
 */
public abstract class ParameterValueConverterHelper {

	public abstract Object convertToObject(String parameterValue) throws ParameterValueConverterHelperException;

	public abstract String convertToString(Object parameterValue) throws ParameterValueConverterHelperException;

	/**
	 * The fields of the one marked text (whatever its mark) that are named in fieldNames, by name;
	 * each holds its raw content, or null for an empty marker. Other fields are skipped.
	 */
	protected Map<String, String> extractFieldsValue(String text, String[] fieldNames) throws ParameterValueConverterHelperException {
		// Text holding only whitespace gives no marks and is rejected like text holding two.
		List<String[]> marks = parse(text);
		if (marks.size() != 1) {
			throw new ParameterValueConverterHelperException("One marked value expected, " + marks.size() + " found");
		}
		// An empty marker as the whole value gives null content, so no fields are found and every
		// getter reads null.
		return fields(marks.get(0)[1], fieldNames);
	}

	protected String getString(Map<String, String> fields, String mark) throws ParameterValueConverterHelperException {
		String content = fields.get(mark);
		// <a/> reads as null and <a></a> as the empty string; the two stay distinct.
		return content == null ? null : unescape(content);
	}

	protected Integer getInteger(Map<String, String> fields, String mark) throws ParameterValueConverterHelperException {
		String value = getString(fields, mark);
		try {
			// Integer.valueOf does not trim, so " 7" inside a mark is rejected.
			return value == null ? null : Integer.valueOf(value);
		} catch (NumberFormatException e) {
			throw new ParameterValueConverterHelperException(mark + ": " + e.getMessage(), e);
		}
	}

	protected Boolean getBoolean(Map<String, String> fields, String mark) throws ParameterValueConverterHelperException {
		String value = getString(fields, mark);
		// Never throws: any text other than "true", in any letter case, reads as false.
		return value == null ? null : Boolean.valueOf(value);
	}

	protected List<String> getList(Map<String, String> fields, String mark, String elementMark) throws ParameterValueConverterHelperException {
		String content = fields.get(mark);
		if (content == null) {
			return null;
		}
		List<String> result = new ArrayList<>();
		for (String[] element : parse(content)) {
			checkMark(element, elementMark);
			// A null element stays null, so a list keeps null and "" apart.
			result.add(element[1] == null ? null : unescape(element[1]));
		}
		return result;
	}

	protected <T> Map<String, T> getObjectMap(Map<String, String> fields, String mark, String entryMark, String keyMark, String valueMark,
			Class<? extends ParameterValueConverterHelper> valueHelper, Class<T> valueType) throws ParameterValueConverterHelperException {
		String content = fields.get(mark);
		if (content == null) {
			return null;
		}
		ParameterValueConverterHelper helper = instantiate(valueHelper);
		Map<String, T> result = new LinkedHashMap<>();
		for (String[] entry : parse(content)) {
			checkMark(entry, entryMark);
			// An entry with no key mark gives a null key; a repeated key replaces the earlier
			// value but keeps its first position.
			Map<String, String> entryFields = fields(entry[1], new String[] { keyMark, valueMark });
			String value = entryFields.get(valueMark);
			try {
				// A null value skips the helper; a value of another class fails the cast and is
				// reported under the value mark.
				result.put(getString(entryFields, keyMark), value == null ? null : valueType.cast(helper.convertToObject(value)));
			} catch (ClassCastException e) {
				throw new ParameterValueConverterHelperException(valueMark + ": " + e.getMessage(), e);
			}
		}
		return result;
	}

	/**
	 * The mark of one element of a list or map named after the mark of the whole: "values" gives
	 * "value".
	 */
	protected String singular(String mark) {
		// Only one trailing "s" is removed; any other name is returned unchanged.
		return mark.endsWith("s") ? mark.substring(0, mark.length() - 1) : mark;
	}

	/**
	 * The empty marker, read back as null.
	 */
	protected String marker(String mark) {
		return "<" + mark + "/>";
	}

	protected String marker(String value, String mark) {
		if (value == null) {
			return marker(mark);
		}
		// Escaping here is what lets the parser treat every '<' as the start of a mark.
		return "<" + mark + ">" + escape(value) + "</" + mark + ">";
	}

	/**
	 * The already marked parts inside one mark; null parts are left out.
	 */
	protected String marker(String[] parts, String mark) {
		// No parts, or only null parts, still give "<mark></mark>", which reads back as empty
		// content, not null.
		StringBuilder result = new StringBuilder("<").append(mark).append(">");
		for (String part : parts) {
			if (part != null) {
				result.append(part);
			}
		}
		return result.append("</").append(mark).append(">").toString();
	}

	protected String markList(List<String> list, String mark, String elementMark) {
		if (list == null) {
			return marker(mark);
		}
		String[] parts = new String[list.size()];
		for (int i = 0; i < parts.length; i++) {
			parts[i] = marker(list.get(i), elementMark);
		}
		return marker(parts, mark);
	}

	/**
	 * Each entry holds its key and its value as valueHelper writes it.
	 */
	protected String markMap(Map<String, ?> map, String mark, String entryMark, String keyMark, String valueMark,
			Class<? extends ParameterValueConverterHelper> valueHelper) throws ParameterValueConverterHelperException {
		if (map == null) {
			return marker(mark);
		}
		ParameterValueConverterHelper helper = instantiate(valueHelper);
		List<String> entries = new ArrayList<>();
		for (Map.Entry<String, ?> entry : map.entrySet()) {
			String value = helper.convertToString(entry.getValue());
			// The helper's output is already marked, so it is wrapped without escaping; a null
			// output becomes the empty marker.
			value = value == null ? marker(valueMark) : marker(new String[] { value }, valueMark);
			entries.add(marker(new String[] { marker(entry.getKey(), keyMark), value }, entryMark));
		}
		return marker(entries.toArray(new String[0]), mark);
	}

	private static ParameterValueConverterHelper instantiate(Class<? extends ParameterValueConverterHelper> helper) throws ParameterValueConverterHelperException {
		try {
			// valueHelper needs an accessible no-argument constructor, or the reflective failure
			// surfaces as a helper exception.
			return helper.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new ParameterValueConverterHelperException(helper.getName() + ": " + e, e);
		}
	}

	private static void checkMark(String[] element, String mark) throws ParameterValueConverterHelperException {
		if (!element[0].equals(mark)) {
			throw new ParameterValueConverterHelperException("Mark " + mark + " expected, " + element[0] + " found");
		}
	}

	private static Map<String, String> fields(String content, String[] fieldNames) throws ParameterValueConverterHelperException {
		Map<String, String> result = new HashMap<>();
		if (content != null) {
			List<String> names = Arrays.asList(fieldNames);
			for (String[] field : parse(content)) {
				// A repeated field name keeps the last occurrence.
				if (names.contains(field[0])) {
					result.put(field[0], field[1]);
				}
			}
		}
		return result;
	}

	/**
	 * The marks one after another in text, each as {mark, raw content}, the content null for an
	 * empty marker.
	 */
	private static List<String[]> parse(String text) throws ParameterValueConverterHelperException {
		if (text == null) {
			throw new ParameterValueConverterHelperException("No text");
		}
		List<String[]> result = new ArrayList<>();
		int position = 0;
		while (true) {
			while (position < text.length() && Character.isWhitespace(text.charAt(position))) {
				position++;
			}
			if (position == text.length()) {
				return result;
			}
			if (text.charAt(position) != '<') {
				throw new ParameterValueConverterHelperException("Text outside a mark at " + position);
			}
			int end = tagEnd(text, position);
			String mark = text.substring(position + 1, end);
			position = end + 1;
			// "<a/>" gives the mark "a" with null content.
			if (mark.endsWith("/")) {
				result.add(new String[] { mark.substring(0, mark.length() - 1), null });
				continue;
			}
			if (mark.startsWith("/")) {
				throw new ParameterValueConverterHelperException("Closing mark " + mark + " without opening");
			}
			// Every '<' inside is a mark, since plain content is escaped: find the closing one
			// by depth.
			int depth = 1;
			int cursor = position;
			while (depth > 0) {
				// Only the depth is tracked here; names of nested marks are checked when that
				// content is itself parsed.
				int open = text.indexOf('<', cursor);
				if (open < 0) {
					throw new ParameterValueConverterHelperException("Mark " + mark + " not closed");
				}
				int close = tagEnd(text, open);
				String inner = text.substring(open + 1, close);
				if (inner.startsWith("/")) {
					depth--;
				} else if (!inner.endsWith("/")) {
					depth++;
				}
				if (depth == 0) {
					if (!inner.equals("/" + mark)) {
						throw new ParameterValueConverterHelperException("Mark " + mark + " closed by " + inner);
					}
					// The raw content is kept as written, still escaped and with its whitespace,
					// for the caller to unescape or parse.
					result.add(new String[] { mark, text.substring(position, open) });
				}
				cursor = close + 1;
			}
			position = cursor;
		}
	}

	private static int tagEnd(String text, int start) throws ParameterValueConverterHelperException {
		// Mark names hold no '>' and escaped content has none either, so the first '>' closes the
		// tag.
		int end = text.indexOf('>', start);
		if (end < 0) {
			throw new ParameterValueConverterHelperException("Mark not ended at " + start);
		}
		return end;
	}

	private static String escape(String value) {
		// '&' must be replaced first: "a<b" becomes "a&lt;b", whereas the reverse order would turn
		// it into "a&amp;lt;b".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String unescape(String content) throws ParameterValueConverterHelperException {
		StringBuilder result = new StringBuilder();
		int i = 0;
		while (i < content.length()) {
			char c = content.charAt(i);
			// A raw '<' or '>' here means a nested mark where a plain value belongs.
			if (c == '<' || c == '>') {
				throw new ParameterValueConverterHelperException("Mark where a plain value is expected: " + content);
			}
			if (c != '&') {
				result.append(c);
				i++;
			} else if (content.startsWith("&amp;", i)) {
				result.append('&');
				i += 5;
			} else if (content.startsWith("&lt;", i)) {
				result.append('<');
				i += 4;
			} else if (content.startsWith("&gt;", i)) {
				result.append('>');
				i += 4;
			} else {
				// A bare '&', as in "a&b", is rejected rather than kept.
				throw new ParameterValueConverterHelperException("Unknown escape at " + i + ": " + content);
			}
		}
		return result.toString();
	}
}
