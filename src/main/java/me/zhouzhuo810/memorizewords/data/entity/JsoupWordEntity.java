/*
 * Carries one looked-up word: its spelling, two pronunciation strings, the translation and, when
 * given, an example. The four-argument constructor leaves example null.
 */
package me.zhouzhuo810.memorizewords.data.entity;

public class JsoupWordEntity {
    private String word;
    private String enVoice;
    private String usVoice;
    private String trans;
    private String example;

    public JsoupWordEntity(String word, String enVoice, String usVoice, String trans) {
        this.word = word;
        this.enVoice = enVoice;
        this.usVoice = usVoice;
        this.trans = trans;
    }

    public JsoupWordEntity(String word, String enVoice, String usVoice, String trans,
                           String example) {
        this.word = word;
        this.enVoice = enVoice;
        this.usVoice = usVoice;
        this.trans = trans;
        this.example = example;
    }

    public String getExample() {
        return example;
    }

    public void setExample(String example) {
        this.example = example;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getEnVoice() {
        // Strips every square bracket, not only the outer pair, so a stored "[abc]" comes back as
        // "abc", while null stays null.
        return enVoice == null ? null : enVoice.replace("[", "").replace("]", "");
    }

    public void setEnVoice(String enVoice) {
        this.enVoice = enVoice;
    }

    public String getUsVoice() {
        // Applies the same bracket stripping as getEnVoice to the second pronunciation string,
        // also passing null through.
        return usVoice == null ? null : usVoice.replace("[", "").replace("]", "");
    }

    public void setUsVoice(String usVoice) {
        this.usVoice = usVoice;
    }

    public String getTrans() {
        return trans;
    }

    public void setTrans(String trans) {
        this.trans = trans;
    }
}
