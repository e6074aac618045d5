/*
 * Base class for the app's platform fragments: it logs each lifecycle step under the subclass's
 * name and keeps the host Context in a field for subclasses. It also offers activate, deactivate
 * and back-key hooks, with empty or false defaults, for subclasses to override.
 */
package com.privaria.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.privaria.utils.LogUtil;

/**
 * The platform Fragment class and onAttach(Activity) are deprecated; this annotation silences
 * those warnings for the class.
 */
@SuppressWarnings("deprecation")
public class BaseFragment extends Fragment {

    /**
     * getClass() returns the concrete subclass at runtime, so each fragment logs under its own
     * name.
     */
    protected final String logTag = this.getClass().getSimpleName();
    protected Context context;

    protected void setContext( Context context ) {
        this.context = context;
    }

    /**
     * Hook for subclasses when the fragment is activated.
     */
    public void onActivate() {
    }

    /**
     * Notify the fragment that the back key has been pressed.
     * Returns <code>true</code> if the back key request was handled/consumed.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Hook for subclasses when the fragment is deactivated.
     */
    public void onDeactivate() {
    }

    /**
     * From Android M on, the platform calls this overload, and its super call reaches
     * onAttach(Activity) below. The context is then set here, after super returns.
     */
    @TargetApi( Build.VERSION_CODES.M )
    @Override
    public void onAttach( Context context ) {
        LogUtil.d( logTag,  "onAttach" );
        super.onAttach( context );
        setContext( context );
    }

    @Override
    public void onAttach( Activity activity ) {
        super.onAttach( activity );
        // Before M, only this overload is called, so it must set the context itself. From M on, it
        // leaves that to the Context overload.
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.M ) setContext( activity );
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        LogUtil.d( logTag,  "onCreate" );
        super.onCreate( savedInstanceState );
    }

    /**
     * This override, like those for option items and setHasOptionsMenu, only delegates to super.
     */
    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater ) {
        super.onCreateOptionsMenu( menu, inflater );
    }

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        LogUtil.d( logTag,  "onCreateView" );
        return super.onCreateView( inflater, container, savedInstanceState );
    }

    @Override
    public void onDestroy() {
        LogUtil.d( logTag,  "onDestroy" );
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        LogUtil.d( logTag,  "onDestroyView" );
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        LogUtil.d( logTag,  "onDetach" );
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        return super.onOptionsItemSelected( item );
    }

    @Override
    public void onPause() {
        LogUtil.d( logTag,  "onPause" );
        super.onPause();
    }

    @Override
    public void onResume() {
        LogUtil.d( logTag,  "onResume" );
        super.onResume();
    }

    @Override
    public void onStart() {
        LogUtil.d( logTag,  "onStart" );
        super.onStart();
    }

    @Override
    public void onStop() {
        LogUtil.d( logTag,  "onStop" );
        super.onStop();
    }

    @Override
    public void setHasOptionsMenu( boolean hasMenu ) {
        super.setHasOptionsMenu( hasMenu );
    }

}
