/*
 * Plays flashcard and quiz sets through MainActivity: selecting a page, tapping a set card,
 * confirming in the FlashcardSetDialog tagged "set_manager", then answering cards in the player
 * fragment tagged "page_player". That fragment holds the current card or result view in
 * frame_layout. Setup makes items 1, 5 and 8 favourites, so the favourite sets hold three cards.
 * Delays in the player are passed with idle, which moves the looper clock forward by the given
 * seconds.
 */
package com.bravolor.mainmodel.helper.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.resources.Id;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.helper.AppSettings;
import com.bravolor.mainmodel.helper.Bookmark;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.tts.TtsPlayer;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TrainingTest {

    private MainActivity activity;
    private DatabaseHelper db;

    @Before
    public void start() {
        // Registers US English with the shadow text-to-speech, and creates and shuts down a
        // player, before the activity is built.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        TtsPlayer.create("en-US", "es-ES", null).shutdown();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        db = DatabaseHelper.getInstance(activity, null);
        for (int id : new int[]{1, 5, 8}) db.toggleFavorite(id, true);
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        // One second of idling lets delayed work posted by the click run before the next read.
        idle(1);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private Fragment find(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Opens the page and one of its cards; returns the set dialog's view. */
    private View openSet(int page, int card) {
        activity.onPageSelected(page);
        click(find("page_" + page).getView(), card);
        // The set dialog's decor view is returned so its fields and buttons can be found by id.
        return ((FlashcardSetDialog) find("set_manager")).getDialog().getWindow().getDecorView();
    }

    private View player() {
        return find("page_player").getView();
    }

    private View card() {
        // The child fragment in frame_layout is the current card or, after the last card, the
        // result view.
        return find("page_player").getChildFragmentManager().findFragmentById(Id.frame_layout).getView();
    }

    private static List<Float> values(View result) {
        List<Float> values = new ArrayList<>();
        // Reads the pie chart's entry values in order, so a test can compare the result counts.
        for (PieEntry e : result.<PieChart>findViewById(Id.chart).getData().getDataSet().getEntries()) values.add(e.getValue());
        return values;
    }

    @Test
    public void flashcardsRunAFavouriteSetToItsResult() {
        View dialog = openSet(10, Id.favorite_set_card_view);
        assertEquals("Dynamic: Favourites", text(dialog, Id.set_name));
        assertEquals("Max: 3", text(dialog, Id.max_count));
        click(dialog, Id.button1);

        assertEquals("1/3", text(player(), Id.progress_count));
        assertEquals("bread", text(card(), Id.card_text));
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow never calls onInit by itself, so the test fires it. After that, the current
        // card's title is spoken.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("bread", shadowOf(tts).getLastSpokenText());
        click(player(), Id.open_button);
        assertTrue(text(card(), Id.card_text).startsWith("Spanish: pan."));
        assertEquals(View.VISIBLE, player().findViewById(Id.buttons_panel_2).getVisibility());
        click(player(), Id.positive_button);
        assertEquals("horse", text(card(), Id.card_text));
        assertEquals("horse", shadowOf(tts).getLastSpokenText());
        // Next moves on without the open and answer buttons, so the set reaches 3/3.
        click(player(), Id.next_button);
        assertEquals("3/3", text(player(), Id.progress_count));
        click(player(), Id.open_button);
        click(player(), Id.negative_button);

        assertEquals(List.of(2f, 1f), values(card()));
        // The chart holds 2 and 1, and the center text is 2 of 3, which is 66.67%.
        assertEquals("66.67%", card().<PieChart>findViewById(Id.chart).getCenterText().toString());
        // Three seconds pass before the try-again button is pressed.
        idle(3);
        click(player(), Id.try_again_button);
        assertEquals("1/3", text(player(), Id.progress_count));
        assertEquals("bread", text(card(), Id.card_text));

        activity.onBackPressed();
        // The back press opens a confirmation dialog. Its button1 is pressed, and after three
        // seconds the third button panel is shown.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idle(3);
        assertEquals(View.VISIBLE, player().findViewById(Id.buttons_panel_3).getVisibility());
        // Try-others closes the player and leaves page 10 visible.
        click(player(), Id.try_others_button);
        assertNull(find("page_player"));
        assertTrue(find("page_10").isVisible());
    }

    @Test
    public void eachSetCardPreviewsAndStartsItsSource() {
        Bookmark folder = new Bookmark();
        folder.name = "Trip";
        // Folder Trip holds item 14, and item 2 is viewed, so the bookmark set starts on "house"
        // and the history set has a maximum of 1.
        db.addBookmarkItem((int) db.insertBookmark(folder), 14);
        db.recordViewedItem(2);

        View dialog = openSet(10, Id.bookmark_set_card_view);
        assertEquals(2, dialog.<androidx.recyclerview.widget.RecyclerView>findViewById(Id.recycler_view).getAdapter().getItemCount());
        click(dialog, Id.button1);
        assertEquals("house", text(card(), Id.card_text));

        dialog = openSet(10, Id.history_set_card_view);
        assertEquals("Max: 1", text(dialog, Id.max_count));
        click(dialog, Id.button1);
        assertEquals("caterpillar", text(card(), Id.card_text));

        dialog = openSet(10, Id.random_set_card_view);
        // Choosing spinner position 2 starts a ten-card random set whose first card has language
        // 1.
        dialog.<Spinner>findViewById(Id.language_compat_spinner).setSelection(2);
        click(dialog, Id.button1);
        assertEquals("1/10", text(player(), Id.progress_count));
        assertTrue(db.findItemByTitle(text(card(), Id.card_text), false, false).language == 1);
    }

    @Test
    public void aCreatedSetOpensInPreviewAndStarts() {
        // Page 5 is hidden before the set is created, and the history source layout still appears
        // for spinner position 2.
        AppSettings.setPageVisibility(activity, 5, false);
        activity.onPageSelected(10);
        click(find("page_10").getView(), Id.create_new_set);
        View dialog = ((FlashcardSetDialog) find("set_manager")).getDialog().getWindow().getDecorView();
        dialog.<Spinner>findViewById(Id.source_compat_spinner).setSelection(2);
        idle(1);
        assertEquals(View.VISIBLE, dialog.findViewById(Id.history_source_layout).getVisibility());
        dialog.<Spinner>findViewById(Id.source_compat_spinner).setSelection(1);
        dialog.<TextView>findViewById(Id.set_title).setText("Mine");
        dialog.<TextView>findViewById(Id.set_count).setText("2");
        // Button2 saves the new set and reopens the dialog in preview, where the set name is
        // shown.
        click(dialog, Id.button2);

        dialog = ((FlashcardSetDialog) find("set_manager")).getDialog().getWindow().getDecorView();
        assertEquals("Mine", text(dialog, Id.set_name));
        click(dialog, Id.button1);
        assertEquals("Mine", text(player(), Id.set_title));
        assertEquals("1/2", text(player(), Id.progress_count));
        assertEquals("bread", text(card(), Id.card_text));
    }

    private void answer(boolean right) {
        View question = card();
        // The title of the current Section's item decides which choice counts as right.
        String title = db.loadItem(((Section) find("page_player").getChildFragmentManager().findFragmentById(Id.frame_layout)).item.id, false, false).title;
        for (int id : new int[]{Id.choice_1, Id.choice_2, Id.choice_3, Id.choice_4}) {
            // Clicks the first choice whose text matches the title when right is true, or differs
            // from it when false.
            if (text(question, id).equals(title) == right) {
                question.findViewById(id).performClick();
                break;
            }
        }
        // Two seconds let the quiz move to the next question without a click, as its
        // automatic-next option is shown on page 12.
        idle(2);
    }

    @Test
    public void quizAnswersGoOnByThemselvesToTheResult() {
        View dialog = openSet(12, Id.favorite_set_card_view);
        assertEquals(View.VISIBLE, dialog.findViewById(Id.automatically_next_question_layout).getVisibility());
        click(dialog, Id.button1);

        assertEquals("1/3", text(player(), Id.progress_count));
        assertTrue(text(card(), Id.question_text).startsWith("Spanish: pan."));
        answer(true);
        assertEquals("2/3", text(player(), Id.progress_count));
        answer(false);
        answer(true);

        // Right, wrong and right answers give 2 and 1 on the chart.
        assertEquals(List.of(2f, 1f), values(card()));
        idle(3);
        click(player(), Id.try_again_button);
        assertEquals("1/3", text(player(), Id.progress_count));
    }
}
