/*
 * Fragment that loads the server's survey/index page into the shared WebView host.
 */
package com.fenvetor.app.fragment;

public class SurveyFragment extends AbstractFragmentNew {
    public SurveyFragment() {
        Controller = "survey";
        Action = "index";
    }

}
