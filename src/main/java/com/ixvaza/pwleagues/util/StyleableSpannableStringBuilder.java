package com.ixvaza.pwleagues.util;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;

/**
 * SpannableStringBuilder whose appends return this builder, so styled and plain pieces can be
 * chained. Each styled append spans only the text it adds.
 */
public class StyleableSpannableStringBuilder extends SpannableStringBuilder {

	public StyleableSpannableStringBuilder() {
		super();
	}

	public StyleableSpannableStringBuilder(CharSequence text) {
		super(text);
	}

	/**
	 * Appends the text with the given style. A span instance is set once per builder, so the same
	 * style can be shared by several builders.
	 */
	public StyleableSpannableStringBuilder appendWithStyle(CharacterStyle style, CharSequence text) {
		// Taken before the append so the span covers only the new text: with "ab" already held,
		// appending "cd" spans 2 to 4.
		int start = length();
		append(text);
		setSpan(style, start, length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return this;
	}

	public StyleableSpannableStringBuilder appendText(CharSequence text) {
		append(text);
		return this;
	}

	public StyleableSpannableStringBuilder appendBold(CharSequence text) {
		// A new span per call, because setting one instance again in the same builder moves it off
		// the text it styled.
		return appendWithStyle(new StyleSpan(Typeface.BOLD), text);
	}
}
