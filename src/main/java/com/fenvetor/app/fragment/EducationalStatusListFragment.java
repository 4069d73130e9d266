/*
 * Fragment that loads the server's educationalstatus/educationalstatus page, a different action of
 * the same controller.
 */
package com.fenvetor.app.fragment;

public class EducationalStatusListFragment extends AbstractFragmentNew {
    public EducationalStatusListFragment() {
        Controller = "educationalstatus";
        Action = "educationalstatus";
    }
}
