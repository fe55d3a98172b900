/*
 * Scrapes two online dictionaries for a word and packs UK and US phonetics, meanings and one
 * example sentence pair into a JsoupWordEntity. Each method builds its URL from a base that a
 * system property can override, fetches HTML with Jsoup and reads fixed CSS classes or tags. An
 * IOException from a fetch gives a null result. A value the page lacks stays an empty string
 * rather than null.
 */
package me.zhouzhuo810.memorizewords.utils;

import android.net.Uri;

import java.io.IOException;

import me.zhouzhuo810.memorizewords.data.entity.JsoupWordEntity;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public abstract class JsoupUtil {

    /**
     * The word is URI-encoded, so spaces and symbols stay inside the w query value.
     */
    public static JsoupWordEntity translateJinShan(String word) {
        Element doc;
        String url = System.getProperty("memorizewords.iciba", "https://www.iciba.com") + "/word?w=" + Uri.encode(word);
        try {
            doc = Jsoup.connect(url).get();
            String phoneticUk = "";
            String phoneticUs = "";
            Elements domPhpnetic = doc.getElementsByClass("Mean_part__UI9M6");
            Elements domPhpneticList = doc.getElementsByClass("Mean_symbols__fpCmS");
            if (domPhpneticList.size() > 0) {
                Element phoneticList = domPhpneticList.get(0);
                Elements domPhpneticItemList = phoneticList.getElementsByTag("li");
                // With two or more list items, the first is read as UK and the second as US. Their
                // label characters are stripped further down.
                if (domPhpneticItemList.size() > 1) {
                    phoneticUk = domPhpneticItemList.get(0).text();
                    phoneticUs = domPhpneticItemList.get(1).text();
                } else if (domPhpneticItemList.size() > 0) {
                    phoneticUk = domPhpneticItemList.get(0).text().replace("英", "").replace("美", "").trim();
                    phoneticUs = phoneticUk;
                }
            }
            // This runs on every path. On the one-item path the labels are already gone, so it
            // changes nothing there.
            phoneticUk = phoneticUk.replace("英", "").trim();
            phoneticUs = phoneticUs.replace("美", "").trim();
            // text() joins the text of every matching element, so all meaning parts become one
            // string before autoSplit.
            String textShow = domPhpnetic.text();
            StringBuilder sb = new StringBuilder();

            Elements domSentence = doc.getElementsByClass("NormalSentence_sentence__Jr9aj");
            if (domSentence.size() > 0) {
                Element firstExample = domSentence.get(0);
                Elements domSentenceEng = firstExample.getElementsByClass("NormalSentence_en__BKdCu");
                Elements domSentenceChi = firstExample.getElementsByClass("NormalSentence_cn__gyUtC");
                sb.append(domSentenceEng.text()).append("\n")
                        .append(domSentenceChi.text()).append("\n");
            }
            // Drops the trailing newline, turning "en\ncn\n" into "en\ncn". With no sentence the
            // string stays empty.
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }

            return new JsoupWordEntity(word, phoneticUk, phoneticUs, FileUtil.autoSplit(textShow), sb.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Makes two requests, one to the main page for phonetics and meanings and one to a sentence
     * page. An IOException from either drops the whole result to null, so meanings already parsed
     * are lost.
     */
    public static JsoupWordEntity translateYouDao(String word) {
        String url = System.getProperty("memorizewords.youdao", "http://m.youdao.com") + "/dict?le=eng&q=" + Uri.encode(word);
        Element doc;
        try {
            doc = Jsoup.connect(url).get();
            Elements select = doc.getElementsByTag("ul");
            String phoneticUs = "";
            String phoneticUk = "";
            Elements phonetics = doc.getElementsByClass("phonetic");
            // The first phonetic element is UK and the second is US, and with only one, US copies
            // UK. Slashes and square brackets are removed, so "[kæt]" becomes "kæt".
            if (phonetics.size() > 0) {
                phoneticUk = phonetics.get(0).text();
                phoneticUk = phoneticUk.replace("/", "");
                phoneticUk = phoneticUk.replace("[", "");
                phoneticUk = phoneticUk.replace("]", "");
                if (phonetics.size() > 1) {
                    phoneticUs = phonetics.get(1).text();
                    phoneticUs = phoneticUs.replace("/", "");
                    phoneticUs = phoneticUs.replace("[", "");
                    phoneticUs = phoneticUs.replace("]", "");
                } else {
                    phoneticUs = phoneticUk;
                }
            }
            StringBuilder sb = new StringBuilder();
            // Meanings come from the third ul on the page by position. Nothing is read when the
            // page has fewer than three.
            if (select.size() > 2) {
                Element translateList = select.get(2);
                Elements translateItemList = translateList.getAllElements();
                for (Element item : translateItemList) {
                    // getAllElements returns the ul itself and every descendant. Elements whose
                    // inner HTML holds a closing li tag, such as the wrapping ul, are skipped, and
                    // each remaining element adds its text as one line.
                    if (item.html().contains("</li>")) {
                        continue;
                    }
                    sb.append(item.text()).append("\n");
                }
                sb.deleteCharAt(sb.length() - 1);
            }

            StringBuilder sbSentence = new StringBuilder();
            String sentenceUrl = System.getProperty("memorizewords.youdao", "http://m.youdao.com") + "/singledict?q=" + Uri.encode(word) + "&le=eng&dict=blng_sents&more=true";
            Element docSentence = Jsoup.connect(sentenceUrl).get();
            Elements sentenceList = docSentence.getElementsByClass("mcols-layout");
            if (sentenceList.size() > 0) {
                Element firstEle = sentenceList.get(0);
                Elements elements = firstEle.getElementsByClass("col2");
                if (elements.size() > 0) {
                    Element col2 = elements.get(0);
                    // Paragraphs of class secondary are left out. Of the rest, the first two are
                    // read as the English line and its Chinese line.
                    Elements pList = col2.select("p").not(".secondary");
                    if (pList.size() > 1) {
                        Element domSentenceEng = pList.get(0);
                        Element domSentenceChi = pList.get(1);
                        sbSentence.append(domSentenceEng.text())
                                .append("\n")
                                .append(domSentenceChi.text())
                                .append("\n");
                    }
                }
            }
            if (sbSentence.length() > 0) {
                sbSentence.deleteCharAt(sbSentence.length() - 1);
            }

            return new JsoupWordEntity(word, phoneticUk, phoneticUs, sb.toString(), sbSentence.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

}
