/*
 * Fragment that opens one of the monitoring screens when a tile is tapped. Five tiles share
 * Skjc_Activity and tell it which one was tapped through an int "flag" extra from 0 to 4. The
 * radar tile opens LD_Activity with no extra. The view is inflated once and cached, and each start
 * is followed by the slide-in-from-right animation on the host activity.
 */
package com.ixtavo.wuhan.fargments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtavo.wuhan.R;
import com.ixtavo.wuhan.activitys.LD_Activity;
import com.ixtavo.wuhan.activitys.Skjc_Activity;

/**
 * 实况监测界面
 *
 */
public class Skjc_Fragment extends Fragment {
    private Context context;
    private View view;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned here but not used by this class.
        context = getActivity();

    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cached view is returned on later calls, so the layout is inflated and initView runs
        // at most once per instance.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_skjc, null);
            initView();
        }
        return view;
    }

    /**
     * Every id below must exist in the fragment layout, or findViewById returns null and the
     * listener call throws.
     */
    private void initView() {
        view.findViewById(R.id.layout_rain).setOnClickListener(clickListener);
        view.findViewById(R.id.layout_temp).setOnClickListener(clickListener);
        view.findViewById(R.id.layout_humidity).setOnClickListener(clickListener);
        view.findViewById(R.id.layout_wind).setOnClickListener(clickListener);
        view.findViewById(R.id.layout_pressure).setOnClickListener(clickListener);
        view.findViewById(R.id.layout_radar).setOnClickListener(clickListener);
    }


    /**
     * One listener for all six tiles; the id decides the target and the flag.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = null;
            switch (v.getId()) {
                case R.id.layout_rain:
                    intent = new Intent(getActivity(), Skjc_Activity.class);
                    // Flags run 0 to 4 in tile order: rain, temperature, humidity, wind and
                    // pressure.
                    intent.putExtra("flag", 0);
                    break;
                case R.id.layout_temp:
                    intent = new Intent(getActivity(), Skjc_Activity.class);
                    intent.putExtra("flag", 1);
                    break;
                case R.id.layout_humidity:
                    intent = new Intent(getActivity(), Skjc_Activity.class);
                    intent.putExtra("flag", 2);
                    break;
                case R.id.layout_wind:
                    intent = new Intent(getActivity(), Skjc_Activity.class);
                    intent.putExtra("flag", 3);
                    break;
                case R.id.layout_pressure:
                    intent = new Intent(getActivity(), Skjc_Activity.class);
                    intent.putExtra("flag", 4);
                    break;
                case R.id.layout_radar: // 跳转到雷达监测界面
                    // No flag is put, so LD_Activity gets no "flag" extra.
                    intent = new Intent(getActivity(), LD_Activity.class);
                    break;

                default:
                    break;
            }
            // Unknown ids leave intent null, and nothing starts.
            if (null != intent) {
                startActivity(intent);
                // The override applies only because it comes right after the start.
                getActivity().overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
            }
        }
    };
}
