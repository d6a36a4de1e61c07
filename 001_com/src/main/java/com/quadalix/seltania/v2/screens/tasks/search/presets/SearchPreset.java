/*
 * A selectable search filter made of a display label, the query token it stands for, and whether
 * it is chosen and negated. The one-argument constructor uses the token as the label as well.
 */
package com.quadalix.seltania.v2.screens.tasks.search.presets;

public class SearchPreset {
	public String  label;
	public String  value;
	public boolean enabled;
	public boolean negated;

	public SearchPreset(String value) {
		this.value = value;
		this.label = value;
	}

	public SearchPreset(String label, String value) {
		this.label = label;
		this.value = value;
	}

	public SearchPreset(String label, String value, boolean enabled, boolean negated) {
		this.label = label;
		this.value = value;
		this.enabled = enabled;
		this.negated = negated;
	}

	@Override
	public boolean equals(Object obj) {
		// Equality goes by value alone, so a preset parsed from a query string matches the
		// labelled list entry even though their labels differ.
		if (obj == this) {
			return true;
		} else if (obj instanceof SearchPreset) {
			return this.value.equals(((SearchPreset) obj).value);
		} else
			return false;
	}

	@Override
	public int hashCode() {
		// Masking clears the top four bits so the hash is never negative; equal values still give
		// equal hashes, as equals requires.
		return value.hashCode() & 0x0FFFFFFF;
	}
}
