/*
 * Binds ImageViewerActivity's zoomable image view by id into its field, and clears it again in
 * unbind(). The one-argument constructor searches the activity window's whole decor view. unbind()
 * may run only once per binding.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.attachment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadalix.seltania.R;
import com.quadalix.seltania.v2.components.zoom.ZoomableImageView;

public class ImageViewerActivity_ViewBinding implements Unbinder {
  private ImageViewerActivity target;

  @UiThread
  public ImageViewerActivity_ViewBinding(ImageViewerActivity target) {
    // The window's decor view is the root of the activity's whole view tree, so the id is found
    // wherever the layout places it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ImageViewerActivity_ViewBinding(ImageViewerActivity target, View source) {
    this.target = target;

    // Throws if R.id.image_viewer is missing or is not a ZoomableImageView, naming the field
    // 'image' in the message.
    target.image = Utils.findRequiredViewAsType(source, R.id.image_viewer, "field 'image'", ZoomableImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ImageViewerActivity target = this.target;
    // Null marks a binding that has already been cleared, so a repeated unbind() throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
  }
}
