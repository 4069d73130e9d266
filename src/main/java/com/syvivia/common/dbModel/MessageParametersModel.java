/*
 * Plain holder of the contact ID and title used as message parameters; IsGroup starts false and
 * the constructor does not change it.
 */
package com.syvivia.common.dbModel;

import java.util.ArrayList;

public class MessageParametersModel {
    public boolean IsGroup = false;
    public String Contact_Id;
    public String Contact_Title;
    public MessageParametersModel (String contactId, String contactTitle, ArrayList<String> SelectedParticipants)
    {
        Contact_Id =contactId;
        Contact_Title = contactTitle;
    }
}
