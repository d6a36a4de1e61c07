/*
 * Builds the walkthrough screen: ButterKnife binds the layout's views, the header gets the app
 * name and version, and a ViewPager shows one WalkthroughContentFragment per entry of the
 * walkthrough_titles array, with a CircleIndicator following the page. The Done button stores that
 * the walkthrough was shown and finishes the host activity. The unbinder made in onCreateView is
 * released in onDestroyView.
 */
package com.quadalix.seltania.v2.preferences.walkthrough;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.v2.components.zoom.ScaleImageView;
import com.quadalix.seltania.v2.utils.AppTools;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;
import me.relex.circleindicator.CircleIndicator;

/**
 * The walkthrough: the app's name and version above a pager of sections; Done records that it was
 * shown and closes it.
 */
public class WalkthroughActivityFragment extends Fragment {

    @BindView(R.id.viewRoot) ViewGroup viewRoot;
    @BindView(R.id.topLabelsContainer) ViewGroup topLabelsContainer;
    @BindView(R.id.topNameContainer) ViewGroup topNameContainer;
    @BindView(R.id.lbl2DoName) TextView lbl2DoName;
    @BindView(R.id.lbl2DoVersion) TextView lbl2DoVersion;
    @BindView(R.id.lblWelcomeTitle) TextView lblWelcomeTitle;
    @BindView(R.id.lblWatchVideo) TextView lblWatchVideo;
    @BindView(R.id.phoneContainer) ViewGroup phoneContainer;
    @BindView(R.id.imgPhoneFrame) AppCompatImageView imgPhoneFrame;
    @BindView(R.id.imgPhoneShot) ScaleImageView imgPhoneShot;
    @BindView(R.id.bottomContainer) ViewGroup bottomContainer;
    @BindView(R.id.tutorialPager) ViewPager tutorialPager;
    @BindView(R.id.indicator) CircleIndicator circularIndicator;
    @BindView(R.id.btnDone) AppCompatButton btnDone;

    /**
     * Set in onCreateView and released in onDestroyView, so the bindings last exactly as long as
     * the view.
     */
    private Unbinder unbinder;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.v2_fragment_walkthrough, container, false);
        unbinder = ButterKnife.bind(this, view);

        lbl2DoName.setText(R.string.app_name);
        lbl2DoVersion.setText(AppTools.getVersionName());

        // Both arrays are read with the same index: contents needs at least as many entries as
        // titles, or getItem fails on the later pages.
        String[] titles = getResources().getStringArray(R.array.walkthrough_titles);
        String[] contents = getResources().getStringArray(R.array.walkthrough_contents);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the page on screen is resumed; the child
        // fragment manager ties the pages to this fragment's lifecycle.
        tutorialPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                WalkthroughContentFragment page = new WalkthroughContentFragment();
                // A new page is made only when the pager has no fragment for that position yet;
                // each page gets the title and text of its index.
                page.setSection(new WalkthroughSection(titles[position], contents[position]));
                return page;
            }

            @Override
            public int getCount() {
                // The page count follows the titles array alone.
                return titles.length;
            }
        });
        // Called after setAdapter, so the indicator has the pages it shows dots for.
        circularIndicator.setViewPager(tutorialPager);
        return view;
    }

    @OnClick(R.id.btnDone)
    void doneClicked() {
        // The flag is stored before finishing, so leaving through Done counts as shown; leaving
        // any other way does not set it.
        A2DOApplication.getSettings().setHasShownWalkthrough(true);
        // When the fragment is detached getActivity() is null: the flag is still stored, but
        // nothing is closed.
        if (getActivity() != null)
            getActivity().finish();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings, so the fragment holds no views once its view is
        // destroyed.
        unbinder.unbind();
    }
}
