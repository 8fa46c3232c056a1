/*
 * Checks that the consent layout's radio group keeps one button checked, whether a button is
 * checked by id or clicked. It also checks that the change listener hears each real change once
 * and hears nothing for a repeat.
 */
package consent.dcmc.co.kr.customView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import consent.dcmc.co.kr.R;

/** The consent screen's radio group, whose buttons sit in nested rows. */
@RunWith(RobolectricTestRunner.class)
public class CustomRadioGroupTest {
    @Test
    public void oneButtonStaysCheckedAcrossRowsAndTheListenerIsTold() {
        View screen = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.activity_consent, null);
        CustomRadioGroup group = screen.findViewById(R.id.radioGrop1);
        RadioButton first = screen.findViewById(R.id.btnRadio2);
        RadioButton other = screen.findViewById(R.id.btnRadio4);
        List<Integer> told = new ArrayList<>();
        // Collects, in order, each id the listener is handed.
        group.setOnCheckedChangeListener((g, id) -> told.add(id));

        group.check(R.id.btnRadio2);
        other.performClick();
        // A repeat check of the button that is already checked: check(btnRadio2) adds btnRadio2,
        // the click adds btnRadio4, and this call must add nothing, since the expected list holds
        // two ids.
        group.check(R.id.btnRadio4);

        assertFalse(first.isChecked());
        assertTrue(other.isChecked());
        assertEquals(List.of(R.id.btnRadio2, R.id.btnRadio4), told);
    }
}
