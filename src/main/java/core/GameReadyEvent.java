package core;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import appcontext.AppContextHolder;

/** Registered once the game activity has built the game; active while that activity is resumed. */
public class GameReadyEvent {
    public boolean isActive() {
        return AppContextHolder.getInstance().getActivity() instanceof FragmentActivity
                && ((FragmentActivity) AppContextHolder.getInstance().getActivity()).getLifecycle()
                        .getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
    }
}
