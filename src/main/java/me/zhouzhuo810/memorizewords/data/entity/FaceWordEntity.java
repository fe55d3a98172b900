/*
 * Holds a whole word book as shared face to face: book-level fields plus a list of WordsBean, each
 * a word with its phonetics, speech links, translation, rank and example. Every field is read only
 * through a getter, so an instance gets its values only by being parsed from the shared data.
 */
package me.zhouzhuo810.memorizewords.data.entity;

import java.util.List;

/**
 * A book and all its words, as ImportController.faceToFace writes them for face-to-face sharing.
 */
public class FaceWordEntity {
    private String name;
    private String bookId;
    /**
     * Sent apart from words, so it can differ from the size of getWords(); neither can stand in
     * for the other.
     */
    private int wordCount;
    private boolean custom;
    private boolean markdown;
    private boolean english;
    private int languageType;
    /**
     * Null when the shared data has no words key, so a caller that loops over it must check first.
     */
    private List<WordsBean> words;

    public String getName() {
        return name;
    }

    public String getBookId() {
        return bookId;
    }

    public int getWordCount() {
        return wordCount;
    }

    public boolean isCustom() {
        return custom;
    }

    public boolean isMarkdown() {
        return markdown;
    }

    public boolean isEnglish() {
        return english;
    }

    public int getLanguageType() {
        return languageType;
    }

    public List<WordsBean> getWords() {
        return words;
    }

    public static class WordsBean {
        private String word;
        private String wordId;
        private String wordHead;
        private String usphone;
        private String ukphone;
        private String ukspeech;
        private String usspeech;
        private String firstLetter;
        private String trans;
        /**
         * An int, so a word without a rank in the shared data reads as 0.
         */
        private int randomRank;
        private boolean custom;
        private boolean english;
        private boolean markdown;
        /**
         * Like the book-level field of the same name, an int that reads 0 when absent.
         */
        private int languageType;
        /**
         * A single String here, where WordJsonEntity keeps example sentences as a list of pairs.
         */
        private String example;

        public String getWord() {
            return word;
        }

        public String getWordId() {
            return wordId;
        }

        public String getWordHead() {
            return wordHead;
        }

        public String getUsphone() {
            return usphone;
        }

        public String getUkphone() {
            return ukphone;
        }

        public String getUkspeech() {
            return ukspeech;
        }

        public String getUsspeech() {
            return usspeech;
        }

        public String getFirstLetter() {
            return firstLetter;
        }

        public String getTrans() {
            return trans;
        }

        public int getRandomRank() {
            return randomRank;
        }

        public boolean isCustom() {
            return custom;
        }

        public boolean isEnglish() {
            return english;
        }

        public boolean isMarkdown() {
            return markdown;
        }

        public int getLanguageType() {
            return languageType;
        }

        public String getExample() {
            return example;
        }
    }
}
