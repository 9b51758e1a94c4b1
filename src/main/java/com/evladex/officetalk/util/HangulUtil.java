package com.evladex.officetalk.util;

/**
 * Initial consonants (chosung) of Hangul syllables, given as compatibility jamo (ㄱ to ㅎ).
 */
public class HangulUtil
{
    private static final char HANGUL_BEGIN = 0xAC00;
    private static final char HANGUL_END = 0xD7A3;
    // Syllables come in blocks of 21 vowels x 28 finals per initial consonant.
    private static final int CHO_SUNG_BLOCK = 21 * 28;
    private static final String CHO_SUNG = "ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎ";

    /**
     * The initial consonant of a Hangul syllable; any other character is returned unchanged.
     */
    public static char getInitialSound(char c)
    {
        if (c >= HANGUL_BEGIN && c <= HANGUL_END)
            return CHO_SUNG.charAt((c - HANGUL_BEGIN) / CHO_SUNG_BLOCK);
        return c;
    }

    public static boolean isInitialSound(char c)
    {
        return CHO_SUNG.indexOf(c) >= 0;
    }

    /**
     * The member list group of a name: the initial consonant of its first syllable, or the first
     * character itself if that is not Hangul ("홍길동" gives 'ㅎ', "Brown" gives 'B'). An empty
     * name throws StringIndexOutOfBoundsException.
     */
    public static char getFamilyNameInitialSound(String name)
    {
        return getInitialSound(name.charAt(0));
    }
}
