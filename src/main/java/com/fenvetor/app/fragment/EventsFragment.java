/*
 * Fragment that loads the server's StudentEventLog/index page into the shared WebView host.
 */
package com.fenvetor.app.fragment;

public class EventsFragment extends AbstractFragmentNew {
    public EventsFragment() {
        Controller = "StudentEventLog";
        Action = "index";
    }
}
