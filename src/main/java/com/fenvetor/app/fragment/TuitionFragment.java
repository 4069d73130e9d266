/*
 * Fragment that loads the server's Tuition/index page with pull-to-refresh enabled.
 */
package com.fenvetor.app.fragment;

public class TuitionFragment extends AbstractFragmentNew {
    public TuitionFragment() {
        Controller = "Tuition";
        Action = "index";
        ActiveSwipeRefresh = true;
    }
}
