package com.evladex.officetalk.util;

/**
 * Static string helpers for paths, URLs, display shortening and link markup.
 */
public class StringUtil
{
    private static final String ELLIPSIS = "...";

    /**
     * The last part of the URL path, so "http://host/img/a.jpg" gives "a.jpg". Equal names from
     * different URLs therefore share one cache file.
     */
    public static String getFileNameExtractFromURL(String url)
    {
        return getLastDelimiterTailString(url, "/");
    }

    public static String getFileNameExtractFromPath(String path)
    {
        return getLastDelimiterTailString(path, "/");
    }

    /**
     * The path up to its last "/", which is not included; a path without "/" gives "".
     */
    public static String getDirExtractFromPath(String path)
    {
        return path.substring(0, Math.max(path.lastIndexOf('/'), 0));
    }

    /**
     * The text after the last delimiter, or the whole string if the delimiter is absent.
     */
    public static String getLastDelimiterTailString(String str, String delimiter)
    {
        int index = str.lastIndexOf(delimiter);
        return index < 0 ? str : str.substring(index + delimiter.length());
    }

    /**
     * The local part before "@", or the whole string if there is no "@".
     */
    public static String getNameExtractFromEmail(String email)
    {
        int at = email.indexOf('@');
        return at < 0 ? email : email.substring(0, at);
    }

    /**
     * Cuts the string to max characters and appends "..." when it is longer; null stays null.
     */
    public static String elipSize(String str, int max)
    {
        if (str == null || str.length() <= max)
            return str;
        return str.substring(0, max) + ELLIPSIS;
    }

    public static int countLines(String str)
    {
        return str.split("\n", -1).length;
    }

    /**
     * Keeps the first lines lines and appends "..." when there are more.
     */
    public static String elipLineCount(String str, int lines)
    {
        int index = -1;
        for (int i = 0; i < lines; i++)
        {
            index = str.indexOf('\n', index + 1);
            if (index < 0)
                return str;
        }
        return str.substring(0, index) + ELLIPSIS;
    }

    /**
     * Turns plain text into HTML for Html.fromHtml: &, < and > are escaped, http(s) addresses
     * become links and line breaks become <br/>.
     */
    public static String setLinkedText(String str)
    {
        String html = str.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        html = html.replaceAll("https?://[^\\s<>\"]+", "<a href=\"$0\">$0</a>");
        return html.replace("\r\n", "<br/>").replace("\n", "<br/>");
    }

    public static boolean containsHangul(String str)
    {
        for (int i = 0; i < str.length(); i++)
        {
            char c = str.charAt(i);
            if ((c >= 0xAC00 && c <= 0xD7A3) || (c >= 0x3131 && c <= 0x318E))
                return true;
        }
        return false;
    }

    /**
     * The version the server reports, in the four-part form of ViewUtil.getVersionName4Byte, shown
     * like the app's own version name: "1.2.0.0" gives "1.2.0".
     */
    public static String getServerVersionToVersionDesc(String version)
    {
        String[] parts = version.split("\\.");
        if (parts.length < 4)
            return version;
        return parts[0] + "." + parts[1] + "." + parts[2];
    }
}
