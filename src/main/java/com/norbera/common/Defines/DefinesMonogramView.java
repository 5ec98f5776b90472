/*
 * Shows a person's initials on a colored badge. SetName stores the uppercase first letters and
 * picks the badge color from a fixed palette using the last-name initial. BuildView inflates
 * either the comment layout or the standard layout. BuildViewFromTags then paints the background
 * and fills both letters, so SetName must come before it.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbera.common.R;

public class DefinesMonogramView extends DefinesView {
	private char mFirstNameChar;
	private char mLastNameChar;
	/**
	 * The 26 colors match A to Z by position.
	 */
	private final String[] colorRef = {
		"#89031A",
		"#AA091C",
		"#C61C28",
		"#CE4C24",
		"#D89339",
		"#8CC63F",
		"#39B54A",
		"#009245",
		"#006837",
		"#014422",
		"#017F73",
		"#02665C",
		"#03617A",
		"#227A99",
		"#0071BC",
		"#046296",
		"#03537F",
		"#404ABC",
		"#2E3192",
		"#1B1464",
		"#54297A",
		"#5E195E",
		"#7C0150",
		"#5B0F2E",
		"#603813",
		"#534741"
	};
	private int mColor = 0;
	
	public DefinesMonogramView(){
		super();
	}
	
	public void SetName(String firstName, String lastName){
		mFirstNameChar = getFirstCharacter(firstName);
		mLastNameChar = getFirstCharacter(lastName);
		// getNumericValue maps letters A to Z to 10 to 35, so subtracting the value for 'A' gives
		// 0 to 25. For example, 'C' gives 12 - 10 = 2. A space gives -1, and digits give 0 to 9,
		// so both drop below zero and clamp to the first color.
		int nFirst = Character.getNumericValue(mLastNameChar);
		int nA = Character.getNumericValue('A');
		nFirst = nFirst - nA;
		if(nFirst < 0){
			nFirst = 0;
		}
		if(nFirst >= colorRef.length){
			nFirst = colorRef.length - 1;
		}
		mColor = Color.parseColor(colorRef[nFirst]);
	}
	
	/**
	 * Returns the uppercase first character, or a space when the name is null or empty.
	 */
	private char getFirstCharacter(String name){
		if(name == null || name.equals("")){
			return ' ';
		}
		
		name = name.toUpperCase();
		char[] c = new char[1];
		if(name.length() > 0){
			name.getChars(0, 1, c, 0);
			return c[0];
		}else{
			return ' ';
		}
	}
	
	public View BuildView(Context context){
		return BuildView(context, false);
	}

	public View BuildView(Context context, boolean bIsComment){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v;
        if(bIsComment) {
            v =  inflater.inflate(R.layout.view_comment_monogram, null);
        }
        else {
            v =  inflater.inflate(R.layout.view_monogram, null);
        }
        return v;
	}

	public void BuildViewFromTags(View v){
		RelativeLayout monogramLayout = (RelativeLayout)v;
		if(monogramLayout != null){
			// mutate() lets this badge change color without altering other views that share the
			// same background drawable. The root must be a RelativeLayout with a GradientDrawable
			// background.
			GradientDrawable g = (GradientDrawable)monogramLayout.getBackground().mutate();
			g.setColor(mColor);
			monogramLayout.setVisibility(View.VISIBLE);
		}
		
		TextView firstTv = (TextView)v.findViewById(R.id.firstletter);
		if(firstTv != null){
			firstTv.setText(String.valueOf(mFirstNameChar));
		}
		
		TextView lastTv = (TextView)v.findViewById(R.id.lastletter);
		if(lastTv != null){
			lastTv.setText(String.valueOf(mLastNameChar));
		}
	}
}
