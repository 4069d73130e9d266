/*
 * Carries a success flag and message text returned for a server operation.
 */
package com.syvivia.common.model;

public class ServerMessage {
    public boolean IsSuccess;
    public String Message;

    public ServerMessage(boolean isSuccess, String message)
    {
        this.IsSuccess=isSuccess;
        this.Message=message;
    }
}
