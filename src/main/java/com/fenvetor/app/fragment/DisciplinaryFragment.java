/*
 * Fragment that loads the server's disciplinary/index page into the shared WebView host.
 */
package com.fenvetor.app.fragment;

public class DisciplinaryFragment extends AbstractFragmentNew {
    public DisciplinaryFragment() {
        Controller = "disciplinary";
        Action = "index";
    }
}
