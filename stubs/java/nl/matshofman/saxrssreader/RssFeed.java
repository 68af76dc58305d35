// Stand-in for nl.matshofman.saxrssreader.RssFeed (not served): the items of an RSS 2.0 channel.
package nl.matshofman.saxrssreader;

import java.util.ArrayList;

public class RssFeed {
    private final ArrayList<RssItem> rssItems = new ArrayList<>();

    public ArrayList<RssItem> getRssItems() {
        return rssItems;
    }

    void addRssItem(RssItem rssItem) {
        rssItems.add(rssItem);
    }
}
