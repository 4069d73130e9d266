/*
 * Fragment that loads the server's Quiz/index page into the shared WebView host.
 */
package com.fenvetor.app.fragment;

public class QuizFragment extends AbstractFragmentNew {
    public QuizFragment() {
        Controller = "Quiz";
        Action = "index";
    }
}
