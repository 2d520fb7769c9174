/*
 * Mirrors a JSON answer as a tree: body holds one page, a classlist of ClasslistBean plus
 * downSign, upSign and three name strings for lesson type, language and volume. Each ClasslistBean
 * describes one lesson by tid, lessonName and its words, with int fields for pronunciation,
 * vocabulary, sentence, dialogue and readPart and two int signs, lockSign and starSign. All fields
 * are plain values with getters and setters; none is derived from another, so nothing here keeps
 * them consistent.
 */
package com.fenrorex.educate.children.curriculum.bean;

import java.util.List;

/**
 * Answer of educationclass/queryCurrentClass: one page of the lesson schedule around a lesson.
 */
public class ClassScheduleBean {
    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public void setBody(BodyBean body) {
        this.body = body;
    }

    public static class BodyBean {
        /**
         * Null until set; a consumer iterating it should allow for a missing list.
         */
        private List<ClasslistBean> classlist;
        /**
         * downSign and upSign are ints whose meaning the class does not fix; both stay 0 until
         * set.
         */
        private int downSign;
        private int upSign;
        private String classTypeName;
        private String classLanguageName;
        private String volumeName;

        public List<ClasslistBean> getClasslist() {
            return classlist;
        }

        public void setClasslist(List<ClasslistBean> classlist) {
            this.classlist = classlist;
        }

        public int getDownSign() {
            return downSign;
        }

        public void setDownSign(int downSign) {
            this.downSign = downSign;
        }

        public int getUpSign() {
            return upSign;
        }

        public void setUpSign(int upSign) {
            this.upSign = upSign;
        }

        public String getClassTypeName() {
            return classTypeName;
        }

        public void setClassTypeName(String classTypeName) {
            this.classTypeName = classTypeName;
        }

        public String getClassLanguageName() {
            return classLanguageName;
        }

        public void setClassLanguageName(String classLanguageName) {
            this.classLanguageName = classLanguageName;
        }

        public String getVolumeName() {
            return volumeName;
        }

        public void setVolumeName(String volumeName) {
            this.volumeName = volumeName;
        }

        public static class ClasslistBean {
            /**
             * A string, as tid is in ClassExamBean.BodyBean, so the two can be matched with
             * equals.
             */
            private String tid;
            /**
             * Word strings only, unlike ClassExamBean where each word carries letter, audio and
             * picture as well.
             */
            private List<String> words;
            private String lessonName;
            /**
             * The five part fields are separate ints; the class sets no range for them and relates
             * none to another.
             */
            private int pronunciation;
            private int vocabulary;
            private int sentence;
            private int dialogue;
            private int readPart;
            /**
             * lockSign and starSign are ints, 0 until set; nothing here turns them into booleans
             * or counts.
             */
            private int lockSign;
            private int starSign;

            public String getTid() {
                return tid;
            }

            public void setTid(String tid) {
                this.tid = tid;
            }

            public List<String> getWords() {
                return words;
            }

            public void setWords(List<String> words) {
                this.words = words;
            }

            public String getLessonName() {
                return lessonName;
            }

            public void setLessonName(String lessonName) {
                this.lessonName = lessonName;
            }

            public int getPronunciation() {
                return pronunciation;
            }

            public void setPronunciation(int pronunciation) {
                this.pronunciation = pronunciation;
            }

            public int getVocabulary() {
                return vocabulary;
            }

            public void setVocabulary(int vocabulary) {
                this.vocabulary = vocabulary;
            }

            public int getSentence() {
                return sentence;
            }

            public void setSentence(int sentence) {
                this.sentence = sentence;
            }

            public int getDialogue() {
                return dialogue;
            }

            public void setDialogue(int dialogue) {
                this.dialogue = dialogue;
            }

            public int getReadPart() {
                return readPart;
            }

            public void setReadPart(int readPart) {
                this.readPart = readPart;
            }

            public int getLockSign() {
                return lockSign;
            }

            public void setLockSign(int lockSign) {
                this.lockSign = lockSign;
            }

            public int getStarSign() {
                return starSign;
            }

            public void setStarSign(int starSign) {
                this.starSign = starSign;
            }
        }
    }
}
