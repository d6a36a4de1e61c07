/*
 * Base activity that adds fragment helpers over the swipe-back base. Fragments go into
 * android.R.id.content, keyed by tag, and an existing fragment with the same tag is reused instead
 * of being added again. Transactions are committed at once, so the returned fragment is attached
 * when the method returns.
 */
package com.quadalix.seltania.v2.base.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public abstract class AbstractBase2DoAppCompatActivity extends AbstractEmpty2DoAppCompatActivity {


    /**
     * Adds the fragment provided to the container. If a fragment with the same tag has already been added, that one is returned instead.
     */
    protected Fragment addFragment(Fragment fragment, String tag) {
        Fragment previous = getSupportFragmentManager().findFragmentByTag(tag);
        if (previous != null) return previous;

        // commitNow runs this transaction synchronously; executePendingTransactions then flushes
        // any transactions queued earlier.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, tag).commitNow();
        getSupportFragmentManager().executePendingTransactions();

        return fragment;
    }

    /**
     * Replaces the container's content with the fragment provided. If a fragment with the same tag has already been added, that one is returned instead.
     */
    protected Fragment replaceFragment(Fragment fragment, String tag) {
        Fragment previous = getSupportFragmentManager().findFragmentByTag(tag);
        if (previous != null) return previous;

        // When the tag is new, replace removes every fragment in the content container before
        // adding this one.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment, tag).commitNow();
        getSupportFragmentManager().executePendingTransactions();

        return fragment;
    }

    protected Fragment findFragment(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
