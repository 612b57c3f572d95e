/*
 * A process-wide singleton that holds one current touch state and a separate enabled flag.
 * requestState decides whether a requested state may take over, and the plain setters overwrite
 * the state without any checks. requestState does not read the enabled flag.
 */
package melnevex.lib.ui;

public class TouchStateManager {

	private static final TouchStateManager INSTANCE = new TouchStateManager();

	private boolean enabled;

	private TouchState state = TouchState.Idle;

	private TouchStateManager() {
		// do nothing
	}

	public static TouchStateManager getInstance() {
		return INSTANCE;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isAnimating() {
		return state == TouchState.Animate;
	}

	public boolean isIdle() {
		return state == TouchState.Idle;
	}

	public void setIdle() {
		this.state = TouchState.Idle;
	}

	public void setHoldonFling() {
		this.state = TouchState.HoldonFling;
	}

	public void setFinishFling() {
		this.state = TouchState.FinishFling;
	}

	/**
	 * The return value tells the caller whether to proceed, and the state does not always change
	 * with it. Animate is always granted. Asking for the current state is granted, except for
	 * FlingPlanView. Idle accepts anything. ScrollPage accepts only FlingPlanView. From
	 * FlingPlanView, HoldonFling is stored but returns false, ScrollPage returns true without
	 * changing the state, and anything else switches. HoldonFling refuses all requests. Any other
	 * state switches.
	 */
	public boolean requestState(TouchState to) {
		if (to == TouchState.Animate) {
			state = to;
			return true;
		} else if (state == to) {
			if (to == TouchState.FlingPlanView) {
				return false;
			} else {
				return true;
			}
		} else if (isIdle()) {
			state = to;
			return true;
		} else if (state == TouchState.ScrollPage) {
			if (to == TouchState.FlingPlanView) {
				state = to;
				return true;
			} else {
				return false;
			}
		} else if (state == TouchState.FlingPlanView) {
			if (to == TouchState.HoldonFling) {
				state = to;
				return false;
			} else if (to == TouchState.ScrollPage) {
				return true;
			}
		} else if (state == TouchState.HoldonFling) {
			return false;
		}
		state = to;
		return true;
	}

	public boolean isPlanScrollView() {
		return state == TouchState.PlanScrollView;
	}
	
	public boolean isInteractiveHolder() {
		return state == TouchState.InteractiveHolder;
	}

	public void setPlanScrollView() {
		this.state = TouchState.PlanScrollView;
	}

	public TouchState getState() {
		return state;
	}

	public enum TouchState {
		Idle, HoldonFling, FinishFling, ScrollPage, PlanScrollView, FlingPlanView, Zooming, Animate, InteractiveHolder
	}

}
