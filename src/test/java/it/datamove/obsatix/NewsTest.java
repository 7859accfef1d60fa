package it.datamove.obsatix;

import static it.datamove.obsatix.AppDriver.click;
import static it.datamove.obsatix.AppDriver.clickItem;
import static it.datamove.obsatix.AppDriver.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;

import it.pelnorel.preferences.PreferencesManager;

/** Job 10: News tile -> comune -> the server's news of that comune -> detail with text, image and attachment. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @Test
    public void newsOfAComuneAndTheirDetail() {
        Activity news = AppDriver.openTile(R.id.b8);
        clickItem(news.findViewById(R.id.list), "Comune di Borgo Verde");
        ListView list = news.findViewById(R.id.list);
        AppDriver.waitFor("the news", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // news 1 (Borgo Verde), 3 (every comune), 4 (Borgo Verde and Monte Alto); not news 2 (Castel Fiume)
        assertEquals(3, list.getAdapter().getCount());
        // the newest news' time, to the second (noon, not midnight), is kept for the home's count of new news
        assertEquals(LocalDateTime.parse("2026-11-20T12:00:00").atZone(ZoneId.systemDefault()).toEpochSecond(),
                PreferencesManager.readInt(news, news.getPackageName() + "_profile", "lastnews", -1));
        clickItem(list, "Nuovo calendario di raccolta");

        Activity detail = next(news);
        List<String> texts = AppDriver.texts(detail);
        assertTrue(texts.toString(), texts.contains("Nuovo calendario di raccolta"));
        assertTrue(texts.toString(), texts.contains("documento.pdf"));
        WebView testo = detail.findViewById(R.id.testo);
        assertTrue(shadowOf(testo).getLastLoadDataWithBaseURL().data.contains("<b>1 dicembre</b>"));
        ImageView image = detail.findViewById(R.id.image);
        AppDriver.waitFor("the news image, 320 x 200 (the placeholder is square)", () -> image.getDrawable() != null
                && Math.abs(image.getDrawable().getIntrinsicWidth() * 200 - image.getDrawable().getIntrinsicHeight() * 320) <= 320);

        click(((ViewGroup) detail.findViewById(R.id.allegati)).getChildAt(0));
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://recycling-api.example/files/documento.pdf", view.getDataString());
    }

    /** The list reuses a row as it scrolls: a news without images keeps the app's icon, whatever the row loaded before. */
    @Test
    public void aRowReusedForANewsWithoutImagesKeepsTheIcon() {
        Activity news = AppDriver.openTile(R.id.b8);
        clickItem(news.findViewById(R.id.list), "Comune di Borgo Verde");
        ListView list = news.findViewById(R.id.list);
        AppDriver.waitFor("the news", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        RequestManager images = Glide.with(news);
        images.pauseRequests(); // the images wait, as on a slow network
        View row = list.getAdapter().getView(0, null, list); // news 1, with its image
        list.getAdapter().getView(2, row, list); // news 4, without images
        images.resumeRequests();
        AppDriver.idle();
        assertTrue(AppDriver.texts(row).contains("Raccolta sospesa per la festa patronale"));
        Drawable icon = ((ImageView) row.findViewById(R.id.image)).getDrawable();
        assertEquals(icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
    }
}
