/*
 * Empty class with no fields or methods, so it carries no data.
 */
package melnevex.lib.v3.reader.pdf.data;

public class PageViewInfo
{
}
