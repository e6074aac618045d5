package com.ed.happlyhome.control;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.ed.happlyhome.Session;
import com.ed.happlyhome.StandIns;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Taps on lists, pop-ups and dialogs for the control-screen tests. */
final class Ui {
    private Ui() {
    }

    static int rows(RecyclerView rv) {
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** Waits until the list holds n rows. */
    static boolean waitRows(RecyclerView rv, int n) {
        return StandIns.idleUntil(() -> rows(rv) == n, 10000);
    }

    /** The laid-out row view at this adapter position. */
    static View row(RecyclerView rv, int pos) {
        rv.scrollToPosition(pos);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Taps the first view of the row that has a click listener (the row's own tap target). */
    static void tapRow(RecyclerView rv, int pos) {
        View v = clickable(row(rv, pos));
        if (v == null) throw new AssertionError("row " + pos + " has no click target");
        v.performClick();
    }

    static View clickable(View v) {
        if (v.hasOnClickListeners()) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View c = clickable(((ViewGroup) v).getChildAt(i));
                if (c != null) return c;
            }
        return null;
    }

    /** Starts the screen that {@code from} opens next, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent i = Session.nextStarted(from);
        if (i == null || !cls.getName().equals(i.getComponent().getClassName()))
            throw new AssertionError("expected " + cls.getSimpleName() + " but got " + i);
        return Session.start(cls, i).get();
    }

    static PopupWindow popup() {
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static boolean waitToast(String text) {
        return StandIns.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    static boolean wait(java.util.function.BooleanSupplier c) {
        return StandIns.idleUntil(c, 10000);
    }
}
