/*
 * Makes a tapped link in text open the action sheet from AutolinkClickHandler. fromUrl maps a
 * tel:, mailto: or other URL to a category and a bare entry. onClick ignores repeat taps for 300
 * ms, using a Handler that clears the clicking flag.
 */
package app.autolink;

import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.text.style.ClickableSpan;
import android.view.View;

import app.util.ActivityTracker;
import app.util.LogUtils;

import com.vivo.notes.R;
import com.vivo.notes.autolink.NotesSpanCategory;

import java.util.ArrayList;

public final class AutolinkSpan extends ClickableSpan {
    ArrayList<String> urls;
    NotesSpanCategory category;
    private boolean clicking;
    private String suggestionName;
    private String displayName;
    private ClickGuard guard;

    // Re-enables clicks once the delayed message posted by onClick arrives.
    private class ClickGuard extends Handler {
        /**
         * Created in the span's constructor without a Looper argument, so it binds to the
         * constructing thread's Looper, which that thread must have.
         */
        ClickGuard() {
        }

        @Override // android.os.Handler
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                AutolinkSpan.this.clicking = false;
            }
        }
    }

    public AutolinkSpan(NotesSpanCategory category, String url, String name) {
        this.urls = new ArrayList<>();
        this.category = null;
        this.clicking = false;
        this.suggestionName = null;
        this.displayName = null;
        if (category == null) {
            throw new RuntimeException("Span category must unique!");
        }
        this.guard = new ClickGuard();
        this.urls.add(url);
        this.category = category;
        this.suggestionName = name;
        this.displayName = null;
    }

    /**
     * Prefix match is case-sensitive: tel:555 gives a Tel span with entry 555 and keeps the
     * suggestion, mailto: keeps the bare address without a suggestion, and anything else becomes a
     * Web span with the whole URL.
     */
    public static AutolinkSpan fromUrl(String url, String suggestion) {
        if (url.startsWith("tel:")) {
            return new AutolinkSpan(NotesSpanCategory.Tel, url.substring(4), suggestion);
        }
        if (url.startsWith("mailto:")) {
            return new AutolinkSpan(NotesSpanCategory.MailTo, url.substring(7), null);
        }
        return new AutolinkSpan(NotesSpanCategory.Web, url, null);
    }

    @Override // android.text.style.ClickableSpan
    public void onClick(View widget) {
        if (this.clicking) {
            return;
        }
        // Web and mail taps in super power save stop here, before the clicking flag is set, so no
        // cooldown starts.
        if ((this.category == NotesSpanCategory.Web || this.category == NotesSpanCategory.MailTo) && SystemProperties.getBoolean("sys.super_power_save", false)) {
            ActivityTracker.showSnackbar(widget.getContext().getString(R.string.not_support_power_save));
            return;
        }
        // Set before the dialog opens and cleared by message 0 after 300 ms. Taps within that
        // window are ignored even if show returns without a dialog.
        this.clicking = true;
        LogUtils.debug("XW", "onClick");
        AutolinkClickHandler.show(widget.getContext(), this.category, this.urls, this.suggestionName, this.displayName);
        if (this.guard != null) {
            this.guard.sendEmptyMessageDelayed(0, 300L);
        }
    }
}
