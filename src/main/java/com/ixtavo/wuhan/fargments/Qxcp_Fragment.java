/*
 * Fragment with four tiles, each opening another screen with the slide-in-from-right animation.
 * initView gives all four tiles one shared listener, which picks the target activity by view id.
 * Two tiles go to LiveListActivity and pass an int "flag" extra so it knows which list to show.
 * The inflated view is kept and reused, so the listeners are wired once per fragment instance.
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
import com.ixtavo.wuhan.activitys.LiveListActivity;
import com.ixtavo.wuhan.activitys.TourismWeatherActivity;
import com.ixtavo.wuhan.activitys.TrafficWeatherActivity;

/**
 * 气象产品界面
 *
 */
public class Qxcp_Fragment extends Fragment {
    private Context context;
    private View view;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored here but not read elsewhere in this class.
        context = getActivity();
    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reusing the cached view means a second onCreateView does not inflate again or re-add the
        // listeners.
        if (view == null) {
            // Inflated with a null root; the container that receives the view supplies its layout
            // params.
            view = inflater.inflate(R.layout.fragment_qxcp, null);
            initView();
        }
        return view;
    }

    /**
     * Needs view to be set and its layout to contain all four ids; a missing id makes findViewById
     * return null and this throws.
     */
    private void initView() {
        view.findViewById(R.id.layout_jtqx).setOnClickListener(clickListener);
        view.findViewById(R.id.layout_lyqx).setOnClickListener(clickListener);
        view.findViewById(R.id.layout_shzx).setOnClickListener(clickListener);
        view.findViewById(R.id.layout_qxkp).setOnClickListener(clickListener);
    }


    /**
     * A single listener serves all four tiles, so adding a tile needs both a registration in
     * initView and a case here.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = null;
            switch (v.getId()) {
                case R.id.layout_jtqx:// 跳转到交通气象界面
                    intent = new Intent(getActivity(), TrafficWeatherActivity.class);
                    break;
                case R.id.layout_lyqx:// 跳转到旅游气象界面
                    intent = new Intent(getActivity(), TourismWeatherActivity.class);
                    break;
                case R.id.layout_shzx:// 跳转到生活指数界面
                    intent = new Intent(getActivity(), LiveListActivity.class);
                    intent.putExtra("flag", 4);
                    break;
                case R.id.layout_qxkp:// 跳转到气象科普界面
                    intent = new Intent(getActivity(), LiveListActivity.class);
                    intent.putExtra("flag", 2);// 气象科普
                    break;

                default:
                    break;
            }
            // An id not listed above leaves intent null, and nothing starts.
            if (null != intent) {
                startActivity(intent);
                // The animation is set on the host activity right after the start, which is when
                // the platform applies a transition override.
                getActivity().overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
            }
        }
    };
}
