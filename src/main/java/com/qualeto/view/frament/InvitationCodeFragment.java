/*
 * Lets the user enter, paste or scan a six-character invite code and submit it with the user's
 * token to the invite-code endpoint. A text watcher marks the submit view selected only at exactly
 * six characters, and that selected state is the only check made before the request is sent. A
 * reply with code 1 closes the activity, while the back and enter views close it without
 * submitting.
 */
package com.qualeto.view.frament;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qualeto.R;
import com.qualeto.app.MyApplication;
import com.qualeto.model.ShareInfoResponse;
import com.qualeto.platform.signing.UrlBuilder;
import com.qualeto.util.ClipboardUtil;
import com.qualeto.util.HttpUtils;
import com.qualeto.util.LoadingDialog;
import com.qualeto.util.ToastUtil;
import com.qualeto.view.activity.CaptureActivity;
import com.qualeto.view.base.BaseLazyLoadFragment;
import com.qualeto.util.BaseCallback;

import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InvitationCodeFragment extends BaseLazyLoadFragment {

    private TextView submitTv;
    public EditText inviteCodeEt;

    public static InvitationCodeFragment newInstance() {
        return new InvitationCodeFragment();
    }

    @Override
    public void initView(View view) {
        submitTv = view.findViewById(R.id.submit_tv);
        inviteCodeEt = view.findViewById(R.id.invite_code_et);
        inviteCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The selected state acts as the enabled flag: 6 characters selects, 5 or 7
                // deselects, and submit checks isSelected rather than checking the text again.
                if (editable.length() ==6) {
                    submitTv.setSelected(true);
                } else {
                    submitTv.setSelected(false);
                }
            }
        });
    }

    @Override
    public void loadData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_invitation_code;
    }

    @Override
    public void initListeners(View view) {
        view.findViewById(R.id.back_left_tv).setOnClickListener(this);
        view.findViewById(R.id.invite_code_iv).setOnClickListener(this);
        view.findViewById(R.id.enter_mian_tv).setOnClickListener(this);
        view.findViewById(R.id.paste_tv).setOnClickListener(this);
        view.findViewById(R.id.submit_tv).setOnClickListener(this);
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
            case R.id.back_left_tv:
            case R.id.enter_mian_tv:
                activity.finish();
                break;
            case R.id.paste_tv: {
                // matches() needs the whole clipboard text to be letters and digits; with the
                // length check, AB12cd is pasted, while AB-12c or an empty clipboard is ignored.
                Pattern pattern = Pattern.compile("[a-zA-Z0-9]*");
                String s = ClipboardUtil.getClipboardText();
                Matcher matcher = pattern.matcher(s);
                if (matcher.matches() && ClipboardUtil.getClipboardText().length()==6) {
                    inviteCodeEt.setText(ClipboardUtil.getClipboardText());
                }
            }
            break;
            case R.id.invite_code_iv: {
                Intent intent = new Intent(activity, CaptureActivity.class);
                // Started through the activity, so the result for request code 11002 goes to the
                // activity's onActivityResult.
                activity.startActivityForResult(intent, 11002);
            }
            break;
            case R.id.submit_tv: {
                //上传邀请码到服务器
                if (submitTv.isSelected()) {
                    // TreeMap keeps keys sorted, so buildUrl receives code before token whatever
                    // the insertion order.
                    TreeMap<String, String> treeMap = new TreeMap<>();
                    treeMap.put("code", inviteCodeEt.getText().toString());
                    treeMap.put("token", MyApplication.getInstance().userInfo.token);
                    String url = UrlBuilder.buildUrl("https://api.shop.example/api/users/writeinvitecode", treeMap);
                    LoadingDialog.getInstance();LoadingDialog.show(activity, "Loading...");

                    HttpUtils httpUtils = new HttpUtils();
                    httpUtils.url = url;
                    httpUtils.responseClass = ShareInfoResponse.class;
                    httpUtils.readTimeout = 20000;
                    httpUtils.get(new BaseCallback() {
                        @Override
                        public void onSuccess(Object response) {
                            // The server message is toasted whether or not the code is accepted;
                            // only code 1 closes the screen.
                            ShareInfoResponse result = (ShareInfoResponse) response;
                            ToastUtil.showToast(result.message);
                            if (result.code == 1){
                                activity.finish();
                            }
                            LoadingDialog.getInstance();
                            LoadingDialog.dismiss();
                        }

                        @Override
                        public void onError(String errorMsg) {
                            LoadingDialog.getInstance();
                            LoadingDialog.dismiss();
                        }
                    });
                }
            }
            break;

            default:
                break;

        }
    }


}
