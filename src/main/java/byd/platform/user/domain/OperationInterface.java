package byd.platform.user.domain;

/**
 * User defined operation interface
 */
public class OperationInterface {
    /**
     * User favorate operation interactions that is given by user
     */
    private CustomInterface cusInterface = new CustomInterface();
    /**
     * User operation habit that is observed and inferred
     */
    private OperationHabit habit = new OperationHabit();
}
