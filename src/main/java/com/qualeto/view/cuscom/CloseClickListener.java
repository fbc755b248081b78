/*
 * Closes the goods card on click, which runs the popup's onDismiss.
 */
package com.qualeto.view.cuscom;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
    final SearchPopupWindow popup;

    CloseClickListener(SearchPopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View view) {
        this.popup.dismiss();
    }
}
