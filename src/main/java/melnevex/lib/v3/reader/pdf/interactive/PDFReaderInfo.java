/*
 * Groups a page property, issue info and page list. The constructor only creates the empty list,
 * so the other public fields stay null until assigned.
 */
package melnevex.lib.v3.reader.pdf.interactive;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.PageInfo;
import melnevex.lib.v3.data.MagazineIssueInfo;
import melnevex.lib.v3.reader.pdf.PDFPageProperty;

public class PDFReaderInfo {
	public PDFPageProperty _pageProperty;
	public MagazineIssueInfo _info;
	public List<PageInfo> _listPage;

	public PDFReaderInfo(MagazineIssueInfo info) {
		_listPage = new ArrayList<PageInfo>();

	}

}
