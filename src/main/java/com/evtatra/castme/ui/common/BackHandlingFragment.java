/*
 * Base fragment whose back-press hook returns false, leaving the press unhandled unless a subclass
 * overrides it.
 */
package com.evtatra.castme.ui.common;

import androidx.fragment.app.Fragment;

public class BackHandlingFragment extends Fragment {

    public boolean onBackPressed() {
        return false;
    }
}
