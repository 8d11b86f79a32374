package com.mirinex.learnword.view;

public interface OnViewChangeListener { 
    /**
     * Called with the index of the page changed to.
     */
    public void onViewChange(int page); 
}
