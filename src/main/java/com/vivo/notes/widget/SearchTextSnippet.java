/*
 * A text view that shows a one-line excerpt of a text around the first case-insensitive match of a
 * search keyword, with early matches coloured. setSearchParams stores the text and a literal,
 * case-insensitive pattern for the keyword, then requests a layout. onLayout, which knows the
 * current width, builds the excerpt, adds ellipses where text was cut, applies colour spans and
 * sets the result before the normal layout runs. The constructors scale the text size by a shared
 * font scale.
 */
package com.vivo.notes.widget;

import android.content.Context;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.vivo.notes.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.LogUtils;
import app.util.NotesStaticUtils;

public class SearchTextSnippet extends NotesNightTextView {
	private static final String TAG = "SearchTextSnippet";

	private boolean highlightEnabled;

	private String text;

	private String keyword;

	private Pattern keywordPattern;

	public SearchTextSnippet(Context context) {
		super(context);
		this.applyNightMode();
	}

	public SearchTextSnippet(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.applyNightMode();
	}

	public SearchTextSnippet(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.applyNightMode();
	}

	private void applyNightMode() {
		float size = this.getTextSize();
		this.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * NotesStaticUtils.sFontScale);
		this.setEllipsize(TextUtils.TruncateAt.END);
	}

	public void setSearchParams(String text, String keyword, boolean highlight) {
		// Pattern.quote makes regex characters in the keyword match literally, so "a.b" matches
		// only that exact text.
		this.keywordPattern = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		this.text = text;
		this.keyword = keyword;
		this.highlightEnabled = highlight;
		this.requestLayout();
	}

	public void setStrikeThrough(boolean isStrikeThrough) {
		TextPaint paint = getPaint();
		// This replaces all the paint flags rather than adding to them. The result is either
		// anti-alias alone or anti-alias plus strike-through, so any other flags set earlier are
		// cleared.
		paint.setFlags(Paint.ANTI_ALIAS_FLAG | (isStrikeThrough? (Paint.ANTI_ALIAS_FLAG|Paint.STRIKE_THRU_TEXT_FLAG) : Paint.ANTI_ALIAS_FLAG));
	}
	
	@Override
	protected void onLayout(boolean isLayoutChanged, int left, int top, int right, int bottom) {
		// Leaves the current text untouched until setSearchParams has supplied a non-empty
		// keyword.
		if (this.text != null && this.keyword != null && !"".equals(this.keyword)) {
			int offset = -1;
			LogUtils.debug(TAG, "--------mTargetString-----:");
			String mTextLowCase = this.text.toLowerCase();
			String mTargetString = this.keyword.toLowerCase();
			int mTargetLength = mTargetString.length();
			int textLength = mTextLowCase.length();
			Matcher m = this.keywordPattern.matcher(this.text);
			// The start of the first match, or 0 when the keyword does not occur, in which case
			// the excerpt starts at the beginning of the text.
			int based = m.find(0) ? m.start() : 0;
			String visibleText = null;
			TextPaint paint = this.getPaint();
			float fullTextWidth = paint.measureText(this.keyword);
			// If the keyword alone is wider than the view, only the matched span is shown. When
			// the keyword is at least as long as the text, the whole text is shown instead.
			if (fullTextWidth > (float) this.getWidth()) {
				if (this.keyword.length() >= this.text.length()) {
					visibleText = this.text;
				} else {
					visibleText = this.text.substring(based, based + mTargetLength);
				}
			} else {
				// Leave room for an ellipsis on each side of the snippet
				float maxWidth = (float) this.getWidth() - paint.measureText("…") * 2.0F;
				int lastStart = -1;
				int lastEnd = -1;

				// Widen the snippet after the match until it no longer fits
				while (true) {
					++offset;
					int start = Math.max(0, based);
					// Each pass extends the end one character further past the match while the
					// start stays at the match. Example: for "hello world" with keyword "wor",
					// based is 6 and end grows 9, 10, 11 until it reaches the text length or the
					// slice becomes wider than maxWidth.
					int end = Math.min(textLength, based + mTargetLength + offset);
					// Once end is clamped to textLength the window stops changing, so the loop
					// ends.
					if (start == lastStart && end == lastEnd) {
						break;
					}

					if (start > end || end > this.text.length()) {
						break;
					}

					String visibleTemp = this.text.substring(start, end);
					float textWidth = paint.measureText(visibleTemp);
					if (textWidth > maxWidth) {
						// If even the bare match overflows, it is still shown with its ellipses.
						// Any later overflow keeps the last window that fitted.
						if (offset == 0) {
							visibleText = String.format("%s%s%s", start == 0 ? "" : "…", visibleTemp, end == textLength ? "" : "…");
						}
						break;
					}

					// Ellipses mark only the sides that were actually cut: none before when the
					// excerpt starts at index 0, and none after when it reaches the end of the
					// text.
					visibleText = String.format("%s%s%s", start == 0 ? "" : "…", visibleTemp, end == textLength ? "" : "…");
					lastStart = start;
					lastEnd = end;
				}
			}

			Spannable spannable = new SpannableString(visibleText);
			Matcher matcher = this.keywordPattern.matcher(visibleText);
			int startPos = 0;
			// Colours each match in the excerpt and stops at the first match that ends past
			// character 30 of the excerpt. The end != 0 check stops on an empty match at the
			// start, which would not advance startPos.
			while (matcher.find(startPos) && matcher.end() != 0 && matcher.end() <= 30) {
				spannable.setSpan(new ForegroundColorSpan(this.getResources().getColor(NotesStaticUtils.sIsApi33Allowed ? R.color.search_color_keyword_rom_14 : R.color.search_color_keyword)),
						matcher.start(), matcher.end(),
						0);
				startPos = matcher.end();
			}

			// Because the text is set during layout, the excerpt is rebuilt on every layout pass.
			this.setText(spannable);
		}

		super.onLayout(isLayoutChanged, left, top, right, bottom);
	}
}
