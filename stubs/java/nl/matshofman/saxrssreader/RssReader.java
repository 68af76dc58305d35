// Stand-in for nl.matshofman.saxrssreader.RssReader (not served): reads an RSS 2.0 feed with SAX.
package nl.matshofman.saxrssreader;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

public class RssReader {

    public static RssFeed read(URL url) throws SAXException, IOException {
        RssHandler handler = new RssHandler();
        try (InputStream stream = url.openStream()) {
            SAXParserFactory.newInstance().newSAXParser().parse(stream, handler);
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        }
        return handler.feed;
    }

    private static class RssHandler extends DefaultHandler {
        final RssFeed feed = new RssFeed();
        private RssItem item;
        private final StringBuilder text = new StringBuilder();

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            if ("item".equals(qName)) {
                item = new RssItem();
            }
            text.setLength(0);
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            text.append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            if (item == null) {
                return;
            }
            String value = text.toString().trim();
            // Only an item's title, description and content:encoded are kept in this stub; channel
            // elements and item fields such as link and pubDate are dropped, whereas the library
            // records them.
            switch (qName) {
                case "title":
                    item.setTitle(value);
                    break;
                case "description":
                    item.setDescription(value);
                    break;
                case "content:encoded":
                    item.setContent(value);
                    break;
                case "item":
                    feed.addRssItem(item);
                    item = null;
                    break;
            }
            text.setLength(0);
        }
    }
}
