/*
 * Drives two simple screens through Robolectric: the about page with the update log it opens, and
 * the in-app web page. The first test takes the intent the about page fires from its update-log
 * row, builds the next screen from it, and checks that the log markdown was rendered to plain
 * text. The second calls the web view's chrome and view clients directly through the shadow to
 * exercise progress display, link filtering and back navigation.
 */
package me.zhouzhuo810.memorizewords.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.ui.ScreenCase;

public class PagesTest extends ScreenCase {

    @Test
    public void aboutOpensTheRenderedUpdateLog() {
        AboutActivity about = start(AboutActivity.class);
        assertEquals("V 3.0.4", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        about.findViewById(R.id.civ_update_log).performClick();
        // Under Robolectric the click only records the intent on the shadow, so the next screen
        // has to be built by hand from that intent.
        Intent next = shadowOf(about).getNextStartedActivity();
        UpdateLogActivity log = Robolectric.buildActivity(UpdateLogActivity.class, next).setup().get();
        String text = ((TextView) log.findViewById(R.id.tv_markdown)).getText().toString();
        // The newest entry must come before the first-release entry, so the log reads newest
        // first; the text is passed as the message so a failure shows what was rendered.
        assertTrue(text, text.contains("更新日志") && text.indexOf("3.0.4") < text.indexOf("第一个版本"));
        assertFalse(text, text.contains("#"));
    }

    @Test
    public void webPageShowsTitleAndProgressRefusesStoreLinksAndGoesBack() {
        String page = server.base() + "/word?w=apple";
        WebActivity web = Robolectric.buildActivity(WebActivity.class,
                new Intent(app, WebActivity.class).putExtra("title", "词典").putExtra("url", page)).setup().get();
        TitleBar bar = web.findViewById(R.id.title_bar);
        assertEquals("词典", bar.getTvTitle().getText().toString());
        WebView view = web.findViewById(R.id.web_view);
        ShadowWebView shadow = shadowOf(view);
        assertEquals(page, shadow.getLastLoadedUrl());

        View progress = web.findViewById(R.id.pb_progress);
        // No page really loads, so the chrome client is called directly: 40 keeps the bar visible
        // and 100 hides it.
        shadow.getWebChromeClient().onProgressChanged(view, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadow.getWebChromeClient().onProgressChanged(view, 100);
        assertEquals(View.GONE, progress.getVisibility());

        // True means the web view keeps the package link from loading; the toast explains the
        // refusal and the last loaded URL stays the word page, while an ordinary link is loaded
        // and becomes the last URL.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(view, server.base() + "/app.apk"));
        assertEquals("本应用不支持应用分发，请自行去应用市场下载。", toast());
        assertEquals(page, shadow.getLastLoadedUrl());
        String link = server.base() + "/word?w=pear";
        shadow.getWebViewClient().shouldOverrideUrlLoading(view, link);
        assertEquals(link, shadow.getLastLoadedUrl());

        // The left title button goes back one page while history exists and only closes the screen
        // once there is none.
        shadow.setCanGoBack(true);
        bar.getLlLeft().performClick();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(web.isFinishing());
        shadow.setCanGoBack(false);
        bar.getLlLeft().performClick();
        assertTrue(web.isFinishing());
    }
}
