package com.fenvetor.app.helper;

import com.syvivia.common.baseclasses.CancelableCallback;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Both callbacks are empty, so results and errors are ignored.
 */
class FileUploadHelper$4 extends CancelableCallback {
    @Override
    public void onSuccess(Object result,
                          Response response) {

    }

    @Override
    public void onFailure(RetrofitError error) {

    }
}
