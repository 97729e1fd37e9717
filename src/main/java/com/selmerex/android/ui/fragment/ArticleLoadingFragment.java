/*
 * Plain fragment with only an empty public constructor and no behaviour of its own.
 */
package com.selmerex.android.ui.fragment;

import android.support.v4.app.Fragment;

public class ArticleLoadingFragment extends Fragment {
    public ArticleLoadingFragment() {
    }
}
