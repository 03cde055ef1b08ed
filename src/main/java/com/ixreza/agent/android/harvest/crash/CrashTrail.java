/*
 * Keeps the last 50 breadcrumb strings in one shared instance. The click and page hooks format a
 * line and hand it to record, which drops the oldest entry when full. getCrumbs returns a copy, so
 * a reader never sees later changes.
 */
package com.ixreza.agent.android.harvest.crash;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Breadcrumbs of what the user did last (clicks, pages), kept for a crash report. Never throws.
 */
public class CrashTrail {
    private static final int MAX_CRUMBS = 50;
    private static final CrashTrail INSTANCE = new CrashTrail();
    private final List<String> crumbs = new ArrayList<>();

    public static CrashTrail getInstance() {
        return INSTANCE;
    }

    public void onClickEventEnter(View view, Class<?> where) {
        String id = "";
        try {
            // A null view or one with no id gives a blank id; a resource lookup that throws is
            // caught below.
            id = view == null || view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException ignored) {
            // an id without a resource name stays blank
        }
        record("click " + (where == null ? "" : where.getSimpleName()) + " " + id);
    }

    public void onPageSelectedEnter(int position, Class<?> where) {
        record("page " + (where == null ? "" : where.getSimpleName()) + " " + position);
    }

    public synchronized void record(String crumb) {
        // At 50 entries the 51st crumb evicts the first, so the list never grows past MAX_CRUMBS.
        if (crumbs.size() == MAX_CRUMBS) {
            crumbs.remove(0);
        }
        crumbs.add(crumb);
    }

    public synchronized List<String> getCrumbs() {
        return new ArrayList<>(crumbs);
    }
}
