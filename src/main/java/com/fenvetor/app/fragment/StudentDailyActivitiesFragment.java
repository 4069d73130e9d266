/*
 * Fragment that loads the server's StudentDailyActivities/index page into the shared WebView host.
 */
package com.fenvetor.app.fragment;

public class StudentDailyActivitiesFragment extends AbstractFragmentNew {
    public StudentDailyActivitiesFragment() {
        Controller = "StudentDailyActivities";
        Action = "index";
    }
}
