package melnevex.lib.v3.reader.pdf.interactive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.longevitysoft.android.xml.plist.PListXMLHandler;
import com.longevitysoft.android.xml.plist.PListXMLParser;
import com.longevitysoft.android.xml.plist.domain.Dict;

import melnevex.lib.v3.reader.pdf.data.PageLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An issue's plist, parsed as the loaders parse it, gives each named page's index. */
@RunWith(RobolectricTestRunner.class)
public class PListInfoTest {

    @Test
    public void aPageIsFoundByItsName() throws Exception {
        PListXMLParser parser = new PListXMLParser();
        parser.initParser();
        PListXMLHandler handler = new PListXMLHandler();
        parser.setHandler(handler);
        parser.parse("<plist><dict><key>Name</key><string>Circuit Weekly</string>"
                + "<key>Description</key><string>Issue 101</string><key>TableOfContentPageName</key><string>Contents</string>"
                + "<key>HasSingleCoverPage</key><true/><key>Pages</key><dict>"
                + "<key>0</key><dict><key>PageName</key><string>Cover</string></dict>"
                + "<key>1</key><dict><key>PageName</key><string>Contents</string></dict></dict></dict></plist>");

        PListInfo info = new PListInfo((Dict) handler.getPlist().getRootElement());

        assertEquals(1, info.getSorcePageIndexFromPageName("Contents"));
    }

    @Test
    public void aPageLinkKeepsItsButtonAndVisualStyle() throws Exception {
        PListXMLParser parser = new PListXMLParser();
        parser.initParser();
        PListXMLHandler handler = new PListXMLHandler();
        parser.setHandler(handler);
        parser.parse("<plist><dict><key>PageName</key><string>Contents</string><key>VisualStyle</key><integer>2</integer>"
                + "<key>Button</key><dict><key>Frame</key><string>{10,20,30,40}</string></dict></dict></plist>");

        PageLink link = new PageLink((Dict) handler.getPlist().getRootElement());

        assertEquals(2, link.getVirtualStyle());
        assertNotNull(link.getButtonProterty());
    }
}
