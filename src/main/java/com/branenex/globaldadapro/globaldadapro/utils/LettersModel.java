/*
 * A mutable pair of strings with plain getters and setters. Both fields start null, and nothing
 * ties letter to the first character of name.
 */
package com.branenex.globaldadapro.globaldadapro.utils;

/**
 * 品牌列表的一项：品牌名称和它的首字母分组
 */
public class LettersModel {
    private String name;
    private String letter;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }
}
