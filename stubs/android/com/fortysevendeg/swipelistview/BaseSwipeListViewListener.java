/*
 * Stand-in for SwipeListView's BaseSwipeListViewListener, which no registry here serves. Callers
 * subclass it and override the callbacks they need.
 */
package com.fortysevendeg.swipelistview;

public class BaseSwipeListViewListener {
    /** A row was tapped; {@code position} is the adapter position (header rows not counted). */
    public void onClickFrontView(int position) { }
}
