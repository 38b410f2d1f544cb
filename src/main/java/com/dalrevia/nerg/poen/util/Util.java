package com.dalrevia.nerg.poen.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class Util {

	/** The app's own font, shipped in assets/. */
	public static Typeface getApplicationFont(Context context) {
		return Typeface.createFromAsset(context.getAssets(), "fonts/DejaVuSans.ttf");
	}

	/** The text in the app's font, over its whole length, e.g. for a dialog's title and message. */
	public static SpannableString getSpannableString(Context context, String text) {
		SpannableString spannableString = new SpannableString(text);
		spannableString.setSpan(new FontSpan(getApplicationFont(context)), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}

	/** Sets a Typeface on the text it covers; TypefaceSpan takes one only from API 28 on. */
	private static class FontSpan extends MetricAffectingSpan {

		private final Typeface typeface;

		FontSpan(Typeface typeface) {
			this.typeface = typeface;
		}

		@Override
		public void updateDrawState(TextPaint paint) {
			paint.setTypeface(typeface);
		}

		@Override
		public void updateMeasureState(TextPaint paint) {
			paint.setTypeface(typeface);
		}
	}
}
