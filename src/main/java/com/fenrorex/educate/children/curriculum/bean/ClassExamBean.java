/*
 * Mirrors a JSON answer: body is a list of groups, each with a tid and a list of WordsBean. Each
 * word holds its text, letter, audio and picture strings. WordsBean compares by letter, so sorting
 * a group's words orders them by that field.
 */
package com.fenrorex.educate.children.curriculum.bean;

import java.util.List;

/**
 * Answer of educationclass/queryEntranceTest: the groups of words of the placement test.
 */
public class ClassExamBean {
    private List<BodyBean> body;

    public List<BodyBean> getBody() {
        return body;
    }

    public void setBody(List<BodyBean> body) {
        this.body = body;
    }

    public static class BodyBean {
        private String tid;
        private List<WordsBean> words;

        public String getTid() {
            return tid;
        }

        public void setTid(String tid) {
            this.tid = tid;
        }

        public List<WordsBean> getWords() {
            return words;
        }

        public void setWords(List<WordsBean> words) {
            this.words = words;
        }

        public static class WordsBean implements Comparable<WordsBean> {
            private String word;
            private String letter;
            private String wordAudio;
            private String wordPicture;

            public String getWord() {
                return word;
            }

            public void setWord(String word) {
                this.word = word;
            }

            public String getLetter() {
                return letter;
            }

            public void setLetter(String letter) {
                this.letter = letter;
            }

            public String getWordAudio() {
                return wordAudio;
            }

            public void setWordAudio(String wordAudio) {
                this.wordAudio = wordAudio;
            }

            public String getWordPicture() {
                return wordPicture;
            }

            public void setWordPicture(String wordPicture) {
                this.wordPicture = wordPicture;
            }

            /**
             * Orders the words by their first letter, as set through setLetter.
             */
            @Override
            public int compareTo(WordsBean o) {
                // String.valueOf turns a null letter into the text "null", so nulls don't throw
                // and sort as that word: "m" < "null" < "z". The compare is case-sensitive by
                // UTF-16 code unit, so "B" sorts before "a".
                return String.valueOf(letter).compareTo(String.valueOf(o.getLetter()));
            }
        }
    }
}
