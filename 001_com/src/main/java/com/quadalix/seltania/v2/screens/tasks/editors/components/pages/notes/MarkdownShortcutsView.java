/*
 * A horizontal, snapping strip of fifteen fixed Markdown shortcut buttons for a text editor. Each
 * row's bind picks its icon, insert text, cursor offset, wrap flag and date-time flag from its
 * adapter position. A tap hands those four values to the registered OnShortcutClickListener. The
 * view's own enabled flag decides at bind time whether icons respond, and setEnabled rebinds every
 * row so a change shows at once.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.pages.notes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.quadalix.seltania.R;
import com.quadalix.seltania.v2.utils.TimeUtils;

public class MarkdownShortcutsView extends RecyclerView {

	public interface OnShortcutClickListener { void onShortcutClicked(String insertValue, int cursorMoveOffset, boolean wrapSelectedText, boolean insertedDateTime); }

	private class MarkdownShortcutViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private ImageView icon; private int cursorOffset = 0;

		private boolean wrapSelection;
		private boolean insertDateTime;
		private String insertText;

		MarkdownShortcutViewHolder(View itemView) {
			super(itemView);
			icon = itemView.findViewById(R.id.shortcutIcon);
		}

		/**
		 * All four fields are reset first because holders are recycled across positions, so a
		 * value from an earlier position would otherwise carry into this one.
		 */
		void bind() {

			insertText = "";
			cursorOffset = 0;
			wrapSelection = false;
			insertDateTime = false;

			switch (getAdapterPosition()) {
				case 0:
					icon.setImageResource(R.drawable.vector_shortcut_step_back);
					cursorOffset = -1;
					break;
				case 1:
					icon.setImageResource(R.drawable.vector_shortcut_step_forward);
					cursorOffset = 1;
					break;
				case 2:
					icon.setImageResource(R.drawable.vector_shortcut_bold);
					// -2 is half the length of "****", just as -1 is for "**" and "``", and -2 for
					// "~~~~".
					cursorOffset = -2;
					insertText = "****";
					wrapSelection = true;
					break;
				case 3:
					icon.setImageResource(R.drawable.vector_shortcut_italic);
					cursorOffset = -1;
					insertText = "**";
					wrapSelection = true;
					break;
				case 4:
					icon.setImageResource(R.drawable.ic_shortcut_strike);
					cursorOffset = -2;
					insertText = "~~~~";
					wrapSelection = true;
					break;
				case 5:
					icon.setImageResource(R.drawable.ic_shortcut_code);
					cursorOffset = -1;
					insertText = "``";
					wrapSelection = true;
					break;
				case 6:
					icon.setImageResource(R.drawable.ic_shortcut_header1);
					insertText = "\n#";
					break;
				case 7:
					icon.setImageResource(R.drawable.ic_shortcut_header2);
					insertText = "\n##";
					break;
				case 8:
					icon.setImageResource(R.drawable.ic_shortcut_horizontal_line);
					insertText = "\n---\n";
					break;
				case 9:
					icon.setImageResource(R.drawable.ic_shortcut_exclamation);
					insertText = "!";
					break;
				case 10:
					icon.setImageResource(R.drawable.ic_shortcut_hash);
					insertText = "#";
					break;
				case 11:
					icon.setImageResource(R.drawable.ic_shortcut_asterisk);
					insertText = "*";
					break;
				case 12:
					icon.setImageResource(R.drawable.ic_shortcut_greater_then);
					insertText = ">";
					break;
				case 13:
					icon.setImageResource(R.drawable.ic_shortcut_tilde);
					insertText = "~";
					break;
				case 14:
					icon.setImageResource(R.drawable.ic_shortcut_current_date_time);
					// The timestamp is formatted when the row is bound, not when it is tapped, so
					// it keeps the last bind time until the row is rebound.
					insertText = TimeUtils.formatDateTime(TimeUtils.nowMillis());
					insertDateTime = true;
					break;
			}

			if (isEnabled()) {
				// Positions 0 and 1 get a RepeatTouchListener built with this holder in place of a
				// click listener. Every other row uses a plain click listener and drops any touch
				// listener left from an earlier position.
				if ((getAdapterPosition() == 0) || (getAdapterPosition() == 1)) {
					icon.setOnTouchListener(new RepeatTouchListener(1000,100, this));
					icon.setOnClickListener(null);
				} else {
					icon.setOnClickListener(this);
					icon.setOnTouchListener(null);
				}
				icon.setAlpha(1f);
				icon.setClickable(true);
			} else {
				icon.setOnTouchListener(null);
				// Disabled rows are dimmed to a quarter opacity and made unclickable.
				icon.setAlpha(0.25f);
				icon.setClickable(false);
			}
		}

		@Override
		public void onClick(View v) {
			// With no listener registered, a tap does nothing.
			if (listener != null)
				listener.onShortcutClicked(insertText, cursorOffset, wrapSelection, insertDateTime);
		}
	}

	private class MarkdownShortcutsAdapter extends RecyclerView.Adapter<MarkdownShortcutViewHolder> {
		@Override
		public void onBindViewHolder(MarkdownShortcutViewHolder holder, int position) { holder.bind(); }

		@Override
		public MarkdownShortcutViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new MarkdownShortcutViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.v2_view_markdown_shortcut_item, parent, false));
		}

		@Override
		public int getItemCount() {
			// Matches the fifteen positions, 0 to 14, handled in bind's switch.
			return 15;
		}
	}

	public MarkdownShortcutsView(@NonNull Context context) { this(context, null); }

	public MarkdownShortcutsView(@NonNull Context context, @Nullable AttributeSet attrs) { this(context, attrs, 0); }

	private OnShortcutClickListener listener;

	/**
	 * Backs isEnabled and setEnabled here in place of View's own enabled state. The holders'
	 * isEnabled() calls in bind resolve to this outer view, since ViewHolder has no such method.
	 */
	private boolean enabled;

	@Override
	public boolean isEnabled() { return enabled; }

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;

		// notifyDataSetChanged rebinds every row, so icons pick up the new state.
		if (getAdapter() != null)
			getAdapter().notifyDataSetChanged();
	}

	public void setListener(OnShortcutClickListener listener) { this.listener = listener; }

	public MarkdownShortcutsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setUpList();
	}

	private void setUpList() {
		MarkdownShortcutsAdapter adapter = new MarkdownShortcutsAdapter();
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);

		setAdapter(adapter);
		setLayoutManager(layoutManager);

		// LinearSnapHelper settles the strip with the item nearest the centre aligned after a
		// fling.
		SnapHelper snapHelper = new LinearSnapHelper();
		snapHelper.attachToRecyclerView(this);
	}
}
