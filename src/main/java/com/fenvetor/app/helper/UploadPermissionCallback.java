package com.fenvetor.app.helper;

import com.fxn.utility.PermUtil;
import com.syvivia.common.model.namevalue;

import java.util.List;

/**
 * The upload helper's answer to a permission check (kind 10): granted runs the waiting picker,
 * refused before offers the settings.
 */
public class UploadPermissionCallback implements PermUtil.PermissionCallback {
    public final int kind;
    public final Object owner;

    public UploadPermissionCallback(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onResult(int status, List<namevalue> missing) {
        if (kind != 10)
            return;
        if (status == 0)
            FileUploadHelper.pendingAction.run();
        else if (status == 2)
            ((FileUploadHelper) owner).SetPermission(PermUtil.permissionStr);
    }
}
