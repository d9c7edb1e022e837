/*
 * Shows a three-page onboarding pager with a circle indicator and reveals an open button only on
 * the last page. Views are injected in onCreateView, and onActivityCreated, which runs afterwards,
 * builds the pages and the page listener on those injected fields. Tapping open sets boolean
 * preference 101 to true and adds FragmentSplash to the activity's container, handing control to
 * the splash screen.
 */
package com.torderix.kr.car.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torderix.kr.car.R;
import com.torderix.kr.car.adapter.GuideViewPagerAdapter;
import com.torderix.kr.car.animation.ViewScaleHelper;
import com.torderix.kr.car.annotation.ViewHelper;
import com.torderix.kr.car.annotation.ViewInject;
import com.torderix.kr.car.preference.PreferenceHelper;
import com.torderix.kr.car.ui.guide.GuideItemFragment;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * 启动引导Fragment
 */
public class SplashGuideFragment extends Fragment implements View.OnClickListener {
    @ViewInject(id = R.id.vp_pager)
    private ViewPager viewPager;
    @ViewInject(id = R.id.indicator)
    private CirclePageIndicator indicator;
    /**
     * Marked for clicks in the injection annotation, and onClick handles this id together with
     * skip.
     */
    @ViewInject(id = R.id.tv_open, click = true)
    private TextView openButton;
    @ViewInject(id = R.id.tv_skip, click = true)
    private TextView skipButton;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Skip is hidden, which leaves the open button on the last page as the visible way
        // forward.
        skipButton.setVisibility(View.GONE);

        Fragment[] fragments = new Fragment[]{
                GuideItemFragment.newInstance(R.mipmap.guide_01, R.string.guide_01),
                GuideItemFragment.newInstance(R.mipmap.guide_02, R.string.guide_02),
                GuideItemFragment.newInstance(R.mipmap.guide_03, R.string.guide_03)};

        // The child fragment manager is used because the pages are nested inside this fragment.
        FragmentManager fragmentManager = getChildFragmentManager();
        GuideViewPagerAdapter adapter = new GuideViewPagerAdapter(fragmentManager, fragments);
        viewPager.setAdapter(adapter);

        indicator.setViewPager(viewPager);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // With three pages, selecting index 2 scales the button from 0 to 1 over 300 ms;
                // moving to page 0 or 1 scales it back to 0 and hides it, but only when it was
                // visible, so moving between the first two pages does nothing.
                if (position == (fragments.length - 1)) {
                    ViewScaleHelper.startScaleAnimation(300, openButton, View.VISIBLE, 0, 1F, 0, 1F);
                } else if (openButton.getVisibility() == View.VISIBLE) {
                    ViewScaleHelper.startScaleAnimation(300, openButton, View.GONE, 1F, 0, 1F, 0);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_open:
            case R.id.tv_skip: {
                PreferenceHelper.putBoolean(101, true);
                // The splash fragment is added rather than replacing this one, so the guide stays
                // in the container beneath it.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(R.id.container, new FragmentSplash())
                        .commit();
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide, container, false);
        ViewHelper.inject(this, view);
        return view;
    }
}
