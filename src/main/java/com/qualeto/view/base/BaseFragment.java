/*
 * Base fragment that always inflates the fragment_xsqg layout and hands it to initView, then calls
 * loadData once the view exists. It calls loadData again whenever a "NETWORK" payload arrives on
 * the default EventBus. Registration starts in onStart and lasts until onDestroy, so reload events
 * also reach stopped fragments.
 */
package com.qualeto.view.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.qualeto.R;
import com.qualeto.util.Payload;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    public Activity activity;

    public abstract void initView(View rootView);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_xsqg, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Runs on every view creation, so a recreated view loads its data again.
        loadData();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes the host context is an Activity; any other context fails this cast.
        activity = (Activity) context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The isRegistered check stops a second register call when onStart runs again after a
        // stop.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Payload payload) {
        if (payload.title.equals("NETWORK")) {
            loadData();
        }
    }

    protected abstract void loadData();


    @Override
    public void onClick(View v) {

    }


}
