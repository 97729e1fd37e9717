/*
 * Computes layout sizes once from the system display metrics and shares them through a lazily
 * created singleton. Width and height are taken as the shorter and longer screen sides, so the
 * values stay the same in either orientation.
 */
package com.selmerex.android.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class DimensionCalculator {

     public final int LIST_ITEM_IMAGES_COUNT = 3;

     private int mTileWidth;
     private int mHighlightHeight;
     private int mListImageSize;
     private int mScreenHeight;
     private int mScreenWidth;

     /**
      * The holder class is loaded on the first getInstance call, and that is when the single
      * instance is built.
      */
     private static class SingletonHolder {
          public static final DimensionCalculator instance = new DimensionCalculator();
     }

     private DimensionCalculator() {

          DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
          mScreenWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
          mScreenHeight = Math.max(metrics.widthPixels, metrics.heightPixels);

          int tilesPerRow = 4;

          // - margins - tile padding
          mTileWidth = (mScreenWidth - 3 * tilesPerRow + tilesPerRow - 1 * 4) / tilesPerRow;

          // highlight image margin top bottom not counted
          mHighlightHeight = mScreenHeight / 3;

          // With a 1080 px side this is 360 - 1 = 359.
          mListImageSize = mScreenWidth / LIST_ITEM_IMAGES_COUNT - 1;
     }

     public static DimensionCalculator getInstance() {
          return SingletonHolder.instance;
     }

     public int getTileWidth() {
          return mTileWidth;
     }

     public int getHighlightHeight() {
          return mHighlightHeight;
     }

     public int getListImageSize() {
          return mListImageSize;
     }

     public int getScreenWidth() {
          return mScreenWidth;
     }

     public int getScreenHeight() {
          return mScreenHeight;
     }
}
