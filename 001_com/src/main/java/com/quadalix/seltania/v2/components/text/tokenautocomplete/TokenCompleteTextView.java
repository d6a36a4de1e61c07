/*
 * Editable field in which completed entries become tokens. Each token is a span over the
 * String.valueOf label of its object, drawn as a bitmap of the view getViewForObject returns, and
 * followed by a plain ", " separator. Only the text after the last token is free text:
 * lastTokenEnd finds where it starts. Every path that makes a token (completeInput,
 * performCompletion, replaceText and the comma check in onTextChanged) deletes that text and calls
 * addToken. The token list is not kept anywhere else: getObjects rebuilds it from the spans in
 * text order, and the TokenListener hears of additions, removals and the token standing before the
 * cursor.
 */
package com.quadalix.seltania.v2.components.text.tokenautocomplete;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListAdapter;

import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Text field that turns what the user types into tokens (objects of type T): each token is shown
 * as the view getViewForObject() makes for it, drawn into the text as an image. Typed text becomes a
 * token when a suggestion is picked, on a comma or on the enter key, or through completeInput()
 * (defaultObject() makes the object from the text).
 */
public abstract class TokenCompleteTextView<T> extends AppCompatMultiAutoCompleteTextView {

    /**
     * Called after a token is inserted or deleted. onSelectionChanged also calls it with the token
     * right before a collapsed cursor, or with null and false when there is none.
     */
    public interface TokenListener<T> {
        void onTokenAdded(T token);

        void onTokenRemoved(T token);

        void onTokenSelectionChanged(T token, boolean selected);
    }

    /** The span that stands for one token in the text. */
    protected class TokenImageSpan extends ImageSpan {
        /**
         * The object this span stands for. getObjects and the listener callbacks read it from
         * here.
         */
        final T token;

        TokenImageSpan(BitmapDrawable drawable, T token) {
            super(drawable, ImageSpan.ALIGN_BOTTOM);
            this.token = token;
        }
    }

    private TokenListener<T> tokenListener;
    /**
     * When false, addToken ignores an object already present, compared with equals through
     * List.contains.
     */
    private boolean allowDuplicates = true;
    /**
     * When true, completeInput uses the first adapter item as the token instead of building one
     * from the typed text.
     */
    private boolean performBestGuess = true;
    private boolean editingEnabled = true;
    /**
     * Suggestion clicked in the drop-down. The item click listener sets it, and performCompletion
     * or the task posted by replaceText takes it and clears it.
     */
    private Object selectedObject;

    public TokenCompleteTextView(Context context) {
        super(context);
        init();
    }

