/*
 * Shows a square ImageButton whose icon name comes from the enabled flag and the current index
 * through the GetIcon hooks, which return empty names here. A click sends name, index and
 * itemIndex to the handler, and the index it returns becomes the new one. SetTalkBack, SetVisible
 * and SetIndex also update an already built button. SetEnabled only takes effect at the next
 * BuildView.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.norbera.common.Manifest.NorbeRaElement;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;

public class DefinesHandoutButton extends DefinesView implements
		View.OnClickListener {
	public interface DefinesHandoutButtonInterface {
		String GetIconDisabledName(int index);

		String GetIconEnabledName(int index);

		String GetIconSelName(int index);
	};

	public interface DefinesHandoutButtonHandler {
		int OnHandoutButtonClick(String name, int index, int itemIndex);
	};
	private int index = 0;
	private boolean left = false;
	private String name = "";
	protected String talkBack = "";
	private DefinesHandoutButtonHandler handler = null;
	private boolean enabled = false;
	protected ImageButton button = null;
	private int itemIndex = 0;
	private boolean visible = true;

	public DefinesHandoutButton(final DefinesHandoutButtonHandler handler,
			final boolean bEnabled, final String icon, final int index,
			final boolean left) {
		this.left = left;
		this.index = index;
		name = icon;
		this.handler = handler;
		enabled = bEnabled;
	}

	public DefinesHandoutButton(final NorbeRaElement element) {
		super(element);
	}

	public void SetEnabled(final boolean enabled) {
		this.enabled = enabled;
	}

	public String GetName() {
		return (name);
	}

	public void SetTalkBack(final String talkBack) {
		this.talkBack = talkBack;
		if (button != null)
			button.setContentDescription(talkBack);
	}

	public void SetItemIndex(final int itemIndex) {
		this.itemIndex = itemIndex;
	}

	public void SetVisible(final boolean visible) {
		this.visible = visible;
		if (button == null)
			return;

		if (visible) {
			button.setVisibility(View.VISIBLE);
		} else {
			button.setVisibility(View.INVISIBLE);
		}
	}

	public int GetItemIndex() {
		return (itemIndex);
	}

	public boolean isLeft() {
		return (left);
	}

	/**
	 * The name from the enabled or disabled hook for the current index is turned into a drawable
	 * resource.
	 */
	protected void SetImage(final ImageButton button) {
		button.setImageResource(FilesUtil.getDrawableResource((enabled ? GetIconEnabledName(index)
				: GetIconDisabledName(index))));
	}

	@Override
	public View BuildView(final Context c) {

		int pad = EPUtility.DP(5);
		int size = EPUtility.DP(48);

		button = new ImageButton(c);

		SetImage(button);

		button.setBackgroundColor(0);
		button.setLayoutParams(new ViewGroup.LayoutParams(size, size));
		button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		if (left) {
			button.setPaddingRelative(pad, pad, pad, pad);
		} else {
			button.setPaddingRelative(pad, pad, pad, pad);
		}
		// The click listener is attached only if the button is enabled at build time, so a
		// disabled button ignores taps.
		if (enabled)
			button.setOnClickListener(this);

		// This reapplies a visibility chosen before the button existed, and INVISIBLE keeps its
		// 48-size slot.
		SetVisible(visible);

		if (talkBack.length() > 0)
			button.setContentDescription(talkBack);

		return button;
	}

	/**
	 * These hooks return empty names here; subclasses can supply icons per index.
	 */
	public String GetIconEnabledName(final int index) {
		return ("");
	}

	public String GetIconDisabledName(final int index) {
		return ("");
	}

	public String GetIconSelName(final int index) {
		return ("");
	}

	public void SetIndex(int index) {
		this.index = index;
		if (button != null)
			SetImage(button);
	}

	@Override
	public void onClick(View v) {

		// The handler returns the index to show next, and the icon is reloaded only when it
		// differs. Example: index 0, handler returns 1, so the index becomes 1 and the icon
		// changes; if it returns 0, nothing is redrawn.
		int index2 = handler.OnHandoutButtonClick(name, index, itemIndex);
		if (index != index2) {
			index = index2;
			SetImage(button);
		}
	}
	
}
