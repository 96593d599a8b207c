package com.zentarel;

import com.bridebex.arayan.cia.engelle.R;

/**
 * The sample contacts offered as direct-share targets, referred to by their index in SAMPLES.
 */
public class SampleContact {

	public static final SampleContact[] SAMPLES = {
			new SampleContact("Anna", R.drawable.sample_contact_1),
			new SampleContact("Ben", R.drawable.sample_contact_2),
			new SampleContact("Clara", R.drawable.sample_contact_3),
	};

	private final String name;
	private final int iconResId;

	private SampleContact(String name, int iconResId) {
		this.name = name;
		this.iconResId = iconResId;
	}

	public static SampleContact getSample(int id) {
		return SAMPLES[id];
	}

	public String getName() {
		return name;
	}

	public int getIconResId() {
		return iconResId;
	}
}
