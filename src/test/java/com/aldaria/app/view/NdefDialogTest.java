/*
 * Checks that button labels given to NdefDialog before show() appear on its yes and no buttons
 * once the dialog is shown. The listeners are null, so only the labels are tested.
 */
package com.aldaria.app.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.Button;

import com.vlawatch.citya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NdefDialogTest {

    @Test
    public void labelsSetBeforeShowAreOnTheButtons() {
        // The dialog is built on an activity that Robolectric has created and set up.
        NdefDialog dialog = new NdefDialog(Robolectric.buildActivity(Activity.class).setup().get());
        dialog.setYesClickListener("Save", null);
        dialog.setNoClickListener("Skip", null);
        dialog.show();
        assertEquals("Save", ((Button) dialog.findViewById(R.id.yes)).getText().toString());
        assertEquals("Skip", ((Button) dialog.findViewById(R.id.no)).getText().toString());
    }
}
