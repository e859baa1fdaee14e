/*
 * A dialog preference with no behaviour of its own; its dialog is configured entirely through the
 * XML attributes handed to the superclass.
 */
package de.norlerix.livewallpaper.daisyflowers.full;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

public class AboutDialogPreference extends DialogPreference {
	public AboutDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
