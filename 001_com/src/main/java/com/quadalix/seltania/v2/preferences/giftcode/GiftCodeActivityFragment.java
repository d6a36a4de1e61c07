/*
 * Shows the user's promo code with share and copy actions, and sizes the host activity's window
 * like a dialog. onCreateView binds the view fields and onViewCreated fills in the code. onResume
 * resizes the window each time it runs, and onDestroyView releases the bindings. Sharing sends a
 * plain-text message through a chooser, and a long press copies the code. Both actions log
 * analytics events, but only in builds that are not debuggable.
 */
package com.quadalix.seltania.v2.preferences.giftcode;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.v2.utils.AppTools;
import com.quadalix.seltania.v2.utils.view.ViewUtils;

import in.workarounds.bundler.Bundler;
import in.workarounds.bundler.annotations.RequireBundler;

@RequireBundler
public class GiftCodeActivityFragment extends Fragment {
  private Unbinder unbinder;

  @BindView(R.id.lblTopTitle)
  TextView lblTopTitle;

  @BindView(R.id.lblTopExplain)
  TextView lblTopExplain;

  @BindView(R.id.btnShare)
  AppCompatButton btnShare;

  @BindView(R.id.lblPromoCode)
  TextView lblPromoCode;

  /**
   * The width is the smaller of maxWidth converted from dp to pixels and the screen width times
   * the percentage; the height wraps the content. For example, with 0.95 and 400 dp on a 1080 px
   * wide screen where 400 dp is 1200 px, the width is min(1200, 1026) = 1026.
   */
  public void setDialogSize(float widthPercentage, int maxWidth){
    Window window = getActivity().getWindow();

    Point size = new Point();

    Display display = window.getWindowManager().getDefaultDisplay();
    display.getSize(size);

    int width = size.x;

    maxWidth = (int) ViewUtils.dpToPixels(getActivity(), (float) maxWidth);

    window.setLayout(Math.min(maxWidth, (int) (width * widthPercentage)), WindowManager.LayoutParams.WRAP_CONTENT);
    window.setGravity(Gravity.CENTER);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.activity_giftcode, container, false);
    unbinder = ButterKnife.bind(this, v);
    Bundler.inject(this, getArguments());
    Bundler.restoreState(this, savedInstanceState);

    btnShare.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!AppTools.isAppDebuggable()) Answers.getInstance().logCustom(new CustomEvent("Gift Shared"));
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The message embeds whatever text the code label currently shows.
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.gift_promo_share, lblPromoCode.getText().toString()));
        // Any failure to launch the chooser is reported with a toast instead of escaping the click
        // handler.
        try {
          startActivity(Intent.createChooser(shareIntent, getString(R.string.share_gift_code)));
        } catch (Exception e) {
          Toast.makeText(getActivity(), getString(R.string.no_activity_found_for_shrare), Toast.LENGTH_SHORT).show();
        }
      }
    });

    lblPromoCode.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View view) {
        AppTools.copyToClipboard(getActivity(), lblPromoCode.getText().toString());
        Toast.makeText(getActivity(), getString(R.string.copy_to_clipboard_ack), Toast.LENGTH_SHORT).show();
        if (!AppTools.isAppDebuggable()) Answers.getInstance().logCustom(new CustomEvent("Gift Clipboard"));
        // Returning true consumes the long press, so no normal click follows it.
        return true;
      }
    });

    return v;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // A second unbind throws IllegalStateException from the binding class, and that exception is
    // swallowed here.
    try {
      unbinder.unbind();
    } catch (Exception ignore) {
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Runs on every resume, so the window is resized again after changes such as rotation: 95% of
    // the screen width, capped at 400 dp.
    setDialogSize(0.95f, 400);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // This runs after onCreateView, so lblPromoCode is already bound when the code is set.
    lblPromoCode.setText(A2DOApplication.getInstance().getPromoCode());
  }
}
