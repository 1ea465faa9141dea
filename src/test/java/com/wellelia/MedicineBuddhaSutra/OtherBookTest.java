/*
 * Runs MainActivity on a book given as a string, to check the error messages and note-marker
 * handling. The OtherBook shadow answers every openRawResource call with the static book text
 * encoded as UTF-8, whatever id is asked for. launchWith sets that text and then launches, so it
 * must be set before the activity reads its book.
 */
package com.wellelia.MedicineBuddhaSutra;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowResources;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Launches MainActivity with another book in place of res/raw/book. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OtherBookTest.OtherBook.class)
public class OtherBookTest {

    /**
     * Shared by the shadow and the tests; it is read only when the activity opens its raw
     * resource.
     */
    static String book;

    @Implements(Resources.class)
    public static class OtherBook extends ShadowResources {
        @Implementation
        protected InputStream openRawResource(int id) {
            return new ByteArrayInputStream(book.getBytes(StandardCharsets.UTF_8));
        }
    }

    static MainActivity launchWith(String text) {
        book = text;
        return MainActivityTest.launch();
    }

    static String shownFor(String text) {
        return MainActivityTest.text(launchWith(text), R.id.textMain);
    }

    @Test
    public void emptyBookOrMoreThan35PagesShowsAnError() {
        // An empty book shows a read error. 36 one-line pages show a different error, while 35
        // pages are accepted and the first page's "x" shows with its \r.
        assertEquals("資料讀取錯誤!", shownFor(""));
        assertEquals("錯誤!", shownFor(">{t}\r\n".repeat(36) + "<"));
        assertEquals("x\r", shownFor(">{t}x\r\n" + ">{t}\r\n".repeat(34) + "<"));
    }

    @Test
    public void noteIndexPastItsTableShowsQuestionMark() {
        // With notes off the markers are dropped, leaving "abcd\r". With notes on, +UC11 and +UD33
        // become private-use glyphs, while +UC12 and +UD34 show "?".
        MainActivity a = launchWith(">{t}+UC11a+UC12b+UD33c+UD34d\r\n<");
        assertEquals("abcd\r", MainActivityTest.text(a, R.id.textMain));
        MainActivityTest.click(a, R.id.AddNote, 1);
        assertEquals("\uF211a?b\uF333c?d\r", MainActivityTest.text(a, R.id.textMain));
    }
}
