/*
 * Turns an XML service-status response into a ServiceStatus using an XmlPullParser.
 * parseApiResponse hands the text to the base class, whose parse calls parseContent; the result is
 * published only when the closing apiResponse tag is reached. Tag names are matched ignoring case,
 * and child values are read with nextText wherever they appear in the document.
 */
package com.dorvarix.response;

import android.net.ParseException;
import android.util.Xml;

import com.dorvarix.model.ServiceStatus;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The Class ApiResponseParser.
 *
 */
public class ApiResponseParser extends BaseResponseParser {

    private static final String TAG_API_RESPONSE = "apiResponse";
    private static final String ATTR_SUCCESS = "success";
    private static final String TAG_DATA = "data";
    private static final String TAG_ANALYTICS = "analytics";
    private static final String TAG_ID = "id";
    private static final String TAG_STAT_ID = "statId";
    private static final String TAG_IS_ALIVE = "isAlive";
    private static final String TAG_NEXT_STATUS_DATE = "nextStatusCheckingDate";
    private static final String TAG_CODE = "code";
    private static final String TAG_LABEL = "label";
    private static final String VALUE_TRUE = "true";

    /**
     * Parses the api response.
     *
     * @param response
     *            the response
     * @return the service status
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     * @throws ParseException
     *             the parse exception
     * @throws XmlPullParserException
     *             the xml pull parser exception
     */
    public ServiceStatus parseApiResponse(String response) throws IOException,
            ParseException, XmlPullParserException {

        // setResponseText must come first: parse does nothing unless a response has been set, and
        // getResult would then return null or an earlier result.
        super.setResponseText(response);
        super.parse();

        return (ServiceStatus) super.getResult();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.dorvarix.response.BaseResponseParser#parseContent()
     */
    @Override
    public void parseContent() throws XmlPullParserException, IOException,
            ParseException {

        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(responseText));
        int eventType = parser.getEventType();

        boolean done = false;
        ServiceStatus result = null;
        String name = null;
        // The loop stops at end of document or once done is set, so content after the first
        // closing apiResponse is never read.
        while (eventType != XmlPullParser.END_DOCUMENT && done == false) {

            switch (eventType) {

                case XmlPullParser.START_DOCUMENT:
                    // An object exists from the start, so child tags are recorded even before an
                    // apiResponse tag; opening apiResponse replaces it and drops those values.
                    result = new ServiceStatus();
                    break;
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    // A document such as <apiResponse
                    // success="true">…<id>7</id><isAlive>TRUE</isAlive>…</apiResponse> yields
                    // success true, id "7" and alive true.
                    if (name.equalsIgnoreCase(TAG_API_RESPONSE)) {
                        result = new ServiceStatus();

                        // The success attribute equal to "true" in any case sets success; any
                        // other value sets false.
                        if (parser.getAttributeValue(null,
                                ATTR_SUCCESS).equalsIgnoreCase(VALUE_TRUE)) {
                            result.setSuccess(true);
                        } else {
                            result.setSuccess(false);
                        }
                    }
                    if (name.equalsIgnoreCase(TAG_DATA)) {

                    }
                    if (name.equalsIgnoreCase(TAG_ANALYTICS)) {

                    }
                    if (name.equalsIgnoreCase(TAG_ID) && result != null) {
                        // nextText reads the element's text and leaves the parser on its end tag,
                        // so the following next() moves past that element.
                        result.setId(parser.nextText());
                    }
                    if (name.equalsIgnoreCase(TAG_STAT_ID) && result != null) {
                        result.setStatId(parser.nextText());

                    }
                    if (name.equalsIgnoreCase(TAG_IS_ALIVE) && result != null) {
                    	// Only "true", ignoring case, marks the service alive; any other text sets
                    	// false.
                    	String val = parser.nextText();
                    	if (val.equalsIgnoreCase(VALUE_TRUE))
                    		result.setAlive(true);
                    	else
                    		result.setAlive(false);
                    }
                    if (name.equalsIgnoreCase(TAG_NEXT_STATUS_DATE) && result != null) {
                        result.setNextStatusCheckDate(parser.nextText());

                    }
                    if (name.equalsIgnoreCase(TAG_CODE) && result != null) {
                        result.setCode(parser.nextText());

                    }
                    if (name.equalsIgnoreCase(TAG_LABEL) && result != null) {
                        result.setLabel(parser.nextText());

                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    // The local result becomes this.result only here; a document that never closes
                    // apiResponse leaves the earlier result in place, which is null on a fresh
                    // parser.
                    if (name.equalsIgnoreCase(TAG_API_RESPONSE) && result != null) {
                        this.result = result;
                        done = true;
                    }
                    break;
                default:
                    break;
            }

            eventType = parser.next();

        }

    }

}
