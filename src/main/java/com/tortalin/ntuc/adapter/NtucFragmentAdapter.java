package com.tortalin.ntuc.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.tortalin.ntuc.receiver.FragmentReceiver;

/**
 * Pager adapter of the fragment screens: the screen makes the tab fragments
 * (getFragment) and is told when one is destroyed (destroyFragment), so that
 * it can register / remove it as a receiver.
 */
public abstract class NtucFragmentAdapter extends FragmentStatePagerAdapter {

	private int count = 0;

	public NtucFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	public abstract String getTitle(int position);

	protected abstract Fragment getFragment(int i);

	protected abstract void destroyFragment(FragmentReceiver.Receiver fragment);

	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Fragment getItem(int position) {
		return getFragment(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return getTitle(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		if (object instanceof FragmentReceiver.Receiver) {
			destroyFragment((FragmentReceiver.Receiver) object);
		}
	}
}
