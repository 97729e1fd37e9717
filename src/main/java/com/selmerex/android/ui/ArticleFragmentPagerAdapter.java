/*
 * Supplies the article pager with one ArticleFragment per entry of an Article list that it shares
 * with the activity. Each fragment is built from its list entry; as a state pager adapter, pages
 * far from the current one can be destroyed, with their state saved.
 */
package com.selmerex.android.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.selmerex.android.internal.model.Article;
import com.selmerex.android.ui.fragment.ArticleFragment;

import java.util.ArrayList;

class ArticleFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Article> mArticles;

    public ArticleFragmentPagerAdapter(FragmentManager fm, ArrayList<Article> mArticles) {
        super(fm);
        this.mArticles = mArticles;
    }

    @Override
    public int getCount() {
        return mArticles.size();
    }

    @Override
    public Fragment getItem(int position) {
        Article article = mArticles.get(position);
        return ArticleFragment.newInstance(article);
    }

    public Article getArticle(int currentItem) {
        // Returns null instead of throwing when the position is at or beyond the end of the list.
        return currentItem < mArticles.size() ? mArticles.get(currentItem) : null;
    }
}
