/*
 * Container that builds a LinearLayout and fills it with the views of its child DefinesView
 * objects, in the order they were added. Padding, wrap sizes, weight, tag, click listener and
 * background drawable are only stored by the setters and take effect in BuildView, so they must be
 * set first. Built from a NorbeRaElement, it takes its orientation from the element's orientation
 * attribute. Otherwise the boolean constructor argument and gravity decide it.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norbera.common.Manifest.NorbeRaElement;

public class DefinesLinearView extends DefinesView {
  boolean widthWrap = true;
  boolean heightWrap = true;
  float weight = 0;
  boolean horiz = false;
  boolean alignBottom = false;
  String tag = "";
  Drawable drawable = null;
  View.OnClickListener onClickListener = null;
  int left = 0;
  int top = 0;
  int right = 0;
  int bottom = 0;

  public DefinesLinearView(NorbeRaElement elem) {
    super(elem);
  }

  public DefinesLinearView(boolean h) {
	this.horiz = h;
  }

  /**
   * Null views are rejected and reported with false.
   */
  public boolean AddDefinesView(DefinesView defView) {
	if (defView != null) {
	  list.add(defView);
	  return true;
	}
		
	return false;
  }

  // This forces the background drawable which overrides the setBgColor
  public void SetBgDrawable(Drawable drawable) {
	this.drawable = drawable;
  }
	
  /**
   * Stored only; applied as the last step of BuildView.
   */
  public void setPaddingRelative(int l, int t, int r, int b) {
	left = l;
	top = t;
	right = r;
	bottom = b;
  }

  public void SetWidthWrap(boolean b) {
	widthWrap = b;
  }
	
  public void SetHeightWrap(boolean b) {
	heightWrap = b;
  }
  
  public void SetAlignBottom(boolean b) {
	  alignBottom = b;
  }

  public void SetWeight(float weight) {
	this.weight = weight;
  }
	
  public void SetTag(String t) {
	this.tag  = t;
  }
	
  public void SetOnClickListener(View.OnClickListener onClickListener) {
	this.onClickListener = onClickListener;
  }
	
  @Override
  public View BuildView(Context context) {
	view = new LinearLayout(context);
	if (this.elem != null) {
      String orientation = elem.getAttribute("orientation");
      // An empty attribute leaves the LinearLayout default, and any value other than vertical
      // gives horizontal. Gravity is not applied on this path.
      if (orientation.length() > 0) {
    	if (orientation.equals("vertical"))
    	  ((LinearLayout) view).setOrientation(LinearLayout.VERTICAL);
    	else
    	  ((LinearLayout) view).setOrientation(LinearLayout.HORIZONTAL);
      }
	}
	else {
	  ((LinearLayout) view).setGravity(gravity);
	  if (horiz)
		  ((LinearLayout) view).setOrientation(LinearLayout.HORIZONTAL);
	  else
		 ((LinearLayout) view).setOrientation(LinearLayout.VERTICAL);
	}
		
	int width = widthWrap ? ViewGroup.LayoutParams.WRAP_CONTENT :
					ViewGroup.LayoutParams.MATCH_PARENT;
    int height = heightWrap ? ViewGroup.LayoutParams.WRAP_CONTENT :
					ViewGroup.LayoutParams.MATCH_PARENT;

    view.setLayoutParams(new LinearLayout.LayoutParams(width, height, weight));
    // Bottom alignment replaces the LinearLayout params, so weight and the wrap settings are
    // dropped and the view is WRAP_CONTENT both ways; the rule has effect only under a
    // RelativeLayout parent.
    if(alignBottom) {
    	ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    	view.setLayoutParams(params);
    }
	view.setBackgroundColor(bgColor);
	
	int count = list.size();
	// Children are built afresh on every call, so a second BuildView produces new child views.
	for (int i = 0; i < count; i++) {
	  DefinesView defView = list.get(i);
	  ((LinearLayout) view).addView(defView.BuildView(context));
	}
	
	if (drawable != null)
	  view.setBackgroundDrawable(drawable);
	
	// An empty tag leaves the view untagged.
	if (!tag.equals(""))
	  view.setTag(tag);
	
	if (onClickListener != null)
	  view.setOnClickListener(onClickListener);
	
	view.setPaddingRelative(left, top, right, bottom);
    return view;
  }
}
