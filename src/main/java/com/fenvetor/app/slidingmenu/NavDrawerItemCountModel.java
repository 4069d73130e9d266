/*
 * Holds one unread counter per drawer entry, each starting at 0.
 */
package com.fenvetor.app.slidingmenu;

/**
 * Unread notifications per drawer entry.
 */
public class NavDrawerItemCountModel {
    public int Message;
    public int StudentDailyActivities;
    public int Tuition;
    public int Survey;
    public int EvaluationClassBase;
    public int EvaluationDisiplinary;
    public int HomeWork;
    public int EventLog;

    /**
     * Sum of all eight counters; for example, Message 2 and Survey 1 give 3.
     */
    public int TotalNumber() {
        return Message + StudentDailyActivities + Tuition + Survey + EvaluationClassBase + EvaluationDisiplinary + HomeWork + EventLog;
    }
}
