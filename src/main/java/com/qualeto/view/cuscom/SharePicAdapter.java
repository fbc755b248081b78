/*
 * Binds the picture list of the save-code dialog. Each row loads its url with GlideUtils and shows
 * a selection mark read from the dialog's selectedList at the same position, so that list must be
 * at least as long as the data.
 */
package com.qualeto.view.cuscom;

import android.widget.ImageView;

import com.qualeto.R;
import com.qualeto.util.GlideUtils;
import com.qualeto.view.adapter.QuickAdapter;

import java.util.List;

public final class SharePicAdapter extends QuickAdapter {

  final ShareDialog dialog;

  public SharePicAdapter(ShareDialog dialog, List list) {
    super(list);
    //得到dialog实例
    this.dialog = dialog;
  }

  @Override
  public int getLayoutId() {
    return R.layout.update_erweima_pic_item;
  }

  @Override
  public void convert(QuickAdapter.VH vh, Object item, int position) {
    String imgUrl = (String)item;
    ImageView imageView = vh.findView(R.id.share_pic_iv);
    ImageView selectImg = vh.findView(R.id.select_pic_iv);
    selectImg.setSelected(dialog.selectedList.get(position));
    // A new listener on each bind carries the row position.
    selectImg.setOnClickListener(new SharePicClickListener(this, position));
    GlideUtils.loadImage(dialog.context,imgUrl,imageView);
  }
}
