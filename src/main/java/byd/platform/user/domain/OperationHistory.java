/*
 * Fixed-size ring of operations in which each add overwrites the oldest slot once the ring is
 * full.
 */
package byd.platform.user.domain;

/**
 *
 * the class used for a circle array of running action(Operation)
 */
public class OperationHistory {

    private Operation[] history;

    public OperationHistory(int length) {
        history = new Operation[length];
    }
    /**
     * Stays at -1 until the first add, which lands in slot 0. getCurrentOperation needs at least
     * one add first.
     */
    private int curpos = -1;

    public void addOperation(Operation o) {
        curpos++;
        if (curpos >= history.length) {
            curpos = 0;
        }
        history[curpos] = o;
    }

    public Operation getLastOperation() {
        // With length 3 and curpos 0, this wraps to slot 2, which is null until three adds have
        // happened.
        int cur = curpos - 1;
        if (cur < 0) {
            cur = history.length - 1;
        }
        return history[cur];
    }

    public Operation getCurrentOperation() {

        return history[curpos];
    }
}
