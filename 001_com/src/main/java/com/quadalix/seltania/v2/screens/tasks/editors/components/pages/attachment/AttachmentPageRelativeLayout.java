/*
 * A task editor page for one photo and one voice note, with controls to take, view, share, record,
 * play and delete them. initViews binds the views, and bindTask or bindTaskChanges copies the
 * task's picture and audio note into fields before refreshViews redraws both sections. Taking,
 * sharing and clearing are handed to an IAttachmentPageListener, while recording and playback run
 * here on MediaRecorder and MediaPlayer. Recording is timed by a Timer whose ticks are posted back
 * to the UI thread, and a finished note goes to the listener. Each section redraw also updates the
 * listener's clear-all menu item.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.pages.attachment;

import com.quadalix.seltania.v2.screens.tasks.editors.components.attachment.PicassoInstance;
import android.Manifest;
import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.fastaccess.permission.base.PermissionHelper;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskAudioNote;
import com.quadalix.seltania.model.entity.TaskPicture;
import com.quadalix.seltania.model.types.TaskPropertyType;
import com.quadalix.seltania.svc.broadcastevents.task.AbstractEventTaskType;
import com.quadalix.seltania.v2.components.progresspercent.CircularProgress;
import com.quadalix.seltania.v2.screens.tasks.editors.components.TaskPropertiesViewPager;
import com.quadalix.seltania.v2.screens.tasks.editors.components.attachment.ImageViewerActivity;
import com.quadalix.seltania.v2.screens.tasks.editors.components.pages.AbstractTaskPropertyPageRelativeLayout;
import com.quadalix.seltania.v2.utils.AppTools;
import com.quadalix.seltania.v2.utils.Log;
import com.quadalix.seltania.v2.utils.audio.AudioFileUtils;
import com.quadalix.seltania.v2.utils.storage.AttachmentsFileManager;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import in.workarounds.bundler.Bundler;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the click listener for all its buttons and, through setAttachmentPageListener and
 * updateClearMenuItem, for the clear-all menu item.
 */
