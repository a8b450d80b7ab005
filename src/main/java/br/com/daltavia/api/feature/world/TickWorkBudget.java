package br.com.daltavia.api.feature.world;

/** Limits the work one server tick may do: a number of steps and a time span since it was made. */
public final class TickWorkBudget {
    private final int maxSteps;
    private final long deadline;
    private int steps;

    public TickWorkBudget(int maxSteps, long maxNanos) {
        this.maxSteps = maxSteps;
        this.deadline = System.nanoTime() + maxNanos;
    }

    /** Takes one step; false once the steps or the time are used up. */
    public boolean take() {
        if (steps >= maxSteps || System.nanoTime() - deadline >= 0L) {
            return false;
        }
        steps++;
        return true;
    }
}
