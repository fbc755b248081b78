/*
 * Implements IUiListener by showing a toast for each outcome: the raw JSON on completion, the
 * error code, message and detail on error, and fixed text on cancel.
 */
package com.qualeto.util;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public final class QqListener implements IUiListener {
    @Override
    public final void onComplete(Object response) {
        // The cast requires the response to be a JSONObject.
        ToastUtil.showToast(((JSONObject)response).toString());
    }

    @Override
    public final void onError(UiError uiError) {
        ToastUtil.showToast("code:"+uiError.errorCode+", msg:"+uiError.errorMessage+", detail:"+uiError.errorDetail);
    }

    @Override
    public final void onCancel() {
        ToastUtil.showToast("onCancel");
    }
}
