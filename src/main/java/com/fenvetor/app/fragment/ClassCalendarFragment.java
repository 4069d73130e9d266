/*
 * Fragment that loads the server's ClassCalendar/index page into the shared WebView host.
 */
package com.fenvetor.app.fragment;

public class ClassCalendarFragment extends AbstractFragmentNew {
    public ClassCalendarFragment() {
        Controller = "ClassCalendar";
        Action = "index";
    }
}
