package androidx.constraintlayout.core.state;

import com.fenvetor.app.helper.FileUploadHelper;
import com.fxn.utility.PermUtil;
import com.syvivia.common.model.namevalue;

import java.util.List;

/**
 * The upload helper's answer to a permission check (kind 10): granted runs the waiting picker,
 * refused before offers the settings.
 */
public class a_2 implements PermUtil.PermissionCallback {
    public final int kind;
    public final Object owner;

    public a_2(int kind, Object owner) {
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
