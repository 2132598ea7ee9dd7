/*
 * Builds the guide's final page and turns a press of its button into a ClickEvent posted on the
 * default EventBus; the fragment itself keeps no state.
 */
package com.belriria.toplay.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belriria.toplay.R;
import com.belriria.toplay.event.ClickEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The last page of the first-run guide. Its button posts a ClickEvent, on which LoginActivity
 * leaves the guide for the sign-in.
 */
public class GuideEnterFragment extends Fragment {

    public static GuideEnterFragment newInstance() {
        return new GuideEnterFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide_enter, container, false);
        view.findViewById(R.id.guide_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posted on the default bus, so every registered ClickEvent subscriber receives
                // it; with none registered the press has no effect.
                EventBus.getDefault().post(new ClickEvent());
            }
        });
        return view;
    }
}
