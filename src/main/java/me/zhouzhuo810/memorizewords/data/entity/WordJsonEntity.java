/*
 * Maps one JSON line of a downloaded word book, nested as headWord plus content.word.content; the
 * innermost level holds phonetics, speech links, a list of translations and a sentence block with
 * a list of example pairs. Any level is null when its key is absent, so reaching a translation
 * means checking content, word, content and trans in turn.
 */
package me.zhouzhuo810.memorizewords.data.entity;

import java.util.List;

/**
 * One line of a downloaded word book: a word in the dictionary's JSON form.
 */
public class WordJsonEntity {
    /**
     * The word as written; wordId one level down is a separate identifier for it.
     */
    private String headWord;
    private ContentEntity content;

    public String getHeadWord() {
        return headWord;
    }

    public ContentEntity getContent() {
        return content;
    }

    public static class ContentEntity {
        private WordEntity word;

        public WordEntity getWord() {
            return word;
        }

        public static class WordEntity {
            private String wordId;
            private WordContentEntity content;

            public String getWordId() {
                return wordId;
            }

            public WordContentEntity getContent() {
                return content;
            }

            public static class WordContentEntity {
                private String usphone;
                private String ukphone;
                private String usspeech;
                private String ukspeech;
                /**
                 * Each TransEntity is one part of speech (pos) with its Chinese meaning (tranCn),
                 * so one word can carry several entries.
                 */
                private List<TransEntity> trans;
                private SentenceEntity sentence;

                public String getUsphone() {
                    return usphone;
                }

                public String getUkphone() {
                    return ukphone;
                }

                public String getUsspeech() {
                    return usspeech;
                }

                public String getUkspeech() {
                    return ukspeech;
                }

                public List<TransEntity> getTrans() {
                    return trans;
                }

                public SentenceEntity getSentence() {
                    return sentence;
                }

                public static class TransEntity {
                    private String pos;
                    private String tranCn;

                    public String getPos() {
                        return pos;
                    }

                    public String getTranCn() {
                        return tranCn;
                    }
                }

                public static class SentenceEntity {
                    /**
                     * Wrapped in its own object, so a word with no examples can have a null
                     * sentence or a null or empty sentences list.
                     */
                    private List<SentencesEntity> sentences;

                    public List<SentencesEntity> getSentences() {
                        return sentences;
                    }

                    public static class SentencesEntity {
                        /**
                         * sContent is the example sentence and sCn its Chinese translation, read
                         * through getSContent and getSCn.
                         */
                        private String sContent;
                        private String sCn;

                        public String getSContent() {
                            return sContent;
                        }

                        public String getSCn() {
                            return sCn;
                        }
                    }
                }
            }
        }
    }
}
