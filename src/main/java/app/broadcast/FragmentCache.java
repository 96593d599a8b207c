package app.broadcast;

import com.calldorado.android.ui.debugDialogItems.debugFragments.BaseDebugFragment;

import java.util.ArrayList;

/** The debug screen's pages in the order they were made (page i at index i). */
public class FragmentCache {
	private final ArrayList<BaseDebugFragment> fragments = new ArrayList<>();

	public boolean hasIndex(int index) {
		return index >= 0 && index < fragments.size();
	}

	public BaseDebugFragment get(int index) {
		return fragments.get(index);
	}

	public void add(BaseDebugFragment fragment) {
		fragments.add(fragment);
	}
}
