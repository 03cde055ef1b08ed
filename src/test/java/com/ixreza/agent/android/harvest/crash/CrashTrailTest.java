/*
 * Robolectric test that fires several instrumentation hooks, some with null or empty arguments. It
 * checks that none of them throws, that each adds one breadcrumb string to CrashTrail, and that
 * Statistics keeps the member id it was given.
 */
package com.ixreza.agent.android.harvest.crash;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.BitmapFactory;
import android.view.View;

import com.ixreza.agent.android.harvest.Statistics;
import com.ixreza.agent.android.instrumentation.BitmapFactoryInstrumentation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashTrailTest {

    @Test
    public void hooksRecordBreadcrumbsAndMemberIdWithoutThrowing() {
        View button = new View(RuntimeEnvironment.getApplication());
        button.setId(0x7f0fffff);
        CrashTrail.getInstance().onClickEventEnter(button, CrashTrailTest.class);
        // A null view and class must not throw; the crumb is still added, with both parts empty.
        CrashTrail.getInstance().onClickEventEnter(null, null);
        CrashTrail.getInstance().onPageSelectedEnter(2, CrashTrailTest.class);
        // A null exception with an empty message still produces one crumb.
        Statistics.setUserException(null, "", null);
        BitmapFactoryInstrumentation.decodeFile("/no/such.png", new BitmapFactory.Options());
        Statistics.onMemberId("member-1");

        List<String> crumbs = CrashTrail.getInstance().getCrumbs();
        // Only the last five crumbs are compared because the CrashTrail singleton may already hold
        // crumbs from earlier tests; they end with decodeFile, which shows that onMemberId adds no
        // crumb.
        assertEquals(Arrays.asList("click CrashTrailTest ", "click  ", "page CrashTrailTest 2", "exception null:  null",
                "decodeFile /no/such.png"), crumbs.subList(crumbs.size() - 5, crumbs.size()));
        assertEquals("member-1", Statistics.getMemberId());
    }
}
