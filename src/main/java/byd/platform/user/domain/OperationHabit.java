package byd.platform.user.domain;

/**
 * TODO records the information's path if in the next time users have same goal
 * with the operation and the existing interfaces can't meet the user needs,
 * user is able to get information by themselves. TODO the path's input and
 * output(data) will be recorded also. such as technology dependency
 */
public class OperationHabit {
}
