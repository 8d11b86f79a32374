package com.mirinex.learnword.view;

public interface OnViewChangeListener { 
    /**
     * Called with an int naming the view that was changed to.
     */
    public void OnViewChange(int view); 
}
