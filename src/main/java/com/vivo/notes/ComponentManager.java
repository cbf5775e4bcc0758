/*
 * Keeps one ComponentManager per display type in a static cache and hands it out with the current
 * fragment attached. Subclasses turn the TypedSpans of an Editable into comma-separated text and
 * rebuild spans from that text. DefaultComponentManager writes each NormalTextSpan as its original
 * text, an optional flag and its stop words. Its applyFontStyle reads the same layout back, finds
 * the text between the first two stop words and marks it with new NormalTextSpans. It also gathers
 * every stop word it has read into a set that getStyleKeys exposes.
 */
package com.vivo.notes;

import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.EditText;

import app.input.TableComponentManager;
import app.span.NormalTextSpan;
import app.span.TypedSpan;
import app.util.LogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ComponentManager {
    /**
     * Static cache, so every caller asking for the same display type shares one manager until
     * destroyAll empties it.
     */
    private static SparseArray<ComponentManager> managers = new SparseArray<>();
    protected NotesBaseFragment fragment;

    /**
     * Display type 1 gives TableComponentManager; every other value, including unknown ones, gives
     * DefaultComponentManager.
     */
    private static ComponentManager createManager(int displayType) {
        switch (displayType) {
            case 1:
                return new TableComponentManager();
            default:
                return new DefaultComponentManager();
        }
    }

    /**
     * Detaches each cached manager before clearing the cache, so the next getManager call builds a
     * new instance.
     */
    public static void destroyAll() {
        for (int i = 0; i < managers.size(); ++i) {
            ComponentManager manager = managers.valueAt(i);
            if (manager != null) {
                manager.detach();
            }
        }
        managers.clear();
    }

    /**
     * Creates a manager only on the first request for a type; later calls return the cached one. A
     * null fragment leaves the current attachment as it is. For example, calling getManager(1, f)
     * twice returns the same TableComponentManager, and the second attach returns false.
     */
    public static ComponentManager getManager(int displayType, NotesBaseFragment fragment) {
        if (managers.indexOfKey(displayType) < 0) {
            managers.put(displayType, createManager(displayType));
        }
        ComponentManager manager = managers.get(displayType);
        if (fragment != null) {
            manager.attach(fragment);
        }
        return managers.get(displayType);
    }

    public void detach() {
        fragment = null;
    }

    /**
     * Returns false when the fragment is already attached and true when the reference was
     * replaced.
     */
    protected boolean attach(NotesBaseFragment fragment) {
        if (this.fragment == fragment) {
            return false;
        }
        this.fragment = fragment;
        return true;
    }

    public abstract int[] getSelectionRange(EditText edit);

    public abstract StringBuffer appendFontStyles(StringBuffer text, TypedSpan[] spans, String tag, int flag, int start, Editable editable);

    public abstract void applyFontStyle(int mode, String data, Editable editable, int flags);

    public abstract void reset();

    public abstract void onSpanChanged(TypedSpan span);

    /**
     * The base state, text and style-key hooks do nothing and return null; DefaultComponentManager
     * overrides only getStyleKeys among them.
     */
    public Object saveState() {
        return null;
    }

    public String extractText(Editable editable) {
        return null;
    }

    public List<String> getStyleKeys() {
        return null;
    }

    public void restoreState(Object state) {

    }

    public static class DefaultComponentManager extends ComponentManager {
        /**
         * Gathers stop words from every applyFontStyle call; duplicates merge, and reset does not
         * empty it.
         */
        private Set<String> styleKeys = new HashSet<>();

        @Override
        public List<String> getStyleKeys() {
            // Returns a new list, so callers can change it without touching the set.
            return new ArrayList<>(styleKeys);
        }

        @Override
        public int[] getSelectionRange(EditText edit) {
            return new int[]{-1, -1};
        }

        /**
         * Each NormalTextSpan adds "text," with a leading "/" when the buffer already holds
         * something, then "1," unless the text is TABLE (case-insensitive), then each stop word
         * followed by a comma. Other span types are skipped. With an empty buffer, a span "A" with
         * stop words "<" and ">" yields "A,1,<,>,".
         */
        @Override
        public StringBuffer appendFontStyles(StringBuffer text, TypedSpan[] spans, String tag
                , int progressCounter, int catchFlag, Editable editable) {
            if (spans.length > 0) {
                for (TypedSpan span : spans) {
                    if (span instanceof NormalTextSpan) {
                        NormalTextSpan normalTextSpan = (NormalTextSpan) span;
                        // The "/" is only a separator between records, so the first record has
                        // none.
                        if ("".equals(text.toString())) {
                            text.append(normalTextSpan.getOriginalText());
                            text.append(",");
                        } else {
                            text.append("/");
                            text.append(normalTextSpan.getOriginalText());
                            text.append(",");
                        }

                        // TABLE records leave out the flag field, which applyFontStyle recognises
                        // by a non-numeric second field.
                        if (!"TABLE".equalsIgnoreCase(normalTextSpan.getOriginalText())) {
                            text.append(1);
                            text.append(",");
                        }

                        List<String> stopWords = normalTextSpan.getStopWords();
                        for (String subWord : stopWords) {
                            text.append(subWord).append(",");
                        }
                    }
                }
            }
            return text;
        }

        @Override
        public void applyFontStyle(int mode, String data, Editable editable, int flags) {
            LogUtils.debug("DefaultComponentManager",
                    "<setSpanFromFontStylePos>");
            try {
                // split drops trailing empty fields, so "A,1,<,>," becomes four fields. More than
                // three are needed, otherwise nothing happens. In this example indexFlag is 1,
                // index is 2, the stop words are "<" and ">", and the loop below adds nothing
                // more.
                String[] substring = data.split(",");
                int indexFlag;
                int index;
                if (substring.length > 3) {
                    String mapData = substring[0];
                    // A non-numeric second field is read as flag 1 with no flag field.
                    // "TABLE,<,>,x" therefore gives start "<", end ">" and extra word "x". A digit
                    // string too large for an int throws NumberFormatException, which the catch
                    // below logs.
                    if (Pattern.matches("^\\d+$", substring[1])) {
                        indexFlag = Integer.parseInt(substring[1]);
                        index = 2;
                    } else {
                        indexFlag = 1;
                        index = 1;
                    }
                    // Only flag 1 makes spans; 0 and every other number return without changes.
                    if (indexFlag == 0) {
                        return;
                    } else if (indexFlag == 1) {
                        String startStopWord = substring[index++];
                        String endStopWord = substring[index++];
                        List<String> result = new LinkedList<>();

                        result.add(startStopWord);
                        result.add(endStopWord);
                        // Extra stop words run until the fields end or a "-1" field is reached.
                        while (index < substring.length
                                && !TextUtils.equals(substring[index], "-1")) {
                            result.add(substring[index]);
                            index++;
                        }

                        this.styleKeys.addAll(result);

                        // The stop words go into the regex without escaping, so any metacharacters
                        // in them act as pattern syntax. The reluctant .*? matches from each start
                        // word to the nearest end word. Because dot does not match line breaks
                        // here, no match crosses a newline.
                        String regex = startStopWord + ".*?" + endStopWord;
                        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
                        Matcher matcher = pattern.matcher(editable.toString());
                        // Each match, compared case-insensitively, gets its own NormalTextSpan
                        // named by the first field; all of them are given the same list object.
                        while (matcher.find()) {
                            int start = matcher.start();
                            int end = matcher.end();
                            NormalTextSpan span = new NormalTextSpan(mapData);
                            span.setStopWords(result);
                            editable.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    } else {
                        return;
                    }
                }
            } catch (Exception e) {
                // Bad input, such as an invalid regex or an overflowing flag, is logged and
                // swallowed; spans already set stay in place.
                LogUtils.errorWithThrowable("DefaultComponentManager"
                        , "setSpanFromFontStylePos", e);
            }
        }

        @Override
        public void reset() {
        }

        @Override
        public void onSpanChanged(TypedSpan span) {
        }
    }
}
