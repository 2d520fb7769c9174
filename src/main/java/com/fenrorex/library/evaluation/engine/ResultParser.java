/*
 * Makes one pass over the XML start tags with Android's pull parser and stops at the first scored
 * tag. A read_ tag met before rec_paper only supplies the language. The first read_ tag after
 * rec_paper supplies category, content, score and rejection flag. The sentences list is left
 * unset.
 */
package com.fenrorex.library.evaluation.engine;

import android.util.Xml;

import com.fenrorex.library.evaluation.entity.Result;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * 解析讯飞评测返回的 xml 结果（result_level=complete）
 */
public class ResultParser {

    /**
     * Reads the scored part under rec_paper (read_syllable / read_word / read_sentence /
     * read_chapter). A reply without one, or unreadable text, gives null.
     */
    public Result parse(String xml) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            String language = null;
            boolean inPaper = false;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("rec_paper".equals(name)) {
                        inPaper = true;
                    } else if (name.startsWith("read_")) {
                        if (!inPaper) {
                            // Each earlier read_ tag overwrites the language, so the last one
                            // before rec_paper wins, even when its lan is missing and gives null.
                            language = parser.getAttributeValue(null, "lan");
                        } else {
                            Result result = new Result();
                            result.language = language;
                            result.category = name;
                            result.content = parser.getAttributeValue(null, "content");
                            String score = parser.getAttributeValue(null, "total_score");
                            // A missing total_score counts as 0; a non-numeric one throws, and the
                            // catch below turns that into null.
                            result.total_score = score == null ? 0 : Float.parseFloat(score);
                            // parseBoolean is true only for the text "true" in any letter case, so
                            // a missing attribute gives false.
                            result.is_rejected = Boolean.parseBoolean(parser.getAttributeValue(null, "is_rejected"));
                            return result;
                        }
                    }
                }
                event = parser.next();
            }
            return null;
        } catch (Exception e) {
            // Null input, malformed XML and a bad score all end here, so the caller sees the same
            // null as for a reply with no scored part.
            return null;
        }
    }
}
