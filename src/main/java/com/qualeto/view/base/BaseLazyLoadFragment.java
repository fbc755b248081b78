/*
 * Fragment base that defers loadData until the fragment is both built and visible to the user.
 * onCreateView inflates the subclass layout, runs initView and initListeners, and sets isPrepared.
 * loadData then runs at once if the visibility hint is already true, or later from
 * setUserVisibleHint, and clearing isPrepared limits it to one run per view. A refresh button
 * posts a "NETWORK" payload when a connection exists, and handleEvent answers that payload by
 * reloading.
 */
package com.qualeto.view.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.qualeto.R;
import com.qualeto.util.NetworkUtils;
import com.qualeto.util.Payload;
import com.qualeto.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 懒加载Fragment
 */
public abstract class BaseLazyLoadFragment extends Fragment implements View.OnClickListener {
    public Activity activity;
    /**
     * True between view creation and the first visible load; onDestroyView resets it so that a new
     * view loads again.
     */
    protected boolean isPrepared = false;
    /**
     * Not assigned here; subclasses must set it before a refresh_but click reaches onClick.
     */
    protected LinearLayout loadingLayout;

    public abstract void initView(View rootView);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        initView(view);
        initListeners(view);
        isPrepared = true;
        if (getUserVisibleHint()) {
            loadData();
            isPrepared = false;
        }
        return view;
    }


     public abstract int getLayoutId();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    public void initListeners(View view) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isPrepared = false;
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    protected abstract void loadData();

    public void handleEvent(Payload payload) {
        if (payload.title.equals("NETWORK")) {
            loadData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Payload payload) {
        handleEvent(payload);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.refresh_but) {
            // The posted payload reaches every registered subscriber, so each fragment built on
            // these base classes reloads, not just this one.
            loadingLayout.setVisibility(NetworkUtils.isNetworkConnected() ? View.GONE : View.VISIBLE);
            if (NetworkUtils.isNetworkConnected()) {
                EventBus.getDefault().post(new Payload("have_network", "NETWORK"));

            } else {
                ToastUtil.showToast("暂无发现可用网络，请先检查您的网络");
            }
        }
    }

    public String getPageName() {
        return "";
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isPrepared) {
            if (NetworkUtils.isNetworkConnected()) {
                loadData();
            }
            // Cleared even when offline, so a later load has to come from the refresh button's
            // NETWORK event.
            isPrepared = false;
        }
    }
}
