/*
 * Draws checklist bullets in note text as check icons. addCheckSpans finds each filled or empty
 * bullet character, covers it with an image span holding the matching icon from getIconBitmap, and
 * adds a leading-margin span from the bullet to the end of its line. setIconHeight stores the icon
 * height used under enlarged fonts and loads spanWidth, so it should run before addCheckSpans;
 * until then spanWidth is 0.
 */
package com.vivo.notes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.vivo.notes.span.NotesCheckLeadingSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.editor.NoteInfo;
import app.span.AlignedImageSpan;
import app.util.NotesStaticUtils;

public class CheckSpanUtils {
    private static int iconHeight = -1;
    private static int spanWidth;

    /**
     * Spans already over a bullet are left alone, so calling this again on the same text adds no
     * duplicates. The indent is spanWidth plus the icon width; for example, spanWidth 12 and a
     * 48-pixel icon give 60.
     */
    public static SpannableStringBuilder addCheckSpans(SpannableStringBuilder spannableString) {
        NotesApplication context = NotesApplication.getInstance();
        final Pattern BULLET_LIST = Pattern.compile(NoteInfo.BULLET_FILLED + "|" + NoteInfo.BULLET_EMPTY);
        String str = spannableString.toString();
        Bitmap bitmapFull = getIconBitmap(true);
        Bitmap bitmapEmpty = getIconBitmap(false);
        int globalPaddingLeft = spanWidth + bitmapFull.getWidth();
        Matcher matcher = BULLET_LIST.matcher(spannableString);
        while (matcher.find()) {
            AlignedImageSpan[] imageSpans = spannableString.getSpans(
                    matcher.start(), matcher.end(), AlignedImageSpan.class);
            if (imageSpans == null || imageSpans.length == 0) {
                if (NoteInfo.BULLET_FILLED.equals(matcher.group())) {
                    spannableString.setSpan(new AlignedImageSpan(context, bitmapFull, 1), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    spannableString.setSpan(new AlignedImageSpan(context, bitmapEmpty, 1), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            NotesCheckLeadingSpan[] nbspans = spannableString.getSpans(
                    matcher.start(), matcher.end(), NotesCheckLeadingSpan.class);
            if (nbspans == null || nbspans.length == 0) {
                // The bullet itself sits at matcher.start(), so this test only asks whether a
                // newline follows it. Without one, the span runs to the end of the text.
                if (str.indexOf("\n", matcher.start()) > matcher.start()) {
                    spannableString.setSpan(new NotesCheckLeadingSpan(spanWidth, globalPaddingLeft), matcher.start(), str.indexOf("\n", matcher.start()), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    spannableString.setSpan(new NotesCheckLeadingSpan(spanWidth, globalPaddingLeft), matcher.start(), str.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return spannableString;
    }

    /**
     * Starts from the intrinsic size of the full icon. When the font scale is above 1 and a height
     * was set through setIconHeight, that height is used and the width is scaled to keep the
     * ratio: a bitmap 48 wide with intrinsic height 48 and stored height 72 becomes 72 by 72. The
     * local iconHeight shadows the static field, hence the qualified reference.
     */
    public static Bitmap getIconBitmap(boolean checked) {
        Context context = NotesApplication.getInstance();
        Drawable fullIcon = context.getResources().getDrawable(R.drawable.ic_note_check_full, null);
        int iconHeight = fullIcon.getIntrinsicHeight();
        int iconWidth = fullIcon.getIntrinsicWidth();
        Bitmap icon;
        if (checked) {
            icon = NotesStaticUtils.getBitmapFromDrawable(context, R.drawable.ic_note_check_full);
        } else {
            icon = NotesStaticUtils.getBitmapFromDrawable(context, NotesStaticUtils.sIsApi33Allowed ? R.drawable.ic_note_check_empty_33 : R.drawable.ic_note_check_empty);
        }
        // Any failure in the scaling step is ignored, and the intrinsic size is kept.
        try {
            if (NotesStaticUtils.sFontScale > 1 && -1 != CheckSpanUtils.iconHeight) {
                iconHeight = CheckSpanUtils.iconHeight;
                iconWidth = icon.getWidth() * iconHeight / context.getResources().getDrawable(R.drawable.ic_note_check_full, null).getIntrinsicHeight();
            }
        } catch (Exception e) {
        }
        icon = Bitmap.createScaledBitmap(icon, iconWidth, iconHeight, true);
        return icon;
    }

    public static void setIconHeight(int iconHeight) {
        CheckSpanUtils.iconHeight = iconHeight;
        spanWidth = NotesApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.notes_item_check_span_width);
    }
}
