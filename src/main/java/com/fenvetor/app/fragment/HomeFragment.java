/*
 * Fragment that loads the server's dashboard/index page with pull-to-refresh enabled.
 */
package com.fenvetor.app.fragment;

public class HomeFragment extends AbstractFragmentNew {
    public HomeFragment() {
        Controller = "dashboard";
        Action = "index";
        ActiveSwipeRefresh = true;
    }
}
