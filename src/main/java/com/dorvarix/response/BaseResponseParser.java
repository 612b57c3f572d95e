package com.dorvarix.response;

import android.net.ParseException;

import com.dorvarix.util.Logger;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Base class for response parsers.
 */
public abstract class BaseResponseParser {

    /**
     * Holds the parsed object; stays null until a subclass assigns it inside parseContent.
     */
    protected Object result;
    protected String responseText;
    protected boolean parsed = false;
    protected boolean responseSet = false;

    /**
     * Parse backend response.
     *
     * @throws XmlPullParserException
     * @throws IOException
     * @throws ParseException
     */
    public void parse() throws XmlPullParserException, IOException,
            ParseException {

        // Without a prior setResponseText call, parse does nothing and parsed stays false.
        if (responseSet) {
            onPreParse();

            parseContent();

            onPostParse();
            // Set only after both hooks return, so an exception from parseContent leaves parsed
            // false.
            this.parsed = true;
        }
    }

    /**
     * Set response content.
     *
     * @param responseText
     */
    public void setResponseText(String responseText) {

        this.responseText = responseText;
        // Marks the text as set even when it is null, so parse will then run parseContent on null.
        this.responseSet = true;
    }

    protected void onPostParse() {
        // Method called on post parse on base class
    }

    protected void onPreParse() {
        // Method called on pre parse on base class
    }

    /**
     * Parse the content and create POJO object.
     *
     * @throws XmlPullParserException
     * @throws IOException
     * @throws ParseException
     */
    public abstract void parseContent() throws XmlPullParserException,
            IOException, ParseException;

    public void logResponse() {

        if (responseText != null) {

            Logger.debug("Response\n"); //$NON-NLS-1$
            Logger.debug(responseText);
        }
    }

    /**
     * @return POJO object
     */
    public Object getResult() {

        // Returns result unchanged; null means parsing has not run or found no complete response.
        if (result != null) {
            return result;

        } else {
            return null;
        }
    }

}
