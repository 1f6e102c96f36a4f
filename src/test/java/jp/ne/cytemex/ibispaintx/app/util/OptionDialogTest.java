package jp.ne.cytemex.ibispaintx.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OptionDialogTest {
    private static void collectButtons(View view, List<Button> buttons) {
        if (view instanceof Button) {
            buttons.add((Button) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectButtons(((ViewGroup) view).getChildAt(i), buttons);
            }
        }
    }

    @Test
    public void tappedOptionRunsItsActionAndClosesTheDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> ran = new ArrayList<>();
        new OptionDialog()
                .addOption(new DialogOption().setText("Rename").setAction(() -> ran.add("rename")))
                .addOption(new DialogOption().setTextResId(jp.ne.paintx.app.R.string.Title_WeeklyRanking).setStyle(ButtonStyle.redBackCenterText).setAction(() -> ran.add("delete")))
                .addReplacement(new TextReplacement("Weekly", "Daily"))
                .show(activity);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        List<Button> buttons = new ArrayList<>();
        collectButtons(dialog.findViewById(android.R.id.custom), buttons);
        assertEquals(2, buttons.size());
        assertEquals("Rename", buttons.get(0).getText().toString());
        assertEquals("Daily Ranking", buttons.get(1).getText().toString());

        buttons.get(1).performClick();
        assertEquals(List.of("delete"), ran);
        assertFalse(dialog.isShowing());
    }
}
