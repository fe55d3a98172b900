/*
 * Maps the root page to a forward onto /index.html.
 */
package me.zhouzhuo810.memorizewords.website;

public class PageController {

    public String index() {
        return "forward:/index.html";
    }

}
