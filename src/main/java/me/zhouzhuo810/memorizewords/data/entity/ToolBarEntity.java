/*
 * Defines a fixed set of toolbar entries, each with a label, the text it stands for, a special
 * flag and a code. getData returns a new list of 36 entries in the order they are added.
 * Thirty-five of them are plain entries whose values are TeX symbols, operators and commands, and
 * one is a special entry with code CODE_INSERT_IMG whose value is a Markdown image template.
 */
package me.zhouzhuo810.memorizewords.data.entity;

import java.util.ArrayList;
import java.util.List;

public class ToolBarEntity {
    /**
     * The only special code getData uses; every plain entry carries 0 instead.
     */
    public static final int CODE_INSERT_IMG = 1;

    private String name;
    private String value;
    private boolean isSpecial;
    private int code; // 非特殊的为0不用管

    public ToolBarEntity(String name, String value, boolean isSpecial, int code) {
        this.name = name;
        this.value = value;
        this.isSpecial = isSpecial;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isSpecial() {
        return isSpecial;
    }

    public void setSpecial(boolean special) {
        isSpecial = special;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Builds a fresh list on each call, so a caller that changes the returned list or its entries
     * does not affect later calls.
     */
    public static List<ToolBarEntity> getData() {
        List<ToolBarEntity> data = new ArrayList<>();
        // The Java literal "\\" is a single backslash, so both the label and the value of this
        // entry are one backslash character.
        data.add(new ToolBarEntity("\\", "\\", false, 0));
        data.add(new ToolBarEntity("$$", "$$", false, 0));
        data.add(new ToolBarEntity("+", "+", false, 0));
        data.add(new ToolBarEntity("-", "-", false, 0));
        data.add(new ToolBarEntity("=", "=", false, 0));
        data.add(new ToolBarEntity("_", "_", false, 0));
        data.add(new ToolBarEntity("^", "^", false, 0));
        data.add(new ToolBarEntity("(", "(", false, 0));
        data.add(new ToolBarEntity(")", ")", false, 0));
        data.add(new ToolBarEntity("{", "{", false, 0));
        data.add(new ToolBarEntity("}", "}", false, 0));
        data.add(new ToolBarEntity("|", "|", false, 0));
        data.add(new ToolBarEntity(">", ">", false, 0));
        data.add(new ToolBarEntity("<", "<", false, 0));
        // Several command values end with a space, as here, so that a letter typed right after
        // insertion is not read by TeX as part of the command name; the label keeps the bare
        // command.
        data.add(new ToolBarEntity("\\times", "\\times ", false, 0));
        data.add(new ToolBarEntity("\\div", "\\div ", false, 0));
        data.add(new ToolBarEntity("\\pm", "\\pm ", false, 0));
        data.add(new ToolBarEntity("\\ge", "\\ge ", false, 0));
        data.add(new ToolBarEntity("\\le", "\\le ", false, 0));
        data.add(new ToolBarEntity("\\ne", "\\ne ", false, 0));
        data.add(new ToolBarEntity("sin", "sin", false, 0));
        data.add(new ToolBarEntity("cos", "cos", false, 0));
        data.add(new ToolBarEntity("\\alpha", "\\alpha", false, 0));
        data.add(new ToolBarEntity("\\beta", "\\beta", false, 0));
        data.add(new ToolBarEntity("\\over", "\\over ", false, 0));
        data.add(new ToolBarEntity("\\pi", "\\pi", false, 0));
        data.add(new ToolBarEntity("\\sum", "\\sum", false, 0));
        data.add(new ToolBarEntity("^\\circ", "^\\circ ", false, 0));
        data.add(new ToolBarEntity("\\sqrt", "\\sqrt", false, 0));
        data.add(new ToolBarEntity("\\begin", "\\begin", false, 0));
        data.add(new ToolBarEntity("\\end", "\\end ", false, 0));
        data.add(new ToolBarEntity("\\int", "\\int ", false, 0));
        data.add(new ToolBarEntity("\\lim", "\\lim ", false, 0));
        data.add(new ToolBarEntity("\\infty", "\\infty", false, 0));
        data.add(new ToolBarEntity("\\Delta", "\\Delta", false, 0));

        // The only entry with isSpecial true. Its value is Markdown image syntax with an empty
        // link, and its code CODE_INSERT_IMG sets it apart from the plain entries.
        data.add(new ToolBarEntity("![图片]()", "![图片]()", true, CODE_INSERT_IMG));
        return data;
    }
}
