/*
 * Holds a lesson summary nested under a body object. It carries display names for the language,
 * type, lesson and volume, the current and next volume and classtid identifiers, the int figures
 * stayTime and throughputRate, and four lists of strings. The holder only stores and returns
 * values and does no computing.
 */
package com.fenrorex.educate.children.curriculum.bean;

import java.util.List;

public class ClassSummaryBean {

    /**
     * Null until setBody is called, so getBody() must be checked before use.
     */
    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public void setBody(BodyBean body) {
        this.body = body;
    }

    public static class BodyBean {
        private String classLanguageName;
        /**
         * nextClasstid and nextVolume pair with classtid and volume below, and each pair is stored
         * independently with no check that the two agree.
         */
        private String nextClasstid;
        private String nextVolume;
        /**
         * stayTime and throughputRate are ints that read 0 when never set, which cannot be told
         * apart from a real zero.
         */
        private int stayTime;
        private String classTypeName;
        private int throughputRate;
        private String volume;
        private String classtid;
        private String lessonName;
        private String volumeName;
        /**
         * Each of the four lists is null until its setter runs. The getters hand back the same
         * List object the setter received, so changes through either reference are seen by both.
         */
        private List<String> learnWords;
        private List<String> masterSentences;
        private List<String> masterWords;
        private List<String> notes;

        public String getClassLanguageName() {
            return classLanguageName;
        }

        public void setClassLanguageName(String classLanguageName) {
            this.classLanguageName = classLanguageName;
        }

        public String getClassTypeName() {
            return classTypeName;
        }

        public void setClassTypeName(String classTypeName) {
            this.classTypeName = classTypeName;
        }

        public String getClasstid() {
            return classtid;
        }

        public void setClasstid(String classtid) {
            this.classtid = classtid;
        }

        public String getLessonName() {
            return lessonName;
        }

        public void setLessonName(String lessonName) {
            this.lessonName = lessonName;
        }

        public String getNextClasstid() {
            return nextClasstid;
        }

        public void setNextClasstid(String nextClasstid) {
            this.nextClasstid = nextClasstid;
        }

        public String getNextVolume() {
            return nextVolume;
        }

        public void setNextVolume(String nextVolume) {
            this.nextVolume = nextVolume;
        }

        public int getStayTime() {
            return stayTime;
        }

        public void setStayTime(int stayTime) {
            this.stayTime = stayTime;
        }

        /**
         * Returned exactly as stored, with no scaling or clamping applied here.
         */
        public int getThroughputRate() {
            return throughputRate;
        }

        public void setThroughputRate(int throughputRate) {
            this.throughputRate = throughputRate;
        }

        public String getVolume() {
            return volume;
        }

        public void setVolume(String volume) {
            this.volume = volume;
        }

        public String getVolumeName() {
            return volumeName;
        }

        public void setVolumeName(String volumeName) {
            this.volumeName = volumeName;
        }

        /**
         * May return null, so callers should guard before iterating.
         */
        public List<String> getLearnWords() {
            return learnWords;
        }

        public void setLearnWords(List<String> learnWords) {
            this.learnWords = learnWords;
        }

        public List<String> getMasterSentences() {
            return masterSentences;
        }

        public void setMasterSentences(List<String> masterSentences) {
            this.masterSentences = masterSentences;
        }

        public List<String> getMasterWords() {
            return masterWords;
        }

        public void setMasterWords(List<String> masterWords) {
            this.masterWords = masterWords;
        }

        public List<String> getNotes() {
            return notes;
        }

        /**
         * Stores the caller's list reference directly rather than a copy.
         */
        public void setNotes(List<String> notes) {
            this.notes = notes;
        }
    }
}
