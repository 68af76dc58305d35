// Stand-in for nl.matshofman.saxrssreader.RssItem (not served): one <item> of an RSS 2.0 feed.
package nl.matshofman.saxrssreader;

public class RssItem {
    private String title;
    private String description;
    private String content;

    public String getTitle() {
        return title;
    }

    void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    void setDescription(String description) {
        this.description = description;
    }

    /** The item's content:encoded, or null when it has none. */
    public String getContent() {
        return content;
    }

    void setContent(String content) {
        this.content = content;
    }
}
