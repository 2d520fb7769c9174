package com.fenrorex.educate.children.curriculum.bean;

import java.util.List;

/**
 * Answer of educationclass/queryMyClass: one page of the lessons of the chosen course.
 */
public class ClassSyllabusBean {
    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public void setBody(BodyBean body) {
        this.body = body;
    }

    public static class BodyBean {
        private String classTypeName;
        private String volumeName;
        private ClasslistBean classlist;

        public String getClassTypeName() {
            return classTypeName;
        }

        public void setClassTypeName(String classTypeName) {
            this.classTypeName = classTypeName;
        }

        public String getVolumeName() {
            return volumeName;
        }

        public void setVolumeName(String volumeName) {
            this.volumeName = volumeName;
        }

        public ClasslistBean getClasslist() {
            return classlist;
        }

        public void setClasslist(ClasslistBean classlist) {
            this.classlist = classlist;
        }

        public static class ClasslistBean {
            private int totalPage;
            private int pageNo;
            private List<DatasBean> datas;

            public int getTotalPage() {
                return totalPage;
            }

            public void setTotalPage(int totalPage) {
                this.totalPage = totalPage;
            }

            public int getPageNo() {
                return pageNo;
            }

            public void setPageNo(int pageNo) {
                this.pageNo = pageNo;
            }

            public List<DatasBean> getDatas() {
                return datas;
            }

            public void setDatas(List<DatasBean> datas) {
                this.datas = datas;
            }

            public static class DatasBean {
                private String tid;
                private List<String> words;
                private String lessonName;
                private int pronunciation;
                private int vocabulary;
                private int sentence;
                private int dialogue;
                private int readPart;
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
}
