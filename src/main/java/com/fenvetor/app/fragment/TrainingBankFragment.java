/*
 * Fragment that loads the server's TrainingBank/index page into the shared WebView host.
 */
package com.fenvetor.app.fragment;

public class TrainingBankFragment extends AbstractFragmentNew {
    public TrainingBankFragment() {
        Controller = "TrainingBank";
        Action = "index";
    }

}
