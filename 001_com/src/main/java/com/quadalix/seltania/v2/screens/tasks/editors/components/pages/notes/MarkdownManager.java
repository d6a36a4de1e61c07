/*
 * Highlights Markdown syntax in place by running a fixed list of regexes over an editable and
 * laying a colour, size, style or typeface span over each match. It also renders Markdown to
 * styled text through Bypass. Spans it adds are remembered so the next pass can strip exactly
 * those. With images enabled, Bypass calls back into getDrawable, which fetches each image through
 * a lazily set-up Picasso instance.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.pages.notes;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.ParcelableSpan;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.v2.utils.Log;
import com.squareup.picasso.Picasso;

import in.uncod.android.bypass.Bypass;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MarkdownManager implements Bypass.ImageGetter {

	/**
	 * Matches either a line starting with one to six hashes, or a text line followed by a line of
	 * dashes or equals signs.
	 */
	private final String headingRegex = "(((\\n|^)#{1,6}.*?\\n)|((\\n|^).*?\\n([-=])+(?=\\n|$)))";
	private final String listRegex = "(\\n|^)\\s*(\\*|\\d+\\.)";
	private final String quoteRegex = "(\\n|^)>";
	private final String linkRegex = "\\[([^\\[]+)]\\(([^)]+)\\)";
	private final String strikeRegex = "~~.*?~~";
	private final String codeRegex = "`.*?`";
	private final String italicRegex = "([*_])(.*?)\\1";
	private final String boldRegex = "(\\*\\*|__)(.*?)\\1";
	private final String boldItalicRegex = "(\\*\\*\\*|___)(.*?)\\1";

	private final Pattern headingPattern = Pattern.compile(headingRegex);
	private final Pattern listPattern = Pattern.compile(listRegex);
	private final Pattern quotePattern = Pattern.compile(quoteRegex);
	private final Pattern linkPattern = Pattern.compile(linkRegex);
	private final Pattern strikePattern = Pattern.compile(strikeRegex);
	private final Pattern codePattern = Pattern.compile(codeRegex);
	private final Pattern italicPattern = Pattern.compile(italicRegex);
	private final Pattern boldPattern = Pattern.compile(boldRegex);
	private final Pattern boldItalicPattern = Pattern.compile(boldItalicRegex);

	private Bypass bypass;

	/**
	 * Holds every span set by applySpan, so clearSpans removes only these and leaves spans from
	 * other sources on the text.
	 */
	private List<ParcelableSpan> spans = new ArrayList<>();

	public MarkdownManager() {}

	/**
	 * Checks run from the longest hash prefix down, since "######" also starts with "#". For
	 * example "## Title" scores 1.5. A match ending in dashes scores 1.5, and one ending in equals
	 * signs falls through to 1.6.
	 */
	private float headingScale(Matcher matcher, Editable s) {
		String match = s.subSequence(matcher.start(), matcher.end())
			.toString()
			.trim();

		if (match.startsWith("######")) return 1.1f;
		if (match.startsWith("#####")) return 1.2f;
		if (match.startsWith("####")) return 1.3f;
		if (match.startsWith("###")) return 1.4f;
		if (match.startsWith("##")) return 1.5f;
		if (match.startsWith("#")) return 1.6f;
		if (match.endsWith("-")) return 1.5f;
		return 1.6f;
	}

	/**
	 * Patterns run in this order, so where matches overlap, spans from later patterns are added
	 * after those from earlier ones.
	 */
	Editable applyMarkdown(Editable s) {
		return applyPatterns(s,
			listPattern,
			quotePattern,
			headingPattern,
			linkPattern,
			strikePattern,
			codePattern,
			italicPattern,
			boldPattern,
			boldItalicPattern
		);
	}

	/** Picasso's shared instance, built from the application when the library's provider is not in the manifest. */
	private static Picasso picasso() {
		try {
			return Picasso.get();
		} catch (IllegalStateException noProvider) {
			// The lock makes callers that arrive together build the instance one at a time. A
			// caller that loses the race lands in alreadySet, and the final get returns the
			// instance the winner set.
			synchronized (MarkdownManager.class) {
				try {
					Picasso.setSingletonInstance(new Picasso.Builder(A2DOApplication.getInstance()).build());
				} catch (IllegalStateException alreadySet) {
					// set by another caller first
				}
			}
			return Picasso.get();
		}
	}

	/**
	 * Picasso's get() loads the bitmap on the calling thread. A failed load is logged and leaves
	 * bm null, and a drawable is still returned with fixed 100 by 100 pixel bounds.
	 */
	@Override
	public Drawable getDrawable(String url) {
		Bitmap bm = null;
		try {
			bm = picasso().load(url)
				.get();
		} catch (Exception e) {
			Log.debug("MARKDOWN_IMAGE_GETTER", "Failed to load image from - " + url);
			e.printStackTrace();
		}

		BitmapDrawable b = new BitmapDrawable(A2DOApplication.getInstance()
			.getResources(), bm);
		b.setBounds(0, 0, 100, 100);

		return b;
	}

	private Editable applyPatterns(Editable s, Pattern... patterns) {

		// Null or empty input is returned at once, before clearSpans runs.
		if (s == null || s.length() == 0) return s;

		// The previous pass's spans are removed first, so repeated calls on the same text don't
		// stack duplicates.
		clearSpans(s);

		for (Pattern pattern : patterns) {
			Matcher matcher = pattern.matcher(s);

			while (matcher.find()) {

				applySpan(matcher, s);
			}
		}

		return s;
	}

	/**
	 * The list is emptied after removal, so a second call does nothing until new spans are
	 * applied.
	 */
	Editable clearSpans(Editable s) {
		for (ParcelableSpan span : spans) {
			s.removeSpan(span);
		}

		spans.clear();

		return s;
	}

	public boolean containsMarkdown(String s) {
		return anyPatternMatches(s,
			listPattern,
			quotePattern,
			headingPattern,
			linkPattern,
			strikePattern,
			codePattern,
			italicPattern,
			boldPattern,
			boldItalicPattern
		);
	}

	/**
	 * Stops at the first pattern that finds a match; null or empty text gives false. For example
	 * "a ~~b~~" is caught by the strike pattern.
	 */
	private boolean anyPatternMatches(String s, Pattern... patterns) {
		if (s == null || s.length() == 0) return false;

		for (Pattern pattern : patterns) {
			Matcher matcher = pattern.matcher(s);
			if (matcher.find()) return true;
		}

		return false;
	}

	public CharSequence renderMarkdown(String md) {
		return renderMarkdownWithImages(md, false);
	}

	private void applySpan(Matcher matcher, Editable s) {
		CharacterStyle span = null;

		// Each case label is one of the regex fields, which are compile-time constants, so the
		// pattern's source text picks the span type.
		switch (matcher.pattern().pattern()) {
			case headingRegex:
				float heightScale = headingScale(matcher, s);
				span = new RelativeSizeSpan(heightScale);
				break;

			case listRegex:
				span = new ForegroundColorSpan(Color.GREEN);
				break;

			case quoteRegex:
				span = new ForegroundColorSpan(Color.RED);
				break;

			case linkRegex:
				span = new ForegroundColorSpan(Color.BLUE);
				break;

			case strikeRegex:
				span = new StrikethroughSpan();
				break;

			case codeRegex:
				span = new TypefaceSpan("monospace");
				break;

			case italicRegex:
				span = new StyleSpan(Typeface.ITALIC);
				break;

			case boldRegex:
				span = new StyleSpan(Typeface.BOLD);
				break;

			case boldItalicRegex:
				span = new StyleSpan(Typeface.BOLD_ITALIC);
				break;
		}

		if (span != null) {
			// The span covers the whole match, markers included. SPAN_EXCLUSIVE_EXCLUSIVE keeps
			// text typed at either edge outside it.
			s.setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			((List) spans).add(span);
		}
	}

	/**
	 * Created on first use and reused for the life of this manager, with table parsing turned off.
	 */
	private Bypass getBypass() {
		if (bypass == null)
			bypass = new Bypass(A2DOApplication.getInstance(),
				new Bypass.Options().setParseTables(false));
		return bypass;
	}

	/**
	 * Null or empty input yields an empty string without touching Bypass. This manager is passed
	 * as the image getter only when enableImages is true.
	 */
	public CharSequence renderMarkdownWithImages(String markdownString, boolean enableImages) {
		if (markdownString == null || markdownString.length() == 0)
			return "";

		return getBypass().markdownToSpannable(markdownString, enableImages ? this : null);
	}
}
