/*
 * Reads a vocabulary-book XML export with an XmlPullParser into WordItem objects, either on the
 * calling thread through parse or through parseAsync, which runs parse on AsyncExecutor and hands
 * the list or the exception to a ParseCallback. As parse walks the events it keeps the current
 * element name and the WordItem being filled. It creates an item at each item start tag and adds
 * it at the matching end tag.
 */
package me.zhouzhuo810.memorizewords.utils;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;
import me.zhouzhuo810.magpiex.utils.thread.AsyncExecutor;

import org.xmlpull.v1.XmlPullParser;

/**
 * Declared abstract with only static methods and nested types, so it is used without an instance.
 */
public abstract class YouDaoDicXmlParser {

    /**
     * 同步解析生词本导出的xml文件
     *
     * @return 解析结果集合
     */
    @SneakyThrows
    public static List<WordItem> parse(InputStream inputStream) {
        // @SneakyThrows lets the parser's checked exceptions leave without a throws clause;
        // parseAsync catches them as Exception.
        List<WordItem> list = new ArrayList<>();
        XmlPullParser xmlPullParser = Xml.newPullParser();
        xmlPullParser.setInput(inputStream, "utf-8");
        int eventType = xmlPullParser.getEventType();
        WordItem item = null;
        // Name of the element whose text is expected; reset to "" at each end tag so whitespace
        // text between elements matches no case.
        String tag = "";
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    tag = xmlPullParser.getName();
                    if ("item".equals(tag)) {
                        // A new item start tag replaces any unfinished item, which is then lost.
                        item = new WordItem();
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if ("item".equals(xmlPullParser.getName())) {
                        if (item != null) {
                            list.add(item);
                            item = null;
                        }
                    }
                    tag = "";
                    break;
                case XmlPullParser.TEXT:
                    // Text outside an item is ignored, as is text under tag names the switch
                    // doesn't list.
                    if (item != null) {
                        String parserText = xmlPullParser.getText();
                        switch (tag) {
                            case "word":
                                item.setWord(parserText);
                                break;
                            case "trans":
                                item.setTrans(parserText);
                                break;
                            case "phonetic":
                                item.setPhonetic(parserText);
                                break;
                            case "lanfrom":
                                item.setLanFrom(parserText);
                                break;
                            case "lanto":
                                item.setLanTo(parserText);
                                break;
                            case "tags":
                                item.setTags(parserText);
                                break;
                            case "progress":
                                // Integer.parseInt throws NumberFormatException for a non-numeric
                                // progress value, which aborts the whole parse.
                                int progress = Integer.parseInt(parserText);
                                item.setProgress(progress);
                                break;
                        }

                    }
                    break;
            }
            eventType = xmlPullParser.next();
        }
        return list;
    }

    /**
     * 异步解析生词本导出的xml文件
     */
    public static void parseAsync(final InputStream inputStream, final ParseCallback callback) {
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<WordItem> list = parse(inputStream);
                    // The callback runs on the executor's thread; with a null callback the result
                    // or error is discarded.
                    if (callback != null) {
                        callback.onSuccess(list);
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onError(e);
                    }
                }
            }
        });
    }

    /**
     * Holds one parsed item; only word, trans and phonetic have getters.
     */
    public static class WordItem {
        private String word;
        private String trans;
        private String phonetic;
        private String lanFrom;
        private String lanTo;
        private String tags;
        private int progress;

        public String getWord() {
            return word;
        }

        public void setWord(String word) {
            this.word = word;
        }

        public String getTrans() {
            return trans;
        }

        public void setTrans(String trans) {
            this.trans = trans;
        }

        public String getPhonetic() {
            return phonetic;
        }

        public void setPhonetic(String phonetic) {
            this.phonetic = phonetic;
        }

        public void setLanFrom(String lanFrom) {
            this.lanFrom = lanFrom;
        }

        public void setLanTo(String lanTo) {
            this.lanTo = lanTo;
        }

        public void setTags(String tags) {
            this.tags = tags;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }
    }

    /**
     * Receives parseAsync's outcome: onSuccess with the list, which may be empty, or onError with
     * the exception parse threw.
     */
    public interface ParseCallback {
        void onSuccess(List<WordItem> list);

        void onError(Exception e);
    }
}
