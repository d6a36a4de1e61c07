/*
 * Looks up the attachment page's photo and audio buttons, photo preview, progress indicators,
 * status labels and photo section in an inflated view tree. It stores them in fields of an
 * AttachmentPageRelativeLayout and nulls those same fields on unbind. All lookups run in the
 * constructor, so every id must already exist under the source view before binding starts. Unbind
 * may run only once per binding.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.pages.attachment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadalix.seltania.R;
import com.quadalix.seltania.v2.components.progresspercent.CircularProgress;

/**
 * Implements Butter Knife's Unbinder so the owner can keep the returned object and release the
 * view references later.
 */
public class AttachmentPageRelativeLayout_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind; the null value afterwards is what marks the
   * binding as cleared.
   */
  private AttachmentPageRelativeLayout target;

  /**
   * Searches the target itself for the views, which suits a layout that has inflated its own
   * children.
   */
  @UiThread
  public AttachmentPageRelativeLayout_ViewBinding(AttachmentPageRelativeLayout target) {
    this(target, target);
  }

  @UiThread
  public AttachmentPageRelativeLayout_ViewBinding(AttachmentPageRelativeLayout target, View source) {
    this.target = target;

    // Each required lookup throws if the id is missing, and the quoted field name appears in that
    // error; views kept as plain View need no cast.
    target.btnTakePhoto = Utils.findRequiredView(source, R.id.btnTakePhoto, "field 'btnTakePhoto'");
    target.btnRecAudio = Utils.findRequiredView(source, R.id.btnRecordAudio, "field 'btnRecAudio'");
    target.btnPlayAudio = Utils.findRequiredView(source, R.id.btnPlayAudio, "field 'btnPlayAudio'");
    target.btnStopAudioPlayback = Utils.findRequiredView(source, R.id.btnStopPlayingAudio, "field 'btnStopAudioPlayback'");
    target.btnStopAudioRec = Utils.findRequiredView(source, R.id.btnStopRecordAudio, "field 'btnStopAudioRec'");
    target.btnSharePhoto = Utils.findRequiredView(source, R.id.btnPhotoShare, "field 'btnSharePhoto'");
    target.btnRetakePhoto = Utils.findRequiredView(source, R.id.btnPhotoChange, "field 'btnRetakePhoto'");
    target.btnClearPhoto = Utils.findRequiredView(source, R.id.btnPhotoClear, "field 'btnClearPhoto'");
    target.btnShareAudio = Utils.findRequiredView(source, R.id.btnShareAudio, "field 'btnShareAudio'");
    target.btnDeleteAudio = Utils.findRequiredView(source, R.id.btnDeleteAudio, "field 'btnDeleteAudio'");
    // Typed lookups also cast, so a layout element of another class fails here rather than at
    // first use.
    target.photoPreview = Utils.findRequiredViewAsType(source, R.id.photoPreview, "field 'photoPreview'", ImageView.class);
    target.loadingProgressView = Utils.findRequiredViewAsType(source, R.id.loadingProgressView, "field 'loadingProgressView'", ProgressBar.class);
    target.audioRecPlaybackProgress = Utils.findRequiredViewAsType(source, R.id.audioProgressIndicator, "field 'audioRecPlaybackProgress'", CircularProgress.class);
    target.playbackRecordStatus = Utils.findRequiredViewAsType(source, R.id.btnRecordAudioTitle, "field 'playbackRecordStatus'", TextView.class);
    target.photoStatus = Utils.findRequiredViewAsType(source, R.id.btnTakePhotoTitle, "field 'photoStatus'", TextView.class);
    target.taskAttachPhotoSection = Utils.findRequiredViewAsType(source, R.id.taskAttachPhotoSection, "field 'taskAttachPhotoSection'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AttachmentPageRelativeLayout target = this.target;
    // A second unbind fails fast instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field lets the views be collected even while the layout object itself
    // stays referenced.
    target.btnTakePhoto = null;
    target.btnRecAudio = null;
    target.btnPlayAudio = null;
    target.btnStopAudioPlayback = null;
    target.btnStopAudioRec = null;
    target.btnSharePhoto = null;
    target.btnRetakePhoto = null;
    target.btnClearPhoto = null;
    target.btnShareAudio = null;
    target.btnDeleteAudio = null;
    target.photoPreview = null;
    target.loadingProgressView = null;
    target.audioRecPlaybackProgress = null;
    target.playbackRecordStatus = null;
    target.photoStatus = null;
    target.taskAttachPhotoSection = null;
  }
}
