package com.tortalin.ntuc.adapter;

import android.widget.SectionIndexer;

import java.util.Arrays;

/**
 * SectionIndexer over a list made of sections of known sizes: section i holds
 * counts[i] rows and starts where section i-1 ends.
 */
public class AdapterSectionIndexer implements SectionIndexer {

	private final String[] mSections;
	private final int[] mPositions;
	private final int mCount;

	public AdapterSectionIndexer(String[] sections, int[] counts) {
		mSections = sections;
		mPositions = new int[counts.length];
		int position = 0;
		for (int i = 0; i < counts.length; i++) {
			mPositions[i] = position;
			position += counts[i];
		}
		mCount = position;
	}

	public Object[] getSections() {
		return mSections;
	}

	public int getPositionForSection(int section) {
		if (section < 0 || section >= mSections.length) {
			return -1;
		}
		return mPositions[section];
	}

	public int getSectionForPosition(int position) {
		if (position < 0 || position >= mCount) {
			return -1;
		}
		int index = Arrays.binarySearch(mPositions, position);
		// empty sections share their start with the next one: take the last
		if (index >= 0) {
			while (index < mPositions.length - 1 && mPositions[index + 1] == position) {
				index++;
			}
			return index;
		}
		return -index - 2;
	}
}
