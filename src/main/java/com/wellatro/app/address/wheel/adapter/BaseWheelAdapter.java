/*
 * Base for wheel adapters: supplies a getView that returns null and keeps data-set observers that
 * subclasses register and unregister through the adapter interface.
 */
package com.wellatro.app.address.wheel.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

/**
 * 默认的Adapter
 *
 */
public abstract class BaseWheelAdapter implements WheelViewAdapter {

	// Observers
	private List<DataSetObserver> observers;
	
    @Override
    public View getView(View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    	// The list is created on first registration, so unregistering earlier does nothing.
    	if (observers == null) {
    		observers = new LinkedList<DataSetObserver>();
    	}
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    	if (observers != null) {
    		observers.remove(observer);
    	}
    }    
}
