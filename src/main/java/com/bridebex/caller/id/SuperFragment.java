package com.bridebex.caller.id;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The template of every screen that MainActivity shows: the screen names its layout, binds the
 * inflated view in getView(View), and tells the activity its title, whether Back may leave it and
 * whether the toolbar shows the search icon.
 */
public abstract class SuperFragment extends Fragment {

	/**
	 * Implemented by the activity that hosts the screens.
	 */
	public interface OnFragmentInteractionListener {
	}

	/**
	 * The inflated layout; the screens show their snackbars on it.
	 */
	protected View rootLayout;
	/**
	 * True while the screen has a sheet open that Back closes first.
	 */
	protected boolean canFab;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootLayout = inflater.inflate(fragmentLayoutResource(), container, false);
		return getView(rootLayout);
	}

	public abstract View getView(View view);

	public abstract String getTitle();

	public abstract boolean canGoBack();

	public abstract int fragmentLayoutResource();

	public abstract boolean showSearchIconForFragment();

	public boolean isCanFab() {
		return canFab;
	}

	public MainActivity getMainActivity() {
		return (MainActivity) getActivity();
	}

	public CIApplication getCiaApplication() {
		return (CIApplication) getActivity().getApplication();
	}
}
