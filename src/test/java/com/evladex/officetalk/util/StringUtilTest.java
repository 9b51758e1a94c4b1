/*
 * Pins the output of StringUtil's text helpers: the file name taken from a URL, cutting text by
 * character count and by line count, and turning plain text into HTML with markup escaped and
 * addresses linked.
 */
package com.evladex.officetalk.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUtilTest
{
    @Test
    public void fileNameFromUrlIsLastPathPart()
    {
        assertEquals("a.jpg", StringUtil.getFileNameExtractFromURL("http://host/img/user/a.jpg"));
    }

    @Test
    public void elipSizeCutsOnlyLongerText()
    {
        // "abcdef" cut at 4 keeps "abcd" and appends "...". Text no longer than the limit comes
        // back without the dots.
        assertEquals("abcd...", StringUtil.elipSize("abcdef", 4));
        assertEquals("abcd", StringUtil.elipSize("abcd", 4));
    }

    @Test
    public void elipLineCountKeepsFirstLines()
    {
        String text = "1\n2\n3\n4";
        assertEquals(4, StringUtil.countLines(text));
        // Keeping 2 of the 4 lines gives "1\n2" plus "...". A limit equal to the line count
        // returns the text unchanged.
        assertEquals("1\n2...", StringUtil.elipLineCount(text, 2));
        assertEquals(text, StringUtil.elipLineCount(text, 4));
    }

    @Test
    public void linkedTextEscapesMarkupAndLinksAddresses()
    {
        // The & inside the address becomes &amp; both in href and in the link text. The < before
        // it becomes &lt;, and the newline becomes <br/>.
        assertEquals("a&lt;b<br/><a href=\"http://x.com/p?q=1&amp;r=2\">http://x.com/p?q=1&amp;r=2</a>",
                StringUtil.setLinkedText("a<b\nhttp://x.com/p?q=1&r=2"));
    }
}
