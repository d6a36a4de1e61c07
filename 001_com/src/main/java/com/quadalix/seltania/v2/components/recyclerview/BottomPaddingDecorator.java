/*
 * Gives the last item of a RecyclerView a bottom offset of bottomPadding and a top offset of 0;
 * other items keep the offsets the base class sets.
 */
package com.quadalix.seltania.v2.components.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BottomPaddingDecorator extends RecyclerView.ItemDecoration {
 private int bottomPadding;

 public BottomPaddingDecorator(int bottomPadding) {
  this.bottomPadding = bottomPadding;
 }

 @Override
 public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
  super.getItemOffsets(outRect, view, parent, state);

  final int pos   = parent.getChildAdapterPosition(view);
  final int count = state.getItemCount();
  // The position is checked against the state's item count, which covers items not yet shown.
  if (pos == count - 1) {
   outRect.bottom = bottomPadding;
   outRect.top    = 0;
  }
 }

}
