/*
 * Builds one guide page from an index stored in its arguments, using that index to pick both the
 * background colour and the text.
 */
package com.belriria.toplay.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belriria.toplay.R;

/**
 * A page of the first-run guide: the label and background colour of page {@code index}.
 */
public class GuideFragment extends Fragment {

    /**
     * LABELS and COLORS are read at the same index, so they must stay the same length; only 0 and
     * 1 are valid indexes.
     */
    private static final String[] LABELS = {"发现身边好玩的活动", "发布活动，约上朋友一起玩"};

    private static final int[] COLORS = {0xFF3CB4E6, 0xFFF5A623};

    public static GuideFragment newInstance(int index) {
        GuideFragment fragment = new GuideFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide, container, false);
        // Arguments exist only when the fragment is made through newInstance; the bare constructor
        // leaves them null, and this line then throws.
        int index = getArguments().getInt("index");
        view.setBackgroundColor(COLORS[index]);
        ((TextView) view.findViewById(R.id.guide_text)).setText(LABELS[index]);
        return view;
    }
}
