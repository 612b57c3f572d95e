/*
 * Lists the content kinds, each with a display string returned by toString and an integer code.
 * The two parseType methods map an integer code or a free-text type name back to a constant.
 */
package melnevex.lib.data.type;

import java.io.Serializable;

public enum ContentType implements Serializable
{
    NONE("None", -1),
    MAGAZINE("Magazine", 0),
    BOOK("Book", 1),
    NEWSPAPER("Newspaper", 2),
    AUDIO("Audio", 3),
    COMIC("Comic", 4),
    DISNEYBOOK("Disneybook", 5),
    NOVEL("Novel", 6),
    WRITER("Writer", 7),
    SKILLLANE("SkillLane", 8);

    private String stringValue;
    private int intValue;

    private ContentType(String toString, int value) {
        stringValue = toString;
        intValue = value;
    }

    @Override
    public String toString() {
        return stringValue;
    }

    public int getIntValue() {
        return intValue;
    }


	/**
	 * Compares t with each constant's code in turn. Any value that matches none, such as 9 or -2,
	 * falls back to BOOK rather than NONE; only -1 gives NONE.
	 */
	public static ContentType parseType(int t) {
        if (t == NONE.getIntValue())
	      return  NONE;
        if (t == MAGAZINE.getIntValue())
	      return  MAGAZINE;
        if (t == AUDIO.getIntValue())
	      return  AUDIO;
        if (t == BOOK.getIntValue())
	      return  BOOK;
        if (t == NEWSPAPER.getIntValue())
	      return  NEWSPAPER;
        if (t == DISNEYBOOK.getIntValue())
	      return  DISNEYBOOK;
        if (t == COMIC.getIntValue())
	      return  COMIC;
        if (t == NOVEL.getIntValue())
	      return  NOVEL;
        if (t == WRITER.getIntValue())
	      return  WRITER;
        if (t == SKILLLANE.getIntValue())
            return  SKILLLANE;
        return BOOK;
    }

    public static ContentType parseType(String t)
    {
		ContentType type;

        // The order of the tests settles overlaps. "AudioBook" hits audio first and gives AUDIO,
        // "DisneyBook" gives DISNEYBOOK before the book test, and "video" maps to SKILLLANE. Text
        // that matches nothing, such as "comic", gives MAGAZINE, so this method never returns
        // COMIC, WRITER or NONE. A null t throws from toLowerCase.
        String tmp = t.toLowerCase();
        if(tmp.contains("audio"))
            type = AUDIO;
        else if ( tmp.contains("magazine") )
        	type = MAGAZINE;
        else if ( tmp.contains("news") )
        	type = NEWSPAPER;
        else if ( tmp.contains("disney") )
            type = DISNEYBOOK;
        else if ( tmp.contains("novel") )
            type = NOVEL;
        else if ( tmp.contains("video") )
            type = SKILLLANE;
        else if ( tmp.contains("book") )
        	type = BOOK;
        else
        	type = MAGAZINE;
        return type;
    }
}
