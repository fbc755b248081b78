/*
 * Builds a feedback form with a text box capped at 300 characters and a three-column picture grid.
 * picList always starts with one empty string that acts as the add-picture tile. Tapping that tile
 * posts a "photo_show" EventBus event. picList and adapter are public so other code can fill in
 * image paths. Submit sends the text, the user token and each non-empty path as a file through a
 * multipart upload on its own thread. On a success message the form resets to empty text and the
 * lone add tile.
 */
package com.qualeto.view.frament;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.qualeto.R;
import com.qualeto.app.MyApplication;
import com.qualeto.model.ShareInfoResponse;
import com.qualeto.util.BaseCallback;
import com.qualeto.util.CommonUtils;
import com.qualeto.util.GlideUtils;
import com.qualeto.util.HttpUtils;
import com.qualeto.util.LoadingDialog;
import com.qualeto.util.MultipartUploadThread;
import com.qualeto.util.Payload;
import com.qualeto.util.ToastUtil;
import com.qualeto.view.adapter.QuickAdapter;
import com.qualeto.view.base.BaseLazyLoadFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FacebookFragment extends BaseLazyLoadFragment {
    private TextView wordCountTv;
    private TextView submitTv;
    EditText contentEt;
    private RecyclerView picRecycler;
    public List<String> picList = new ArrayList<>();
    public QuickAdapter<String> adapter;

    public static FacebookFragment newInstance() {
        return new FacebookFragment();
    }

    @Override
    public final void loadData() {

    }

    @Override
    public final void initView(View root) {
        wordCountTv = root.findViewById(R.id.text_num_tv);
        submitTv = root.findViewById(R.id.submit_tv);
        picRecycler = root.findViewById(R.id.face_recycler);

        // The empty entry is the add slot: convert hides the image for empty strings, and submit
        // skips them.
        picList.add("");
        picRecycler.setLayoutManager(new GridLayoutManager(activity, 3));
        adapter = new QuickAdapter<String>(picList) {

            @Override
            public int getLayoutId() {
                return R.layout.face_book_pic_item;
            }

            @Override
            public void convert(VH holder, String item, int position) {
                RelativeLayout face_add_pic = holder.findView(R.id.face_add_pic);
                ImageView face_book_pic = holder.findView(R.id.face_book_pic);
                // Posting waits for layout so the tile has a measured width to copy into its
                // height.
                face_add_pic.post(() -> setSquareHeight(face_add_pic));
                face_book_pic.setVisibility(item.length() > 0 ? View.VISIBLE : View.GONE);
                if (item.length() > 0)
                    GlideUtils.loadRounded(activity, item, 20, face_book_pic);
                // Every tile gets the listener, but onPhotoClick acts only when the tile shows no
                // picture.
                face_add_pic.setOnClickListener(v -> onPhotoClick(face_book_pic, v));
            }
        };
        adapter.setHasStableIds(true);
        ((SimpleItemAnimator) picRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        picRecycler.setAdapter(adapter);
        contentEt = root.findViewById(R.id.face_et);
        contentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole current text from the field rather than the changed range.
                Editable editable = contentEt.getText();
                int len = editable.length();
                wordCountTv.setText(contentEt.length() + "/300");
                // Truncating calls setText, which fires this watcher again with exactly 300
                // characters, so it does not loop. The cursor is clamped to the new end. For
                // example, a paste that reaches 310 characters with the cursor at 310 leaves 300
                // characters with the cursor at 300, while a cursor at 50 stays at 50.
                if (len > 300) {
                    ToastUtil.showToast("超出字数限制");
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String str = editable.toString();
                    String newStr = str.substring(0, 300);
                    contentEt.setText(newStr);
                    editable = contentEt.getText();
                    int newLen = editable.length();
                    if (selEndIndex > newLen) {
                        selEndIndex = editable.length();
                    }
                    Selection.setSelection(editable, selEndIndex);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The selected state serves as the submit button's enabled flag, and onClick
                // returns early when it is not set.
                submitTv.setSelected(contentEt.length() > 0);
            }
        });
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_facebook;
    }

    @Override
    public final void initListeners(View root) {
        super.initListeners(root);
        root.findViewById(R.id.back_left_tv).setOnClickListener(this);
        root.findViewById(R.id.submit_tv).setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        getArguments();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.submit_tv:
                // Text must be non-empty and the user must be logged in; the false argument is
                // passed through to CommonUtils.checkLogin.
                if (!submitTv.isSelected()) {
                    return;
                }
                if (!CommonUtils.checkLogin(activity, false)) {
                    return;
                }
                HashMap<String, String> stringStringHashMap = new HashMap<>();
                stringStringHashMap.put("describe", contentEt.getText().toString());
                stringStringHashMap.put("token", MyApplication.getInstance().userInfo.token);
                HashMap<String, File> fileHashMap = new HashMap<>();
                for (String it : picList) {
                    if (it.length() > 0) {
                        File thumbFile = new File(it);
                        // Files are keyed by file name, so two pictures with the same name leave
                        // only the last one in the upload.
                        fileHashMap.put(thumbFile.getName(), thumbFile);
                    }
                }
                LoadingDialog.dismiss();
                LoadingDialog.show(activity, "Loading...");
                HttpUtils task = new HttpUtils();
                task.url = "https://api.app.example/api/v2/pastrecords/submitmeopinioninfo";
                task.params = stringStringHashMap;
                task.files = fileHashMap;
                task.responseClass = ShareInfoResponse.class;
                task.readTimeout = 20000;
                task.callback = new BaseCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        ShareInfoResponse response = (ShareInfoResponse) data;
                        LoadingDialog.dismiss();
                        LoadingDialog.dismiss();
                        // Only a message containing the success phrase resets the form. Any other
                        // response just closes the dialog and keeps the input.
                        if (response.message.contains("意见提交成功")) {
                            ToastUtil.showToast("意见提交成功,请耐心等待处理");
                            contentEt.setText("");
                            picList.clear();
                            // The empty add slot is restored after clearing, which keeps the
                            // grid's invariant.
                            picList.add("");
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        ToastUtil.showToast("意见提交失败，请重新提交");
                        LoadingDialog.dismiss();
                        LoadingDialog.dismiss();
                    }
                };
                new MultipartUploadThread(task).start();
                break;
            case R.id.back_left_tv:
                activity.finish();
                break;
        }
    }

    private static void onPhotoClick(ImageView view, View v) {
        // A visible image means the tile already holds a picture, so only empty tiles request a
        // photo.
        if (view.getVisibility() == View.VISIBLE) {
            return;
        }
        EventBus.getDefault().post(new Payload("photo_show", "photo"));
    }

    private static void setSquareHeight(RelativeLayout relativeLayout) {
        ViewGroup.LayoutParams params = relativeLayout.getLayoutParams();
        int width = relativeLayout.getWidth();
        // Makes the tile square by giving it a height equal to its measured width.
        params.height = width; //将宽度赋值给高度
        relativeLayout.setLayoutParams(params); //将修改后的参数设置给布局
    }

}
