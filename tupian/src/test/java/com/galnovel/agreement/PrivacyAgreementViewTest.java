/*
 * Builds PrivacyAgreementView in each mode and checks its first two children. Both are text views,
 * only one is visible, and both have the app name filled in with no placeholder left.
 */
package com.galnovel.agreement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrivacyAgreementViewTest {
    /**
     * shown is the index of the one visible child; mode "1" shows child 0 and mode "0" shows child
     * 1.
     */
    private void check(String mode, int shown) {
        PrivacyAgreementView view = new PrivacyAgreementView(RuntimeEnvironment.getApplication(), mode);
        for (int i = 0; i < 2; i++) {
            TextView text = (TextView) view.getChildAt(i);
            assertEquals(i == shown ? View.VISIBLE : View.GONE, text.getVisibility());
            // The literal xxxxxx must not remain in either text, visible or not.
            assertFalse(text.getText().toString().contains("xxxxxx"));
            assertTrue(text.getText().toString().contains("图片搜索"));
        }
    }

    @Test
    public void modeOneShowsTheAgreementAndOtherModesThePolicy() {
        check("1", 0);
        check("0", 1);
    }
}
