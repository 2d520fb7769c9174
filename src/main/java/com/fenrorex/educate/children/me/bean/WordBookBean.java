/*
 * Holds one page of the word-book reply. The body carries paging counters and a list of word rows,
 * each with its tid, word, zhword, wordAudio and wrongSign values. Callers can compare pageNo with
 * totalPage to decide whether another page remains.
 */
package com.fenrorex.educate.children.me.bean;

import java.util.List;

/**
 * Reply of educationclass/queryWorkBook: one page of the learned (or wrong) words.
 */
public class WordBookBean {

    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public void setBody(BodyBean body) {
        this.body = body;
    }

    public static class BodyBean {

        /**
         * Both counters default to 0 when absent. With totalPage at 0, a caller testing pageNo <
         * totalPage sees no further page.
         */
        private int totalPage;
        private int pageNo;
        /**
         * Null until set, so callers should handle null as well as an empty list.
         */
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
            private String word;
            private String zhword;
            private String wordAudio;
            /**
             * Plain int, 0 when the reply omits it.
             */
            private int wrongSign;

            public String getTid() {
                return tid;
            }

            public void setTid(String tid) {
                this.tid = tid;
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

            public String getWordAudio() {
                return wordAudio;
            }

            public void setWordAudio(String wordAudio) {
                this.wordAudio = wordAudio;
            }

            public int getWrongSign() {
                return wrongSign;
            }

            public void setWrongSign(int wrongSign) {
                this.wrongSign = wrongSign;
            }
        }
    }
}
