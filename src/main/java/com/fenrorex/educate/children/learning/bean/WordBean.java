package com.fenrorex.educate.children.learning.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of educationclass/matchLearningWord: the lesson words that match a photo's words.
 */
public class WordBean {
    private List<BodyBean> body;

    public List<BodyBean> getBody() {
        return body;
    }

    public void setBody(List<BodyBean> body) {
        this.body = body;
    }

    public static class BodyBean implements Serializable {
        private String tid;
        private String classtid;
        private String word;
        private String zhword;
        private String wordPicture;

        public String getTid() {
            return tid;
        }

        public void setTid(String tid) {
            this.tid = tid;
        }

        public String getClasstid() {
            return classtid;
        }

        public void setClasstid(String classtid) {
            this.classtid = classtid;
        }

        public String getWord() {
            return word;
        }

        public void setWord(String word) {
            this.word = word;
        }

        public String getZhword() {
            return zhword;
        }

        public void setZhword(String zhword) {
            this.zhword = zhword;
        }

        public String getWordPicture() {
            return wordPicture;
        }

        public void setWordPicture(String wordPicture) {
            this.wordPicture = wordPicture;
        }
    }
}
