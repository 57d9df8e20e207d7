/*
 * Pulls the overall scores out of a speech evaluation XML string. parse walks the pull parser's
 * events until the first start tag that has a total_score attribute, reads that tag's score
 * attributes through score, and stops there. Any failure is printed and the partly filled Result
 * is returned, so callers get zero scores rather than an exception.
 */
package com.mirerix.edu.tools.xml;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * Reads the speech evaluation XML (xml_result / read_xxx / rec_paper / read_chapter or
 * read_sentence ...). The first element carrying total_score holds the overall scores; Chinese
 * results have phone_score where English ones have accuracy_score.
 */
public class XmlResultParser {

    public Result parse(String xml) {
        Result result = new Result();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                // Only the first element carrying total_score counts; the break below skips every
                // later element.
                if (event == XmlPullParser.START_TAG && parser.getAttributeValue(null, "total_score") != null) {
                    result.total_score = score(parser, "total_score");
                    result.fluency_score = score(parser, "fluency_score");
                    result.integrity_score = score(parser, "integrity_score");
                    // If neither accuracy_score nor phone_score is present, score gives 0.
                    if (parser.getAttributeValue(null, "accuracy_score") != null) {
                        result.accuracy_score = score(parser, "accuracy_score");
                    } else {
                        result.accuracy_score = score(parser, "phone_score");
                    }
                    break;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            // A null xml makes the StringReader constructor throw, and a non-numeric score makes
            // parseFloat throw; both land here.
            e.printStackTrace();
        }
        return result;
    }

    private float score(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        // A missing attribute scores 0.
        return value == null ? 0 : Float.parseFloat(value);
    }
}
