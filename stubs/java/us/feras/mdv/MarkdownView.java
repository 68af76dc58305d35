// Stand-in for us.feras.mdv.MarkdownView (not served): a WebView that renders markdown to HTML with org.commonmark.
package us.feras.mdv;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

public class MarkdownView extends WebView {

    public MarkdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the markdown as HTML, styled by the stylesheet at cssFileUrl. */
    public void loadMarkdown(String txt, String cssFileUrl) {
        String body = HtmlRenderer.builder().build().render(Parser.builder().build().parse(txt));
        String html = "<html><head><link rel='stylesheet' type='text/css' href='" + cssFileUrl + "' /></head><body>"
                + body + "</body></html>";
        loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
    }
}