    public TokenCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TokenCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The comma tokenizer makes suggestion queries start after the last comma, that is, after
        // the last token's separator.
        setTokenizer(new CommaTokenizer());
        // Sends the keyboard's action key to onEditorAction, which completes the typed text.
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        setOnItemClickListener((parent, view, position, id) -> selectedObject = parent.getItemAtPosition(position));
    }

    protected abstract View getViewForObject(T object);

    protected abstract T defaultObject(String completionText);

    public void setTokenListener(TokenListener<T> tokenListener) {
        this.tokenListener = tokenListener;
    }

    public void allowDuplicates(boolean allow) {
        this.allowDuplicates = allow;
    }

    public void performBestGuess(boolean guess) {
        this.performBestGuess = guess;
    }

    public void setEnableEditing(boolean enableEditing) {
        this.editingEnabled = enableEditing;
        // Without focus the field cannot be typed into. onKeyDown also swallows keys while editing
        // is off.
        setFocusable(enableEditing);
        setFocusableInTouchMode(enableEditing);
        setCursorVisible(enableEditing);
    }

    /** The objects of the tokens in the order they stand in the text. */
    public List<T> getObjects() {
        List<T> objects = new ArrayList<>();
        Editable text = getText();
        if (text == null)
            return objects;
        for (TokenImageSpan span : getTokenSpans(text))
            objects.add(span.token);
        return objects;
    }

    @SuppressWarnings("unchecked")
    private List<TokenImageSpan> getTokenSpans(Spanned text) {
        // The spans are sorted by start offset, so callers see tokens in the order they stand in
        // the text.
        TokenImageSpan[] spans = text.getSpans(0, text.length(), TokenImageSpan.class);
        List<TokenImageSpan> sorted = new ArrayList<>();
        for (TokenImageSpan span : spans)
            sorted.add(span);
        Collections.sort(sorted, (a, b) -> text.getSpanStart(a) - text.getSpanStart(b));
        return sorted;
    }

    public void addToken(T object) {
        // A null object is ignored, and so is a duplicate when duplicates are off. The listener is
        // not called in either case.
        if (object == null || (!allowDuplicates && getObjects().contains(object)))
            return;
        Editable text = getText();
        int end = text.length();
        // Untyped text after the last token is replaced by the new token.
        int start = lastTokenEnd(text);
        // For "Ann, Bo" with the Ann token over 0..3, start is 5 and "Bo" (5..7) is replaced by
        // the new label and its ", ".
        text.replace(start, end, buildSpannedToken(object));
        if (tokenListener != null)
            tokenListener.onTokenAdded(object);
    }

    public void clearTokens() {
        // Objects are collected before the text is cleared, because the spans vanish with it. Each
        // object is then reported as removed.
        List<T> removed = getObjects();
        setText("");
        if (tokenListener != null)
            for (T object : removed)
                tokenListener.onTokenRemoved(object);
    }

    /** Turns any typed text after the last token into a token. */
    public void completeInput() {
        Editable text = getText();
        if (text == null)
            return;
        int start = lastTokenEnd(text);
        // Commas and outer spaces are dropped, so " Bo," gives "Bo". Text that is only commas or
        // spaces makes no token.
        String typed = text.subSequence(start, text.length()).toString().replace(",", "").trim();
        if (TextUtils.isEmpty(typed))
            return;
        T object = null;
        // The first adapter item is taken whatever it is, ahead of the typed text. defaultObject
        // is used only when there is no adapter item or it casts to null.
        if (performBestGuess && getAdapter() != null && getAdapter().getCount() > 0)
            object = castItem(getAdapter().getItem(0));
        if (object == null)
            object = defaultObject(typed);
        // The typed text is removed first, so addToken's replace covers an empty range at the end.
        text.delete(start, text.length());
        addToken(object);
    }

    @Override
    public void performCompletion() {
        ListAdapter adapter = getAdapter();
        // A clicked suggestion comes first, then the highlighted row while the popup shows, and
        // last the typed text via completeInput.
        T object = castItem(selectedObject);
        // Cleared at once, so a pick is used only once.
        selectedObject = null;
        if (object == null && adapter != null && isPopupShowing() && getListSelection() >= 0)
            object = castItem(adapter.getItem(getListSelection()));
        if (object == null) {
            completeInput();
        } else {
            getText().delete(lastTokenEnd(getText()), getText().length());
            addToken(object);
        }
        // The drop-down is closed in every branch, including when completeInput made no token.
        dismissDropDown();
    }

    @Override
    protected void replaceText(CharSequence text) {
        // Picking a suggestion adds it as a token instead of inserting its text. The pick is
        // recorded by the item click listener, which runs after this call returns.
        String completion = text.toString();
        // Deferred to a posted task so that it runs after the click listener has stored
        // selectedObject. The suggestion's text is kept as the fallback for defaultObject.
        post(() -> {
            T object = castItem(selectedObject);
            selectedObject = null;
            getText().delete(lastTokenEnd(getText()), getText().length());
            addToken(object != null ? object : defaultObject(completion));
        });
    }

    @SuppressWarnings("unchecked")
    private T castItem(Object item) {
        try {
            return (T) item;
        } catch (ClassCastException e) {
            return null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so nothing is typed or deleted while editing is off.
        if (!editingEnabled)
            return true;
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            completeInput();
            return true;
        }
        // Delete removes a whole token when the cursor stands right after it. Otherwise the key is
        // handled as usual.
        if (keyCode == KeyEvent.KEYCODE_DEL && removeTokenBeforeCursor())
            return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onEditorAction(int actionCode) {
        // The Done action completes the typed text. Any other action goes to the default handling.
        if (actionCode == EditorInfo.IME_ACTION_DONE) {
            completeInput();
            return;
        }
        super.onEditorAction(actionCode);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // A comma typed after some text closes that text as a token.
        if (lengthAfter == 1 && lengthBefore == 0 && text.charAt(start) == ',' && getText() != null
                && start > lastTokenEnd(getText()))
            post(this::completeInput);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (tokenListener == null || getText() == null)
            return;
        for (TokenImageSpan span : getTokenSpans(getText())) {
            // The cursor must be collapsed, at the span's end and not at the very end of the text.
            // In "Ann, " with the span over 0..3, a cursor at 3 selects Ann.
            boolean selected = selStart == selEnd && getText().getSpanEnd(span) == selStart && selStart < getText().length();
            if (selected) {
                tokenListener.onTokenSelectionChanged(span.token, true);
                return;
            }
        }
        // Reached when no token stands before the cursor, so the listener also hears when a
        // selection ends.
        tokenListener.onTokenSelectionChanged(null, false);
    }

    private boolean removeTokenBeforeCursor() {
        Editable text = getText();
        int cursor = getSelectionStart();
        // Works only with a collapsed cursor. With a range selected, delete behaves as usual.
        if (text == null || cursor != getSelectionEnd())
            return false;
        for (TokenImageSpan span : getTokenSpans(text)) {
            int end = text.getSpanEnd(span);
            // The cursor stands right after the token or after its ", " separator.
            if (cursor >= end && cursor <= end + 2 && text.subSequence(end, cursor).toString().replace(",", "").trim().isEmpty()) {
                int start = text.getSpanStart(span);
                text.removeSpan(span);
                // Deletes the label and up to two separator characters, capped at the text length
                // for a token at the very end.
                text.delete(start, Math.min(text.length(), end + 2));
                if (tokenListener != null)
                    tokenListener.onTokenRemoved(span.token);
                return true;
            }
        }
        return false;
    }

    private int lastTokenEnd(Spanned text) {
        int last = 0;
        for (TokenImageSpan span : getTokenSpans(text))
            last = Math.max(last, text.getSpanEnd(span));
        // Steps past the ", " separator: in "Ann, Bo" the span ends at 3, and the free text starts
        // at 5.
        while (last < text.length() && (text.charAt(last) == ' ' || text.charAt(last) == ','))
            last++;
        return Math.min(last, text.length());
    }

    private CharSequence buildSpannedToken(T object) {
        View view = getViewForObject(object);
        // Allows the token view up to twice the field's width. A field that is not laid out yet,
        // with width 0, gives a limit of 2 px.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(Math.max(getWidth(), 1) * 2, View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        // At least 1 px each way, because Bitmap.createBitmap rejects zero sizes.
        int width = Math.max(1, view.getMeasuredWidth());
        int height = Math.max(1, view.getMeasuredHeight());
        // The view needs a layout at its measured size before it can draw into the bitmap.
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        drawable.setBounds(0, 0, width, height);

        String label = String.valueOf(object);
        SpannableStringBuilder builder = new SpannableStringBuilder(label).append(", ");
        // The span covers only the label. The ", " stays plain text, which lastTokenEnd and
        // removeTokenBeforeCursor step over.
        builder.setSpan(new TokenImageSpan(drawable, object), 0, label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }
}
