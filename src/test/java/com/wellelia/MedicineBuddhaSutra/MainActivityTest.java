/*
 * Robolectric tests that start MainActivity through its full lifecycle and check the title, page
 * number, page text, text size and note toggle it shows, and what it saves. The helpers read view
 * text, the "preFile" shared preferences, and the text size converted to sp. assertPage checks
 * that the displayed page number and the saved page index stay in step. Each test builds its own
 * activity, but one test launches twice so that the second launch reads what the first saved.
 */
package com.wellelia.MedicineBuddhaSutra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Launches the real MainActivity on the shipped book, as Android would. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Expected first-page text, including its \r\n and trailing \r, so the comparison catches any
     * change in line endings.
     */
    static final String PAGE1 = "如是我聞：一時，薄伽梵遊化諸國，至廣嚴城，住樂音樹下，與大苾芻眾八千人俱；菩薩摩訶薩三萬六千；\r\n"
            + "及國王、大臣、婆羅門、居士、天龍八部、人非人等，無量大眾，恭敬圍繞，而為說法。\r";

    static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static SharedPreferences prefs(MainActivity a) {
        return a.getSharedPreferences("preFile", Context.MODE_PRIVATE);
    }

    /**
     * getTextSize returns pixels; dividing by scaledDensity turns it back into sp, so 17 compares
     * as 17 whatever the screen density.
     */
    static float textSizeSp(MainActivity a) {
        TextView main = a.findViewById(R.id.textMain);
        return main.getTextSize() / a.getResources().getDisplayMetrics().scaledDensity;
    }

    static void click(MainActivity a, int id, int times) {
        for (int i = 0; i < times; i++) a.findViewById(id).performClick();
    }

    /**
     * The shown number is one-based and the saved pageIdx is zero-based, so page 2 expects 1; the
     * default of -1 makes a missing key fail.
     */
    static void assertPage(MainActivity a, String title, int number) {
        assertEquals(title, text(a, R.id.textBook));
        assertEquals(String.valueOf(number), text(a, R.id.textPage));
        assertEquals(number - 1, prefs(a).getInt("pageIdx", -1));
    }

    @Test
    public void firstLaunchShowsPageOneAndSavesDefaults() {
        MainActivity a = launch();
        System.out.println(text(a, R.id.textBook) + "  [" + text(a, R.id.textPage) + "]\n" + text(a, R.id.textMain));
        assertPage(a, "如是我聞", 1);
        assertEquals(PAGE1, text(a, R.id.textMain));
        // With no saved size, the first launch shows 17 sp and also writes it to the preferences.
        assertEquals(17f, textSizeSp(a), 0.01f);
        assertEquals(17f, prefs(a).getFloat("size", 0f), 0f);
    }

    @Test
    public void addNoteTogglesNoteGlyphsColourAndFont() {
        MainActivity a = launch();
        TextView main = a.findViewById(R.id.textMain);
        Typeface own = main.getTypeface();

        click(a, R.id.AddNote, 1);
        // Turning notes on puts one private-use code point before 薄 and another before 苾, turns
        // the button green and swaps the typeface; the second click must restore the exact text
        // and the same Typeface object.
        assertEquals(PAGE1.replace("薄", "\uF200薄").replace("苾", "\uF301苾"), text(a, R.id.textMain));
        assertEquals(Color.GREEN, ((ColorDrawable) a.findViewById(R.id.AddNote).getBackground()).getColor());
        assertNotSame(own, main.getTypeface());

        click(a, R.id.AddNote, 1);
        assertEquals(PAGE1, text(a, R.id.textMain));
        assertEquals(0xffaaaaaa, ((ColorDrawable) a.findViewById(R.id.AddNote).getBackground()).getColor());
        assertSame(own, main.getTypeface());
    }

    @Test
    public void textSizeStepsBySpWithinLimitsAndIsSaved() {
        MainActivity a = launch();
        click(a, R.id.BigWord, 1);
        assertEquals(18f, textSizeSp(a), 0.01f);
        assertEquals(18f, prefs(a).getFloat("size", 0f), 0f);
        click(a, R.id.SmallWord, 1);
        assertEquals(17f, textSizeSp(a), 0.01f);

        // Thirty clicks overshoot on purpose: the size stops at 40 sp and then at 12 sp, and the
        // clamped value is the one saved.
        click(a, R.id.BigWord, 30);
        assertEquals(40f, textSizeSp(a), 0.01f);
        assertEquals(40f, prefs(a).getFloat("size", 0f), 0f);
        click(a, R.id.SmallWord, 30);
        assertEquals(12f, textSizeSp(a), 0.01f);
        assertEquals(12f, prefs(a).getFloat("size", 0f), 0f);
    }

    @Test
    public void nextLaunchOpensOnSavedPageAndSize() {
        MainActivity a = launch();
        click(a, R.id.NextPg, 1);
        click(a, R.id.BigWord, 1);

        // A second activity built in the same test reads the page and size that the first one
        // saved.
        MainActivity b = launch();
        assertPage(b, "曼殊請法", 2);
        assertEquals(18f, textSizeSp(b), 0.01f);
    }

    @Test
    public void nextPageGoesToTheLastPageAndStaysThere() {
        MainActivity a = launch();
        click(a, R.id.NextPg, 1);
        assertPage(a, "曼殊請法", 2);
        click(a, R.id.NextPg, 2);
        assertPage(a, "琉璃世界", 4);
        assertEquals("佛告曼殊室利：「東方去此，過十殑伽沙等佛土，有世界名淨琉璃，"
                + "佛號藥師琉璃光如來、應正等覺、明行圓滿、善逝、世間解、無上士、調御丈夫、天人師、佛、薄伽梵。」\r",
                text(a, R.id.textMain));
        click(a, R.id.NextPg, 1);
        assertPage(a, "琉璃世界", 4);
    }

    @Test
    public void prevPageGoesBackAndStaysOnPageOne() {
        MainActivity a = launch();
        click(a, R.id.NextPg, 2);
        click(a, R.id.PrePg, 1);
        assertPage(a, "曼殊請法", 2);
        // The first click reaches page 1 and the second must not go below it.
        click(a, R.id.PrePg, 2);
        assertPage(a, "如是我聞", 1);
    }

    @Test
    public void bookHeadGoesBackToPageOne() {
        MainActivity a = launch();
        click(a, R.id.NextPg, 3);
        click(a, R.id.BookHead, 1);
        assertPage(a, "如是我聞", 1);
        assertEquals(PAGE1, text(a, R.id.textMain));
    }
}
