/*
 * Adds no members to the support Fragment; MainFragment extends it.
 */
package com.meldaro.kids.journal.catalog.main;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
}
