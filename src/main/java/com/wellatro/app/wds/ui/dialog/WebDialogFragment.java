/*
 * Wraps a WebFragment in a dialog so a URL from the arguments opens over the current screen.
 * onActivityCreated sets the grey background, reads jump_url and replaces the content of the
 * rootView container with a new WebFragment carrying a fixed title and a cancel icon. onStart
 * widens the window to the screen width.
 */
package com.wellatro.app.wds.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellatro.app.wds.R;
import com.wellatro.app.wds.ui.fragment.WebFragment;

public class WebDialogFragment extends BaseDialogFragment {

	private String jumpUrl;
	private View rootView;
	private WebFragment webFragment;

	public static WebDialogFragment newInstance(String jumpUrl) {
		Bundle bundle = new Bundle();
		// Stored with putSerializable but read back with getString, which works because the stored
		// value is a String.
		bundle.putSerializable("jump_url", jumpUrl);
		WebDialogFragment webDialogFragment = new WebDialogFragment();
		webDialogFragment.setArguments(bundle);
		return webDialogFragment;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		rootView.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.bg_grey));
		if (getArguments() != null) {
			jumpUrl = getArguments().getString("jump_url");
		}

		webFragment = WebFragment.newInstance(jumpUrl,getString(R.string.active_detail_update),R.drawable.icon_toobar_cancel);
		// replace rather than add, so a repeated onActivityCreated swaps the child instead of
		// stacking a second one; committed allowing state loss.
		getChildFragmentManager().beginTransaction().replace(R.id.rootView,webFragment).commitAllowingStateLoss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog_bottom_fullscreen);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.common_rootview, null);
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Only the width changes here; unlike the other sheets, no gravity is set.
		if (getDialog() != null) {
			getDialog().getWindow().setLayout(dm.widthPixels, getDialog().getWindow().getAttributes().height);
		}
	}
}
