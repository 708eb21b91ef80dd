/*
 * Comparator ordering LettersModel entries by plain, case-sensitive String comparison of their
 * letter values.
 */
package com.branenex.globaldadapro.globaldadapro.utils;

import java.util.Comparator;

/**
 * 按照首字母排序
 */
public class LettersSorting implements Comparator<LettersModel> {

    @Override
    public int compare(LettersModel lettersModel, LettersModel t1) {
        return lettersModel.getLetter().compareTo(t1.getLetter());
    }
}
