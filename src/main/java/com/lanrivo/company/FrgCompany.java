/*
 * Company section home: six entries, each opening a different activity through one shared click
 * listener that switches on the clicked view's id. setView inflates and injects the views, and
 * onActivityCreated, which runs later, sets the title and attaches the listener.
 */
package com.lanrivo.company;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lanrivo.R;
import com.lanrivo.base.BaseFragment;
import com.lanrivo.ui.AticvitySign;
import com.zxing.android.CaptureActivity;

public class FrgCompany extends BaseFragment {

    /**
     * Set to the host activity in setView and used to start every target activity.
     */
    private Context mContext;

    @ViewInject(R.id.re_qd)
    private RelativeLayout re_qd;
    @ViewInject(R.id.re_scan)
    private RelativeLayout re_scan;
    @ViewInject(R.id.re_vedio)
    private RelativeLayout re_vedio;
    @ViewInject(R.id.re_zsk)
    private RelativeLayout re_zsk;
    @ViewInject(R.id.re_exam)
    private RelativeLayout re_exam;
    @ViewInject(R.id.re_wd)
    private RelativeLayout re_wd;

    @ViewInject(R.id.common_title)
    private TextView title;

    @Override
    public View setView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.frg_company, null);
        // Fills the @ViewInject fields from this view; until this runs they are null.
        ViewUtils.inject(this, view);
        mContext = getActivity();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs after setView has injected the views, so the title and the six entries are non-null
        // here.
        super.onActivityCreated(savedInstanceState);
        title.setText(R.string.company);
        re_qd.setOnClickListener(mClickListener);
        re_scan.setOnClickListener(mClickListener);
        re_vedio.setOnClickListener(mClickListener);
        re_zsk.setOnClickListener(mClickListener);
        re_exam.setOnClickListener(mClickListener);
        re_wd.setOnClickListener(mClickListener);
    }

    @Override
    public void reLoad() {

    }

    @Override
    protected void lazyLoad() {

    }

    /**
     * Any view id other than the six entries falls through the switch and does nothing; each
     * listed id starts a new activity from the host activity's context.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.re_qd:
                    mContext.startActivity(new Intent(mContext, AticvitySign.class));

                    break;
                case R.id.re_scan:
                    mContext.startActivity(new Intent(mContext, CaptureActivity.class));
                    break;
                case R.id.re_vedio:
                    mContext.startActivity(new Intent(mContext, ActivityVideo.class));
                    break;
                case R.id.re_zsk:
                    mContext.startActivity(new Intent(mContext, ActivityKnowladge.class));
                    break;
                case R.id.re_exam:
                    mContext.startActivity(new Intent(mContext, ActivityExamTeacher.class));
                    break;
                case R.id.re_wd:
                    mContext.startActivity(new Intent(mContext, ActivityFamousTeacher.class));
                    break;

            }
        }
    };
}
