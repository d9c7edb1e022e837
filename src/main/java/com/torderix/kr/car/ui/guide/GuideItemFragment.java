/*
 * Shows one guide page image. newInstance packs the image and text resource ids into the fragment
 * arguments. onCreateView inflates the layout and binds the annotated ImageView through
 * ViewHelper, and onActivityCreated, which runs after it, sets the image from the arguments.
 */
package com.torderix.kr.car.ui.guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torderix.kr.car.R;
import com.torderix.kr.car.annotation.ViewHelper;
import com.torderix.kr.car.annotation.ViewInject;

public class GuideItemFragment extends Fragment {

	@ViewInject(id = R.id.iv_guide_head)
	private ImageView imageView;

	/**
	 * 得到一个模板布局的图片和属性
	 */
	public static Fragment newInstance(int resImage, int resText) {
		Bundle bundle = new Bundle();
		bundle.putInt("image", resImage);
		bundle.putInt("str", resText);
		Fragment Fragment = new GuideItemFragment();
		Fragment.setArguments(bundle);
		return Fragment;
	}

	/**
	 * 当所有Activity的onCreate()方法在Fragment的onCreateView()中定义的UI初始化后才被调用。
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadImage();
	}

	private void loadImage() {
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			int resId = bundle.getInt("image");
			// imageView is bound only after ViewHelper.inject in onCreateView, so this must not
			// run earlier; a missing "image" key yields resource id 0.
			imageView.setImageResource(resId);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_guide_item, container,
				false);
		ViewHelper.inject(this, view);
		return view;
	}

}
