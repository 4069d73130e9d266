/*
 * Fragment that loads the server's educationalstatus/index page into the shared WebView host.
 */
package com.fenvetor.app.fragment;

public class EducationalStatusFragment extends AbstractFragmentNew {
    public EducationalStatusFragment() {
        Controller = "educationalstatus";
        Action = "index";
    }
}
