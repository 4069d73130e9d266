/*
 * Fragment that loads the server's SuggestionEvalBenchmark/index page into the shared WebView
 * host.
 */
package com.fenvetor.app.fragment;

public class FeedBackFragment extends AbstractFragmentNew {
    public FeedBackFragment() {
        Controller = "SuggestionEvalBenchmark";
        Action = "index";
    }
}
