/*
 * Exercises the icon picker as the budget editor reaches it from a category. The editor starts the
 * picker for a result, and the picked icon path and colour position come back in the result
 * intent. Feeding that result to the editor recolours the category's icon. Position 0 is a no-icon
 * cell, so every count includes one entry more than the icons it matches, and a premium icon opens
 * the premium screen instead of returning.
 */
package com.ixvofen.upsave.ui.iconpicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.PictureDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvofen.upsave.R;
import com.ixvofen.upsave.Utils;
import com.ixvofen.upsave.ui.budget.BudgetTestCase;
import com.ixvofen.upsave.ui.budget.edit.EditBudgetActivity;
import com.ixvofen.upsave.ui.premium.PremiumActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Calendar;

public class IconPickerActivityTest extends BudgetTestCase {
    EditBudgetActivity editor;
    IconPickerActivity picker;
    /**
     * The intent the editor started for a result, kept so the picker's result can be delivered
     * back against it.
     */
    Intent started;

    RecyclerView icons() {
        return picker.findViewById(R.id.list);
    }

    /** Opens the picker from the first category's icon in the budget editor. */
    void openPicker() {
        // One category is planned so the editor list has a row 0 to open the picker from.
        plan(1000, category("Food", 300));
        Intent intent = new Intent(context, EditBudgetActivity.class)
                .putExtra("month", now.get(Calendar.MONTH)).putExtra("year", now.get(Calendar.YEAR));
        editor = Robolectric.buildActivity(EditBudgetActivity.class, intent).setup().get();
        // The editor fills its list asynchronously, so the click waits until a category row's icon
        // view exists.
        await(() -> editor.findViewById(R.id.list).findViewById(R.id.iconColor) != null);
        row(editor.findViewById(R.id.list), 0).findViewById(R.id.iconColor).performClick();
        started = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(IconPickerActivity.class.getName(), started.getComponent().getClassName());
        picker = Robolectric.buildActivity(IconPickerActivity.class, started).setup().get();
        // Fourteen entries is the unfiltered list with the no-icon cell included.
        await(() -> icons().getAdapter().getItemCount() == 14);
    }

    @Test
    public void pickedIconAndColourGoBackToTheCategory() {
        openPicker();
        // each icon cell shows a picture drawn from that icon's SVG (48 x 48)
        for (int i = 1; i < icons().getChildCount(); i++) {
            ImageView cell = icons().getChildAt(i).findViewById(R.id.icon);
            await(() -> cell.getDrawable() instanceof PictureDrawable);
            assertEquals(48, cell.getDrawable().getIntrinsicWidth());
        }
        ((EditText) picker.findViewById(R.id.search)).setText("Co");
        // Searching Co leaves the no-icon cell plus two matches, and the coffee icon is at
        // position 1.
        await(() -> icons().getAdapter().getItemCount() == 3);
        row(picker.findViewById(R.id.colorList), 3).findViewById(R.id.circle).performClick();
        row(icons(), 1).performClick();
        ShadowActivity picked = shadowOf(picker);
        assertEquals(Activity.RESULT_OK, picked.getResultCode());
        Intent result = picked.getResultIntent();
        assertEquals("food/coffee.svg", result.getStringExtra(IconPickerActivity.ARG_ICON_URL));
        // The colour comes back as the position clicked in the colour list above, 3.
        assertEquals(3, result.getIntExtra(IconPickerActivity.ARG_COLOR_POS, -1));

        shadowOf(editor).receiveResult(started, Activity.RESULT_OK, result);
        row(editor.findViewById(R.id.list), 0);
        // Lets the editor's delayed updates run before the recoloured row is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        CardView icon = row(editor.findViewById(R.id.list), 0).findViewById(R.id.iconColor);
        assertEquals(Utils.getColorAtIndex(context, 3).intValue(), icon.getCardBackgroundColor().getDefaultColor());
    }

    @Test
    public void noIconReturnsOnlyTheColour() {
        openPicker();
        row(icons(), 0).performClick();
        // The no-icon cell leaves out the icon extra, and with no colour picked the colour
        // position is 0.
        assertEquals(false, shadowOf(picker).getResultIntent().hasExtra(IconPickerActivity.ARG_ICON_URL));
        assertEquals(0, shadowOf(picker).getResultIntent().getIntExtra(IconPickerActivity.ARG_COLOR_POS, -1));
    }

    @Test
    public void premiumIconOpensPremiumForAUserWhoIsNot() {
        openPicker();
        ((EditText) picker.findViewById(R.id.search)).setText("diamond");
        await(() -> icons().getAdapter().getItemCount() == 2);
        row(icons(), 1).performClick();
        Intent premium = shadowOf(picker).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), premium.getComponent().getClassName());
        // The premium screen receives feature 2 in its extra, and the picker is not closed.
        assertEquals(2, premium.getIntExtra("feature", 0));
        assertFalse(picker.isFinishing());

        // the premium icon's cell, reused for the no-icon cell, loses its premium badge
        IconAdapter.ExerciseImagesViewHolder diamond = (IconAdapter.ExerciseImagesViewHolder) icons().findViewHolderForAdapterPosition(1);
        assertEquals(View.VISIBLE, diamond.itemView.findViewById(R.id.premium).getVisibility());
        // Binding position 0 into the diamond's holder shows that the adapter hides the badge on
        // rebind instead of leaving the old one visible.
        picker.adapter.bindViewHolder(diamond, 0);
        assertEquals(View.GONE, diamond.itemView.findViewById(R.id.premium).getVisibility());
    }
}
