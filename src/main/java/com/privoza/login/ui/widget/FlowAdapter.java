/*
 * Abstract adapter that holds the items for a flow-style layout and leaves building each item's
 * View to subclasses. The list constructor keeps the given list itself, while the array
 * constructor copies the array into a new ArrayList. getCount treats a null list as empty.
 */
package com.privoza.login.ui.widget;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class FlowAdapter<T> {

    private List<T> mList;

    public FlowAdapter(List<T> list) {
        mList = list;
    }

    public FlowAdapter(T[] array) {
        mList = new ArrayList<>(Arrays.asList(array));
    }

    public abstract View getView(int index);

    public T getItem(int index) {
        return mList.get(index);
    }

    public int getCount() {
        return mList == null ? 0 : mList.size();
    }
}
