/*
 * Abstract Fragment base that adds no fields or methods.
 */
package com.quadalix.seltania.v2.base.fragment;

import androidx.fragment.app.Fragment;

public abstract class AbstractBase2DoFragment extends Fragment {
}
