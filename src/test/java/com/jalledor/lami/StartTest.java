/*
 * Checks what MainActivity does at start in three states. On a first run it shows a three-page
 * introduction whose enter button appears only on the last page and opens FirstUseActivity. With a
 * role stored, the splash leads straight to HomeActivity. When the app has no external storage,
 * its work directory goes under the internal files directory. Each test drives the main looper
 * through waitUntil while the server answers.
 */
package com.jalledor.lami;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.jalledor.lami.components.G;
import com.jalledor.lami.components.ui.FirstUseActivity;
import com.jalledor.lami.components.ui.HomeActivity;

import org.junit.Test;
import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class StartTest extends AppTestBase {

    @Test
    public void firstRunShowsTheIntroductionThenFirstUseSetup() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("版本: 0.4.4", ((TextView) main.findViewById(R.id.text_version)).getText().toString());

        waitUntil(() -> main.findViewById(R.id.splash_frame).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.splash_main).getVisibility());
        // By the time the introduction shows, G.data() reports neither a first run nor an upgrade.
        assertTrue(!G.data().isFirstRun() && !G.data().isUpgraded());

        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        View enter = main.findViewById(R.id.infirstview);
        assertEquals(View.GONE, enter.getVisibility());
        // Moving to index 2, the last of the three pages, is what makes the enter view visible.
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, enter.getVisibility());

        enter.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FirstUseActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void withARoleStoredTheStartOpensHome() throws Exception {
        // Marking the first run done and storing a default user makes the splash stay on and move
        // on to home, instead of showing the introduction.
        G.data().onFirstRun();
        G.data().setDefaultUser("310100", "上海", "31.2304,121.4737", "3");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ShadowActivity shadow = shadowOf(main);
        waitUntil(() -> main.isFinishing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.splash_main).getVisibility());
        Intent next = shadow.getNextStartedActivity();
        assertNotNull(next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withoutExternalStorageTheAppKeepsItsDataInItsOwnFiles() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // An anonymous LAMIApplication attached to the test application's base context returns no
        // external files directory, which forces the internal fallback.
        LAMIApplication noExternal = new LAMIApplication() {
            {
                attachBaseContext(app.getBaseContext());
            }

            @Override
            public File getExternalFilesDir(String type) {
                return null;
            }
        };
        // The running app's state is torn down first, so that onCreate rebuilds G from this
        // subclass. The server URLs are then set again on the rebuilt properties.
        G.onAppTerminate(app);
        noExternal.onCreate();
        assertEquals(app.getFilesDir(), G.props().DATA_DIR);
        G.props().SERVER_URL = server.baseUrl();
        G.props().IMAGE_URL = server.baseUrl();

        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> main.findViewById(R.id.splash_frame).getVisibility() == View.VISIBLE);
        // work/objects under the internal files directory shows that the data layer used DATA_DIR
        // with the work directory under it.
        assertTrue(new File(app.getFilesDir(), "work/objects").isDirectory());
    }
}
