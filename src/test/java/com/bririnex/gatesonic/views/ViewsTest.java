/*
 * Checks two views of this package on a plain Activity's context: PinCodeTextWatcher keeps an
 * EditText to digits only, at most four, and the package's own Switch toggles its checked state on
 * each click.
 */
package com.bririnex.gatesonic.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    @Test
    public void pinFieldKeepsOnlyTheFirstFourDigits() {
        EditText pin = new EditText(Robolectric.buildActivity(Activity.class).setup().get());
        pin.addTextChangedListener(new PinCodeTextWatcher(pin));
        // From "1a2-3" the letter and dash are dropped, leaving "123".
        pin.setText("1a2-3");
        assertEquals("123", pin.getText().toString());
        // Appending gives "123456", which is cut to "1234", and the cursor ends after the fourth
        // digit.
        pin.append("456");
        assertEquals("1234", pin.getText().toString());
        assertEquals(4, pin.getSelectionStart());
    }

    @Test
    public void switchFlipsOnEachTap() {
        // Switch resolves to this package's class, since android.widget.Switch is not imported.
        Switch soundMode = new Switch(Robolectric.buildActivity(Activity.class).setup().get());
        assertFalse(soundMode.isChecked());
        soundMode.performClick();
        assertTrue(soundMode.isChecked());
        soundMode.performClick();
        assertFalse(soundMode.isChecked());
    }
}
