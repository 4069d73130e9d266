/*
 * Sends an error message to the server on behalf of the current user, who is identified by the
 * token and role type stored in preferences. It also defines codes and message templates for known
 * error cases.
 */
package com.syvivia.common.service;

import android.content.Context;

import com.syvivia.common.baseclasses.CancelableCallback;
import com.syvivia.common.config.PrefManager;
import com.syvivia.common.utility.RestClient;

public class ErrorReporting {

    public final Context context;

    /**
     * Static, so shared by every instance. Nothing in this class reads or sets it.
     */
    public static boolean INSTALLNEWVERSION_FILEEXISTSONFOLDER_SENT= false;
    public static final int INSTALLNEWVERSION_FILEEXISTSONFOLDER_CODE= 101;
    public static final String INSTALLNEWVERSION_FILEEXISTSONFOLDER_MESSAGE= "can not install new apk version {version} and file exists on folder {path}";

    public static final int UPLOADFILE_RETROFITERROR_CODE = 413;
    public static final String UPLOADFILE_RETROFITERROR_CODE_MESSAGE = "can not upload file to server -> message is : {message}";

    public static final int NOTIFICATION_TOKEN_SEND_ERROR= 102;
    public static final String NOTIFICATION_TOKEN_SEND_ERROR_MESSAGE= "can not send fcm token  - fcmtoken is  {token}";


    public ErrorReporting(Context context) {

        this.context = context;
    }

    /**
     * Posts Message unchanged to the default host's /Mobile/SaveErrorsOfMobile endpoint with the
     * stored user token and role type. Braced placeholders in the templates are not filled here,
     * and the outcome goes to callback.
     */
    public void SendError(String Message , final CancelableCallback callback)
    {

         final PrefManager prefManager = new PrefManager(this.context);
        RestClient restClient = new RestClient(PrefManager.GetDefHostUrl() + "/Mobile/SaveErrorsOfMobile");
        String userToken = prefManager.UserToken();
        String roleType = prefManager.RoleType();
        restClient.getErrorSendingService().SaveError(userToken, roleType,Message, callback);
    }
}
