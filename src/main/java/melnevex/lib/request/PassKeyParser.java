/*
 * Reads a pass key either from raw XML text or from the passKey property of a SOAP object.
 */
package melnevex.lib.request;

public class PassKeyParser extends Parser {

	@Override
	protected Object parseString(String xml) {
		return extractPassKey(xml);
	}

	@Override
	protected Object parseJson(org.ksoap2.serialization.SoapObject json) {
		return readPassKey(json);
	}

	protected String readPassKey(org.ksoap2.serialization.SoapObject json) {
		org.ksoap2.serialization.SoapPrimitive str = (org.ksoap2.serialization.SoapPrimitive) json.getProperty("passKey");
		return str.toString();
	}

	/**
	 * Returns the text between the first <passKey> and the first </passKey>. Returns null if the
	 * start tag is absent or the value is empty. For example, "<r><passKey>abc</passKey></r>"
	 * gives pos1 12 and pos2 15, so the result is "abc".
	 */
	protected String extractPassKey(String xml) {

		String string = null;

		String startTag = "<passKey>";
		String endTag = "</passKey>";

		if (xml.contains(startTag)) {
			int pos1 = xml.indexOf(startTag);
			pos1 += startTag.length();
			int pos2 = xml.indexOf(endTag);
			if (pos1 == pos2)
				return null;

			string = xml.substring(pos1, pos2);
		}

		return string;
	}
}
