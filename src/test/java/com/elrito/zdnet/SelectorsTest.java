/*
 * Walks the topic and author selectors of the first run against the local news API server. Rows
 * are read from the laid-out children of each page's list after settling, so the checks see what
 * the user would see. Ticking, the search filter, the file the choice is saved to and a recreated
 * selector's restored ticks are checked in one run, because each step builds on the one before.
 */
package com.elrito.zdnet;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elrito.zdnet.model.VOs.TopicVO;

import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.holoeverywhere.app.AlertDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The topic and author selectors of the first run, filled from the news API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SelectorsTest {

    private static ListView list(Activity selector, int page) {
        // Each page's list is its second child; on the full topics page the first child is the
        // search field.
        return (ListView) ((SelectItemsActivity) selector).getViewAtPos(page).getChildAt(1);
    }

    /** The rows shown, each as its title with " +" when ticked. */
    private static List<String> rows(ListView list) {
        // Settled first so that rows from background loads have landed; only laid-out rows are
        // read.
        AppDriver.settle();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.itemCellTitle)).getText()
                    + (((CheckBox) row.findViewById(R.id.itemCellCheckbox)).isChecked() ? " +" : ""));
        }
        return rows;
    }

    private static void tap(ListView list, String title) {
        List<String> rows = rows(list);
        int i = rows.indexOf(title);
        // indexOf gives a child index, and the adapter position adds the first visible position:
        // child 2 with row 5 at the top is position 7.
        list.performItemClick(list.getChildAt(i), i + list.getFirstVisiblePosition(), i);
        AppDriver.settle();
    }

    @Test
    public void selectorsListTickAndFilterTheStandInsTopicsAndAuthors() throws Exception {
        Activity tutorial = AppDriver.launch();
        Activity topics = AppDriver.follow(tutorial);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        ViewPager pager = (ViewPager) topics.findViewById(R.id.pager_select_items);
        // The selector opens on page 1; page 0 lists only ticked items, so it stays empty until
        // something is ticked.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Arrays.asList(), rows(list(topics, 0)));
        assertEquals(Arrays.asList("Cloud", "Security", "Mobile", "Hardware", "Artificial Intelligence"),
                rows(list(topics, 1)));
        pager.setCurrentItem(2);
        ListView all = list(topics, 2);
        // The full list on page 2 is sorted by title, unlike page 1, and only its first four rows
        // are checked.
        assertEquals(Arrays.asList("Artificial Intelligence", "Cloud", "Hardware", "Mobile"),
                rows(all).subList(0, 4));
        tap(all, "Cloud");
        EditText search = (EditText) ((SelectItemsActivity) topics).getViewAtPos(2).getChildAt(0);
        // Upper-case "SEC" still finds Security, so the filter ignores case.
        search.setText("SEC");
        assertEquals(Arrays.asList("Security"), rows(all));
        tap(all, "Security");
        search.setText("");
        // The ticked row is found by its marked title, and tapping it again unticks Cloud.
        tap(all, "Cloud +");
        assertEquals(Arrays.asList("Artificial Intelligence", "Cloud"), rows(all).subList(0, 2));
        pager.setCurrentItem(0);
        assertEquals(Arrays.asList("Security +"), rows(list(topics, 0)));
        // The choice is written at once to topics.data as a serialized list, which holds only
        // Security, whose id is t2.
        try (ObjectInputStream in = new ObjectInputStream(topics.openFileInput("topics.data"))) {
            List<?> saved = (List<?>) in.readObject();
            assertEquals(1, saved.size());
            assertEquals("t2", ((TopicVO) saved.get(0)).getTopicId());
        }

        // A new selector from the same intent reads that file back and ticks Security on both
        // pages.
        Activity recreated = AppDriver.start(topics.getIntent());
        assertEquals(Arrays.asList("Security +"), rows(list(recreated, 0)));
        assertEquals(Arrays.asList("Cloud", "Security +"), rows(list(recreated, 1)).subList(0, 2));

        topics.findViewById(R.id.continue_button_activity).performClick();
        Activity authors = AppDriver.returnTo(tutorial, topics);
        assertEquals(Arrays.asList(), rows(list(authors, 0)));
        ListView allAuthors = list(authors, 1);
        assertEquals(Arrays.asList("Dale Whitcombe", "Lena Vos", "Mara Lindqvist", "Priya Raman"),
                rows(allAuthors).subList(0, 4));
        tap(allAuthors, "Lena Vos");
        // A new author selector likewise restores the ticked author from what the tap saved.
        assertEquals(Arrays.asList("Lena Vos +"), rows(list(AppDriver.start(authors.getIntent()), 0)));
    }
}
