/*
 * Builds BackgroundView from an attribute set that already carries android:background, then gives
 * it a new background drawable. The test expects that drawable on the child view R.id.image rather
 * than on the wrapper itself.
 */
package com.tencent.qqpimsecureglobal.uilib.components;

import static org.junit.Assert.assertSame;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.tencent.qqpimsecureglobal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tcs.DesktopUtils;

/** The logo wrapper of the UI library. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundViewTest {

    @Test
    public void madeFromXmlWithABackgroundThenGivenALogoBackground() {
        Application app = RuntimeEnvironment.getApplication();
        // DesktopUtils needs the context before the view is built.
        DesktopUtils.setContext(app);
        BackgroundView view = new BackgroundView(app, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.background, "@android:color/black").build());
        Drawable logo = new ColorDrawable(0xFF00FF00);
        view.setBackgroundDrawable(logo);
        // assertSame checks identity, so the drawable must be passed on as the same object and not
        // copied.
        assertSame(logo, view.findViewById(R.id.image).getBackground());
    }
}
