/*
 * Holds the text for one section entry, exposed as a public field.
 */
package com.tencent.menu;

public class SectionItem {
    public String text;

    public SectionItem(String text) {
        this.text = text;
    }
}
