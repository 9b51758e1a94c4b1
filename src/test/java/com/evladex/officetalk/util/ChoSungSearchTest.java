/*
 * Checks ChoSungSearch.isMatchSearchWord on initial-consonant queries, on queries that mix
 * consonants with whole syllables or digits, and on plain substrings. It also checks
 * HangulUtil.getFamilyNameInitialSound for Hangul and Latin names.
 */
package com.evladex.officetalk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChoSungSearchTest
{
    @Test
    public void initialConsonantsMatchSyllablesAlsoMixedWithWholeSyllables()
    {
        // ㄱㄷ matches the 길동 part of 홍길동, so the query need not begin at the first syllable.
        // Further down, ㄱㅎ fails because the initials must appear in the word's order.
        assertTrue(ChoSungSearch.isMatchSearchWord("홍길동", "ㄱㄷ"));
        assertTrue(ChoSungSearch.isMatchSearchWord("홍길동", "홍ㄱㄷ"));
        assertTrue(ChoSungSearch.isMatchSearchWord("영업1팀", "ㅇㅇ1"));
        assertFalse(ChoSungSearch.isMatchSearchWord("홍길동", "ㄱㅎ"));
        // a whole syllable must be equal, not just share its initial
        assertFalse(ChoSungSearch.isMatchSearchWord("홍길동", "가"));
    }

    @Test
    public void plainTextMatchesAsSubstring()
    {
        assertTrue(ChoSungSearch.isMatchSearchWord("Kim Minsu", "Mins"));
        assertFalse(ChoSungSearch.isMatchSearchWord("Kim", "Kimberly"));
    }

    @Test
    public void groupIsInitialOfFirstSyllableOrTheLetterItself()
    {
        assertEquals('ㅎ', HangulUtil.getFamilyNameInitialSound("홍길동"));
        // A double consonant stays its own group: 꽃 gives ㄲ, not ㄱ.
        assertEquals('ㄲ', HangulUtil.getFamilyNameInitialSound("꽃님"));
        assertEquals('b', HangulUtil.getFamilyNameInitialSound("brown"));
    }
}
