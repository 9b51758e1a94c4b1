package com.evladex.officetalk.util;

/**
 * Member search by initial consonants (chosung).
 */
public class ChoSungSearch
{
    /**
     * True if search occurs in text, where a consonant jamo in search stands for any syllable
     * starting with that consonant. Whole syllables and other characters must be equal, so
     * "ㅎㄱㄷ", "홍ㄱ" and "길동" all match "홍길동", while "ㄱㅎ" does not.
     */
    public static boolean isMatchSearchWord(String text, String search)
    {
        for (int i = 0; i + search.length() <= text.length(); i++)
        {
            int j = 0;
            while (j < search.length() && isMatchChar(text.charAt(i + j), search.charAt(j)))
                j++;
            if (j == search.length())
                return true;
        }
        return false;
    }

    private static boolean isMatchChar(char textChar, char searchChar)
    {
        return textChar == searchChar
                || (HangulUtil.isInitialSound(searchChar) && HangulUtil.getInitialSound(textChar) == searchChar);
    }
}