public class AttachmentPageRelativeLayout extends AbstractTaskPropertyPageRelativeLayout implements View.OnClickListener,
		MenuItem.OnMenuItemClickListener {
	/**
	 * Request code used when launching the permission-obtaining activity for the microphone
	 * permission in startAudioRecording.
	 */
	public static final int REQUEST_RECORD_AUDIO = 10;

	@BindView(R.id.photoPreview)
	ImageView photoPreview;

	@BindView(R.id.btnPhotoChange)
	View btnRetakePhoto;

	@BindView(R.id.btnPhotoClear)
	View btnClearPhoto;

	@BindView(R.id.btnStopPlayingAudio)
	View btnStopAudioPlayback;

	@BindView(R.id.btnStopRecordAudio)
	View btnStopAudioRec;

	@BindView(R.id.btnPlayAudio)
	View btnPlayAudio;

	@BindView(R.id.btnRecordAudio)
	View btnRecAudio;

	@BindView(R.id.btnDeleteAudio)
	View btnDeleteAudio;

	@BindView(R.id.btnPhotoShare)
	View btnSharePhoto;

	@BindView(R.id.btnShareAudio)
	View btnShareAudio;

	@BindView(R.id.btnTakePhoto)
	View btnTakePhoto;

	@BindView(R.id.btnTakePhotoTitle)
	TextView photoStatus;

	@BindView(R.id.btnRecordAudioTitle)
	TextView playbackRecordStatus;

	@BindView(R.id.loadingProgressView)
	ProgressBar loadingProgressView;

	@BindView(R.id.audioProgressIndicator)
	CircularProgress audioRecPlaybackProgress;

	@BindView(R.id.taskAttachPhotoSection)
	ViewGroup taskAttachPhotoSection;

	/**
	 * Shared state for the redraw methods: the bound task and its attachments. taskAudioNote is
	 * replaced with a fresh draft note while a recording is in progress.
	 */
	TaskPicture  taskPicture;
	TaskAudioNote taskAudioNote;
	Task         task;

	/**
	 * Bound to the main looper so playback polling and Picasso success work touch views on the UI
	 * thread.
	 */
	private Handler mainHandler;

	private Animator animator;

	/**
	 * Recorded time in milliseconds, reset to 0 before each recording and raised by 1000 on every
	 * timer tick. It is shown as the recording label and checked against the one-minute cap.
	 */
	private volatile int recordingElapsedMs;

	@Override
	protected void initViews() {
		Log.debug("DEBUG", "ATTACHMENT PAGE CREATED");
		// Binding must come before the listener calls below, which dereference the bound fields.
		ButterKnife.bind(this);
		mainHandler = new Handler(Looper.getMainLooper());
		btnPlayAudio.setOnClickListener(this);
		btnStopAudioPlayback.setOnClickListener(this);
		btnShareAudio.setOnClickListener(this);
		btnDeleteAudio.setOnClickListener(this);
		btnRecAudio.setOnClickListener(this);
		btnStopAudioRec.setOnClickListener(this);
		btnSharePhoto.setOnClickListener(this);
		btnClearPhoto.setOnClickListener(this);
		btnRetakePhoto.setOnClickListener(this);
		btnTakePhoto.setOnClickListener(this);
		photoPreview.setOnClickListener(this);
		refreshViews();
	}

	@Override
	public void refresh() {
		// finishAudioRecording hands any in-progress note to the listener. stopRecording then
		// makes sure no recorder or timer is left running.
		finishAudioRecording();
		stopRecording();
		stopAudioPlayback();
		if (task != null && task.isImageAttached() && taskPicture != null && taskPicture.pictureFileExists()) {
			try {
				// Drops the cached bitmap so the next load reads the picture file again.
				PicassoInstance.get(getContext()).invalidate(taskPicture.getPictureFile());
			} catch (Exception ignored) {
			}
		}
	}

	public void startAudioPlayback() {
		// Releases any earlier player first, so only one player is held at a time.
		stopAudioPlayback();
		if (task != null && taskAudioNote != null && taskAudioNote.audioFileExists()) {
			// MediaPlayer.create returns an already prepared player, or null if the file can't be
			// opened. In the null case only the views are redrawn.
			audioPlayer = MediaPlayer.create(getContext(), Uri.fromFile(taskAudioNote.getAudioFile()));
			if (audioPlayer != null) {
				audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer player) {
						// Completion releases the player and redraws, which shows the idle audio
						// controls again.
						stopAudioPlayback();
					}
				});
				audioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer player) {
						startProgressUpdates();
					}
				});
				audioPlayer.start();
				startProgressUpdates();
			}
		}
		updateAudioViews();
	}

	private void showClearAudioDialog() {
		new MaterialDialog.Builder(getContext())
				.content(R.string.v2_clear_audio_recording)
				.positiveText(R.string.delete)
				.negativeText(R.string.cancel)
				.onAny(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						// Only the positive button clears. Dismissal or cancel leaves the note in
						// place.
						if (which == DialogAction.POSITIVE) {
							if (attachmentListener != null) {
								attachmentListener.onAudioCleared();
							}
							updateAudioViews();
						}
					}
				})
				.show();
	}

	private void showClearPhotoDialog() {
		new MaterialDialog.Builder(getContext())
				.content(R.string.v2_clear_photo)
				.positiveText(R.string.delete)
				.negativeText(R.string.cancel)
				.onAny(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						if (which == DialogAction.POSITIVE) {
							try {
								// Cache invalidation happens before the listener clears the
								// picture, so a later photo at the same path isn't served from
								// memory. Failures are ignored because the photo is being removed
								// anyway.
								PicassoInstance.get(getContext()).invalidate(taskPicture.getPictureFile());
							} catch (Exception e) {
							}
							if (attachmentListener != null) {
								attachmentListener.onPhotoCleared();
							}
							updatePhotoViews();
						}
					}
				})
				.show();
	}

	private void openPhotoViewer() {
		// Only opens once Picasso has put an image into the preview. The viewer receives the
		// picture path and a shared-element transition named "photo_trans".
		if (photoPreview.getDrawable() != null) {
			Intent showPreviewIntent = new Intent(getContext(), ImageViewerActivity.class);
			showPreviewIntent.putExtra("task_picture_test", taskPicture.getPictureFile().getPath());
			// The cast needs the view's context to be an AppCompatActivity.
			ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((AppCompatActivity) getContext(), photoPreview, "photo_trans");
			ContextCompat.startActivity(getContext(), showPreviewIntent, options.toBundle());
		}
	}

	private void shareAudio() {
		if (attachmentListener != null) attachmentListener.onShareAudio();
	}

	private void sharePhoto() {
		if (attachmentListener != null) attachmentListener.onSharePhoto();
	}

	private void startAudioRecording() {
		// Any earlier recorder and timer are torn down before a new recording starts.
		stopRecording();
		// If the microphone permission was declined, a permission-obtaining activity is started
		// for result instead of recording. This call does not retry the recording afterwards.
		if ((attachmentListener != null) && PermissionHelper.isPermissionDeclined(attachmentListener.getActivity(), Manifest.permission.RECORD_AUDIO)) {
			ArrayList<String> permList = new ArrayList<>();
			permList.add(Manifest.permission.RECORD_AUDIO);
			attachmentListener.getActivity().startActivityForResult(Bundler.permissionObtainerActivity(permList).createIntent(attachmentListener.getActivity()), REQUEST_RECORD_AUDIO);
		} else {
			if ((task != null) && A2DOApplication.hasPermissions(Manifest.permission.RECORD_AUDIO)) {
				// Every recording writes to the same fixed draft file, and a leftover file is
				// deleted first so the new recording starts empty.
				File audioFile = new File(AttachmentsFileManager.getAttachmentsDir(), String.format("audio-%s.m4a", "attachment.draft"));
				if (audioFile.exists()) audioFile.delete();
				// our new empty task audio note is created...
				taskAudioNote = new TaskAudioNote(task, audioFile);

				// prep for audio recording.. M4A compressed
				audioRecorder = new MediaRecorder();
				// MediaRecorder needs this order: source, then output format, then encoder and its
				// settings, then output file, all before prepare. The settings give mono AAC at
				// 44100 Hz and 96000 bit/s in an MPEG-4 container.
				audioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				audioRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				audioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

				audioRecorder.setAudioChannels(1);
				audioRecorder.setAudioSamplingRate(44100);
				audioRecorder.setAudioEncodingBitRate(96000);

				audioRecorder.setOutputFile(audioFile.getAbsolutePath());

				// Resetting here makes the label start from zero, because the timer's first tick
				// fires at once.
				recordingElapsedMs = 0;
				try {
					audioRecorder.prepare();
					// startRecordingTimer is what actually starts the recorder, so it runs only
					// after a successful prepare.
					startRecordingTimer();
				} catch (Throwable e) {
					// On failure the half-set-up recorder is released and cleared, so
					// updateAudioViews leaves the recording state and a toast shows the error
					// message.
					try {
						audioRecorder.release();
					} catch (Throwable ignored) {
					}
					audioRecorder = null;
					updateAudioViews();
					Toast.makeText(getContext(), "Could not prepare recorder: " + e.getMessage(), Toast.LENGTH_SHORT).show();
					return;
				}
				updateAudioViews();
				// The analytics event is sent only from non-debuggable builds.
				if (!AppTools.isAppDebuggable()) {
					Answers.getInstance().logCustom(new CustomEvent("Attachment: Record"));
				}
			}
		}
	}

	private void finishAudioRecording() {
		// This only acts when a recording is active: it stops the recorder and passes the draft
		// note to the listener. Without a recorder it does nothing.
		if (audioRecorder != null) {
			stopRecording();
			if (attachmentListener != null) attachmentListener.onAudioRecorded(taskAudioNote);
		}
	}

	private void takePhoto() {
		if (attachmentListener != null) attachmentListener.onTakePhoto();
	}


	/**
	 * Receives every attachment action from this page and supplies the clear-all menu item. When
	 * it is null, those actions do nothing.
	 */
	IAttachmentPageListener attachmentListener;

	public interface IAttachmentPageListener extends TaskPropertiesViewPager.ITaskEditorClearMenuItemProvider {
		void onAudioRecorded(TaskAudioNote taskAudio);

		void onTakePhoto();

		void onAudioCleared();

		void onPhotoCleared();

		void onShareAudio();

		void onSharePhoto();
	}

	/**
	 * True once Picasso has finished loading the current picture, which hides the loading spinner
	 * on later redraws. It is reset when no picture is shown.
	 */
	boolean photoLoaded;

	public AttachmentPageRelativeLayout(Context context) {
		this(context, null);
	}

	/**
	 * Polls the player every 100 ms on the main thread and writes the position in seconds into a
	 * SeekBar that is never added to the layout. Each change in that value fires
	 * onProgressChanged, which redraws the audio views. Polling stops when audioPlayer becomes
	 * null.
	 */
	private synchronized void startProgressUpdates() {
		if (audioPlayer != null) {
			final SeekBar seekBar = new SeekBar(getContext());
			seekBar.setMax(audioPlayer.getDuration());
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					updateAudioViews();
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {

				}
			});

			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (audioPlayer != null) {
						int positionSeconds = audioPlayer.getCurrentPosition() / 1000;
						seekBar.setProgress(positionSeconds);
						mainHandler.postDelayed(this, 100);
					}
				}
			});
		}
	}

	public AttachmentPageRelativeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AttachmentPageRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected int getContentView() {
		return R.layout.v2_view_task_propertypage_attachment;
	}

	private MediaPlayer audioPlayer;
	private MediaRecorder audioRecorder;
	/**
	 * Cancelled and cleared in stopAudioPlayback along with the player.
	 */
	private Timer playbackTimer;
	private Timer recordingTimer;

	/**
	 * Starts the prepared recorder, then schedules a Timer that ticks at once and then every 1000
	 * ms on a background thread. Each tick is posted to the UI thread through btnRecAudio.
	 */
	private synchronized void startRecordingTimer() {
		if (audioRecorder != null) {
			audioRecorder.start();

			updateAudioViews();
			recordingTimer = new Timer();
			recordingTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					btnRecAudio.post(new Runnable() {
						@Override
						public void run() {
							// The first tick makes this 1000. The 60th tick, about 59 s in,
							// reaches 60000 and ends the recording through finishAudioRecording,
							// which also delivers the note.
							recordingElapsedMs = recordingElapsedMs + 1000;
							// recording is capped at one minute
							if (recordingElapsedMs >= 1000 * 60) {
								finishAudioRecording();
							}
							updateAudioViews();
						}
					});
				}
			}, 0, 1000);
		}
	}

	/**
	 * Cancels the timer and then stops and releases the player. stop and release can throw in some
	 * player states, so each is guarded and the reference is still cleared.
	 */
	private synchronized void stopAudioPlayback() {
		if (playbackTimer != null) {
			playbackTimer.cancel();
			playbackTimer = null;
		}
		if (audioPlayer != null) {
			try {
				audioPlayer.stop();
			} catch (Throwable ignored) {
			}
			try {
				audioPlayer.release();
			} catch (Throwable ignored) {
			}
			audioPlayer = null;
		}
		updateAudioViews();
	}

	/**
	 * Tears down the recording in the same guarded way. Unlike finishAudioRecording, it does not
	 * tell the listener, so the draft is not delivered.
	 */
	private synchronized void stopRecording() {
		if (recordingTimer != null) {
			recordingTimer.cancel();
			recordingTimer = null;
		}
		if (audioRecorder != null) {
			try {
				audioRecorder.stop();
			} catch (Throwable ignored) {
			}
			try {
				audioRecorder.release();
			} catch (Throwable ignored) {
			}
			audioRecorder = null;
		}
		updateAudioViews();
	}

	/**
	 * Shows one of three states: recording (stop button and elapsed time in the danger colour),
	 * audio attached (playing or idle controls), or no audio (the record button, dimmed and
	 * disabled for a task that can't be edited).
	 */
	private void updateAudioViews() {
		// if we recording.. change the text to show time being recorded...
		if (audioRecorder != null) {
			btnStopAudioRec.setVisibility(View.VISIBLE);
			audioRecPlaybackProgress.setVisibility(View.GONE);
			audioRecPlaybackProgress.setProgressColor(getContext().getResources().getColor(R.color.v2_danger_text));
			playbackRecordStatus.setTextColor(getContext().getResources().getColor(R.color.v2_danger_text));
			playbackRecordStatus.setText(AudioFileUtils.formatDuration(recordingElapsedMs));
			audioRecPlaybackProgress.setProgress(100);
			btnRecAudio.setVisibility(View.INVISIBLE);
			btnPlayAudio.setVisibility(View.INVISIBLE);
			btnShareAudio.setVisibility(View.INVISIBLE);
			btnDeleteAudio.setVisibility(View.INVISIBLE);
			btnStopAudioPlayback.setVisibility(View.INVISIBLE);

		} else {
			// Audio counts as present only if the task says it is attached and the note's file
			// exists on disk.
			boolean audioToPlay = (task != null && task.isAudioNoteAttached() && taskAudioNote != null && (taskAudioNote != null && taskAudioNote.audioFileExists()));
			if (audioToPlay) {
				playbackRecordStatus.setTextColor(getContext().getResources().getColor(R.color.v2_editorbar_page_text_normal));

				if (audioPlayer != null && audioPlayer.isPlaying()) {
					audioRecPlaybackProgress.setVisibility(View.VISIBLE);
					btnStopAudioPlayback.setVisibility(View.VISIBLE);
					audioRecPlaybackProgress.setProgressColor(getContext().getResources().getColor(R.color.v2_dialog_button_text));
					// This is the percentage of the clip played. For example, at 15000 ms into a
					// 60000 ms clip, it is 100 * 15000 / 60000 = 25.
					audioRecPlaybackProgress.setProgress((int) (100 * (double) audioPlayer.getCurrentPosition() / (double) audioPlayer.getDuration()));
					btnPlayAudio.setVisibility(View.INVISIBLE);
					btnShareAudio.setVisibility(View.INVISIBLE);
					btnDeleteAudio.setVisibility(View.INVISIBLE);
					playbackRecordStatus.setText(AudioFileUtils.formatDuration(audioPlayer.getCurrentPosition()));
					btnStopAudioRec.setVisibility(View.INVISIBLE);
					btnRecAudio.setVisibility(View.INVISIBLE);
				} else {
					btnPlayAudio.setVisibility(View.VISIBLE);
					btnShareAudio.setVisibility(View.VISIBLE);
					// A null task counts as editable, so delete shows. A bound task that can't be
					// edited hides it.
					btnDeleteAudio.setVisibility((task == null) || task.isEditable() ? View.VISIBLE : View.INVISIBLE);
					playbackRecordStatus.setText(AudioFileUtils.formatFileDuration(taskAudioNote.getAudioFile()));
					btnStopAudioRec.setVisibility(View.INVISIBLE);
					btnStopAudioPlayback.setVisibility(View.INVISIBLE);
					audioRecPlaybackProgress.setVisibility(View.INVISIBLE);
					btnRecAudio.setVisibility(View.INVISIBLE);
				}
			} else {
				playbackRecordStatus.setTextColor(getContext().getResources().getColor(R.color.v2_editorbar_page_text_normal));

				btnShareAudio.setVisibility(View.INVISIBLE);
				btnDeleteAudio.setVisibility(View.INVISIBLE);
				btnPlayAudio.setVisibility(View.INVISIBLE);
				btnStopAudioRec.setVisibility(View.INVISIBLE);
				btnStopAudioPlayback.setVisibility(View.INVISIBLE);
				audioRecPlaybackProgress.setVisibility(View.INVISIBLE);
				playbackRecordStatus.setText(R.string.voice);
				btnRecAudio.setVisibility(View.VISIBLE);
				btnRecAudio.setEnabled(true);
				btnRecAudio.setAlpha(1f);

				if (task != null && !task.isEditable()) {
					btnRecAudio.setEnabled(false);
					btnRecAudio.setAlpha(0.5f);
				}
			}
		}
		// Passes false so the menu item is only updated, unlike bindTask, which passes true.
		updateClearMenuItem(false);
	}

	private void updatePhotoViews() {

		// A photo is shown only when the task marks an image as attached and the picture file
		// exists.
		boolean pictureFileExists = task != null && task.isImageAttached() && taskPicture != null && (taskPicture != null && taskPicture.pictureFileExists());
		if (pictureFileExists) {
			photoPreview.setVisibility(View.VISIBLE);
			btnSharePhoto.setVisibility(View.VISIBLE);
			btnClearPhoto.setVisibility((task == null) || task.isEditable() ? View.VISIBLE : View.INVISIBLE);
			btnRetakePhoto.setVisibility((task == null) || task.isEditable() ? View.VISIBLE : View.INVISIBLE);
			photoStatus.setVisibility(View.INVISIBLE);
			btnTakePhoto.setVisibility(View.INVISIBLE);
			// The spinner stays visible until a load of the current picture succeeds. photoLoaded
			// stops it from showing again on later redraws.
			if (!photoLoaded) {
				loadingProgressView.setIndeterminate(true);
				loadingProgressView.setVisibility(View.VISIBLE);
			} else {
				loadingProgressView.setIndeterminate(false);
				loadingProgressView.setVisibility(View.GONE);
			}
			// The picture is reloaded on every redraw. noFade makes a cached image appear
			// immediately.
			PicassoInstance.get(getContext()).load(taskPicture.getPictureFile())
					.noFade()
					.into(photoPreview, new Callback() {
						@Override
						public void onSuccess() {
							// Posting to mainHandler makes sure the spinner and flag change on the
							// UI thread.
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									loadingProgressView.setIndeterminate(false);
									loadingProgressView.setVisibility(View.GONE);
									photoLoaded = true;
								}
							});
						}

						@Override
						public void onError(Exception e) {
							// On error the spinner is hidden but photoLoaded stays false, so the
							// next redraw shows the spinner again.
							loadingProgressView.setIndeterminate(false);
							loadingProgressView.setVisibility(View.GONE);
						}
					});
		} else {
			photoLoaded = false;
			loadingProgressView.setIndeterminate(false);
			loadingProgressView.setVisibility(View.GONE);
			photoPreview.setVisibility(View.INVISIBLE);
			btnSharePhoto.setVisibility(View.INVISIBLE);
			btnClearPhoto.setVisibility(View.INVISIBLE);
			btnRetakePhoto.setVisibility(View.INVISIBLE);
			photoStatus.setVisibility(View.VISIBLE);
			btnTakePhoto.setVisibility(View.VISIBLE);
			btnTakePhoto.setEnabled(true);
			btnTakePhoto.setAlpha(1f);
			// The take-photo button stays visible for a task that can't be edited, but it is
			// disabled and drawn at half opacity.
			if (task != null && !task.isEditable()) {
				btnTakePhoto.setEnabled(false);
				btnTakePhoto.setAlpha(0.5f);
			}
		}
		updateClearMenuItem(false);
	}

	private void refreshViews() {
		updatePhotoViews();
		updateAudioViews();
	}

	@Override
	public void onClick(View v) {
		// Both take-photo and change-photo go to takePhoto. Stopping a recording goes through
		// finishAudioRecording so that the note reaches the listener.
		switch (v.getId()) {
			case R.id.btnRecordAudio:
				startAudioRecording();
				break;

			case R.id.btnPlayAudio:
				startAudioPlayback();
				break;

			case R.id.btnPhotoClear:
				showClearPhotoDialog();
				break;

			case R.id.btnDeleteAudio:
				showClearAudioDialog();
				break;

			case R.id.btnTakePhoto:
				takePhoto();
				break;

			case R.id.btnStopRecordAudio:
				finishAudioRecording();
				break;

			case R.id.photoPreview:
				openPhotoViewer();
				break;

			case R.id.btnShareAudio:
				shareAudio();
				break;

			case R.id.btnPhotoChange:
				takePhoto();
				break;

			case R.id.btnPhotoShare:
				sharePhoto();
				break;

			case R.id.btnStopPlayingAudio:
				stopAudioPlayback();
				break;
		}
	}

	@Override
	public boolean bindTask(Task taskToEdit) {
		resetState();

		// A full bind reuses the change path with only the EMPTY property type and editor scope,
		// then refreshes the menu item with true.
		bindTaskChanges(taskToEdit, Arrays.asList(TaskPropertyType.EMPTY), AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_EDITOR);

		updateClearMenuItem(true);

		return true;
	}

	@Override
	public boolean bindTaskChanges(Task taskToBindTo, List<Integer> updatedAttributes, AbstractEventTaskType.EventTaskUpdateScope scope) {
		{
			this.task = taskToBindTo;
			// The previous picture's cache entry is dropped before the fields are replaced, so a
			// new file at the same path is not shown from memory.
			if ((taskPicture != null)) {
				try {
					PicassoInstance.get(getContext()).invalidate(taskPicture.getPictureFile());
				} catch (Exception ignore) {
				}
			}
			// A null task clears both attachments, so the redraw shows the empty take-photo and
			// record states.
			if (task != null) {
				taskPicture = task.getTaskPicture();
				taskAudioNote = task.getTaskAudio();
			} else {
				taskPicture = null;
				taskAudioNote = null;
			}
			refreshViews();
			// Always returns false after redrawing.
			return false;
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// After confirmation, both clears are sent to the listener and both sections are redrawn.
		// Cancel changes nothing.
		new MaterialDialog.Builder(getContext())
				.content(R.string.v2_clear_attachments)
				.positiveText(R.string.clear_all)
				.negativeText(R.string.cancel)
				.onAny((dialog, which) -> {
					if (which == DialogAction.POSITIVE) {
						if (attachmentListener != null) {
							attachmentListener.onAudioCleared();
						}
						if (attachmentListener != null) {
							attachmentListener.onPhotoCleared();
						}
						refreshViews();
					}
				})
				.show();
		return true;
	}

	private void updateClearMenuItem(boolean addListener) {
		if (attachmentListener != null) {
			MenuItem clearMenuItem = attachmentListener.getClearMenuItem(addListener);
			if (clearMenuItem != null) {
				// The item is enabled only when the bound task has a photo or audio note and can
				// be edited. A null task gives false, because there is nothing to clear.
				boolean hasAttachment = (task != null) && (task.isImageAttached() || task.isAudioNoteAttached());
				boolean canEdit = ((task == null) || task.isEditable());
				hasAttachment = hasAttachment && canEdit;
				clearMenuItem.setEnabled(hasAttachment);
				// The icon alpha is 255 when enabled and 64 when disabled. The click listener is
				// removed while disabled, so a click can't reach onMenuItemClick.
				clearMenuItem.getIcon().setAlpha(hasAttachment ? 255 : 64);
				clearMenuItem.setOnMenuItemClickListener(hasAttachment ? this : null);
			}
		}
	}

	private void resetState() {
	}

	public void setAttachmentPageListener(IAttachmentPageListener listener) {
		// When the listener is cleared, the old listener's menu item is detached from this page
		// first, so it no longer calls back into this view.
		if (listener == null) {
			if (attachmentListener != null) {
				MenuItem menuItem = attachmentListener.getClearMenuItem(true);
				if (menuItem != null) menuItem.setOnMenuItemClickListener(null);
			}
		}
		attachmentListener = listener;
		if (attachmentListener != null) {
			// A new listener gets this page registered on its clear menu item at once. Later
			// redraws may remove it again through updateClearMenuItem.
			MenuItem menuItem = attachmentListener.getClearMenuItem(true);
			if (menuItem != null) {
				menuItem.setOnMenuItemClickListener(this);
			}
		}
	}
}
