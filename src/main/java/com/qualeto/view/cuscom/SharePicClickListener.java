/*
 * Handles taps on a picture's selection mark, keeping at most one picture selected in the dialog's
 * shared state and telling EventBus subscribers which one was chosen.
 */
package com.qualeto.view.cuscom;

import android.view.View;

import com.qualeto.util.Payload;

import org.greenrobot.eventbus.EventBus;

final class SharePicClickListener implements View.OnClickListener {

  final SharePicAdapter adapter;
  final int position;

  SharePicClickListener(SharePicAdapter adapter, int position) {
    this.adapter = adapter;
    this.position = position;
  }

  @Override
  public final void onClick(View v) {
    this.adapter.dialog.selectedPosition = position;
    for (int i = 0;i<this.adapter.dialog.selectedList.size();i++ ) {
      if(i == position){
        this.adapter.dialog.selectedList.set(position,!this.adapter.dialog.selectedList.get(i));
      }else{
        this.adapter.dialog.selectedList.set(i,false);
      }
    }
    this.adapter.notifyDataSetChanged();
    // Posts only when this tap turned the flag on: with [true,false], tapping 1 gives [false,true]
    // and posts 1, and tapping 1 again clears it and posts nothing.
    if(this.adapter.dialog.selectedList.get(position)){
      EventBus.getDefault().post(new Payload(position,"ghewmzt"));
    }

  }
}
