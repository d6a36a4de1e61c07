/*
 * Shows the upgrade state and lets the user buy premium or premium with CalDAV. onCreateView binds
 * the labels and buttons and wires each button to the application's purchase call. onResume
 * subscribes to the RxBus for CalDAV price and status events, asks the application to refresh the
 * CalDAV status and draws once right away; onPause drops the subscription. All drawing goes
 * through updateViews, which reads every value from A2DOApplication each time, so the fragment
 * keeps no copy of prices or purchase state.
 */
package com.quadalix.seltania.v2.preferences.upgrade;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.iapp.iAppItem;
import com.quadalix.seltania.svc.broadcastevents.uievents.tasks.EventCaldavPriceObtained;
import com.quadalix.seltania.svc.broadcastevents.uievents.tasks.EventCaldavStatusChanged;
import com.quadalix.seltania.v2.utils.RxBus;

import in.workarounds.bundler.Bundler;
import in.workarounds.bundler.annotations.RequireBundler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * What is bought and what is not: the trial's days left, then premium and premium with CalDAV sync,
 * each with the store's price and a button that starts the store's purchase.
 */
@RequireBundler
public class UpgradeActivityFragment extends Fragment {

    /**
     * Bound once in onCreateView; updateViews writes into these on every redraw.
     */
    private TextView lblTrialState;
    private TextView lblPremiumPrice;
    private TextView lblPremiumState;
    private TextView lblCaldavPrice;
    private TextView lblCaldavState;
    private Button btnBuyPremium;
    private Button btnBuyCaldav;

    /**
     * Lives only between onResume and onPause: each resume makes a new subscription, and the
     * matching pause disposes it.
     */
    private Disposable storeEvents;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.v2_fragment_upgrade, container, false);
        Bundler.inject(this, getArguments());
        Bundler.restoreState(this, savedInstanceState);

        lblTrialState = view.findViewById(R.id.lblTrialState);
        lblPremiumPrice = view.findViewById(R.id.lblPremiumPrice);
        lblPremiumState = view.findViewById(R.id.lblPremiumState);
        lblCaldavPrice = view.findViewById(R.id.lblCaldavPrice);
        lblCaldavState = view.findViewById(R.id.lblCaldavState);
        btnBuyPremium = view.findViewById(R.id.btnBuyPremium);
        btnBuyCaldav = view.findViewById(R.id.btnBuyCaldav);

        // getActivity() is read at click time, so the purchase uses the activity the fragment is
        // attached to at that moment.
        btnBuyPremium.setOnClickListener(v -> A2DOApplication.getInstance().purchasePremium(getActivity()));
        btnBuyCaldav.setOnClickListener(v -> A2DOApplication.getInstance().purchaseCaldav(getActivity()));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // the store answers later: its products and purchases update the screen when they arrive
        storeEvents = RxBus.instance.asObservable()
                .filter(event -> event instanceof EventCaldavPriceObtained || event instanceof EventCaldavStatusChanged)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> updateViews());
        // The subscription is made first, so an answer to this refresh that arrives at once is not
        // missed.
        A2DOApplication.getInstance().refreshCaldavStatus(false, 0);
        // Draws at once from what the application already knows; a price not yet delivered shows
        // the unknown-price text until an event triggers a redraw.
        updateViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Without disposing, events arriving after the fragment left the screen would still write
        // into its views.
        storeEvents.dispose();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(Bundler.saveState(this, outState));
    }

    private void updateViews() {
        A2DOApplication app = A2DOApplication.getInstance();
        // The trial text takes the first case that fits: full version, expired, one day left
        // (shown as ending today), else the plural count, e.g. 5 days picks the plural form with 5
        // filled in.
        int daysLeft = app.getTrialDaysRemaining();
        if (app.isFullVersion())
            lblTrialState.setText(R.string.upgrade_full_version);
        else if (app.isTrialExpired())
            lblTrialState.setText(R.string.v2_trial_ended);
        else if (daysLeft == 1)
            lblTrialState.setText(R.string.v2_trial_ends_today);
        else
            lblTrialState.setText(getResources().getQuantityString(R.plurals.v2_trial_days_left, daysLeft, daysLeft));

        // Premium counts as bought when the app is the full version; the CalDAV row uses its own
        // purchase flag.
        showProduct(app.getiAppItem("2do_premium"), app.isFullVersion(), lblPremiumPrice, lblPremiumState, btnBuyPremium);
        showProduct(app.getiAppItem("2do_premium_caldav"), app.isCalDAVPurchased(), lblCaldavPrice, lblCaldavState, btnBuyCaldav);
    }

    private void showProduct(iAppItem item, boolean purchased, TextView priceView, TextView stateView, Button buyButton) {
        // A null item means the store has not delivered this product yet; the price label shows
        // the unknown-price text instead.
        priceView.setText(item != null ? item.getPrice() : getString(R.string.upgrade_price_unknown));
        stateView.setText(purchased ? R.string.upgrade_purchased : R.string.upgrade_not_purchased);
        // A bought product's button is disabled, so it cannot be bought a second time from this
        // screen.
        buyButton.setEnabled(!purchased);
    }
}
